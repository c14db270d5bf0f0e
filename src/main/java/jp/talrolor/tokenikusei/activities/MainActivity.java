/*
 * Sets up the full-screen main screen and switches its content among play, zukan, help and end
 * layouts according to a static state value. onCreate measures the display, registers and starts
 * the i-mobile ad spots, scales the background and tab-button bitmaps, starts the bottom ad web
 * view, shows the play layout and may ask for a review. The lifecycle methods start and stop
 * background music and the ad web view loop in pairs. The back key shows a full-screen ad, and
 * only in the play state does closing it end the activity and go to the home screen.
 */
package jp.talrolor.tokenikusei.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.myemlope.Util;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;
import jp.talrolor.tokenikusei.view.PikkomuSurface;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import vc.oz.lib.GoogleAnalyticsTracking;
import vc.oz.lib.GoogleAnalyticsTracking.TrackerName;
import vc.oz.lib.UtilAsyncTaskLoader;

import webad.webview.php.AdWebViewLoop;
import webad.webview.php.GlobalVariables;

/**
 * Acts as the touch listener for the three tab buttons, so every button shares one press-highlight
 * routine.
 */
public class MainActivity extends Activity implements OnTouchListener {

	public static final boolean DEBUG = false; 


	/**
	 * Resource ids kept as fields so that onResume and onPause can find the same bottom ad web
	 * view that onCreate set up.
	 */
	int layoutWebViewLoopBottom;
	int WebViewLoopBottom;




	/**
	 * Ad spot ids read from string resources in onCreate; the public static ones can be read from
	 * elsewhere once onCreate has run.
	 */
	public static String PUBLISHER_ID;
	public static String MEDIA_ID;
	public static String BACK_SPOT_ID;
	static String ICON_SPOT_ID_LFFT_UP;
	static String ICON_SPOT_ID_LFFT_BOTTOM;
	String ICON_SPOT_ID_RIGHT_BOTTOM;



	/**
	 * Filled once in onCreate; the ratio is width over height, so a 640x960 screen gives about
	 * 0.667.
	 */
	public static Point DISPLAY_SIZE;
	public static float DISPLAY_ASPECT_RATIO;

	public PikkomuSurface mPikkomu = null;
	private ProgressDialog mPd = null;

	// 画面の状態
	public final int PLAY = 0;
	public final int ZUKAN = 1;
	public final int MORE = 2;
	public final int HELP = 3;
	public static final int END = 4;

	public static int ZUKAN_PAGE = 1; //図鑑の現在ページ

	/**
	 * Holds the current screen for the whole app; its default of 0 matches PLAY, and changeLayout
	 * is the only method here that writes it.
	 */
	public static int STATE = 0;

	RelativeLayout container;
	RelativeLayout container2;
	RelativeLayout base;

	public Context context;
	/**
	 * Set to the newest instance in onCreate and returned by GetActivity.
	 */
	static Activity activity;


	/**
	 * Factor from Util.getScaleSize that multiplies each button bitmap's width and height.
	 */
	private float mScale = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Fabric.with(this, new Crashlytics());

		// The title feature must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = getWindowManager().getDefaultDisplay();
		DISPLAY_SIZE = new Point();

		// The float cast makes 640/960 give 0.666 rather than integer 0.
		overrideGetSize(display, DISPLAY_SIZE);
		DISPLAY_ASPECT_RATIO = (float)DISPLAY_SIZE.x / DISPLAY_SIZE.y;


		context = getApplicationContext();


		setContentView(R.layout.top);

		activity = this;

		base = (RelativeLayout) findViewById(R.id.base);
		container = (RelativeLayout) findViewById(R.id.container);
		container2 = (RelativeLayout) findViewById(R.id.container2);

		// Kept hidden in the play state; every other state makes it visible after inflating into
		// it.
		container2.setVisibility(View.INVISIBLE);


		PUBLISHER_ID = getResources().getString(R.string.publisher_id);
		MEDIA_ID = getResources().getString(R.string.media_id);
		BACK_SPOT_ID = getResources().getString(R.string.back_spot_id);
		ICON_SPOT_ID_LFFT_UP = getResources().getString(R.string.icon_spot_id_left_up);
		ICON_SPOT_ID_LFFT_BOTTOM = getResources().getString(R.string.icon_spot_id_left_down);
		ICON_SPOT_ID_RIGHT_BOTTOM = getResources().getString(R.string.icon_spot_id_right_bottom);

