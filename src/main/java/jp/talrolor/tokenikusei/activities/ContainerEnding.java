/*
 * Lays out the ending page on the design frame and loads its web page. It then fades in the page's
 * parent layout over two seconds, and when the fade ends it switches the music and bursts sparkle
 * images out from one point. chengeLayout looks views up under base, so that layout must already
 * contain container2. startKirakira runs only from the fade's end callback, and each sparkle
 * removes itself through the Handler once its flight ends.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.myemlope.Util;

import java.util.Random;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.Sound;

/**
 * The END state: the ending page, its fade-in and the sparkles, as EndingActivity sets them up in
 * its own screen.
 */
public class ContainerEnding extends View {
	private Handler mHandler = new Handler();

	Context context;
	Activity activity;

	public ContainerEnding(Context context) {
		super(context);
		this.context = context;
		// The activity used for scaling comes from MainActivity's static accessor, not from the
		// constructor's context.
		activity = MainActivity.GetActivity();
	}

	public void chengeLayout(Context context, RelativeLayout base) {
		// Resets the design frame that Util's scaling reads, since that shared static state can be
		// changed by other screens.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		RelativeLayout container2 = (RelativeLayout) base.findViewById(R.id.container2);
		ImageView v = (ImageView) container2.findViewById(R.id.background);
		Util.setImageSize(activity, v, 620, 734);
		Util.setPosition(activity, v, 0, 60);

		WebView v1 = (WebView) container2.findViewById(R.id.web);
		v1.getSettings().setLoadWithOverviewMode(true);
		v1.getSettings().setUseWideViewPort(true);
		v1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		v1.loadUrl(context.getString(R.string.url_finish));
		Util.setImageSize(activity, v1, 580, 690);
		// The page sits 16 units below the background's top and is smaller than it (580x690 inside
		// 620x734).
		Util.setPosition(activity, v1, 0, 60 + 16);

		// The ending's own layout fades in, so leaving END also ends its animation.
		final RelativeLayout end = (RelativeLayout) v.getParent();
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(2000);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The music switches only after the fade completes, so the dictionary track starts
				// once the page is fully shown.
				Sound.bgm.stop();
				Sound.dictionary.start();
				startKirakira(end);
			}
		});
		end.startAnimation(aa);
	}

	private void startKirakira(final RelativeLayout rl) {
		// One bitmap is decoded and shared by all 200 sparkle views.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.fin_effect_kira);
		Random rand = new Random();

		for (int i = 0; i < 200; i++) {
			final ImageView v = new ImageView(context);
			v.setImageBitmap(b);
			rl.addView(v);
			Util.setImageSize(activity, v, 100, 100);
			// All 200 sparkles start at the same design spot, with their top-left corner at (320,
			// 350).
			Util.setPosition(activity, v, 320, 350);

			// Sine of a value in [0,1) lies in [0, 0.84), so the horizontal flight spans about
			// -1000 to +683 px. Cosine lies in (0.54, 1], so the vertical flight spans about -420
			// to +500 px. For example, nextDouble 0.5 gives sin 0.479 and an x offset of -41 px.
			// These offsets are raw pixels, not scaled.
			TranslateAnimation t = new TranslateAnimation(
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, (float) (Math.sin(rand.nextDouble()) - 0.5) * 2000f, // 左右の飛び
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, (float) (Math.cos(rand.nextDouble()) - 0.75) * 2000f); // 上下の飛び
			// Durations are multiples of 700 ms from 700 to 7000, so the sparkles keep landing for
			// up to seven seconds.
			t.setDuration((rand.nextInt(10) + 1) * 700);
			t.setInterpolator(new DecelerateInterpolator());
			t.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal is posted to run after this callback, which can be invoked during
					// the parent's drawing pass.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							rl.removeView(v);
						}
					});
				}
			});
			v.startAnimation(t);
		}
	}
}
