/*
 * Shows the detail screen for one character, picked by the zero-based "no" intent extra. It lays
 * out the character's image, number, name, description and count using positions in a 640x960
 * design space passed to Util. It wires up back, share and tab buttons, an i-mobile icon ad, and a
 * looping bottom web-view ad. The ad loop is started in onResume and stopped in onPause. The
 * Twitter share first writes the character image to app storage with fileSave, then opens
 * TwitterShareActivity with the number.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.myemlope.Util;

import java.io.File;
import java.io.FileOutputStream;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;
import jp.talrolor.tokenikusei.share.TwitterShareActivity;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import vc.oz.lib.GoogleAnalyticsTracking;
import vc.oz.lib.UtilAsyncTaskLoader;

import webad.webview.php.AdWebViewLoop;
import webad.webview.php.GlobalVariables;

/**
 * ピコ詳細画面.
 * 
 */
public class MoreActivity extends Activity implements View.OnTouchListener {

	/**
	 * Scale factor from Util.getScaleSize, applied to the natural size of the tab button bitmaps;
	 * it stays 0 until onCreate sets it.
	 */
	private float mScale = 0f;

	int WebViewLoopTop;
	/**
	 * ID of the bottom AdWebViewLoop, stored in onCreate so that onResume and onPause look up the
	 * same view.
	 */
	int WebViewLoopBottom;
	int layoutWebViewLoopBottom;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.more);
		Util.setPicoInfo(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final Resources res = getResources();
		Intent intent = getIntent();
		// Zero-based index into Util.mPicoInfo and PrefDAO; the screen shows no + 1, so no = 0
		// reads "No.1" and loads drawable common_chara1; defaults to 1 when the extra is absent.
		final int no = intent.getIntExtra("no", 1);


		mScale = Util.getScaleSize(this);
		// SUPPORTSIZEX and SUPPORTSIZEY are static, so assigning them here changes them for every
		// later Util call in the process, not only on this screen.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		//----背景
		UtilAsyncTaskLoader loader = new UtilAsyncTaskLoader(getApplicationContext(),R.drawable.zukan_more_bg);
		// loadInBackground is called directly here, and its bitmap is used at once on the next
		// line.
		Bitmap bmp_back = loader.loadInBackground();

		// Stretched to MainActivity.DISPLAY_SIZE without keeping the aspect ratio and without
		// filtering; DISPLAY_SIZE must already be filled in before this screen opens.
		bmp_back = Bitmap.createScaledBitmap(bmp_back,
				MainActivity.DISPLAY_SIZE.x,
				MainActivity.DISPLAY_SIZE.y, false);
		ImageView back_view = (ImageView)findViewById(R.id.background);
		back_view.setImageBitmap(bmp_back);

		// getIdentifier returns 0 when no drawable has that name.
		int id = res.getIdentifier("common_chara" + (no + 1), "drawable", getPackageName());
		Bitmap bmp = BitmapFactory.decodeResource(res, id);
		ImageView pico = (ImageView)findViewById(R.id.pico);
		pico.setImageBitmap(bmp);
		Util.setPosition(this, pico, 72, 305);
		Util.setImageSize(this, pico, 180, 230);

		// No.
		TextView tv = (TextView)findViewById(R.id.no);
		tv.setText("No." + (no + 1));
		Util.setPosition(this, tv, 64, 230);
		Util.setImageSize(this, tv, 190, 70);

		// 名前
		tv = (TextView)findViewById(R.id.name);
		// Relies on Util.setPicoInfo(this) having run above; if entry no has no "name" value,
		// toString is called on null and throws.
		tv.setText(Util.mPicoInfo.get(no).get("name").toString());
		Util.setPosition(this, tv, 268, 230);
		Util.setImageSize(this, tv, 288, 70);

		// 説明
		tv = (TextView)findViewById(R.id.desc);
		tv.setText(Util.mPicoInfo.get(no).get("desc").toString());
		Util.setPosition(this, tv, 276, 300);
		Util.setImageSize(this, tv, 286, 252);

		// カウント
		tv = (TextView)findViewById(R.id.count);
		// Shows the stored count for this index from PrefDAO.
		tv.setText(String.valueOf(PrefDAO.getGetPico(this, no)));
		Util.setPosition(this, tv, 380, 570);
		Util.setImageSize(this, tv, 160, 70);

		// もどる
		ImageView back = (ImageView)findViewById(R.id.back);
		Util.setImageSize(this, back, 260, 72);
		Util.setPosition(this, back, 0, 695);
		// Each button gets this activity as its touch listener for the pressed dimming and a
		// separate click listener; onTouch returns false, so the click still fires.
		back.setOnTouchListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Sound.button.play();
				finish();
			}
		});

		// facebook
		ImageView facebook = (ImageView)findViewById(R.id.facebook);
		Util.setImageSize(this, facebook, 160, 45);
		Util.setPosition(this, facebook, 84, 550);
		facebook.setOnTouchListener(this);
		facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Sound.button.play();

				String message = getString(R.string.facebook_url);
				String link = getString(R.string.google_play_link_http);
				String name = "「" + Util.mPicoInfo.get(no).get("name").toString() + "」を捕まえた！";

				String app = getString(R.string.app_name);
				String hashtag = name + app;
				// String.format fills the facebook_url placeholders in order, with the store link
				// first and then the caption; the result is opened with ACTION_VIEW.
				String url = String.format(message, link, hashtag) ;

				Uri uri = Uri.parse(url);
				Intent intent = new  Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// twitter
		ImageView twitter = (ImageView)findViewById(R.id.twitter);
		Util.setImageSize(this, twitter, 160, 45);
		Util.setPosition(this, twitter, 84, 600);
		twitter.setOnTouchListener(this);
		twitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Sound.button.play();

				String message = getString(R.string.twitter_url);
				String link = getString(R.string.google_play_link_http);
				String name = "「" + Util.mPicoInfo.get(no).get("name").toString() + "」を捕まえた！";

				String app = "【" + getString(R.string.app_name) + "】";
				String hashtag = name + app;
				String url = String.format(message, hashtag, link);


				int id = getResources().getIdentifier("common_chara" + (no + 1), "drawable", getPackageName());
				Bitmap pico = BitmapFactory.decodeResource(getResources(), id);

				// The image is written before the share screen starts; if saving fails for any
				// reason, the click ends without opening it.
				if (!fileSave(pico)) return;

				Intent intent = new Intent(MoreActivity.this,
						TwitterShareActivity.class);
				intent.putExtra("picoNo", no);
				startActivity(intent);
			}
		});




		//----バナー
		bmp = BitmapFactory.decodeResource(res, R.drawable.common_btn_game);
		// Scales by mScale with filtering, truncating each side; for example, a 200x100 bitmap
		// with mScale 1.5 becomes 300x150.
		bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * mScale),
				(int)(bmp.getHeight() * mScale), true);
		ImageView banner = (ImageView)findViewById(R.id.harvest_button);
		banner.setImageBitmap(bmp);
		banner.setOnTouchListener(this);
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Sound.tab_button.play();

			}
		});


		//----図鑑
		bmp = BitmapFactory.decodeResource(res, R.drawable.common_btn_zukan);
		bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * mScale),
				(int)(bmp.getHeight() * mScale), true);
		ImageView zukan_btn = (ImageView)findViewById(R.id.zukan_button);
		zukan_btn.setImageBitmap(bmp);
		zukan_btn.setOnTouchListener(this);
		zukan_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Background music is stopped before leaving for ZukanActivity; the help button
				// does the same.
				Sound.bgm.stop();
				Sound.tab_button.play();
				Intent intent = new Intent(MoreActivity.this, ZukanActivity.class);
				startActivity(intent);
			}
		});

		//----ヘルプ
		bmp = BitmapFactory.decodeResource(res, R.drawable.common_btn_help);
		bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * mScale),
				(int)(bmp.getHeight() * mScale), true);
		ImageView help_btn = (ImageView)findViewById(R.id.help_button);
		help_btn.setImageBitmap(bmp);
		help_btn.setOnTouchListener(this);
		help_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Sound.bgm.stop();
				Sound.tab_button.play();
				Intent intent = new Intent(MoreActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});



		//----------------------
		// i-mobile start
		String PUBLISHER_ID = getResources().getString(R.string.publisher_id);
		String MEDIA_ID = getResources().getString(R.string.media_id);
		String ICON_SPOT_ID_RIGHT_BOTTOM = getResources().getString(R.string.icon_spot_id_right_bottom);
		// The spot is registered with the publisher, media and spot IDs and started before showAd
		// places its icon in ad_icon_right_bottom.
		ImobileSdkAd.registerSpotInline(this, PUBLISHER_ID, MEDIA_ID, ICON_SPOT_ID_RIGHT_BOTTOM);
		ImobileSdkAd.start(ICON_SPOT_ID_RIGHT_BOTTOM);

		ImobileIconParams paramsRightBottom = new ImobileIconParams();
		// One icon without a title, in an 80-wide view, at size 66.
		paramsRightBottom.setIconTitleEnable(false); //タイトル表示
		paramsRightBottom.setIconNumber(1);//列
		paramsRightBottom.setIconViewLayoutWidth(80);
		paramsRightBottom.setIconSize(66);


		RelativeLayout ad_icon_right_bottom =
				(RelativeLayout)findViewById(R.id.ad_icon_right_bottom);
		ImobileSdkAd.showAd(this, ICON_SPOT_ID_RIGHT_BOTTOM,
				ad_icon_right_bottom, paramsRightBottom);


		layoutWebViewLoopBottom =  R.id.container;
		WebViewLoopBottom =  R.id.ad_wbv_bottom;
		// The container is passed so that sizing and loading of the bottom ad can be posted to it.
		adWebViewLoopBottom(layoutWebViewLoopBottom, WebViewLoopBottom);
	}


    @Override
	public void onStart() {
	    super.onStart();
	    // GA
	    Tracker t = ((GoogleAnalyticsTracking) this.getApplication()).getTracker(
	        GoogleAnalyticsTracking.TrackerName.GLOBAL_TRACKER);

	    // Sends a screen view named after the fully qualified class on every onStart, so coming
	    // back to this screen counts again; the application object must be a
	    // GoogleAnalyticsTracking or the cast throws.
	    t.setScreenName(this.getClass().getName());
	    t.send(new HitBuilders.AppViewBuilder().build());

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the bottom ad loop on each resume, paired with stopAllWebViews in onPause.
        startAllWebviews(WebViewLoopTop, WebViewLoopBottom);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop and clears its cache, history and find matches on each pause.
        stopAllWebViews(WebViewLoopTop, WebViewLoopBottom);
    }

    @Override
    public void onDestroy() {
        // Releases i-mobile ad state before the activity itself is torn down.
        ImobileSdkAd.activityDestory();
        super.onDestroy();
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The cast holds because every view registered with this listener in onCreate is an
		// ImageView.
		ImageView btn = (ImageView)view;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
			// A semi-transparent black filter darkens the button while it is pressed; it is
			// cleared on up or cancel.
			btn.setColorFilter(0x77000000);
			break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
			btn.setColorFilter(null);
            break;
        }
		return false;
	}



    /**
     * Only the bottom view is looked up and started; idTop is not read.
     */
    void startAllWebviews(int idTop, int idBottom)
    {

        ((AdWebViewLoop) findViewById(idBottom)).launchLoop();

    }

    void stopAllWebViews(int idTop,int idBottom)
    {

        ((AdWebViewLoop) findViewById(idBottom)).stopLoop();
        ((AdWebViewLoop) findViewById(idBottom)).clearCache(true);
        ((AdWebViewLoop) findViewById(idBottom)).clearHistory();
        ((AdWebViewLoop) findViewById(idBottom)).clearMatches();
    }



    /**
     * 下部広告用のWebViewを用意する
     */
    private void adWebViewLoopBottom(int idRoot, int idBottom)
    {
        ((RelativeLayout) findViewById(idRoot)).post(new Runnable() {
            @Override
            public void run() {
                // Runs later from the container's message queue on the UI thread, after onCreate
                // has returned, so the view is attached when it is resized.
                AdWebViewLoop adWebViewBottom = (AdWebViewLoop) findViewById(idBottom);

                // Width, height and URL come from GlobalVariables; the size comes from its
                // singleton and the URL from a static field.
                adWebViewBottom.resizeAndInitialScale(GlobalVariables.getInstance().AD_BOTTOM_WIDTH, GlobalVariables.getInstance().AD_BOTTOM_HEIGHT);
                adWebViewBottom.loadUrl(GlobalVariables.AD_BOTTOM_URL);

            }
        });

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the default finish does not run; the screen
            // stays open behind the forced ad, and the close callback does nothing.
            ImobileSdkAd.showAdForce(this, MainActivity.BACK_SPOT_ID, new ImobileSdkAdListener() {
                @Override
                public void onAdCloseCompleted() {
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }




    //画像保存
    public boolean fileSave(Bitmap bitmap) {
    	try {
    		 // Uses a directory under the app-specific external files directory; mkdir creates
    		 // only this last level.
    		 File dir = new File(
    				 getExternalFilesDir(null) + "/SareImage/");
    		 if (!dir.exists()) {
    			 dir.mkdir();
    		 }
    		 // The file name is fixed, so each save overwrites the previous image.
    		 String AttachName = dir.getAbsolutePath() + "/image.png";
    		 FileOutputStream out = new FileOutputStream(AttachName);
    		 // PNG is lossless, so the quality value 100 has no effect.
    		 bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    		 out.flush();
    		 out.close();
    		 return true;
    		 } catch (Exception e) {
    			 // Any exception, such as an I/O failure or a null bitmap reaching compress,
    			 // becomes false.
    			 return false;
    		 }
    }

}
