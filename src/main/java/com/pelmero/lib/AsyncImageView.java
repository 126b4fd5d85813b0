package com.pelmero.lib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import httpimage.FileSystemPersistence;
import httpimage.HttpImageManager;

/**
 * An ImageView that loads its image from a URI off the UI thread, cached in the app's cache
 * directory.
 */
public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadUri(String uri) {
		HttpImageManager loader = new HttpImageManager(new FileSystemPersistence(
				getContext().getCacheDir().getAbsolutePath()));
		loader.loadImage(new HttpImageManager.LoadRequest(Uri.parse(uri), this));
	}
}
