/*
 * Full-screen ending screen that loads a page from the url_finish resource into a WebView and
 * fades the whole container in over two seconds. When the fade ends it stops the BGM, starts the
 * dictionary sound and launches a burst of sparkle images that remove themselves once their flight
 * ends. The back image finishes the activity, while the hardware back key shows a forced ad and
 * opens MainActivity once the ad is closed. A looping bottom ad view is loaded after layout,
 * started in onStart and stopped in onStop.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.myemlope.Util;

import java.util.Random;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.Sound;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import vc.oz.lib.GoogleAnalyticsTracking;

import webad.webview.php.AdWebViewLoop;
import webad.webview.php.GlobalVariables;

public class EndingActivity extends Activity implements View.OnTouchListener {
	/**
	 * Handler on the thread that creates the activity, used to run sparkle removal after each
	 * animation callback returns.
	 */
	private Handler mHandler = new Handler();

	int layoutWebViewLoopBottom;
	int WebViewLoopBottom;

	int WebViewLoopTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.end);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Shared static sizes, reassigned before any sizing call on this screen.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		
		Util.setImageSize(this, R.id.container, 640,960);
		
		ImageView v = (ImageView)findViewById(R.id.background);
		Util.setImageSize(this, v, 620, 734);
		Util.setPosition(this, v, 0, 60);
		
		WebView v1 = (WebView) findViewById(R.id.web);
		v1.getSettings().setLoadWithOverviewMode(true);
		v1.getSettings().setUseWideViewPort(true);
		v1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		v1.loadUrl(getString(R.string.url_finish));
		Util.setImageSize(this, v1, 580, 690);
		Util.setPosition(this, v1, 0, 60 + 16);
		
		View view = findViewById(R.id.container);
		// Fades the container from transparent to opaque; the sound change and sparkles wait for
		// the end of this fade.
		AlphaAnimation aa = new AlphaAnimation(0,1);
		aa.setDuration(2000);
		aa.setFillAfter(false);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				Sound.bgm.stop();
				Sound.dictionary.start();
				startKirakira();
			}
		});
		view.startAnimation(aa);		
		
		ImageView v2 = (ImageView) findViewById(R.id.back);
		Util.setImageSize(this, v2, 260, 72);
		Util.setPosition(this, v2, 0, 792);
		v2.setOnTouchListener(this);

		v2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.button.play();
				finish();
			}
		});
		
		// 広告
		layoutWebViewLoopBottom = R.id.container;
		// Both ids are kept in fields because onStart and onStop start and stop the same ad view.
		WebViewLoopBottom = R.id.ad_wbv_bottom;
		adWebViewLoopBottom(layoutWebViewLoopBottom, WebViewLoopBottom);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the ad loop each time the activity becomes visible, then reports this screen to
		// the analytics tracker.
		startAllWebviews(WebViewLoopBottom);

		Tracker t = ((GoogleAnalyticsTracking) getApplication()).getTracker(
				GoogleAnalyticsTracking.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	// 表示中Activityが切り替わった / 別のアプリが起動したタイミングで呼び出される
	@Override
	public void onStop() {
		super.onStop();
		// Stops the ad loop and clears the ad view's cache, history and matches when the screen is
		// no longer visible.
		stopAllWebViews(WebViewLoopBottom);
	}

	//  Activity が消滅する時に呼ばれる
	@Override
	public void onDestroy() {
	    ImobileSdkAd.activityDestory();
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Darkens the pressed image and clears it on release or cancel; returns false so the click
		// listener still runs.
		switch (event.getAction())

		{
		case MotionEvent.ACTION_DOWN:
			((ImageView) v).setColorFilter(0x77000000);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((ImageView) v).setColorFilter(null);
			break;
		}
		return false;
	}

	/**
	 * Decodes the sparkle bitmap once and shares it across all 200 image views, each added to the
	 * container at the same start position.
	 */
	private void startKirakira() {
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.fin_effect_kira);

		for (int i = 0; i < 200; i++) {
			final ImageView v = new ImageView(this);
			v.setImageBitmap(b);

			final RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
			rl.addView(v);

			Util.setImageSize(this, v, 100, 100);
			Util.setPosition(this, v, 320, 350);

			Random rand = new Random();

			// With r in [0, 1), sin(r) - 0.5 gives a horizontal offset of about -1000 to 683, and
			// cos(r) - 0.75 gives a vertical one of about -420 to 500.
			TranslateAnimation t = new TranslateAnimation(
					Animation.ABSOLUTE,
					0,
					Animation.ABSOLUTE,
					(float) (Math.sin(rand.nextDouble()) - 0.5) * 2000f, // 左右の飛び
					Animation.ABSOLUTE,
					0,
					Animation.ABSOLUTE,
					(float) (Math.cos(rand.nextDouble()) - 0.75) * 2000f // 上下の飛び
							
							);
			// Duration is a random multiple of 700 ms, from 700 up to 7000.
			t.setDuration((rand.nextInt(10) + 1) * 700);
			t.setInterpolator(new DecelerateInterpolator());
			t.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Removal is posted so it runs after the animation callback returns rather
					// than inside it; hiding the view and dropping its image come before removing
					// it from the container.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							v.setVisibility(View.GONE);
							v.setImageDrawable(null);
							rl.removeView(v);
						}
					});
				}
			});
			v.startAnimation(t);
		}
	}

	/* 広告用メソッド群 */

	// 広告のスタート
	void startAllWebviews(int idBottom) {
		((AdWebViewLoop) findViewById(idBottom)).launchLoop();
	}

	// 広告を止める
	void stopAllWebViews(int idBottom) {
		((AdWebViewLoop) findViewById(idBottom)).stopLoop();
		((AdWebViewLoop) findViewById(idBottom)).clearCache(true);
		((AdWebViewLoop) findViewById(idBottom)).clearHistory();
		((AdWebViewLoop) findViewById(idBottom)).clearMatches();
	}

	/**
	 * Loading is deferred with post; it then sizes the bottom ad view to the global ad width and
	 * height before loading the ad URL.
	 */
	private void adWebViewLoopBottom(int idRoot, final int idBottom) {
		final RelativeLayout rl = (RelativeLayout) findViewById(idRoot);
		// 実行予約を入れているのは、レイアウトのInflateが済んだタイミングで動かすため
		rl.post(new Runnable() {
			@Override
			public void run() {
				AdWebViewLoop awvlBottom = (AdWebViewLoop) findViewById(idBottom);
				awvlBottom.resizeAndInitialScale(
						GlobalVariables.getInstance().AD_BOTTOM_WIDTH,
						GlobalVariables.getInstance().AD_BOTTOM_HEIGHT);
				awvlBottom.loadUrl(GlobalVariables.AD_BOTTOM_URL);
			}
		});
	}
	@Override
	public boolean onKeyDown(final int keyCode,final KeyEvent event) {
	  switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	      // Returning true consumes the back key, so the activity is not finished here;
	      // MainActivity starts only from the ad's close callback, and other keys go to the
	      // default handling.
	      ImobileSdkAd.showAdForce(this, MainActivity.BACK_SPOT_ID, new ImobileSdkAdListener() {
	        @Override
	        public void onAdCloseCompleted() {
	          Intent i = new Intent(EndingActivity.this, MainActivity.class);
	          startActivity(i);
	        }
	      });
	      return true;
	    default:
	      break;
	  }
	  return super.onKeyDown(keyCode, event);
	}
}
