/*
 * Checks the zukan tab inside MainActivity, reached with the zukan button after start(). It covers
 * the page counter, the hint text of locked entries, the detail panel in container3, and the
 * Twitter and Facebook shares. openZukan always opens page 1 and waits a simulated second;
 * openDetail seeds entry 0 as got seven times and clicks cell c1. text searches only inside the
 * given view, so the same ids in c1, c2 and c3 do not clash.
 */
package jp.talrolor.tokenikusei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jp.talrolor.tokenikusei.activities.MainActivity;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.share.TwitterShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZukanTest extends AppTest {

	private void openZukan() throws InterruptedException {
		MainActivity.ZUKAN_PAGE = 1;
		start();
		activity.findViewById(R.id.zukan_button).performClick();
		idle(1000);
	}

	private String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	private String pages() {
		return text(activity.findViewById(R.id.container2), R.id.pages);
	}

	/** Opens entry 1's detail panel: entry 1 collected and harvested 7 times. */
	private RelativeLayout openDetail() throws InterruptedException {
		PrefDAO.setNewPico(context(), 0, 1);
		PrefDAO.setGetPico(context(), 0, 7);
		openZukan();
		activity.findViewById(R.id.c1).findViewById(R.id.collection).performClick();
		return activity.findViewById(R.id.container3);
	}

	@Test
	public void pagesWrapAndWaitForTheCells() throws Exception {
		openZukan();
		assertEquals("1/6", pages());
		activity.findViewById(R.id.back).performClick();
		// Back from page 1 wraps to the last page, 6.
		assertEquals("6/6", pages());
		// The cells are still animating in.
		activity.findViewById(R.id.next).performClick();
		// Next is ignored while the new page's cells are still coming in.
		assertEquals("6/6", pages());
		idle(1000);
		activity.findViewById(R.id.next).performClick();
		// After a second, next wraps from 6 back to 1.
		assertEquals("1/6", pages());
	}

	@Test
	public void lockedEntriesShowWhatIsLeftToHarvest() throws Exception {
		// Entries 1 and 2 are out, only entry 1 is got, harvested twice.
		PrefDAO.setPicoCount(context(), 2);
		PrefDAO.setNewPico(context(), 0, 1);
		PrefDAO.setGetPico(context(), 0, 2);
		openZukan();
		View c1 = activity.findViewById(R.id.c1);
		View c2 = activity.findViewById(R.id.c2);
		View c3 = activity.findViewById(R.id.c3);
		assertEquals("ピコ", text(c1, R.id.name));
		assertEquals("畑から生まれた、いちばん普通のピコ。", text(c1, R.id.desc));
		assertEquals("???", text(c2, R.id.name));
		// Entry 2 needs 3 harvests of entry 1 and 2 are done, so 3 - 2 = 1 is left; entry 3
		// likewise shows 5 - 2 = 3.
		assertEquals("あと、ピコを1体収穫すると出現!", text(c2, R.id.desc2));
		// Entry 3 needs 5 of entry 1 and 1 of entry 2, which is not named until it is got.
		assertEquals("あと、ピコを3体、???を1体収穫すると出現!", text(c3, R.id.desc2));
		// A locked cell shows desc2 in place of desc.
		assertEquals(View.VISIBLE, c3.findViewById(R.id.desc2).getVisibility());
		assertEquals(View.INVISIBLE, c3.findViewById(R.id.desc).getVisibility());
		// Two entries are out but only one is got, and 4% matches 1 of 24, not 2.
		assertEquals("4%", text(activity.findViewById(R.id.container2), R.id.percent));
	}

	@Test
	public void aCollectedEntryOpensTheDetailPanel() throws Exception {
		RelativeLayout detail = openDetail();
		assertTrue(detail.isShown());
		assertEquals("No.1", text(detail, R.id.no));
		assertEquals("ピコ", text(detail, R.id.name));
		assertEquals("7", text(detail, R.id.count));
		// Paging waits while it is open.
		activity.findViewById(R.id.next).performClick();
		assertEquals("1/6", pages());

		detail.findViewById(R.id.back).performClick();
		assertFalse(detail.isShown());
		activity.findViewById(R.id.next).performClick();
		// With the panel closed, paging is no longer blocked.
		assertEquals("2/6", pages());

		idle(1000);
		// Back returns to page 1, so c1 holds entry 1 again for a second opening of the panel.
		activity.findViewById(R.id.back).performClick();
		activity.findViewById(R.id.c1).findViewById(R.id.collection).performClick();
		activity.findViewById(R.id.help_button).performClick();
		// Switching to the help tab with the panel open leaves container3 with no children.
		assertEquals(0, detail.getChildCount());
	}

	@Test
	public void twitterSharesThePicturesAndText() throws Exception {
		RelativeLayout detail = openDetail();
		detail.findViewById(R.id.twitter).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(TwitterShareActivity.class.getName(), open.getComponent().getClassName());
		File picture = new File(activity.getExternalFilesDir(null), "SareImage/image.png");
		// File.length() is 0 for a missing file, so this checks that the picture was written and
		// is not empty.
		assertTrue(picture.length() > 0);

		TwitterShareActivity share = Robolectric.buildActivity(TwitterShareActivity.class, open).setup().get();
		// The started intent carries the send intent under EXTRA_INTENT; its stream is the saved
		// picture's file URI.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("「ピコ」を捕まえた！【" + share.getString(R.string.app_name) + "】 "
				+ share.getString(R.string.google_play_link_http), send.getStringExtra(Intent.EXTRA_TEXT));
		// The share activity finishes as soon as it has started the send.
		assertTrue(share.isFinishing());
	}

	@Test
	public void facebookOpensTheShareUrl() throws Exception {
		RelativeLayout detail = openDetail();
		detail.findViewById(R.id.facebook).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// facebook_url is filled with the store link first and the message second.
		assertEquals(String.format(activity.getString(R.string.facebook_url), activity.getString(R.string.google_play_link_http),
				"「ピコ」を捕まえた！" + activity.getString(R.string.app_name)), open.getDataString());
	}
}