		// Each spot is registered before it is started.
		ImobileSdkAd.registerSpotInline(this,
				PUBLISHER_ID, MEDIA_ID, ICON_SPOT_ID_LFFT_UP);
		ImobileSdkAd.registerSpotInline(this,
				PUBLISHER_ID, MEDIA_ID, ICON_SPOT_ID_LFFT_BOTTOM);
		ImobileSdkAd.registerSpotFullScreen(this,
				PUBLISHER_ID, MEDIA_ID, BACK_SPOT_ID);


		ImobileSdkAd.start(ICON_SPOT_ID_LFFT_UP);
		ImobileSdkAd.start(ICON_SPOT_ID_LFFT_BOTTOM);
		ImobileSdkAd.start(BACK_SPOT_ID);





		// 音量キーで再生している音量をコントロール
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		PrefDAO.getSoundVolume(this);



		// 最初からここでBitmapを独自ロードする
		Resources res = this.getResources();

		mScale = Util.getScaleSize(this);
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		// loadInBackground is called directly, so the background decodes on the calling thread. It
		// is then stretched to exactly the display size, which can change its aspect ratio.
		UtilAsyncTaskLoader task = new UtilAsyncTaskLoader(context, R.drawable.gama_main_bg);
		Bitmap source = task.loadInBackground();
		source =  Bitmap.createScaledBitmap(source, DISPLAY_SIZE.x, DISPLAY_SIZE.y , false);

		ImageView iv = (ImageView)findViewById(R.id.background);
		iv.setImageBitmap(source);



		Bitmap b = BitmapFactory.decodeResource(res, R.drawable.common_btn_game);
		// With mScale 1.5, a 200x80 bitmap becomes 300x120, with filtering on.
		b =  Bitmap.createScaledBitmap(b, (int)(mScale* b.getWidth()), (int)(mScale* b.getHeight()), true);

