/*
 * Scales layout from a fixed design frame (SUPPORTSIZEX by SUPPORTSIZEY) to the display, loads the
 * pico table from an asset, and arms or cancels the idle-notification alarm. getScaleSize picks
 * one factor for both axes. setImageSize and the setPosition pair multiply design units by that
 * factor and write the results into the view's layout params. The pico table is a shared static
 * list that setPicoInfo fills once and other code indexes by pico number. setTimer and cancelTimer
 * both build their PendingIntent through timerIntent, so a cancel matches the alarm that was set.
 */
package com.myemlope;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.talrolor.tokenikusei.services.NotifyService;

/**
 * Layout in a fixed design frame, the pico data and the idle-notification alarm.
 */
public class Util {

	// 画面設計のサイズ
	public static int SUPPORTSIZEX = 640;
	/**
	 * Neither size is final: screens reassign both before laying out, and every scale computed
	 * afterwards uses the current values.
	 */
	public static int SUPPORTSIZEY = 960;

	// ピコ図鑑のデータ (name, desc, pico1, picoCnt1, pico2, picoCnt2)
	public static ArrayList<HashMap<String, Object>> mPicoInfo = new ArrayList<HashMap<String, Object>>();

	// 放置してから通知するまでの時間
	public static final long NOTIFY_DELAY = 3 * 60 * 60 * 1000L;

	/**
	 * Pixels per design unit: the design frame fits the display whole.
	 */
	public static float getScaleSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Taking the smaller ratio keeps the whole frame visible. On a 1080x1920 display, 1080/640
		// = 1.6875 and 1920/960 = 2.0, so 1.6875 is used and a 640-unit-wide view becomes 1080 px.
		return Math.min((float) dm.widthPixels / SUPPORTSIZEX, (float) dm.heightPixels / SUPPORTSIZEY);
	}

	public static void setImageSize(Activity activity, View view, int w, int h) {
		float scale = getScaleSize(activity);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The cast truncates: 100 units at scale 1.6875 give 168 px, not 169.
		lp.width = (int) (w * scale);
		lp.height = (int) (h * scale);
		view.setLayoutParams(lp);
	}

	public static void setImageSize(Activity activity, int id, int w, int h) {
		setImageSize(activity, activity.findViewById(id), w, h);
	}

	// 左上からの位置
	public static void setPosition(Activity activity, View view, int x, int y) {
		float scale = getScaleSize(activity);
		// The view's parent must supply margin-capable params, as RelativeLayout.LayoutParams are;
		// any other params type throws ClassCastException here.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.leftMargin = (int) (x * scale);
		lp.topMargin = (int) (y * scale);
		view.setLayoutParams(lp);
	}

	// 右上からの位置
	public static void setPositionR(Activity activity, View view, int x, int y) {
		float scale = getScaleSize(activity);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.rightMargin = (int) (x * scale);
		lp.topMargin = (int) (y * scale);
		view.setLayoutParams(lp);
	}

	/**
	 * Reads the 24 entries from assets/pico_info.txt once: one tab-separated line each.
	 */
	public static synchronized void setPicoInfo(Activity activity) {
		// Any entry already present counts as loaded, so later calls return at once; synchronized
		// keeps two callers from both reading the file.
		if (!mPicoInfo.isEmpty()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					activity.getAssets().open("pico_info.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line needs at least six tab-separated fields, with fields 2 to 5 numeric.
				// Fewer fields throw ArrayIndexOutOfBoundsException and non-numbers throw
				// NumberFormatException, and neither is caught here.
				String[] col = line.split("\t");
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("name", col[0]);
				info.put("desc", col[1]);
				info.put("pico1", Integer.valueOf(col[2]));
				info.put("picoCnt1", Integer.valueOf(col[3]));
				info.put("pico2", Integer.valueOf(col[4]));
				info.put("picoCnt2", Integer.valueOf(col[5]));
				mPicoInfo.add(info);
			}
			reader.close();
		} catch (IOException e) {
			// A read failure is only logged. Entries already added stay, and the non-empty check
			// above then stops later calls from reading again.
			e.printStackTrace();
		}
	}

	// 放置通知のタイマーをセット
	public static void setTimer(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC fires on wall-clock time without waking the device. Setting again with a matching
		// PendingIntent replaces the earlier alarm, so each call pushes the deadline to
		// NOTIFY_DELAY (three hours) from now.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + NOTIFY_DELAY, timerIntent(context));
	}

	// 放置通知のタイマーを解除
	public static void cancelTimer(Activity activity) {
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(timerIntent(activity));
	}

	// HelpActivity と同じ PendingIntent (data "0", request code 0)
	private static PendingIntent timerIntent(Context context) {
		Intent serviceIntent = new Intent(context, NotifyService.class);
		// The fixed data URI and request code 0 make every call yield a matching PendingIntent,
		// which is what lets cancelTimer find the alarm that setTimer armed.
		serviceIntent.setData(Uri.parse("0"));
		return PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
