/*
 * Drives MainActivity from the launcher intent through AppTest's launch and start, with controller
 * used to pause, resume, stop and destroy it. The tests check the loading dialog, the full-screen
 * window and header buttons, the pressed look of tabs, and the back key on each tab. They also
 * cover the ad wall, the review prompt driven by the saved boot count, music and bottom-ad reloads
 * tied to the resumed state, and view sizes scaled from the 640 x 960 design frame.
 */
package jp.talrolor.tokenikusei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.io.FileOutputStream;

import jp.talrolor.tokenikusei.activities.MainActivity;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import webad.webview.php.AdWebViewLoop;
import webad.webview.php.GlobalVariables;

public class StartTest extends AppTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherStartsThePlayScreenWithTheGame() throws Exception {
		assertEquals(MainActivity.class.getName(), launcher().getComponent().getClassName());
		launch();
		// Taken right after launch, while the newest dialog is the loading one; it must be closed
		// once start() returns.
		ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		start();
		assertNotNull(game());
		assertFalse(loading.isShowing());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int id : new int[] { R.id.harvest_button, R.id.zukan_button, R.id.help_button, R.id.ad_icon_right_bottom }) {
			assertTrue(activity.findViewById(id).isShown());
		}

		// A picture of the screen, for whoever starts the app this way.
		View screen = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels. createBitmap throws
		// IllegalArgumentException if the decor view has zero width or height, and
		// FileOutputStream fails if the target folder is missing.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void tabButtonsDimWhilePressed() throws Exception {
		start();
		android.widget.ImageView tab = activity.findViewById(R.id.zukan_button);
		// A down event at (1, 1) inside the tab sets a colour filter; CANCEL, not UP, then ends
		// the press and must clear it.
		tab.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(tab.getColorFilter());
		tab.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(null, tab.getColorFilter());
	}

	@Test
	public void backKeyShowsTheAdThenLeavesOnlyFromPlay() throws Exception {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// On the zukan tab the back key is claimed, nothing finishes and no activity is started.
		activity.findViewById(R.id.zukan_button).performClick();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// On the harvest tab the same key finishes the activity and starts a home-category intent.
		activity.findViewById(R.id.harvest_button).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void headerAdButtonOpensTheWallWithTheAppKey() throws Exception {
		start();
		activity.findViewById(R.id.ad_icon_right_up).performClick();
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(AMoAdSdkWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(activity.getString(R.string.appli_promotion_id), wall.getStringExtra("appKey"));
	}

	private AlertDialog reviewRequest() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is also an AlertDialog, so the loading dialog and any dismissed dialog
		// both count as no request.
		return dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
	}

	private void restart() {
		// Destroying before launching again makes each call a new boot, one more on the saved
		// count.
		controller.pause().stop().destroy();
		launch();
	}

	@Test
	public void reviewIsRequestedFromTheThirdStart() {
		launch();
		assertEquals(null, reviewRequest());
		restart();
		assertEquals(null, reviewRequest());
		assertEquals(2, PrefDAO.getBootCount(activity));
		restart();
		assertNotNull(reviewRequest());
		assertEquals(3, PrefDAO.getBootCount(activity));
	}

	@Test
	public void reviewAnswersLaterNeverAndHelp() {
		// Starting from 2, the launches are boots 3, 4 and 5. Later (negative) keeps asking on
		// boot 4, and Never (neutral) clears the flag, so boot 5 asks nothing. idle(0) lets each
		// click's posted work run.
		PrefDAO.setBootCount(context(), 2);
		launch();
		reviewRequest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(PrefDAO.getAskReview(activity));
		restart();
		reviewRequest().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertFalse(PrefDAO.getAskReview(activity));
		restart();
		assertEquals(null, reviewRequest());
		assertEquals(5, PrefDAO.getBootCount(activity));

		PrefDAO.setAskReview(activity, true);
		restart();
		// Rate (positive) also clears the flag and opens the store link as the intent's data.
		reviewRequest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(PrefDAO.getAskReview(activity));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.google_play_link), store.getDataString());
	}

	@Test
	public void musicPlaysOnlyWhileInFront() throws Exception {
		start();
		assertTrue(Sound.bgm.isPlaying());
		controller.pause();
		assertFalse(Sound.bgm.isPlaying());
		controller.resume();
		assertTrue(Sound.bgm.isPlaying());
	}

	@Test
	public void bottomAdReloadsOnlyWhileInFront() throws Exception {
		start();
		AdWebViewLoop ad = activity.findViewById(R.id.ad_wbv_bottom);
		assertEquals(GlobalVariables.AD_BOTTOM_URL, shadowOf(ad).getLastLoadedUrl());
		// Baseline first: one interval adds one reload, pausing stops them, and resuming brings
		// the total to baseline + 2.
		int reloads = shadowOf(ad).getReloadInvocations();
		idle(AdWebViewLoop.RELOAD_INTERVAL);
		assertEquals(reloads + 1, shadowOf(ad).getReloadInvocations());
		controller.pause();
		idle(3 * AdWebViewLoop.RELOAD_INTERVAL);
		assertEquals(reloads + 1, shadowOf(ad).getReloadInvocations());
		controller.resume();
		idle(AdWebViewLoop.RELOAD_INTERVAL);
		assertEquals(reloads + 2, shadowOf(ad).getReloadInvocations());
	}

	@Test
	public void viewsAreSizedAndPlacedInTheDesignFrame() throws Exception {
		start();
		activity.findViewById(R.id.help_button).performClick();
		// The 640 x 960 frame fits the display whole.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The smaller ratio keeps the whole frame on screen. On a 480 x 800 display that is
		// min(0.75, 0.83) = 0.75, so the bar expects width (int) 187.5 = 187, height 34, left
		// margin 249 and top margin 112.
		float scale = Math.min(dm.widthPixels / 640f, dm.heightPixels / 960f);
		SeekBar bar = activity.findViewById(R.id.seekbar);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
		assertEquals((int) (250 * scale), lp.width);
		assertEquals((int) (46 * scale), lp.height);
		assertEquals((int) (332 * scale), lp.leftMargin);
		assertEquals((int) (150 * scale), lp.topMargin);
	}
}
