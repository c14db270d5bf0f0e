// Stand-in for the AMoAd ad wall SDK: shows only the app key it was opened with; see README.
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AMoAdSdkWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("AMoAd wall: " + getIntent().getStringExtra("appKey"));
		setContentView(text);
	}
}
