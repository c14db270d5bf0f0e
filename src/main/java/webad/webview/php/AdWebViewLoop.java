package webad.webview.php;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The bottom ad: a WebView that reloads its page at an interval while the screen is in front.
 */
public class AdWebViewLoop extends WebView {

	public static final long RELOAD_INTERVAL = 30 * 1000L;

	private final Runnable mReload = new Runnable() {
		@Override
		public void run() {
			reload();
			postDelayed(this, RELOAD_INTERVAL);
		}
	};

	public AdWebViewLoop(Context context) {
		super(context);
	}

	public AdWebViewLoop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fits a w x h ad page to the view's width: the height keeps the page's ratio.
	 */
	public void resizeAndInitialScale(int w, int h) {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		setInitialScale(100 * width / w);
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = width * h / w;
		setLayoutParams(lp);
	}

	public void launchLoop() {
		removeCallbacks(mReload);
		postDelayed(mReload, RELOAD_INTERVAL);
	}

	public void stopLoop() {
		removeCallbacks(mReload);
	}
}
