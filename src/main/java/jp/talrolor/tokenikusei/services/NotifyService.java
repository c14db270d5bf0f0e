/*
 * Runs when the idle alarm fires. If notifications are still enabled in PrefDAO, it posts a
 * notification that opens MainActivity; in every case it stops itself right after. The flag is
 * checked here as well as when arming, so turning it off after the alarm was set still suppresses
 * the notification.
 */
package jp.talrolor.tokenikusei.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.activities.MainActivity;
import jp.talrolor.tokenikusei.db.PrefDAO;

/**
 * Started by the idle alarm: posts one notification that opens the game, then stops.
 */
public class NotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (PrefDAO.getNotify(this)) {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("ピコが育ったよ！収穫しにいこう！")
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, notification);
		}
		stopSelf();
		// Not sticky: if the process is killed, the system does not restart the service, as there
		// is nothing left to do.
		return START_NOT_STICKY;
	}
}
