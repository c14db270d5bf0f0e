/*
 * Decodes one drawable resource into a Bitmap on a background thread through the Loader framework,
 * using the resource id given at construction.
 */
package vc.oz.lib;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes one drawable resource to a Bitmap.
 */
public class UtilAsyncTaskLoader extends AsyncTaskLoader<Bitmap> {

	private final int mResId;

	public UtilAsyncTaskLoader(Context context, int resId) {
		super(context);
		mResId = resId;
	}

	@Override
	public Bitmap loadInBackground() {
		// BitmapFactory returns null if the resource cannot be decoded as an image.
		return BitmapFactory.decodeResource(getContext().getResources(), mResId);
	}
}
