// Stand-in for the i-mobile ad SDK: shows no ads; see README.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ImobileSdkAd {

	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
	}

	public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
	}

	public static void start(String spotId) {
	}

	/** Icon ads: adds one grey "AD" placeholder per icon so the ad place is visible. */
	public static void showAd(Activity activity, String spotId, ViewGroup layout, ImobileIconParams params) {
		if (layout == null) {
			return;
		}
		int size = params.getIconSize();
		for (int i = 0; i < params.getIconNumber(); i++) {
			TextView icon = new TextView(activity);
			icon.setText("AD");
			icon.setGravity(Gravity.CENTER);
			icon.setBackgroundColor(Color.LTGRAY);
			layout.addView(icon, new ViewGroup.LayoutParams(size, size));
		}
	}

	/** Full-screen ad: none is shown; it is reported closed at once. */
	public static void showAd(Activity activity, String spotId, ImobileSdkAdListener listener) {
		if (listener != null) {
			listener.onAdCloseCompleted();
		}
	}

	public static void showAdForce(Activity activity, String spotId, ImobileSdkAdListener listener) {
		showAd(activity, spotId, listener);
	}

	public static void activityDestory() {
	}
}
