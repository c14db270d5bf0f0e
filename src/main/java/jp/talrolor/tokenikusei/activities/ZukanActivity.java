/*
 * Displays a collection screen of 24 entries, four rows per page over six pages, with the current
 * page kept in the shared static MainActivity.ZUKAN_PAGE so it survives leaving and reopening the
 * screen. onCreate sizes and positions the views, wires the paging, tab and help buttons, starts
 * an icon ad, then calls setValues, which fills the four rows from PrefDAO progress and
 * Util.mPicoInfo and animates them in one after another. The mPush flag blocks further page
 * changes until the last row's animation ends. A bottom ad WebView is loaded after layout, and its
 * loop is started in onStart and stopped in onStop.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.myemlope.Util;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import vc.oz.lib.GoogleAnalyticsTracking;
import vc.oz.lib.UtilAsyncTaskLoader;

import webad.webview.php.AdWebViewLoop;
import webad.webview.php.GlobalVariables;

public class ZukanActivity extends Activity implements OnTouchListener
{
	private float mScale = 0.0f;
	private ScaleAnimation mScaleAnim = null;
	/**
	 * Busy flag for page changes: 0 accepts a tap, 1 ignores it. It is set when a page change
	 * starts and cleared only by the end listener of the fourth row's animation in setValues.
	 */
	private int mPush = 0;
	int WebViewLoopTop;
	int WebViewLoopBottom;
	int layoutWebViewLoopBottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zukan);
		Util.setPicoInfo(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Resources res = getResources();
		mScale = Util.getScaleSize(this);
		mPush = 0;
		// These static base sizes are set before the Util size and position calls that follow,
		// which take coordinates on a 640×960 layout.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		Bitmap b = new UtilAsyncTaskLoader(getApplicationContext(),R.drawable.zukan_header_bg).loadInBackground();
		// Keeps the header's 640:97 ratio at full screen width, e.g. a 1080-pixel-wide display
		// gives (1080/640)*97 = 163.6875, truncated to 163.
		int height = (int)((MainActivity.DISPLAY_SIZE.x/(float)640) * 97f);
		b = Bitmap.createScaledBitmap(b,MainActivity.DISPLAY_SIZE.x,height,false);
		ImageView v = (ImageView)findViewById(R.id.header);
		v.setImageBitmap(b);
		TextView t = (TextView)findViewById(R.id.percent);
		Util.setImageSize(this,t,140,80);
		Util.setPositionR(this,t,40,6); 
		mScaleAnim = new ScaleAnimation(0.2f, 1.0f,0.2f, 1.0f, 317f*mScale, 75f*mScale);
		mScaleAnim.setDuration(200);
			
		// Rows are found by the ids c1 to c4 looked up by name, so the layout must define exactly
		// those ids; each row starts hidden until setValues animates it in.
		for(int i=0;i<4;i++){
			int id = res.getIdentifier("c" + (i+1),"id",getPackageName());
			View vin = findViewById(id);
			Util.setImageSize(this,vin,634,149);
						
			ImageView iv = (ImageView)vin.findViewById(R.id.collection);
			Util.setImageSize(this,iv,634,149);
			iv = (ImageView)vin.findViewById(R.id.image);
			Util.setImageSize(this,iv,120,120);
			Util.setPosition(this,iv,35,18); 
			TextView tv = (TextView)vin.findViewById(R.id.name);
			Util.setPosition(this,tv,150,20); 
			tv = (TextView)vin.findViewById(R.id.desc);
			Util.setImageSize(this,tv,340,58);
			Util.setPosition(this,tv,150,71); 
			// desc and desc2 share one position; setValues makes exactly one of them visible,
			// depending on whether the entry is unlocked.
			tv = (TextView)vin.findViewById(R.id.desc2);
			Util.setImageSize(this,tv,340,58);
			Util.setPosition(this,tv,150,71); 

			vin.setVisibility(View.INVISIBLE);
		}

		v = (ImageView)findViewById(R.id.back);
		Util.setImageSize(this,v,72,73);
		Util.setPosition(this,v,146,800); 
		v.setOnTouchListener(this);
		v.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {    	
				if(mPush == 0){
					Sound.button.play();
					mPush = 1;
					// Wraps from page 1 back to page 6, e.g. ZUKAN_PAGE 1 becomes 0 and is reset
					// to 6.
					MainActivity.ZUKAN_PAGE--;
					if(MainActivity.ZUKAN_PAGE == 0){
						MainActivity.ZUKAN_PAGE = 6;
					}
					setValues();
				}
			}		
		});		
		v = (ImageView)findViewById(R.id.next);
		Util.setImageSize(this,v,72,73);
		Util.setPosition(this,v,422,800); 
		v.setOnTouchListener(this);
		v.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(mPush == 0){
					Sound.button.play();
					mPush = 1;
					// Wraps forward from page 6 to page 1, keeping ZUKAN_PAGE in the range 1 to 6
					// that setValues expects.
					MainActivity.ZUKAN_PAGE++;
					if(MainActivity.ZUKAN_PAGE  == 7){
						MainActivity.ZUKAN_PAGE  = 1;
					}
					setValues();
				}
			}		
		});		
		v = (ImageView)findViewById(R.id.center);
		Util.setImageSize(this,v,125,72); 
		Util.setPosition(this,v,0,801);
		
		t = (TextView)findViewById(R.id.pages);
		Util.setPosition(this,t,0,800);

		b = BitmapFactory.decodeResource(res,R.drawable.common_btn_game);
		b = Bitmap.createScaledBitmap(b,(int)(b.getWidth()*mScale),(int)(b.getHeight()*mScale),true);
		v = (ImageView)findViewById(R.id.harvest_button);
		v.setImageBitmap(b);
		v.setOnTouchListener(this);
		v.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Sound.tab_button.play();
				// RESULT_OK tells the caller to go back to the game screen; onActivityResult
				// passes the same result on when Help returns it.
				setResult(RESULT_OK);
            	finish();
			}
		});		
		b = BitmapFactory.decodeResource(res,R.drawable.common_btn_zukan);
		b = Bitmap.createScaledBitmap(b,(int)(b.getWidth()*mScale),(int)(b.getHeight()*mScale),true);
		v = (ImageView)findViewById(R.id.zukan_button);
		v.setImageBitmap(b);
		v.setOnTouchListener(this);
		v.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The sound plays on every tap, but the rows are only refilled and replayed when
				// no page animation is running.
				Sound.tab_button.play();
        		if(mPush == 0){
        			mPush = 1;
        			setValues();
        		}
			}
		});		
		b = BitmapFactory.decodeResource(res,R.drawable.common_btn_help);
		b = Bitmap.createScaledBitmap(b,(int)(b.getWidth()*mScale),(int)(b.getHeight()*mScale),true);
		v = (ImageView)findViewById(R.id.help_button);
		v.setImageBitmap(b);
		v.setOnTouchListener(this);
		v.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Sound.tab_button.play();
				Intent i = new Intent(ZukanActivity.this,HelpActivity.class);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(i,1);
			}
		});	     
		
		//アイコン設定
		String PUBLISHER_ID = getResources().getString(R.string.publisher_id);
		String MEDIA_ID = getResources().getString(R.string.media_id);
		String ICON_SPOT_ID_RIGHT_BOTTOM = getResources().getString(R.string.icon_spot_id_right_bottom);
		
		// The spot is registered and started before showAd places the icon into the
		// ad_icon_right_bottom layout.
		ImobileSdkAd.registerSpotInline(this, PUBLISHER_ID, MEDIA_ID, ICON_SPOT_ID_RIGHT_BOTTOM);
	    ImobileSdkAd.start(ICON_SPOT_ID_RIGHT_BOTTOM);

	    //設置する広告数設定
	    ImobileIconParams iconParam3 = new ImobileIconParams();
	    iconParam3.setIconTitleEnable(false);
	    iconParam3.setIconNumber(1);
	    iconParam3.setIconViewLayoutWidth(80); 
	    iconParam3.setIconSize(66);
	    
	    //配置するレイアウト
	    RelativeLayout ad_icon_right_bottom = (RelativeLayout)findViewById(R.id.ad_icon_right_bottom);
	    ImobileSdkAd.showAd(this,ICON_SPOT_ID_RIGHT_BOTTOM,ad_icon_right_bottom, iconParam3);

		
		setValues();
		// These ids are stored in fields because onStart and onStop use WebViewLoopBottom later,
		// so it must be set here before onStart runs.
		layoutWebViewLoopBottom = R.id.container;
		WebViewLoopBottom = R.id.ad_wbv_bottom;
		adWebViewLoopBottom(layoutWebViewLoopBottom, WebViewLoopBottom);
	}	
	
	@Override
	public void onStart(){
	  super.onStart();
	  //	loop on
	  startAllWebviews(WebViewLoopBottom);
	  Tracker t = ((GoogleAnalyticsTracking)getApplication()).getTracker(GoogleAnalyticsTracking.TrackerName.GLOBAL_TRACKER);
	  t.setScreenName(this.getClass().getName());
	  t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStop(){
	  super.onStop();
	  stopAllWebViews(WebViewLoopBottom);

	}
	
	@Override
	public void onDestroy(){
		// The ad SDK is released before the activity itself is torn down.
		ImobileSdkAd.activityDestory();
	    super.onDestroy();

	}	
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only a RESULT_OK from Help closes this screen as well, passing RESULT_OK up the chain;
		// any other result leaves the collection showing.
		if(requestCode == 1 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		// Darkens a pressed button with a translucent black filter and clears it on release or
		// cancel. Returning false lets the click listener still receive the tap.
		switch(me.getAction()){
			case MotionEvent.ACTION_DOWN:
				((ImageView)v).setColorFilter(0x77000000);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				((ImageView)v).setColorFilter(null);
				break;
		}
		return false;
	}
	
	/**
	 * Refills the four rows for ZUKAN_PAGE and replays their entry animation. The last animation's
	 * end clears mPush, so each call that sets mPush must reach that animation.
	 */
	private void setValues(){
		Resources res = getResources();
		int pico_no = 0;

		TextView t = (TextView)findViewById(R.id.pages);
		t.setText(MainActivity.ZUKAN_PAGE + "/" + 6);
	
		// The first entry index on the page is (page - 1) * 4, e.g. page 3 gives 8, so the rows
		// show entries 8 to 11. A page outside 1 to 6 leaves it at 0.
		if(MainActivity.ZUKAN_PAGE == 1)pico_no = 0;
		else if(MainActivity.ZUKAN_PAGE == 2)pico_no = 4;
		else if(MainActivity.ZUKAN_PAGE == 3)pico_no = 8;
		else if(MainActivity.ZUKAN_PAGE == 4)pico_no = 12;
		else if(MainActivity.ZUKAN_PAGE == 5)pico_no = 16;
		else if(MainActivity.ZUKAN_PAGE == 6)pico_no = 20;
			
		int pico_cnt = PrefDAO.getPicoCount(this);

		for(int i=0;i<4;i++){
			final int id = res.getIdentifier("c" + (i+1),"id",getPackageName());
			View v = findViewById(id);
			Bitmap b = null;

			ImageView v2 = (ImageView)v.findViewById(R.id.collection);
			// The tag holds the entry index so the shared click listener can tell MoreActivity
			// which entry was tapped.
			v2.setTag(pico_no);
			// An entry is shown as unlocked only if the saved count reaches it and its PrefDAO
			// flag is 1; otherwise the row shows the locked silhouette and an unlock hint.
			if(pico_cnt >= (pico_no + 1) && PrefDAO.getNewPico(this, pico_no) == 1){
				// Drawables are numbered from 1, so entry index 0 uses common_chara1.
				final int img_id = res.getIdentifier("common_chara" + (pico_no+1),"drawable",getPackageName());
				b = BitmapFactory.decodeResource(res,img_id);
				b = Bitmap.createScaledBitmap(b,(int)(b.getWidth()*mScale),(int)(b.getHeight()*mScale),true);
				final ImageView img = (ImageView)v.findViewById(R.id.image);
				img.setImageBitmap(b);
				img.setColorFilter(null);
				TextView tv = (TextView)v.findViewById(R.id.name);
				tv.setText(Util.mPicoInfo.get(pico_no).get("name").toString());
				tv = (TextView)v.findViewById(R.id.desc);
				tv.setVisibility(View.VISIBLE);
				tv.setText(Util.mPicoInfo.get(pico_no).get("desc").toString());
				tv = (TextView)v.findViewById(R.id.desc2);
				tv.setVisibility(View.INVISIBLE);
						
				// Darkens both the row background and the character image together while pressed.
				v2.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							img.setColorFilter(0x77000000);
							((ImageView)v).setColorFilter(0x77000000);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							img.setColorFilter(null);
							((ImageView)v).setColorFilter(null);
							break;
						}
						return false;
					}
					
				});
				
				v2.setOnClickListener(new OnClickListener() {
				@Override
					public void onClick(View v) {
					Sound.button.play();
					Intent i = new Intent(ZukanActivity.this,MoreActivity.class);
					i.putExtra("no", Integer.valueOf(v.getTag().toString()));
					startActivity(i);
					}
				});
			}else{
				// The locked image is used unscaled, unlike the unlocked images, which are scaled
				// by mScale.
				ImageView img = (ImageView)v.findViewById(R.id.image);
				b = BitmapFactory.decodeResource(res,R.drawable.common_chara0);
				img.setImageBitmap(b);
				TextView tv = (TextView)v.findViewById(R.id.name);
				tv.setText("???");
				tv = (TextView)v.findViewById(R.id.desc2);
				tv.setVisibility(View.VISIBLE);
				
				// pico1 and pico2 are 1-based entry numbers, with 0 meaning no requirement;
				// picoCnt1 and picoCnt2 are how many of that entry must be harvested.
				int p1 = (Integer) Util.mPicoInfo.get(pico_no).get("pico1");
				int p2 = (Integer) Util.mPicoInfo.get(pico_no).get("pico2");
				int p1cnt = (Integer) Util.mPicoInfo.get(pico_no).get("picoCnt1");
				int p2cnt = (Integer) Util.mPicoInfo.get(pico_no).get("picoCnt2");
				String str = "";
				if(p1 != 0){
					// The remaining count is clamped at zero, e.g. a requirement of 5 with 2
					// already harvested shows 3, and with 7 harvested shows 0.
					int get = p1cnt - PrefDAO.getGetPico(this, (p1-1));
					if(get < 0)get = 0;
					// The required entry's name is only revealed if that entry is itself unlocked;
					// otherwise "???" is shown.
					if(p1 <= pico_cnt && PrefDAO.getNewPico(this, (p1-1)) == 1){
						str += Util.mPicoInfo.get((p1-1)).get("name").toString();
					}else{
						str += "???";
					}						
					str += "を" + get + "体";
				}
				if(p2 != 0){
					int get = p2cnt - PrefDAO.getGetPico(this, (p2-1));
					if(get < 0)get = 0;					
					if(p2 <= pico_cnt && PrefDAO.getNewPico(this, (p2-1)) == 1){
						str += "、" + Util.mPicoInfo.get((p2-1)).get("name").toString();
					}else{
						str += "、???";
					}						
					str += "を" + get + "体";
				}			
				// The hint text is only written for entries after the first; entry 0 keeps
				// whatever text desc2 already had.
				if(pico_no != 0){
					tv.setText("あと、" + str + "収穫すると出現!");
				}
				tv = (TextView)v.findViewById(R.id.desc);
				tv.setVisibility(View.INVISIBLE);
				v2.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setColorFilter(0x77000000);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							((ImageView)v).setColorFilter(null);
							break;
						}
						return false;
					}					
				});				
				// Locked rows get no click action, but keep the press darkening.
				v2.setOnClickListener(null);
			}
			// Rows are hidden here so that nothing appears until each row's own animation starts
			// in the staggered block below.
			v.setVisibility(View.INVISIBLE);
			pico_no++;
		}


		pico_cnt = PrefDAO.getPicoCount(this);
		// The most recently counted entry only counts toward the percentage when its flag is 1.
		if(PrefDAO.getNewPico(this, pico_cnt - 1) == 0)pico_cnt--;
		// The factor is close to 100/24, so a count out of the 24 entries becomes a percentage,
		// truncated by the int cast.
		int p = (int)(pico_cnt * 4.1666666f);
		TextView v = (TextView)findViewById(R.id.percent);
		v.setText(p + "%");

		// Each row grows from nothing around its centre, since 317 and 75 are half of the 634×149
		// row size set in onCreate. The start offsets of 0, 120, 240 and 360 ms make the rows
		// appear one after another.
		ScaleAnimation scaleAnim1 = new ScaleAnimation(0, 1.0f,0, 1.0f, 317f*mScale, 75f*mScale);	
		scaleAnim1.setInterpolator(new DecelerateInterpolator());
		scaleAnim1.setDuration(220);
		ScaleAnimation scaleAnim2 = new ScaleAnimation(0, 1.0f,0, 1.0f, 317f*mScale, 75f*mScale);	
		scaleAnim2.setInterpolator(new DecelerateInterpolator());
		scaleAnim2.setDuration(220);
		scaleAnim2.setStartOffset(120);
		ScaleAnimation scaleAnim3 = new ScaleAnimation(0, 1.0f,0, 1.0f, 317f*mScale, 75f*mScale);	
		scaleAnim3.setInterpolator(new DecelerateInterpolator());
		scaleAnim3.setDuration(220);
		scaleAnim3.setStartOffset(240);
		ScaleAnimation scaleAnim4 = new ScaleAnimation(0, 1.0f,0, 1.0f, 317f*mScale, 75f*mScale);	
		scaleAnim4.setInterpolator(new DecelerateInterpolator());
		scaleAnim4.setDuration(220);
		scaleAnim4.setStartOffset(360);
		scaleAnim4.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation anim) {
				// Re-enables paging once the last row has finished, which is about 580 ms after
				// setValues starts the animations.
				mPush = 0;
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
		});
		
		View vin = findViewById(R.id.c1);
		vin.setVisibility(View.VISIBLE);
		vin.startAnimation(scaleAnim1);
		vin = findViewById(R.id.c2);
		vin.setVisibility(View.VISIBLE);
		vin.startAnimation(scaleAnim2);
		vin = findViewById(R.id.c3);
		vin.setVisibility(View.VISIBLE);
		vin.startAnimation(scaleAnim3);
		vin = findViewById(R.id.c4);
		vin.setVisibility(View.VISIBLE);
		vin.startAnimation(scaleAnim4);
	}
	//WebViewLoop
	
     void startAllWebviews(int idBottom)
     {
          ((AdWebViewLoop)findViewById(idBottom)).launchLoop();
     }
    
     /**
      * Stops the loop and clears the WebView's cache, history and find matches when the screen
      * leaves view; startAllWebviews restarts the loop in onStart.
      */
     void stopAllWebViews(int idBottom)
     {
	      ((AdWebViewLoop)findViewById(idBottom)).stopLoop();
	      ((AdWebViewLoop)findViewById(idBottom)).clearCache(true);
	      ((AdWebViewLoop)findViewById(idBottom)).clearHistory();
	      ((AdWebViewLoop)findViewById(idBottom)).clearMatches();
     }
    
	private void adWebViewLoopBottom(int idRoot, final int idBottom)
	{
	    RelativeLayout containerLaout = (RelativeLayout)findViewById(idRoot);
	   
	    // Posting to the container delays the resize and load until after the layout pass, when
	    // the views have been measured.
	    containerLaout.post(new Runnable() {
            public void run() {
                   AdWebViewLoop adWebViewBottom = (AdWebViewLoop) findViewById(idBottom);
                   adWebViewBottom.resizeAndInitialScale(GlobalVariables.getInstance().AD_BOTTOM_WIDTH,GlobalVariables.getInstance().AD_BOTTOM_HEIGHT);
                   adWebViewBottom.loadUrl(GlobalVariables.AD_BOTTOM_URL);
          }
      });
	}
    
	//Android標準のバックキー
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean res = false;
	         
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// The back key is consumed: it shows a forced ad instead of leaving the screen, and
	    	// returning true stops the default back handling. Other keys get the default
	    	// behaviour.
	    	ImobileSdkAd.showAdForce(this, MainActivity.BACK_SPOT_ID, new ImobileSdkAdListener() {

	    	    @Override
	    	    public void onAdCloseCompleted() {
	    	    }
	    	});
	    	res = true;
	    }
	    else
	    {
	    	res = super.onKeyDown(keyCode, event);
	    }
	         
	    return res;
	}
	
}
