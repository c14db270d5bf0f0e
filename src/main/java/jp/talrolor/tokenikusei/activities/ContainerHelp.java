/*
 * Lays out the help tab's notification switch, volume bar, help page and labels on the 640x960
 * design frame, and wires their listeners. The switch is built from stacked views: switch_back2
 * takes touches and clicks, switch_back shows the pressed look, and switch_on or switch_off shows
 * the state saved in PrefDAO. Turning notifications off also cancels the idle alarm through Util.
 * Turning them on schedules nothing here; PikkomuSurface arms the timer when its surface is
 * destroyed. The volume bar works in percent of the music stream's maximum and writes both the
 * saved volume and the stream.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.myemlope.Util;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;

/**
 * The help tab: the notification switch, the volume bar and the help page, as HelpActivity sets
 * them up in its own screen.
 */
public class ContainerHelp extends View {

	Context context;
	Activity activity;

	public ContainerHelp(Context context) {
		super(context);
		this.context = context;
		// Scaling and the listeners use MainActivity's static activity, while the initial reads
		// use the context passed in.
		activity = MainActivity.GetActivity();
	}

	public void chengeLayout(Context context, RelativeLayout base) {
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		//スイッチ
		final ImageView switch_back = (ImageView) base.findViewById(R.id.switch_back);
		Util.setImageSize(activity, switch_back, 194, 58);
		// switch_back and switch_back2 share one size and position, so the pressed background on
		// switch_back lines up with the touch area of switch_back2.
		Util.setPosition(activity, switch_back, 384, 90);

		ImageView switch_back2 = (ImageView) base.findViewById(R.id.switch_back2);
		Util.setImageSize(activity, switch_back2, 194, 58);
		Util.setPosition(activity, switch_back2, 384, 90);

		final TextView switch_on = (TextView) base.findViewById(R.id.switch_on);
		Util.setImageSize(activity, switch_on, 150, 58);
		Util.setPosition(activity, switch_on, 449, 90);

		final TextView switch_off = (TextView) base.findViewById(R.id.switch_off);
		Util.setImageSize(activity, switch_off, 150, 58);
		Util.setPosition(activity, switch_off, 364, 90);

		//通知のOn/Off状態の表示
		switch_on.setVisibility(PrefDAO.getNotify(context) ? View.VISIBLE : View.GONE);
		// Only one of the two labels is visible. The saved flag defaults to true, so a fresh
		// install shows the on label.
		switch_off.setVisibility(PrefDAO.getNotify(context) ? View.GONE : View.VISIBLE);

		switch_back2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the look changes here; returning false lets the click listener below still
				// receive the tap.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					switch_back.setBackgroundResource(R.drawable.switch_bg_focused_holo_light);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					switch_back.setBackgroundResource(R.drawable.switch_bg_holo_dark);
					break;
				}
				return false;
			}
		});

		switch_back2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.button.play();
				// The saved flag, not the labels, decides which way the switch flips.
				if (PrefDAO.getNotify(activity)) {
					//明示的に通知をOFFにする
					PrefDAO.setNotify(activity, false);
					switch_on.setVisibility(View.INVISIBLE);
					switch_off.setVisibility(View.VISIBLE);
					// Cancelling builds Util's matching PendingIntent, so an alarm armed earlier
					// no longer starts NotifyService.
					Util.cancelTimer(activity);
				} else {
					//明示的に通知をONにする
					PrefDAO.setNotify(activity, true);
					switch_on.setVisibility(View.VISIBLE);
					switch_off.setVisibility(View.INVISIBLE);
				}
			}
		});

		//シークバー
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Float division keeps the percent from truncating to 0: a volume of 7 out of 15 gives
		// 7/15*100 = 46.67, stored as 46.
		int p100 = (int) ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100);
		// The saved volume is overwritten with the stream's current level whenever this layout is
		// built, so changes made outside the app are picked up.
		PrefDAO.setSoundVolume(context, p100);

		SeekBar seekbar = (SeekBar) base.findViewById(R.id.seekbar);
		seekbar.setMax(100);
		seekbar.setProgress(p100);
		// The listener is attached after setProgress, so setting the initial value triggers no
		// write.
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// ボリューム変更
				PrefDAO.setSoundVolume(activity, progress);
				// Percent is turned back into stream steps with truncation: 46% of a maximum of 15
				// gives 6.9, set as 6. Flag 0 shows no system volume UI, and fromUser is ignored,
				// so programmatic changes also write.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * ((float) progress / 100)), 0);
			}
		});
		Util.setImageSize(activity, seekbar, 250, 46);
		Util.setPosition(activity, seekbar, 332, 150);

		//webから表示
		WebView webview = (WebView) base.findViewById(R.id.desc_web);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.loadUrl(context.getString(R.string.url_help));
		Util.setImageSize(activity, webview, 554, 522);
		Util.setPosition(activity, webview, 42, 328);

		//項目説明
		Util.setPosition(activity, base.findViewById(R.id.notify_desc), 150, 100);
		Util.setPosition(activity, base.findViewById(R.id.volume_desc), 150, 190);
	}
}