		ImageView iv_button_harvest = (ImageView)findViewById(R.id.harvest_button);
		iv_button_harvest.setImageBitmap(b);
		// The touch listener only tints the button, and the click listener does the switching.
		iv_button_harvest.setOnTouchListener(this);
		iv_button_harvest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.tab_button.play();
				// Prevents rebuilding the screen that is already shown.
				if (STATE != PLAY) {
					changeLayout(PLAY);
				}
			}
		});

		b = BitmapFactory.decodeResource(res, R.drawable.common_btn_zukan);
		b =  Bitmap.createScaledBitmap(b, (int)(mScale* b.getWidth()), (int)(mScale* b.getHeight()), true);

		ImageView iv_button_zukan = (ImageView)findViewById(R.id.zukan_button);

		iv_button_zukan.setImageBitmap(b);
		iv_button_zukan.setOnTouchListener(this);
		iv_button_zukan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.tab_button.play();
				if (STATE != ZUKAN) {
					changeLayout(ZUKAN);
				}
			}
		});

		b = BitmapFactory.decodeResource(res, R.drawable.common_btn_help);
		b =  Bitmap.createScaledBitmap(b, (int)(mScale* b.getWidth()), (int)(mScale* b.getHeight()), true);

		ImageView iv_button_help = (ImageView)findViewById(R.id.help_button);
		iv_button_help.setImageBitmap(b);
		iv_button_help.setOnTouchListener(this);
		iv_button_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.tab_button.play();
				if (STATE != HELP) {
					changeLayout(HELP);
				}
			}
		});


		ImobileSdkAd.registerSpotInline(this,
				PUBLISHER_ID, MEDIA_ID, ICON_SPOT_ID_RIGHT_BOTTOM);
		ImobileSdkAd.start(ICON_SPOT_ID_RIGHT_BOTTOM);

		// One icon with no title, in an 80-wide view with 65-sized icons.
		ImobileIconParams params3 = new ImobileIconParams();
		params3.setIconTitleEnable(false);
		params3.setIconNumber(1);
		params3.setIconViewLayoutWidth(80);
		params3.setIconSize(65);

		RelativeLayout ad_icon_right_bottom = (RelativeLayout) findViewById(R.id.ad_icon_right_bottom);
		ImobileSdkAd.showAd(this, ICON_SPOT_ID_RIGHT_BOTTOM, ad_icon_right_bottom, params3);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		//オフセット
		rl.setMargins(0, 40, 0, 0);
		//ヘルプボタンの右に配置
		rl.addRule(RelativeLayout.RIGHT_OF, R.id.help_button);
		ad_icon_right_bottom.setLayoutParams(rl);


		// AdWebViewの初期化
		layoutWebViewLoopBottom = R.id.base;
		WebViewLoopBottom = R.id.ad_wbv_bottom;

		// Only queues the setup; the web view is sized and loaded after onCreate returns.
		adWebViewLoopBottom(layoutWebViewLoopBottom, WebViewLoopBottom);












		// Every launch starts on the play screen, whatever STATE held before.
		changeLayout(PLAY);

		askReview();

	}

	// ------******---- レイヤーを入れ替え **-------********
	public void changeLayout(int STATE) {
		// The parameter shadows the static field, so the class name is needed to write the shared
		// value.
		MainActivity.STATE = STATE;

		switch (STATE) {

		case PLAY:
			// Clears container3 only when the flag is set, then resets the flag; the ZUKAN case
			// leaves container3 alone.
			if(ContainerZukan.moreShow == true) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.container3);
				layout.removeAllViews();
				ContainerZukan.moreShow = false;
			}
			container.removeAllViews();
			container2.removeAllViews();
			// Play content goes into container, while every other state inflates into container2.
			getLayoutInflater().inflate(R.layout.container_main, container);
			new ContainerMain(context).chengeLayout(context, base);
			container2.setVisibility(View.INVISIBLE);
			break;
		case ZUKAN:
			container.removeAllViews();
			container2.removeAllViews();

			// A 768x1024 screen (0.75) gets container_zukan2, and a 720x1280 screen (0.5625) gets
			// container_zukan.
			if (MainActivity.DISPLAY_ASPECT_RATIO > 0.6) {
				getLayoutInflater().inflate(R.layout.container_zukan2, container2);
			} else {
				getLayoutInflater().inflate(R.layout.container_zukan, container2);
			}

			new ContainerZukan(context).chengeLayout(context, base);
			container2.setVisibility(View.VISIBLE);
			break;
		case HELP:
			if(ContainerZukan.moreShow == true) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.container3);
				layout.removeAllViews();
				ContainerZukan.moreShow = false;
			}
			container.removeAllViews();
			container2.removeAllViews();
			getLayoutInflater().inflate(R.layout.container_help, container2);
			new ContainerHelp(context).chengeLayout(context, base);
			container2.setVisibility(View.VISIBLE);
			break;
		case END:
			if(ContainerZukan.moreShow == true) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.container3);
				layout.removeAllViews();
				ContainerZukan.moreShow = false;
			}
			container.removeAllViews();
			container2.removeAllViews();
			getLayoutInflater().inflate(R.layout.container_end, container2);
			new ContainerEnding(context).chengeLayout(context, base);
			container2.setVisibility(View.VISIBLE);
			break;
		}
	}



	@Override
	public void onStart() {		
		super.onStart();

		// The cast requires the application class to be GoogleAnalyticsTracking, or a
		// ClassCastException is thrown.
		Tracker t = ((GoogleAnalyticsTracking) getApplication()).getTracker(
				TrackerName.GLOBAL_TRACKER);
		t.setScreenName(this.getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	@Override
	public void onResume() {
		super.onResume();

		// A NullPointerException from the sound setup is printed rather than allowed to stop the
		// resume.
		try{
			Sound.preloadAll(this.getApplicationContext());
			Sound.bgm.start();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Paired with the stop in onPause, so the ad loop runs only while the activity is in the
		// foreground.
		startAllWebviews(WebViewLoopBottom);
	}

	@Override
	public void onPause() {
		super.onPause();

		try{
			Sound.bgm.stop();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}

		stopAllWebViews(WebViewLoopBottom);
	}	



	@Override
	public void onDestroy() {
		// The ad SDK is told before super.onDestroy, and the sounds are released after it.
		ImobileSdkAd.activityDestory();
		super.onDestroy();
		Sound.releaseAll();

		System.gc();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Stays true for the back key, so the key is always consumed and the ad callback decides
		// what happens.
		boolean check = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			ImobileSdkAd.showAdForce(this, BACK_SPOT_ID,
					new ImobileSdkAdListener() {
						@Override
						public void onAdCloseCompleted() {

							// In any state other than play, closing the ad leaves the current
							// screen as it is.
							if (MainActivity.STATE == PLAY) {
								finish();

								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								startActivity(intent);

							} 
						}
					});


			break;

		default:
			check = super.onKeyDown(keyCode, event);
			break;
		}

		return check;
	}


	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}








	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Pressing lays a translucent black filter over the button, and releasing or cancelling
		// removes it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((ImageView) v).setColorFilter(0x77000000);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((ImageView) v).setColorFilter(null);
			break;
		default:
			break;
		}

		// Returning false lets the event reach the click listener, so onClick still fires.
		return false;
	}










	// ******* AdWebViewLoop related part

	void startAllWebviews(int idBottom) {
		// Uses the id captured in onCreate, so the layout must contain an AdWebViewLoop with that
		// id.
		AdWebViewLoop mAdWebViewLoopBottom = (AdWebViewLoop) findViewById(idBottom);
		mAdWebViewLoopBottom.launchLoop();
	}

	void stopAllWebViews(int idBottom) {
		AdWebViewLoop mAdWebViewLoopBottom = (AdWebViewLoop) findViewById(idBottom);
		mAdWebViewLoopBottom.stopLoop();
		// After the loop stops, the cache, history and find matches are cleared.
		mAdWebViewLoopBottom.clearCache (true);
		mAdWebViewLoopBottom.clearHistory();
		mAdWebViewLoopBottom.clearMatches();
	}


	@SuppressLint("JavascriptInterface")
	private void adWebViewLoopBottom(int idRoot, final int idBottom) {

		RelativeLayout adBottom = (RelativeLayout) findViewById(idRoot);

		// Posting to the root view's queue defers the sizing and URL load until onCreate has
		// finished and the view is attached.
		adBottom.post(new Runnable () {
			public void run() {

				AdWebViewLoop mAdWebViewLoopBottom = (AdWebViewLoop) findViewById(idBottom);
				mAdWebViewLoopBottom.resizeAndInitialScale(GlobalVariables.getInstance().AD_BOTTOM_WIDTH, GlobalVariables.getInstance().AD_BOTTOM_HEIGHT);
				mAdWebViewLoopBottom.loadUrl(GlobalVariables.AD_BOTTOM_URL);	
			}
		});
	}




	// Display.getSizeをリフレクションで呼び出して画面サイズを取得する
	void overrideGetSize(Display display, Point size) {

		// Calls getSize(Point) through reflection. If that method is missing it falls back to
		// getWidth and getHeight, and any other failure only prints and leaves the point
		// unchanged, which is 0,0 for the new Point from onCreate.
		try{
			Class disp = Display.class;
			Class point = Class.forName("android.graphics.Point");
			Method getSize = disp.getMethod("getSize", point);
			getSize.invoke(display, size);

		} catch (NoSuchMethodException e) {
			// getSizeが無い場合
			size.x = display.getWidth();
			size.y = display.getHeight();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the last instance that ran onCreate, or null before any has.
	 */
	public static Activity GetActivity(){
		return activity;
	}















	/**
	 * Adds one to the stored boot count on every launch and shows the dialog once the count
	 * reaches 3 while the ask flag is still true. For example, with a stored count of 2 the new
	 * count is 3 and the dialog appears. The negative button only dismisses, the neutral button
	 * clears the flag, and the positive button clears the flag and then opens the store link.
	 */
	private void askReview() {

		//起動3回目以降にレビューを依頼する
		int count = PrefDAO.getBootCount(activity) +1;
		boolean focus = PrefDAO.getAskReview(activity);
		if (count >= 3  &&  focus) {
			final Context ctx = this.context;
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
			AlertDialog alert = null;
			alertBuilder.setMessage(activity.getString(R.string.review_request));
			alertBuilder.setNegativeButton("後で",null);
			alertBuilder.setNeutralButton("以後表示しない", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrefDAO.setAskReview(ctx, false);
				}
			});
			alertBuilder.setPositiveButton("協力", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrefDAO.setAskReview(ctx, false);
					Uri uri = Uri.parse(ctx.getString(R.string.google_play_link));
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(i);
				}
			});
			alert = alertBuilder.create();
			alert.show();
		}
		// Saved whether or not the dialog is shown, so the count keeps rising on later launches.
		PrefDAO.setBootCount(activity , count);

	}
}
