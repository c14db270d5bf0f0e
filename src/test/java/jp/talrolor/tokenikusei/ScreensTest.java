/*
 * Exercises ZukanActivity, MoreActivity, HelpActivity and EndingActivity as stand-alone activities
 * built by Robolectric. open calls AppTest's start() and then builds the requested screen, and
 * text and backKey are the probes the tests read through. Preferences are seeded with PrefDAO
 * before a screen opens. The tests then check the text it shows, the intent each button starts,
 * and how the back key differs from the on-screen back button.
 */
package jp.talrolor.tokenikusei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import jp.talrolor.tokenikusei.activities.EndingActivity;
import jp.talrolor.tokenikusei.activities.HelpActivity;
import jp.talrolor.tokenikusei.activities.MainActivity;
import jp.talrolor.tokenikusei.activities.MoreActivity;
import jp.talrolor.tokenikusei.activities.ZukanActivity;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;
import jp.talrolor.tokenikusei.share.TwitterShareActivity;
import webad.webview.php.AdWebViewLoop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The full-screen activities, each started by its explicit intent once the game has run. */
public class ScreensTest extends AppTest {

	/**
	 * setClass changes and returns the same intent, so extras the caller put on it, such as "no",
	 * reach the activity. setup() drives it through create, start and resume, so its views exist
	 * before the test reads them.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		start();
		return Robolectric.buildActivity(screen, intent.setClass(context(), screen)).setup().get();
	}

	/**
	 * onKeyDown is called directly, not dispatched through the window, so the flag says whether
	 * the activity itself claimed the key.
	 */
	private static boolean backKey(Activity screen) {
		return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void zukanActivity() throws Exception {
		MainActivity.ZUKAN_PAGE = 1;
		// Entry 0 counts as got; the expected 4% matches one entry out of 24 (1/24 is about 4.2%).
		PrefDAO.setNewPico(context(), 0, 1);
		ZukanActivity zukan = open(ZukanActivity.class, new Intent());
		idle(1000);
		assertEquals("1/6", text(zukan, R.id.pages));
		assertEquals("4%", text(zukan, R.id.percent));
		assertTrue(backKey(zukan));
		assertFalse(zukan.isFinishing());

		// Cell c1 holds entry index 0, which MoreActivity receives as extra "no" = 0.
		zukan.findViewById(R.id.c1).findViewById(R.id.collection).performClick();
		Intent more = shadowOf(zukan).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(0, more.getIntExtra("no", -1));

		zukan.findViewById(R.id.help_button).performClick();
		ShadowActivity.IntentForResult help = shadowOf(zukan).getNextStartedActivityForResult();
		assertEquals(HelpActivity.class.getName(), help.intent.getComponent().getClassName());
		// Feeding RESULT_OK back makes the zukan finish and hand the same code on to its own
		// caller.
		shadowOf(zukan).receiveResult(help.intent, Activity.RESULT_OK, null);
		assertTrue(zukan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(zukan).getResultCode());
	}

	@Test
	public void moreActivity() throws Exception {
		// Entry 0 is got and harvested 4 times: index 0 shows as "No.1" and the harvest count as
		// "4".
		PrefDAO.setNewPico(context(), 0, 1);
		PrefDAO.setGetPico(context(), 0, 4);
		MoreActivity more = open(MoreActivity.class, new Intent().putExtra("no", 0));
		assertEquals("No.1", text(more, R.id.no));
		assertEquals("ピコ", text(more, R.id.name));
		assertEquals("4", text(more, R.id.count));

		more.findViewById(R.id.twitter).performClick();
		Intent share = shadowOf(more).getNextStartedActivity();
		assertEquals(TwitterShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(0, share.getIntExtra("picoNo", -1));

		assertTrue(backKey(more));
		assertFalse(more.isFinishing());
		more.findViewById(R.id.back).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void helpActivity() throws Exception {
		// Notifications start off, so the off switch shows; one click turns them on, both in the
		// saved preference and on screen.
		PrefDAO.setNotify(context(), false);
		HelpActivity help = open(HelpActivity.class, new Intent());
		assertTrue(help.findViewById(R.id.switch_off).isShown());
		help.findViewById(R.id.switch_back2).performClick();
		assertTrue(PrefDAO.getNotify(help));
		assertTrue(help.findViewById(R.id.switch_on).isShown());

		assertTrue(backKey(help));
		assertFalse(help.isFinishing());
		help.findViewById(R.id.back).performClick();
		assertTrue(help.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
	}

	@Test
	public void endingActivity() throws Exception {
		start();
		ActivityController<EndingActivity> endingController = Robolectric.buildActivity(EndingActivity.class,
				new Intent(context(), EndingActivity.class)).setup();
		EndingActivity ending = endingController.get();
		WebView page = ending.findViewById(R.id.web);
		assertEquals(ending.getString(R.string.url_finish), shadowOf(page).getLastLoadedUrl());
		idle(0); // the fade-in ends
		assertTrue(Sound.dictionary.isPlaying());

		AdWebViewLoop ad = ending.findViewById(R.id.ad_wbv_bottom);
		int reloads = shadowOf(ad).getReloadInvocations();
		idle(AdWebViewLoop.RELOAD_INTERVAL);
		assertEquals(reloads + 1, shadowOf(ad).getReloadInvocations());
		// After pause and stop, three more intervals bring no reload, so the count stays at
		// baseline + 1.
		endingController.pause().stop();
		idle(3 * AdWebViewLoop.RELOAD_INTERVAL);
		assertEquals(reloads + 1, shadowOf(ad).getReloadInvocations());

		// Unlike the other screens, the back key here starts MainActivity, while the back button
		// finishes the ending.
		assertTrue(backKey(ending));
		assertEquals(MainActivity.class.getName(), shadowOf(ending).getNextStartedActivity().getComponent().getClassName());
		ending.findViewById(R.id.back).performClick();
		assertTrue(ending.isFinishing());
	}
}
