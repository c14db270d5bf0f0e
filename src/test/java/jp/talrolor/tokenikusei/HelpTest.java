/*
 * Tests the idle notification and the help tab under Robolectric. Leaving the play screen arms an
 * alarm for NotifyService, and running that service posts a notification that opens MainActivity.
 * The help switch and volume bar update PrefDAO, the alarm and the music stream. leaveGameFor
 * calls each surfaceDestroyed callback itself after the tab click, and fire starts the service
 * directly with the intent saved in the alarm.
 */
package jp.talrolor.tokenikusei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.webkit.WebView;
import android.widget.SeekBar;

import jp.talrolor.tokenikusei.activities.MainActivity;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.services.NotifyService;
import jp.talrolor.tokenikusei.view.PikkomuSurface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class HelpTest extends AppTest {

	private ShadowAlarmManager alarms() {
		return shadowOf(activity.getSystemService(AlarmManager.class));
	}

	/** Leaves the play screen for the given tab; the host destroys the game's surface. */
	private void leaveGameFor(int tab) {
		PikkomuSurface game = game();
		activity.findViewById(tab).performClick();
		// Calling every registered callback runs PikkomuSurface.surfaceDestroyed, which stops its
		// tick and, while notifications are on, arms the alarm.
		for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(game.getHolder());
		}
	}

	/** The idle alarm fires: NotifyService runs; its notifications. */
	private Notification[] fire(Intent service) {
		// startCommand runs onStartCommand, which checks the saved flag and then stops the
		// service.
		Robolectric.buildService(NotifyService.class, service).create().startCommand(0, 1);
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		// Every notification posted so far is returned, not only those from this call.
		return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
	}

	@Test
	public void leavingTheGameSchedulesTheNotificationThatOpensTheGame() throws Exception {
		start();
		leaveGameFor(R.id.zukan_button);
		// The saved Intent inside the alarm's PendingIntent shows which component the alarm would
		// start.
		Intent service = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());

		Notification[] posted = fire(service);
		assertEquals(1, posted.length);
		Intent open = shadowOf(posted[0].contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// Back on the play screen, the timer is off.
		activity.findViewById(R.id.harvest_button).performClick();
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void theHelpSwitchTurnsNotificationsOffAndCancelsTheTimer() throws Exception {
		start();
		leaveGameFor(R.id.help_button);
		Intent service = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		// Notifications default to on, so the on label shows before any click.
		assertTrue(activity.findViewById(R.id.switch_on).isShown());
		WebView page = activity.findViewById(R.id.desc_web);
		assertEquals(activity.getString(R.string.url_help), shadowOf(page).getLastLoadedUrl());

		activity.findViewById(R.id.switch_back2).performClick();
		assertFalse(PrefDAO.getNotify(activity));
		assertTrue(activity.findViewById(R.id.switch_off).isShown());
		// cancelTimer built a matching PendingIntent, so nothing stays scheduled.
		assertNull(alarms().peekNextScheduledAlarm());
		// Firing the intent captured earlier now posts nothing, because NotifyService checks the
		// saved flag again.
		assertEquals(0, fire(service).length);

		// Off is kept: leaving the game again schedules nothing.
		restartInPlay();
		leaveGameFor(R.id.help_button);
		// SharedPreferences outlive the destroyed activity, so surfaceDestroyed sees notifications
		// off and arms no alarm.
		assertNull(alarms().peekNextScheduledAlarm());
		assertTrue(activity.findViewById(R.id.switch_off).isShown());
	}

	private void restartInPlay() throws InterruptedException {
		// Takes the old activity through its lifecycle to destruction before start launches a
		// fresh one through the launcher intent.
		controller.pause().stop().destroy();
		start();
	}

	@Test
	public void theVolumeBarSavesAndSetsTheMusicStream() throws Exception {
		AudioManager audio = context().getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Setting the stream before start means ContainerHelp reads this level when it builds the
		// tab.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
		start();
		activity.findViewById(R.id.help_button).performClick();
		SeekBar bar = activity.findViewById(R.id.seekbar);
		// This uses the same float arithmetic as ContainerHelp: if the maximum were 15, max/2 is 7
		// and 7/15*100 = 46.67, so the bar shows 46.
		assertEquals((int) ((float) (max / 2) / max * 100), bar.getProgress());

		// setProgress fires onProgressChanged even though the change is not from the user, so the
		// listener saves 20 and sets the stream.
		bar.setProgress(20);
		assertEquals(20, PrefDAO.getSoundVolume(activity));
		// 20% of the maximum is truncated, so a maximum of 15 gives 3.
		assertEquals((int) (max * 0.2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
