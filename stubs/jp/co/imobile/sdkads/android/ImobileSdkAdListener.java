// Stand-in for the i-mobile ad SDK: shows no ads; see README.
package jp.co.imobile.sdkads.android;

public abstract class ImobileSdkAdListener {

	public void onAdCloseCompleted() {
	}
}
