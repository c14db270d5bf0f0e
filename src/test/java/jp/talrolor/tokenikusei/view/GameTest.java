/*
 * Plays the PikkomuSurface game on the play screen with touch events and checks what each harvest
 * saves through PrefDAO. play starts the activity and raises surfaceCreated by hand. harvestOne
 * lets the field grow in one-second steps and taps every spot until the total that harvested sums
 * over 24 entries rises. The tests cover a first harvest reaching the zukan, when the next entry
 * unlocks, and the ending after the last entry's first harvest.
 */
package jp.talrolor.tokenikusei.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.myemlope.Util;

import jp.talrolor.tokenikusei.AppTest;
import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.activities.MainActivity;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;

import org.junit.Test;

public class GameTest extends AppTest {
	private PikkomuSurface game;

	/** The play screen's game with its surface created, as the host would create it. */
	private void play() throws InterruptedException {
		start();
		game = game();
		// Robolectric's fake holder only records callbacks, so each registered one is called here
		// with the game's holder.
		for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(game.getHolder());
		}
	}

	private int harvested() {
		int all = 0;
		for (int no = 0; no < 24; no++) {
			all += PrefDAO.getGetPico(activity, no);
		}
		return all;
	}

	/**
	 * Spots are in design units, and Util.getScaleSize turns them into pixels: with scale 0.75,
	 * spot (100, 200) is touched at (75, 150). Only a down event is sent.
	 */
	private void tap(int[] spot) {
		float scale = Util.getScaleSize(activity);
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, spot[0] * scale, spot[1] * scale, 0));
	}

	/** Lets the field grow and taps its spots until one pico is harvested. */
	private void harvestOne() {
		int before = harvested();
		// At most 100 rounds of one simulated second each. The first rise ends the loop and must
		// be exactly one, so a single tap never harvests two.
		for (int round = 0; round < 100; round++) {
			idle(1000);
			for (int[] spot : PikkomuSurface.SPOTS) {
				tap(spot);
				if (harvested() > before) {
					assertEquals(before + 1, harvested());
					return;
				}
			}
		}
		fail("nothing grew");
	}

	@Test
	public void aGrownPicoIsHarvestedAndCountedInTheZukan() throws Exception {
		play();
		// Nothing that sprouted has grown yet.
		idle(PikkomuSurface.GROW_TIME - 500);
		for (int[] spot : PikkomuSurface.SPOTS) {
			tap(spot);
		}
		assertEquals(0, harvested());

		harvestOne();
		// The first harvest goes to entry 0 and marks it as got.
		assertEquals(1, PrefDAO.getGetPico(activity, 0));
		assertEquals(1, PrefDAO.getNewPico(activity, 0));

		MainActivity.ZUKAN_PAGE = 1;
		activity.findViewById(R.id.zukan_button).performClick();
		TextView name = activity.findViewById(R.id.c1).findViewById(R.id.name);
		assertEquals(Util.mPicoInfo.get(0).get("name"), name.getText().toString());
	}

	@Test
	public void theNextEntryUnlocksOnlyWhenItsNeedsAreMetAndTheNewestIsGot() throws Exception {
		// Entry 2 needs 3 harvests of entry 1.
		PrefDAO.setNewPico(context(), 0, 1);
		PrefDAO.setGetPico(context(), 0, 1);
		play();
		harvestOne();
		assertEquals(1, PrefDAO.getPicoCount(activity));
		// One harvest was seeded, so this second one keeps one entry out and the third reaches 3,
		// bringing entry 2 out.
		harvestOne();
		assertEquals(2, PrefDAO.getPicoCount(activity));

		// Entry 4 needs 3 harvests of entry 2, met already, but waits until entry 3 is got.
		PrefDAO.setNewPico(activity, 1, 1);
		PrefDAO.setGetPico(activity, 1, 3);
		PrefDAO.setPicoCount(activity, 3);
		while (PrefDAO.getNewPico(activity, 2) == 0) {
			// Each harvest before entry 3 is got leaves the count at 3; the one that gets it
			// raises it to 4.
			assertEquals(3, PrefDAO.getPicoCount(activity));
			harvestOne();
		}
		assertEquals(4, PrefDAO.getPicoCount(activity));
	}

	@Test
	public void theLastEntrysFirstHarvestShowsTheEnding() throws Exception {
		PrefDAO.setPicoCount(context(), 24);
		for (int no = 0; no < 23; no++) {
			PrefDAO.setNewPico(context(), no, 1);
		}
		play();
		// With 23 of 24 got, harvesting goes on, at most 500 times, until STATE becomes END.
		for (int i = 0; i < 500 && MainActivity.STATE != MainActivity.END; i++) {
			harvestOne();
		}
		assertEquals(MainActivity.END, MainActivity.STATE);
		assertEquals(1, PrefDAO.getNewPico(activity, 23));

		WebView page = activity.findViewById(R.id.web);
		assertEquals(activity.getString(R.string.url_finish), shadowOf(page).getLastLoadedUrl());
		// After the 2 s fade the music changes and 200 sparkles fly off and are removed.
		int[] sparkles = new int[2];
		((ViewGroup) page.getParent()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				// The counts live in an array because an anonymous class may only capture
				// effectively final locals. Index 0 counts views added to the web view's parent,
				// index 1 those removed.
				sparkles[0]++;
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				sparkles[1]++;
			}
		});
		idle(0); // Robolectric runs view animations to their end.
		assertFalse(Sound.bgm.isPlaying());
		assertTrue(Sound.dictionary.isPlaying());
		assertEquals(200, sparkles[0]);
		assertEquals(200, sparkles[1]);
	}
}
