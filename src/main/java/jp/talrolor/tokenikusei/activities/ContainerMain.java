/*
 * Builds the main screen inside a given layout. It hides the second container, places two icon ads
 * and a header button that opens an ad wall, then shows a loading spinner while a worker thread
 * loads character info through Util. When the worker finishes, it posts an empty message to a
 * Handler made in the constructor. That handler dismisses the spinner and adds a PikkomuSurface
 * filling the pikkomu LinearLayout. chengeLayout must run before the message is handled, because
 * the handler reads container and mPd, which only chengeLayout sets; any exception there is only
 * logged.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.myemlope.Util;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.Sound;
import jp.talrolor.tokenikusei.view.PikkomuSurface;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class ContainerMain extends View implements View.OnTouchListener {
	RelativeLayout base;
	RelativeLayout container;
	RelativeLayout container2;
	public PikkomuSurface mPikkomu = null;
	private ProgressDialog mPd = null;
	private float mScale = 0;
	public int STATE = 0;
	public static int ZUKAN_PAGE = 1;
	private Handler handler;
	
	String ICON_SPOT_ID_LFFT_UP;
	
	public final int PLAY = 0;
	public final int ZUKAN = 1;
	public final int MORE = 2;
	public final int HELP = 3;
	public final int END = 4;
	
	Context context;
	Activity activity;
	
	
	
	public ContainerMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A Handler built with no Looper argument binds to the Looper of the thread running this
		// constructor, normally the UI thread, so handleMessage may touch views that the worker
		// thread must not.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Log.d("printStackTrace","mPikkomu");
		    		// The spinner is dismissed first, so it closes even if building the surface
		    		// below throws; the catch only logs, which leaves the pikkomu area empty.
		    		mPd.dismiss();
		    		
		    		LinearLayout ll = (LinearLayout)container.findViewById(R.id.pikkomu);
		    		//			pikkomuの表示領域を設定
		    		mPikkomu = new PikkomuSurface(activity);
		    		// ピコの配置座標の指定
		    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);		    			
		    		// 変更を設定
		    			mPikkomu.setLayoutParams(lp);
		    			ll.addView(mPikkomu);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("printStackTrace", String.valueOf(e));
				}
			}
		};
		this.context = context;
		// activity comes from MainActivity's static getter, not from the context argument; the
		// ads, scale lookup, dialog and intents in chengeLayout all use it.
		this.activity = MainActivity.GetActivity();
	}
	
	/**
	 * Same handler setup as the three-argument constructor; every constructor has to set handler,
	 * context and activity, since chengeLayout depends on all three.
	 */
	public ContainerMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Log.d("printStackTrace","mPikkomu");
		    		mPd.dismiss();
		    		
		    		LinearLayout ll = (LinearLayout)container.findViewById(R.id.pikkomu);
		    		//			pikkomuの表示領域を設定
		    		mPikkomu = new PikkomuSurface(activity);
		    		// ピコの配置座標の指定
		    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);		    			
		    		// 変更を設定
		    			mPikkomu.setLayoutParams(lp);
		    			ll.addView(mPikkomu);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("printStackTrace", String.valueOf(e));
				}
			}
		};
		
		this.context = context;
		this.activity = MainActivity.GetActivity();
	}
	
	/**
	 * Same setup again for code-built instances.
	 */
	public ContainerMain(Context context) {
		super(context);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Log.d("printStackTrace","mPikkomu");
		    		mPd.dismiss();
		    		
		    		LinearLayout ll = (LinearLayout)container.findViewById(R.id.pikkomu);
		    		//			pikkomuの表示領域を設定
		    		mPikkomu = new PikkomuSurface(activity);
		    		// ピコの配置座標の指定
		    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);		    			
		    		// 変更を設定
		    			mPikkomu.setLayoutParams(lp);
		    			ll.addView(mPikkomu);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("printStackTrace", String.valueOf(e));
				}
			}
		};
		this.context = context;
		this.activity = MainActivity.GetActivity();
	}
	
	/**
	 * Must be called after the layout holding container, container2 and the ad views is inflated;
	 * each call shows another dialog and starts another loading thread.
	 */
	protected void chengeLayout(Context context, RelativeLayout rel) {
		this.container = (RelativeLayout)rel.findViewById(R.id.container);
		this.container2 = (RelativeLayout)rel.findViewById(R.id.container2);
		
		// INVISIBLE hides container2 but keeps its layout space.
		this.container2.setVisibility(View.INVISIBLE);
		
		/*****************
		 * ICON SET
		 *****************/
        ImobileIconParams iconParams_left_up = new ImobileIconParams();
        // Both icon slots show one icon with no title or shadow at size 65; they differ only in
        // layout width (75 vs 95), spot id and target layout.
        iconParams_left_up.setIconNumber(1);
        iconParams_left_up.setIconTitleEnable(false);
        iconParams_left_up.setIconTitleShadowEnable(false);
        iconParams_left_up.setIconViewLayoutWidth(75);
        iconParams_left_up.setIconSize(65);
        RelativeLayout imobileAdIconLeftUpLayout = (RelativeLayout) rel.findViewById(R.id.ad_icon_left_up);
        ImobileSdkAd.showAd(activity, MainActivity.ICON_SPOT_ID_LFFT_UP, imobileAdIconLeftUpLayout, iconParams_left_up);
        
        ImobileIconParams iconParams_left_down = new ImobileIconParams();
        iconParams_left_down.setIconNumber(1);
        iconParams_left_down.setIconTitleEnable(false);
        iconParams_left_down.setIconTitleShadowEnable(false);
        iconParams_left_down.setIconViewLayoutWidth(95);
        iconParams_left_down.setIconSize(65);
        RelativeLayout imobileAdIconLeftDownLayout = (RelativeLayout) rel.findViewById(R.id.ad_icon_left_down);
        ImobileSdkAd.showAd(activity, MainActivity.ICON_SPOT_ID_LFFT_BOTTOM, imobileAdIconLeftDownLayout, iconParams_left_down);
        
		// Util.SUPPORTSIZEX/Y are static and shared, so these assignments affect every later Util
		// sizing call, on any screen.
		mScale = Util.getScaleSize(activity);
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		// 放置コマンド
		Util.cancelTimer(activity);
		
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.gama_header_btn_ad);
		// The size is truncated to int; e.g. a 100x50 image at scale 1.5 becomes 150x75.
		b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * mScale), (int) (b.getHeight() * mScale), true);
		ImageView rightUpView = (ImageView)rel.findViewById(R.id.ad_icon_right_up);
		rightUpView.setImageBitmap(b);
		
		// The touch listener gives press feedback; because onTouch returns false, the click
		// listener below still fires.
		rightUpView.setOnTouchListener(this);
		rightUpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.tab_button.play();
                Intent intent = new Intent(activity, AMoAdSdkWallActivity.class);
                intent.putExtra("appKey", getResources().getString(R.string.appli_promotion_id));
                activity.startActivity(intent);
			}
		});
		
		/*****************
		 * ダイアログ表示
		 *****************/
		mPd = new ProgressDialog(activity);
		mPd.setMessage("Now Loading...");
		mPd.setIndeterminate(false);
		mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPd.show();
		
		// Util.setPicoInfo runs off the UI thread; message 0 only signals completion, and
		// handleMessage ignores its contents.
		new Thread(new Runnable(){
			@Override
		    public void run(){
	    		Util.setPicoInfo(activity);
	    		handler.sendEmptyMessage(0);
		    }
		}).start();
	}
	
	// タッチ判定
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// The cast assumes only ImageViews register this listener, as the header button does.
		final ImageView iv = (ImageView) v;
		switch(e.getAction()){
        case MotionEvent.ACTION_DOWN:
        	// 押下中は暗く表示する
        	iv.setColorFilter(0x77000000);
            break;
            
        case MotionEvent.ACTION_UP:
        	iv.setColorFilter(null);
            break;
            
        case MotionEvent.ACTION_CANCEL: 
        	// タッチ中に離した場合
        	iv.setColorFilter(null);
            break;
        }
		// Returning false leaves the event unconsumed, so the view's own click handling still runs
		// on release.
		return false;
	}

}
