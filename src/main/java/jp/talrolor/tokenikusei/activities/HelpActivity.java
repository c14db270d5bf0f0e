/*
 * Settings and help screen. It lays out its views on a 640×960 design grid through Util, shows a
 * notification on/off switch stored in PrefDAO, and links a 0–100 seek bar to the music stream
 * volume. It also loads a help page into a WebView and runs a looping bottom ad web view. The ad
 * view ids are kept in fields so that onStart can launch the loop and onStop can stop it. The back
 * key shows an interstitial ad instead of leaving, so the on-screen back button is the way out.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.myemlope.Util;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;
import jp.talrolor.tokenikusei.services.NotifyService;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import vc.oz.lib.GoogleAnalyticsTracking;
import vc.oz.lib.UtilAsyncTaskLoader;

import webad.webview.php.AdWebViewLoop;
import webad.webview.php.GlobalVariables;

public class HelpActivity extends Activity implements OnTouchListener {
	int WebViewLoopBottom;
	int WebViewLoopTop;
	int layoutWebViewLoopBottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);
		//音量ボタンで音を調節できるようにする
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// These static sizes are assigned before Util.getScaleSize(this) and before every
		// setImageSize/setPosition call below, which all pass coordinates on the 640×960 grid.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		Util.getScaleSize(this);
		
		//背景を作成
		UtilAsyncTaskLoader asy = new UtilAsyncTaskLoader(getApplicationContext(), R.drawable.ic_launcher);
		Bitmap ret = asy.loadInBackground();
		// MainActivity.DISPLAY_SIZE is a static that must already be filled in before this
		// activity is created; otherwise this line throws.
		ret = Bitmap.createScaledBitmap(ret, MainActivity.DISPLAY_SIZE.x, MainActivity.DISPLAY_SIZE.y, true);
		ImageView back = (ImageView)findViewById(R.id.background);
		back.setImageBitmap(ret);
		
		//スイッチ
		final ImageView switch_back = (ImageView)findViewById(R.id.switch_back);
		Util.setImageSize(this, switch_back, 194, 58);
		Util.setPosition(this, switch_back, 384, 90);
		
		// switch_back2 has the same size and position as switch_back, so the two overlap. Only
		// switch_back2 gets listeners, and it updates both backgrounds.
		final ImageView switch_back2 = (ImageView)findViewById(R.id.switch_back2);
		Util.setImageSize(this, switch_back2, 194, 58);
		Util.setPosition(this, switch_back2, 384, 90);
		
		TextView switch_on = (TextView)findViewById(R.id.switch_on);
		Util.setImageSize(this, switch_on, 150, 58);
		Util.setPosition(this, switch_on, 449, 90);
		
		TextView switch_off = (TextView)findViewById(R.id.switch_off);
		Util.setImageSize(this, switch_off, 150, 58);
		Util.setPosition(this, switch_off, 364, 90);
		
		//通知のOn/Off状態の表示
		if (PrefDAO.getNotify(this)){
			//on
			switch_on.setVisibility(View.VISIBLE);
			switch_off.setVisibility(View.GONE);
		}else{
			//off
			switch_on.setVisibility(View.GONE);			
			switch_off.setVisibility(View.VISIBLE);
		}
		
		// Returning false leaves the event unconsumed, so the click listener below still fires
		// after the pressed background is shown.
		switch_back2.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					switch_back.setBackgroundResource(R.drawable.switch_bg_focused_holo_light);
					switch_back2.setBackgroundResource(R.drawable.switch_bg_focused_holo_light);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					switch_back.setBackgroundResource(R.drawable.switch_bg_holo_dark);
					switch_back2.setBackgroundResource(R.drawable.switch_bg_holo_dark);
					break;
				}
				return false;		
			}
		});
		
		switch_back2.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Sound.button.play();				
				final TextView on = (TextView) findViewById(R.id.switch_on);
				final TextView off = (TextView) findViewById(R.id.switch_off);
				
				// Toggles the stored flag. Turning on only stores the flag and swaps the labels.
				// Turning off also cancels the alarm for NotifyService.
				if (PrefDAO.getNotify(HelpActivity.this)){
					//明示的に通知をOFFにする
					PrefDAO.setNotify(HelpActivity.this, false);
					on.setVisibility(View.INVISIBLE);
					off.setVisibility(View.VISIBLE);
					
					AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
					
					Intent serviceIntent = new Intent(HelpActivity.this, NotifyService.class);
					// An AlarmManager cancel only matches a PendingIntent whose Intent is
					// filter-equal, which includes the data Uri. The same component, data "0" and
					// request code 0 must be used wherever the alarm is scheduled, or nothing is
					// cancelled.
					serviceIntent.setData(Uri.parse("0"));
					PendingIntent pendingIntent = PendingIntent.getService(HelpActivity.this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel(pendingIntent);					
				}else{
					//明示的に通知をONにする
					PrefDAO.setNotify(HelpActivity.this, true);
					on.setVisibility(View.VISIBLE);
					off.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		//シークバー
		final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
		//現在の音量を確認
		final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Converts the current stream volume to a percentage with truncation. For example, with
		// max 15 and volume 7, 7/15×100 = 46.67, which becomes 46.
		final int p100 = (int)((float)volume / maxVolume * 100);
		
		PrefDAO.setSoundVolume(this, p100);
		
		SeekBar seekbar = (SeekBar)findViewById(R.id.seekbar);
		// The listener is attached after setProgress, so setting the initial value does not write
		// the volume back.
		seekbar.setMax(100);
		seekbar.setProgress(p100);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}			
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// ボリューム変更
				PrefDAO.setSoundVolume(HelpActivity.this, progress);
				// Maps the percentage back to stream steps with truncation. For example, 46 gives
				// 15×0.46 = 6.9, which becomes 6, so a round trip can drop one step. Flag 0 means
				// no volume UI and no sound.
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, (int)(maxVolume * ((float)progress / 100)),
				   0);
			}
		});
		
		Util.setImageSize(this, seekbar, 250, 46);
		Util.setPosition(this, seekbar, 332, 150);
		
		//webから表示
		WebView webview = (WebView)findViewById(R.id.desc_web);
		// Overview mode combined with a wide viewport zooms the page out to fit the WebView's
		// width.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.loadUrl(getString(R.string.url_help));
		
		Util.setImageSize(this, webview, 554, 522);
		Util.setPosition(this, webview, 42, 328);
		
		//通知の項目説明
		TextView notify_desc = (TextView)findViewById(R.id.notify_desc);
		Util.setPosition(this, notify_desc, 150, 100);
		
		//音量の項目説明
		TextView volume_desc = (TextView)findViewById(R.id.volume_desc);
		Util.setPosition(this, volume_desc, 150, 190);
		
		//戻るボタン
		ImageView back_button = (ImageView)findViewById(R.id.back);
		Util.setImageSize(this, back_button, 260, 72);
		Util.setPosition(this, back_button, 0, 872);
		// Uses this activity's onTouch to darken the image while it is pressed. That handler casts
		// the view to ImageView.
		back_button.setOnTouchListener(this);
		back_button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Sound.button.play();
				// Tells the calling activity that this screen closed through the back button.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		// Stored in fields because onStart and onStop look the ad view up by these ids later.
		WebViewLoopBottom = R.id.ad_wbv_bottom;
		layoutWebViewLoopBottom = R.id.container;
		// The Runnable is posted to the container's queue, so the ad view is sized and its URL
		// loaded only after onCreate returns.
		this.adWebViewLoopBottom(layoutWebViewLoopBottom, WebViewLoopBottom);
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Bottomバナー起動
		startAllWebviews(WebViewLoopBottom);
		GoogleAnalyticsTracking application = (GoogleAnalyticsTracking) getApplication();
		Tracker tracker = application.getTracker(GoogleAnalyticsTracking.TrackerName.GLOBAL_TRACKER);
		tracker.setScreenName(getClass().getName());
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Bottomバナー停止
		stopAllWebViews(WebViewLoopBottom);
	}
	
	@Override
	public void onDestroy() {
		// Lets the ad SDK release its state for this activity before the platform tears it down.
		ImobileSdkAd.activityDestory();
		super.onDestroy();
	}
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch(motionEvent.getAction()){
		case (MotionEvent.ACTION_DOWN) :
			((ImageView)view).setColorFilter(0x77000000);   
			break;
		case (MotionEvent.ACTION_UP) :
		case (MotionEvent.ACTION_CANCEL) :
			((ImageView)view).setColorFilter(null);   
			break;
		}
		// Returning false lets the click listener still receive the tap.
		return false;	  
	}
	void startAllWebviews(int ad_wbv_bottom) {
		 AdWebViewLoop lpBottom = (AdWebViewLoop) findViewById(ad_wbv_bottom);
		 lpBottom.launchLoop();
	}
	
	/**
	 * Besides stopping the loop, this clears the ad web view's cache, history and find-in-page
	 * matches each time the activity stops.
	 */
	void stopAllWebViews(int ad_wbv_bottom) {
		AdWebViewLoop lpBottom = (AdWebViewLoop) findViewById(ad_wbv_bottom);
		lpBottom.stopLoop();
		lpBottom.clearCache(true);
		lpBottom.clearHistory();
		lpBottom.clearMatches();
	}
	
	private void adWebViewLoopBottom(int layout_container, final int ad_wbv_bottom) {
		RelativeLayout containerView = (RelativeLayout) findViewById(layout_container);
		containerView.post(new Runnable() {
			public void run() {
				// The view is looked up again inside the Runnable because only the id is captured.
				AdWebViewLoop lpBottom = (AdWebViewLoop) findViewById(ad_wbv_bottom);
				lpBottom.resizeAndInitialScale(GlobalVariables.getInstance().AD_BOTTOM_WIDTH,
						GlobalVariables.getInstance().AD_BOTTOM_HEIGHT);
				lpBottom.loadUrl(GlobalVariables.AD_BOTTOM_URL);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is consumed: it shows an ad, and the close callback does nothing, so the
	    // activity stays open.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImobileSdkAd.showAd(HelpActivity.this, MainActivity.BACK_SPOT_ID,
					new ImobileSdkAdListener() {

						// 閉じると呼ばれる
						@Override
						public void onAdCloseCompleted() {
						}

					});
			// Returning true stops the default back handling, which would otherwise finish the
			// activity.
			return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
}
