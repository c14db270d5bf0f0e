package jp.talrolor.tokenikusei.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.myemlope.Util;

import java.io.File;

import jp.talrolor.tokenikusei.R;

/**
 * Shares the saved picture of a pico (SareImage/image.png) with its text through the share sheet;
 * the app that takes the share posts it.
 */
public class TwitterShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int no = getIntent().getIntExtra("picoNo", 0);
		String text = "「" + Util.mPicoInfo.get(no).get("name").toString() + "」を捕まえた！"
				+ "【" + getString(R.string.app_name) + "】 " + getString(R.string.google_play_link_http);
		File image = new File(getExternalFilesDir(null) + "/SareImage/image.png");

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		startActivity(Intent.createChooser(send, null));
		finish();
	}
}
