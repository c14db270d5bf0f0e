/*
 * Fills a detail panel for one character: background, character image, number, name, description
 * and catch count, each placed with Util after the support size is set to 640x960, plus a back
 * button and two share buttons. picoNumber is zero-based. The image resource and the shown number
 * use picoNumber+1, while Util.mPicoInfo and PrefDAO are indexed with it directly, so mPicoInfo
 * must already hold that index. Back hides the panel and clears ContainerZukan.moreShow. Facebook
 * opens a formatted URL. Twitter saves the character image through fileSave, then opens
 * TwitterShareActivity with the number.
 */
package jp.talrolor.tokenikusei.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myemlope.Util;

import java.io.File;
import java.io.FileOutputStream;

import jp.talrolor.tokenikusei.R;
import jp.talrolor.tokenikusei.db.PrefDAO;
import jp.talrolor.tokenikusei.db.Sound;
import jp.talrolor.tokenikusei.share.TwitterShareActivity;

public class ContainerMore extends View implements View.OnTouchListener {
	/**
	 * Vertical offset applied only to the background, chosen from the aspect ratio in
	 * chengeLayout.
	 */
	int setPositionIntY = 0;
	int layoutWebViewLoopBottom;
	/**
	 * Kept in a field because the click listeners read it later, when clicked.
	 */
	int no;
	int WebViewLoopTop;
	int WebViewLoopBottom;
	
	private float mScale=0;
	Context context;
	Activity activity;
	
