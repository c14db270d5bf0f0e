// Stand-in for the Crashlytics SDK: reports nothing; see README.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public Crashlytics() {
	}
}
