/*
 * Runs the harvest field on a SurfaceView. A Handler-driven tick advances each spot and redraws
 * the whole canvas; it starts when the surface is created and stops when the surface is destroyed.
 * Empty spots randomly sprout one of the picos unlocked so far, and grown picos are harvested by a
 * tap. Each harvest updates counts in PrefDAO and may unlock the next pico from Util's table, or
 * switch to the ending after the last one. Util.setPicoInfo must have filled the table before
 * construction, because the bitmap cache is sized from it.
 */
package jp.talrolor.tokenikusei.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.myemlope.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.activities.MainActivity;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;

import webad.webview.php.GlobalVariables;

/**
 * The harvest field of the play screen: picos sprout on its spots, grow, and are harvested by a
 * tap once grown.
 */
public class PikkomuSurface extends SurfaceView implements SurfaceHolder.Callback {

	// 畑のマスの中心 (640x960 の設計座標)
	static final int[][] SPOTS = {
			{ 170, 300 }, { 470, 300 }, { 320, 450 }, { 170, 600 }, { 470, 600 }, { 320, 750 } };
	// ピコの大きさ (設計座標)
	private static final int SIZE = 120;
	// 芽が出てから収穫できるまでの時間 (ms)
	public static final long GROW_TIME = 3000;
	// 空いたマスに芽が出る確率 (1 tick あたり 1/SPROUT_CHANCE)
	private static final int SPROUT_CHANCE = 20;

	private final Activity activity;
	private final Handler handler = new Handler();
	private final Random rand = new Random();
	private final float scale;
	private final Bitmap field;
	/**
	 * Lazily filled by picture; its length is fixed from the table's size at construction.
	 */
	private final Bitmap[] pictures = new Bitmap[Util.mPicoInfo.size()];
	// マスごとのピコ番号 (0 から, -1 は空き) と育った時間
	private final int[] pico = new int[SPOTS.length];
	/**
	 * Age advances only while the tick runs, so a field whose surface is gone does not grow.
	 */
	private final long[] age = new long[SPOTS.length];

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			update();
			draw();
			// Rescheduling after the work keeps the loop going until surfaceDestroyed removes the
			// pending tick.
			handler.postDelayed(this, GlobalVariables.UPDATE_FPS);
		}
	};

	public PikkomuSurface(Activity activity) {
		super(activity);
		this.activity = activity;
		scale = Util.getScaleSize(activity);
		field = BitmapFactory.decodeResource(getResources(), R.drawable.gama_main_bg);
		// -1 marks an empty spot, so every spot starts empty.
		Arrays.fill(pico, -1);
		getHolder().addCallback(this);
	}

	private void update() {
		for (int i = 0; i < SPOTS.length; i++) {
			if (pico[i] >= 0) {
				// Age grows by the tick interval, not by elapsed time. If the interval were 50 ms,
				// a pico would need 60 ticks to reach the 3000 ms GROW_TIME.
				age[i] += GlobalVariables.UPDATE_FPS;
			} else if (rand.nextInt(SPROUT_CHANCE) == 0) {
				// 出現済みのピコからランダムに芽を出す
				pico[i] = rand.nextInt(PrefDAO.getPicoCount(activity));
				// A new sprout starts at age 0 and is drawn at 30% size.
				age[i] = 0;
			}
		}
	}

	private void draw() {
		Canvas c = getHolder().lockCanvas();
		// lockCanvas returns null when the surface is not ready; that frame is skipped and the
		// tick still reschedules.
		if (c == null) {
			return;
		}
		c.drawBitmap(field, null, new Rect(0, 0, c.getWidth(), c.getHeight()), null);
		for (int i = 0; i < SPOTS.length; i++) {
			if (pico[i] >= 0) {
				// 育つにつれて大きくなる
				float half = SIZE * scale * (0.3f + 0.7f * Math.min(1f, (float) age[i] / GROW_TIME)) / 2;
				float x = SPOTS[i][0] * scale;
				float y = SPOTS[i][1] * scale;
				c.drawBitmap(picture(pico[i]), null, new RectF(x - half, y - half, x + half, y + half), null);
			}
		}
		getHolder().unlockCanvasAndPost(c);
	}

	private Bitmap picture(int no) {
		if (pictures[no] == null) {
			// Pico numbers start at 0 but drawable names start at 1, so pico 0 loads
			// common_chara1.
			int id = getResources().getIdentifier("common_chara" + (no + 1), "drawable", activity.getPackageName());
			pictures[no] = BitmapFactory.decodeResource(getResources(), id);
		}
		return pictures[no];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float half = SIZE * scale / 2;
			for (int i = 0; i < SPOTS.length; i++) {
				// Only a grown pico counts, and the hit box is the full-size square around the
				// spot's centre.
				if (pico[i] >= 0 && age[i] >= GROW_TIME
						&& Math.abs(event.getX() - SPOTS[i][0] * scale) <= half
						&& Math.abs(event.getY() - SPOTS[i][1] * scale) <= half) {
					harvest(i);
					// Stopping at the first hit means one tap harvests at most one pico.
					break;
				}
			}
		}
		// Returning true for every event keeps the view receiving the rest of each gesture.
		return true;
	}

	// 収穫
	private void harvest(int spot) {
		int no = pico[spot];
		// The spot is emptied first, so the next tick may sprout there again.
		pico[spot] = -1;
		Sound.button.play();
		PrefDAO.setGetPico(activity, no, PrefDAO.getGetPico(activity, no) + 1);
		// Only the first harvest of a pico sets its flag; later harvests skip this block.
		if (PrefDAO.getNewPico(activity, no) == 0) {
			PrefDAO.setNewPico(activity, no, 1);
			// 最後のピコを初めて収穫したらエンディング
			if (no == Util.mPicoInfo.size() - 1) {
				((MainActivity) activity).changeLayout(MainActivity.END);
				// Returning here skips unlock, since there is no pico after the last one.
				return;
			}
		}
		unlock();
	}

	// 最新のピコを収穫済みで、次のピコの条件を満たしていれば出現させる
	private void unlock() {
		int count = PrefDAO.getPicoCount(activity);
		// The next pico appears only after the newest unlocked one (count - 1) has been harvested.
		// With count 3, pico 2's flag must be 1, and the table entry at index 3 holds the
		// conditions.
		if (count < Util.mPicoInfo.size() && PrefDAO.getNewPico(activity, count - 1) == 1) {
			HashMap<String, Object> next = Util.mPicoInfo.get(count);
			if (met(next, "pico1", "picoCnt1") && met(next, "pico2", "picoCnt2")) {
				PrefDAO.setPicoCount(activity, count + 1);
			}
		}
	}

	private boolean met(HashMap<String, Object> info, String pico, String picoCnt) {
		int p = (Integer) info.get(pico);
		// A required pico of 0 means no requirement. Otherwise the number is one-based, so p = 2
		// compares pico 1's harvest count with the needed count.
		return p == 0 || PrefDAO.getGetPico(activity, p - 1) >= (Integer) info.get(picoCnt);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		handler.post(tick);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		handler.removeCallbacks(tick);
		// 放置通知のタイマーをセット
		if (PrefDAO.getNotify(activity)) {
			// The alarm is armed on every teardown while notifications are on, and each arming
			// moves the deadline later.
			Util.setTimer(activity);
		}
	}
}