	public ContainerMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		activity = MainActivity.GetActivity();
	}
	public ContainerMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		activity = MainActivity.GetActivity();
	}
	public ContainerMore(Context context) {
		super(context);
		this.context = context;
		activity = MainActivity.GetActivity();
	}
	
	/**
	 * Can be called again for another character; each call adds new listeners, and all of them
	 * read the no field, so they use the latest picoNumber.
	 */
	protected void chengeLayout(int picoNumber, final RelativeLayout container) {
		this.no = picoNumber;
		Resources res = getResources();
    	mScale = Util.getScaleSize(context);
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		
		// ワイド画面判定
		if (MainActivity.DISPLAY_ASPECT_RATIO > 0.6) {
			setPositionIntY = 80;
		} else {
			setPositionIntY = 0;
		}
    	
		// 背景と枠
		Bitmap b = BitmapFactory.decodeResource(res, R.drawable.zukan_more_bg);
		ImageView backgroundView = (ImageView) container.findViewById(R.id.background);
		backgroundView.setImageBitmap(b);
		Util.setPosition(activity, backgroundView, 18, setPositionIntY);
		Util.setImageSize(activity, backgroundView, 600, 880);
		
		// ピコのイメージ
		int id = res.getIdentifier("common_chara" + (no+1), "drawable", activity.getPackageName());
		b = BitmapFactory.decodeResource(res, id);
		ImageView picoView = (ImageView) container.findViewById(R.id.pico);
		picoView.setImageBitmap(b);
		Util.setPosition(activity, picoView, 72, 305);
		Util.setImageSize(activity, picoView, 180, 230);
		
		// No.
		TextView noView = (TextView) container.findViewById(R.id.no);
		noView.setText("No." + (no+1));
		Util.setPosition(activity, noView, 30, 230);
		Util.setImageSize(activity, noView, 190, 70);
		
		// 名前
		TextView nameView = (TextView) container.findViewById(R.id.name);
		// Name and description are map values turned into text with toString, so a missing key
		// throws a NullPointerException here.
		nameView.setText(Util.mPicoInfo.get(no).get("name").toString());
		Util.setPosition(activity, nameView, 268, 230);
		Util.setImageSize(activity, nameView, 288, 70);
		
		// 説明
		TextView descView = (TextView) container.findViewById(R.id.desc);
		descView.setText(Util.mPicoInfo.get(no).get("desc").toString());
		Util.setPosition(activity, descView, 276, 300);
		Util.setImageSize(activity, descView, 286, 252);
		
		// GETした数
		TextView countView = (TextView) container.findViewById(R.id.count);
		// The catch count is read from PrefDAO with the zero-based index.
		countView.setText(String.valueOf(PrefDAO.getGetPico(activity, no)));
		Util.setPosition(activity, countView, 380, 580);
		Util.setImageSize(activity, countView, 160, 80);
		
		// 戻るボタン
        ImageView backView = (ImageView) container.findViewById(R.id.back);
        Util.setImageSize(activity,backView, 260, 72);
		Util.setPosition(activity, backView, 0, 700);
		backView.setOnTouchListener(this);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				Sound.button.play();
				// Hiding the panel and resetting the static moreShow flag happen together, so the
				// two stay in step.
				container.setVisibility(View.INVISIBLE);
				ContainerZukan.moreShow = false;
            }
        });
        
        ImageView facebookView = (ImageView) container.findViewById(R.id.facebook);
        Util.setImageSize(activity, facebookView, 80, 80);
        Util.setPosition(activity, facebookView, 84, 570);
        facebookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				Sound.button.play();

				String url = context.getString(R.string.facebook_url);
				String google = context.getString(R.string.google_play_link_http);
				String caught = "「" + 
						Util.mPicoInfo.get(no).get("name").toString() + 
						"」を捕まえた！";
				String tag = context.getString(R.string.app_name);
				
				String text = caught + tag;
				
				// The Facebook format string takes the store link first, then the text; for a name
				// X the text is 「X」を捕まえた！ followed by the app name.
				String send = String.format(url, google, text);
				
				Uri uri = Uri.parse(send);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(i);
            }
        });
        ImageView twitterView = (ImageView) container.findViewById(R.id.twitter);
        Util.setImageSize(activity, twitterView, 80, 80);
        Util.setPosition(activity, twitterView, 170, 570);
        twitterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				Sound.button.play();

				String url = activity.getString(R.string.twitter_url);
				String google = activity.getString(R.string.google_play_link_http);
				String caught = "「" + 
						Util.mPicoInfo.get(no).get("name").toString() + 
						"」を捕まえた！";
				String tag = "【" + activity.getString(R.string.app_name) + "】";
				
				String text = caught + tag;
				
				// Arguments come in the reverse order from the Facebook case, text then link, and
				// the app name is wrapped in 【】.
				String send = String.format(url, text, google);
				
				
				int id = getResources().getIdentifier("common_chara" + (no+1), "drawable", activity.getPackageName());
				Bitmap bitmapTwitter = BitmapFactory.decodeResource(getResources(), id);
				        
				// The share screen opens only if the image was written; on failure the click just
				// plays the sound.
				if (!fileSave(bitmapTwitter)) return;
				
			    Intent intent = new Intent(activity, TwitterShareActivity.class);
			    // The number is passed zero-based, as stored in no.
			    intent.putExtra("picoNo", no);
			    activity.startActivity(intent);
            }
        });
	}
	
	// タッチ判定
	@Override
	public boolean onTouch(View v, MotionEvent e) {
			// The cast assumes only ImageViews, such as the back button, register this listener.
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
		// Returning false lets the click listener on the same view still fire.
		return false;
	}
	
	
	/**
	 * Writes the bitmap to SareImage/image.png under the app's external files dir, replacing the
	 * previous image each time. mkdir creates only the last directory. Returns false if it
	 * could not be written.
	 */
	public boolean fileSave(Bitmap bitmap){
	    try {
	    	File file = new File(activity.getExternalFilesDir(null) + "/SareImage/");
	        if(!file.exists()){
	            // mkdir's result is not checked; if the directory is missing, the FileOutputStream
	            // below throws and the method returns false.
	            file.mkdir();
	        }
	        String AttachName        = file.getAbsolutePath() + "/image.png";
	        FileOutputStream stream = new FileOutputStream(AttachName);
	        // PNG is lossless, so the quality value 100 is ignored by compress.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        stream.flush();
	        stream.close();
	        return true;
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	
}
