/*
 * Reads and writes the game's saved state in one private SharedPreferences file, each value under
 * its own key with a default for first launch. Every setter uses apply, which updates the
 * in-memory values at once and writes to disk in the background, so a read right after a set sees
 * the new value. Per-pico values use keys built from the pico number, so numbers never written
 * read as the default.
 */
package jp.talrolor.tokenikusei.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved state of the game, kept in SharedPreferences.
 */
public class PrefDAO {

	private static final String PREF_NAME = "tokenikusei";

	private static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	// 音量 (0-100)
	public static int getSoundVolume(Context context) {
		// Defaults to 100 (full volume) until ContainerHelp first saves a value.
		return pref(context).getInt("sound_volume", 100);
	}

	public static void setSoundVolume(Context context, int volume) {
		pref(context).edit().putInt("sound_volume", volume).apply();
	}

	// 起動回数
	public static int getBootCount(Context context) {
		return pref(context).getInt("boot_count", 0);
	}

	public static void setBootCount(Context context, int count) {
		pref(context).edit().putInt("boot_count", count).apply();
	}

	// レビュー依頼を出すかどうか
	public static boolean getAskReview(Context context) {
		return pref(context).getBoolean("ask_review", true);
	}

	public static void setAskReview(Context context, boolean ask) {
		pref(context).edit().putBoolean("ask_review", ask).apply();
	}

	// ピコごとの収穫数 (no は 0 から)
	public static int getGetPico(Context context, int no) {
		// The key is the prefix plus the decimal number, so pico 3 is stored under get_pico_3;
		// PikkomuSurface reads these counts to test unlock conditions.
		return pref(context).getInt("get_pico_" + no, 0);
	}

	public static void setGetPico(Context context, int no, int count) {
		pref(context).edit().putInt("get_pico_" + no, count).apply();
	}

	// 出現しているピコの数 (最初は 1)
	public static int getPicoCount(Context context) {
		// Defaults to 1 so that pico 0 can sprout in a new game; PikkomuSurface picks random picos
		// below this count.
		return pref(context).getInt("pico_count", 1);
	}

	public static void setPicoCount(Context context, int count) {
		pref(context).edit().putInt("pico_count", count).apply();
	}

	// 初めて収穫したら 1
	public static int getNewPico(Context context, int no) {
		return pref(context).getInt("new_pico_" + no, 0);
	}

	public static void setNewPico(Context context, int no, int flag) {
		pref(context).edit().putInt("new_pico_" + no, flag).apply();
	}

	// 放置通知のON/OFF
	public static boolean getNotify(Context context) {
		// Defaults to true: notifications stay on until the help switch turns them off.
		return pref(context).getBoolean("notify", true);
	}

	public static void setNotify(Context context, boolean notify) {
		pref(context).edit().putBoolean("notify", notify).apply();
	}
}
