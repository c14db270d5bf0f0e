package jp.talrolor.tokenikusei.db;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import jp.talrolor.tokenikusei.R;

/**
 * The game's music and sound effects, loaded from res/raw.
 */
public class Sound {

	public static MediaPlayer bgm;
	public static MediaPlayer dictionary;
	public static Effect button;
	public static Effect tab_button;

	private static SoundPool pool;

	/** A short effect in the shared SoundPool. */
	public static class Effect {
		private final int id;

		Effect(Context context, int resId) {
			id = pool.load(context, resId, 1);
		}

		public void play() {
			pool.play(id, 1f, 1f, 1, 0, 1f);
		}
	}

	/**
	 * Loads what is not loaded yet. A stopped player must be prepared again, so it is made anew.
	 */
	public static void preloadAll(Context context) {
		if (pool == null) {
			pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			button = new Effect(context, R.raw.button);
			tab_button = new Effect(context, R.raw.tab_button);
		}
		if (bgm == null || !bgm.isPlaying()) {
			if (bgm != null) {
				bgm.release();
			}
			bgm = MediaPlayer.create(context, R.raw.bgm);
			bgm.setLooping(true);
		}
		if (dictionary == null) {
			dictionary = MediaPlayer.create(context, R.raw.dictionary);
		}
	}

	public static void releaseAll() {
		if (pool != null) {
			pool.release();
			pool = null;
		}
		if (bgm != null) {
			bgm.release();
			bgm = null;
		}
		if (dictionary != null) {
			dictionary.release();
			dictionary = null;
		}
	}
}
