package jp.talrolor.tokenikusei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import java.time.Duration;

import jp.talrolor.tokenikusei.activities.MainActivity;
import jp.talrolor.tokenikusei.db.Sound;
import jp.talrolor.tokenikusei.view.PikkomuSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as the launcher does, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void hostPlaysMedia() {
		// The host's part: Robolectric's MediaPlayer plays any res/raw file as an hour-long track.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
	}

	@After
	public void releaseSounds() {
		Sound.releaseAll();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static Intent launcher() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	/** MainActivity through the launcher intent, up to its first frame. */
	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
		return activity = controller.get();
	}

	/** Launches and waits until the pico data has loaded and the game is on the play screen. */
	protected MainActivity start() throws InterruptedException {
		launch();
		for (int i = 0; i < 500 && game() == null; i++) {
			Thread.sleep(10);
			idle(0);
		}
		return activity;
	}

	protected PikkomuSurface game() {
		LinearLayout field = activity.findViewById(R.id.pikkomu);
		return field == null || field.getChildCount() == 0 ? null : (PikkomuSurface) field.getChildAt(0);
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
