/*
 * Builds the paged collection screen inside a RelativeLayout supplied by the caller, showing six
 * pages of four entries each. chengeLayout must run first: it stores that layout, sizes and
 * positions the header, percent label, the four cards c1 to c4 and the back and next buttons, then
 * calls setValues. setValues fills each card from the shared page number MainActivity.ZUKAN_PAGE,
 * unlocked entries from Util.mPicoInfo and locked ones with a hint, and then pops the cards in one
 * after another. The static moreShow flag blocks paging, press effects and card taps while the
 * detail panel in container3 is open, and mPush blocks paging until the card animation ends.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myemlope.Util;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;

import vc.oz.lib.UtilAsyncTaskLoader;

public class ContainerZukan extends View implements View.OnTouchListener{
	
	/**
	 * Root layout given to chengeLayout; every view lookup in setValues goes through it, so
	 * setValues fails if chengeLayout has not run.
	 */
	RelativeLayout base;
	Context context;
	Activity activity;
	private float mScale = 0;
	private ScaleAnimation mScaleAnim = null;
	/**
	 * Paging gate: 1 from a page turn until the last card's animation ends, 0 otherwise.
	 */
	private int mPush = 0;
	/**
	 * Entry count from PrefDAO, reread at each setValues; an entry index i is only a candidate for
	 * display when this count is at least i + 1.
	 */
	int pico_cnt = 0;
	/**
	 * Vertical shift for the bottom buttons and page label: -80 on displays whose aspect ratio is
	 * above 0.6, else 0.
	 */
	int setPositionIntY = 0;

	/**
	 * Static, so it is shared by every instance; it is set when a card opens the detail panel and
	 * reset when chengeLayout runs.
	 */
	public static boolean moreShow = false;

	RelativeLayout container3;
	
	/**
	 * Each constructor keeps the context and takes the activity from MainActivity, which supplies
	 * the package name for id lookups and the layout inflater.
	 */
	public ContainerZukan(Context context) {
		super(context);
		this.context = context;
		activity = MainActivity.GetActivity();
	}

	public ContainerZukan(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		activity = MainActivity.GetActivity();
	}

	public ContainerZukan(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		activity = MainActivity.GetActivity();
	}
	
	public void chengeLayout(Context context, RelativeLayout rl){
		
		// The detail panel starts hidden and moreShow is cleared, so a rebuilt screen never begins
		// in the detail state.
		container3 = (RelativeLayout)rl.findViewById(R.id.container3);
		container3.setVisibility(View.INVISIBLE);
		moreShow = false;
		
		base = rl;
		Resources res = context.getResources();
		
		mScale = Util.getScaleSize(context);
		mPush = 0;

		// Static sizes shared with other screens, reassigned here before any sizing or positioning
		// call below.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		
		Bitmap bitmapHeader = new UtilAsyncTaskLoader(context, R.drawable.zukan_header_bg).loadInBackground();
		// Scales the 97-unit header height by display width over 640, e.g. width 1080 gives 1080 /
		// 640 * 97 = 163.6875, truncated to 163.
		int bitmapHeaderH = (int)((1f * MainActivity.DISPLAY_SIZE.x / 640) * 97f);
		bitmapHeader = Bitmap.createScaledBitmap(bitmapHeader,
				MainActivity.DISPLAY_SIZE.x,
				bitmapHeaderH, false);
		ImageView view = (ImageView) base.findViewById(R.id.header);
		view.setImageBitmap(bitmapHeader);
		
		TextView v = (TextView) base.findViewById(R.id.percent);
		Util.setImageSize(activity, v, 140,80);
		Util.setPositionR(activity, v, 40, 6);
		
		if (MainActivity.DISPLAY_ASPECT_RATIO > 0.6) {
			setPositionIntY = -80;
		}
		else {
			setPositionIntY = 0;
		}
		
		mScaleAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,317f * mScale,75f * mScale);
		mScaleAnim.setDuration(200);
		

		
		// Card views are found by the names c1 to c4; each card and its children are sized once
		// here and reused on every page.
		for (int i = 0; i < 4; i++) {
			int id = res.getIdentifier("c" + (i + 1), "id", activity.getPackageName());
			View v1 = base.findViewById(id);
			Util.setImageSize(activity, v1, 634,149);
			
			ImageView img = (ImageView) v1.findViewById(R.id.collection);
			Util.setImageSize(activity, img, 634,149);
			
			ImageView img1 = (ImageView) v1.findViewById(R.id.image);
			Util.setImageSize(activity, img1, 120,120);
			Util.setPosition(activity, img1, 22,10);
			
			TextView txt = (TextView) v1.findViewById(R.id.name);
			Util.setPosition(activity, txt, 150,20);
			
			TextView txt1 = (TextView) v1.findViewById(R.id.desc);
			Util.setImageSize(activity, txt1, 340,58);
			Util.setPosition(activity, txt1, 150,71);
			
			TextView txt2 = (TextView) v1.findViewById(R.id.desc2);
			Util.setImageSize(activity, txt2, 340,58);
			Util.setPosition(activity, txt2, 150,71);
			
			// Cards stay hidden until setValues makes them visible and starts their animations.
			v1.setVisibility(View.INVISIBLE);
		}
		
		ImageView v1 = (ImageView) base.findViewById(R.id.back);
		Util.setImageSize(activity, v1, 72,73);
		Util.setPosition(activity, v1, 146,780 + setPositionIntY);
		// The touch listener only darkens the button; the paging itself happens in the click
		// listener.
		v1.setOnTouchListener(this);
		v1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPush == 0 && !moreShow){
					Sound.button.play();
					mPush = 1;
					// Wraps from page 1 to page 6.
					MainActivity.ZUKAN_PAGE--;
					if(MainActivity.ZUKAN_PAGE == 0){
						MainActivity.ZUKAN_PAGE = 6;
					}
					setValues();
				}
			}
		});

		ImageView v2 = (ImageView) base.findViewById(R.id.next);
		Util.setImageSize(activity, v2, 72,73);
		Util.setPosition(activity, v2, 422,780 + setPositionIntY);
		v2.setOnTouchListener(this);
		v2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPush == 0 && !moreShow){
					Sound.button.play();
					mPush = 1;
					// Wraps from page 6 back to page 1.
					MainActivity.ZUKAN_PAGE++;
					if(MainActivity.ZUKAN_PAGE == 7){
						MainActivity.ZUKAN_PAGE = 1;
					}
					setValues();
				}
			}
		});
		
		ImageView v3 = (ImageView) base.findViewById(R.id.center);
		Util.setImageSize(activity, v3, 125,72);
		Util.setPosition(activity, v3, 0,781 + setPositionIntY);
		
		TextView v4 = (TextView) base.findViewById(R.id.pages);
		Util.setPosition(activity, v4, 0,780 + setPositionIntY);

		setValues();
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the event is not consumed and the click listener still fires after the
		// press effect.
		if(!moreShow){
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					((ImageView)v).setColorFilter(	0x77000000);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((ImageView)v).setColorFilter(null);
					break;
			}
		}
		return false;
	}
	/**
	 * Rebinds the four cards for the current page, updates the page label and percent text, then
	 * runs a staggered scale-in that releases mPush when it ends.
	 */
	private void setValues(){
		Resources res = getResources();

		int pico_no = 0;
		
		TextView t = (TextView) base.findViewById(R.id.pages);
		
		t.setText(MainActivity.ZUKAN_PAGE + "/" + 6);
		
		// The page's first entry index is (page - 1) * 4, e.g. page 3 covers entries 8 to 11.
		if(MainActivity.ZUKAN_PAGE == 1){
			pico_no = 0;
		} else if(MainActivity.ZUKAN_PAGE == 2){
			pico_no = 4;
		} else if(MainActivity.ZUKAN_PAGE == 3){
			pico_no = 8;
		} else if(MainActivity.ZUKAN_PAGE == 4){
			pico_no = 12;
		} else if(MainActivity.ZUKAN_PAGE == 5){
			pico_no = 16;
		} else if(MainActivity.ZUKAN_PAGE == 6){
			pico_no = 20;
		}
		pico_cnt = PrefDAO.getPicoCount(context);
		for (int i = 0; i < 4; i++) {
			int id = res.getIdentifier("c" + (i + 1), "id", activity.getPackageName());
			View v = base.findViewById(id);
			ImageView c = (ImageView) v.findViewById(R.id.collection);
			// The tag holds the entry index shown on this card.
			c.setTag(pico_no);
			// An entry is shown unlocked only when it is within the stored count and its PrefDAO
			// flag is 1.
			if(pico_cnt >= (pico_no + 1) && PrefDAO.getNewPico(context, pico_no) == 1){
				//すでにメンバーシップ内に所持ずみならば表示
				int img_id = res.getIdentifier("common_chara" + (pico_no + 1), "drawable", activity.getPackageName());
				Bitmap b = BitmapFactory.decodeResource(res, img_id);
				// Resizes the drawable by the screen scale factor, with filtering.
				b  = Bitmap.createScaledBitmap(b,
						(int) (b.getWidth() * mScale), 
						(int) (b.getHeight() * mScale), true);
				final ImageView img = (ImageView) v.findViewById(R.id.image);
				img.setImageBitmap(b);
				img.setColorFilter(null);
				
				TextView txt = (TextView) v.findViewById(R.id.name);
				txt.setText(Util.mPicoInfo.get(pico_no).get("name").toString());

				TextView txt1 = (TextView) v.findViewById(R.id.desc);
				txt1.setVisibility(View.VISIBLE);
				txt1.setText(Util.mPicoInfo.get(pico_no).get("desc").toString());
				
				TextView txt2 = (TextView) v.findViewById(R.id.desc2);
				txt2.setVisibility(View.INVISIBLE);	

				// Darkens both the card background and its character image while pressed.
				c.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(!moreShow){
							switch (event.getAction())
							{
								case MotionEvent.ACTION_DOWN:
									img.setColorFilter(	0x77000000);
									((ImageView)v).setColorFilter(	0x77000000);
									break;
								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_CANCEL:
									img.setColorFilter(null);
									((ImageView)v).setColorFilter(null);
									break;
							}
						}
						return false;
					}
				});
				
				final int pico_no_final = pico_no;
				// Inflates container_more into container3, lets ContainerMore fill it for this
				// entry, then sets moreShow so the rest of the screen ignores input.
				c.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!moreShow){
							Sound.button.play();
							container3.removeAllViews();
							activity.getLayoutInflater().inflate(R.layout.container_more, container3);
							ContainerMore containerMore = new ContainerMore(context);
							containerMore.chengeLayout(pico_no_final,container3);
							container3.setVisibility(View.VISIBLE);
							moreShow = true;
						}
					}
				});
				
			} else {
				// Locked entry: placeholder image, "???" name, and a hint in desc2 with desc
				// hidden.
				final ImageView img = (ImageView) v.findViewById(R.id.image);
				Bitmap b = BitmapFactory.decodeResource(res, R.drawable.common_chara0);
				img.setImageBitmap(b);

				TextView txt = (TextView) v.findViewById(R.id.name);
				txt.setText("???");
				
				TextView txt1 = (TextView) v.findViewById(R.id.desc2);
				txt1.setVisibility(View.VISIBLE);

				// pico1 and pico2 are 1-based entry numbers, where 0 means no requirement; the
				// lookups below subtract one.
				int p1 = (Integer)Util.mPicoInfo.get(pico_no).get("pico1");
				int p2 = (Integer)Util.mPicoInfo.get(pico_no).get("pico2");
				int p1cnt = (Integer)Util.mPicoInfo.get(pico_no).get("picoCnt1");
				int p2cnt = (Integer)Util.mPicoInfo.get(pico_no).get("picoCnt2");

				String str = "";
				if(p1 != 0){
					// Remaining count is the required count minus the stored count for that entry,
					// floored at 0, e.g. 5 required with 7 stored gives 0.
					int get = p1cnt - PrefDAO.getGetPico(context, p1 - 1);
					if(get < 0){get = 0;}
					// A required entry is named only if it is itself unlocked; otherwise its name
					// shows as "???".
					if(p1 <= pico_cnt && PrefDAO.getNewPico(context, p1 - 1) == 1){
						str += Util.mPicoInfo.get(p1 - 1).get("name").toString();
					} else {
						str += "???";
					}
					str += "を" + get + "体";
				}
				if(p2 != 0){
					int get = p2cnt - PrefDAO.getGetPico(context, p2 - 1);
					if(get < 0){get = 0;}
					if(p2 <= pico_cnt && PrefDAO.getNewPico(context, p2 - 1) == 1){
						str += "、" + Util.mPicoInfo.get(p2 - 1).get("name").toString();
					} else {
						str += "、???";
					}
					str += "を" + get + "体";
				}
				// Entry 0 gets no hint text set here.
				if(pico_no != 0){
					txt1.setText("あと、" + str + "収穫すると出現!");
				}
				TextView txt2 = (TextView) v.findViewById(R.id.desc);
				txt2.setVisibility(View.INVISIBLE);	
				
				c.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(!moreShow){
							switch (event.getAction())
							{
								case MotionEvent.ACTION_DOWN:
									((ImageView)v).setColorFilter(	0x77000000);
									break;
								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_CANCEL:
									((ImageView)v).setColorFilter(null);
									break;
							}
						}
						return false;
					}
				});
				// The same four card views are reused on every page, so a locked card must drop a
				// click listener left from an earlier page.
				c.setOnClickListener(null);
			}
			v.setVisibility(View.INVISIBLE);
			pico_no++;
		}
		
		// Local count that shadows the field; it is reduced by one when the newest entry's flag is
		// 0.
		int pico_cnt = PrefDAO.getPicoCount(context);
		if(PrefDAO.getNewPico(context, pico_cnt - 1 ) == 0){
			pico_cnt -= 1;
		}

		// Each entry adds about 100 / 24 percent, one of 6 pages times 4 entries, truncated, e.g.
		// 10 entries give 41.666665, shown as 41%.
		int p = (int)(4.1666665f * pico_cnt);	
		final TextView v = (TextView) base.findViewById(R.id.percent);
		v.setText(p + "%");
		
		
		// Pivot 317, 75 is about the centre of the 634 by 149 card, scaled by mScale.
		ScaleAnimation scaleAnim1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 317f * mScale,75f * mScale);
		scaleAnim1.setInterpolator(new DecelerateInterpolator());
		scaleAnim1.setDuration(220);
		ScaleAnimation scaleAnim2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 317f * mScale,75f * mScale);
		scaleAnim2.setInterpolator(new DecelerateInterpolator());
		scaleAnim2.setDuration(220);
		// Offsets of 0, 120, 240 and 360 ms make the cards appear one after another.
		scaleAnim2.setStartOffset(120);		
		ScaleAnimation scaleAnim3 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 317f * mScale,75f * mScale);
		scaleAnim3.setInterpolator(new DecelerateInterpolator());
		scaleAnim3.setDuration(220);
		scaleAnim3.setStartOffset(240);		
		ScaleAnimation scaleAnim4 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 317f * mScale,75f * mScale);
		scaleAnim4.setInterpolator(new DecelerateInterpolator());
		scaleAnim4.setDuration(220);
		scaleAnim4.setStartOffset(360);
		// Only the last card's animation resets mPush, so paging reopens about 580 ms (360 + 220)
		// after setValues.
		scaleAnim4.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mPush = 0;
			}
		});

		View vc1 = base.findViewById(R.id.c1);
		vc1.setVisibility(View.VISIBLE);
		vc1.startAnimation(scaleAnim1);
		View vc2 = base.findViewById(R.id.c2);
		vc2.setVisibility(View.VISIBLE);
		vc2.startAnimation(scaleAnim2);
		View vc3 = base.findViewById(R.id.c3);
		vc3.setVisibility(View.VISIBLE);
		vc3.startAnimation(scaleAnim3);
		View vc4 = base.findViewById(R.id.c4);
		vc4.setVisibility(View.VISIBLE);
		vc4.startAnimation(scaleAnim4);
	}
}
