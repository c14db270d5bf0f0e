// Stand-in for the i-mobile ad SDK: shows no ads; see README.
package jp.co.imobile.sdkads.android;

/**
 * Holds icon ad settings, with getters for only the icon count and size.
 */
public class ImobileIconParams {

	private boolean iconTitleEnable = true;
	private boolean iconTitleShadowEnable = true;
	private int iconNumber = 1;
	private int iconViewLayoutWidth;
	private int iconSize = 65;

	public void setIconTitleEnable(boolean enable) {
		iconTitleEnable = enable;
	}

	public void setIconTitleShadowEnable(boolean enable) {
		iconTitleShadowEnable = enable;
	}

	public void setIconNumber(int number) {
		iconNumber = number;
	}

	public void setIconViewLayoutWidth(int width) {
		iconViewLayoutWidth = width;
	}

	public void setIconSize(int size) {
		iconSize = size;
	}

	public int getIconNumber() {
		return iconNumber;
	}

	public int getIconSize() {
		return iconSize;
	}
}
