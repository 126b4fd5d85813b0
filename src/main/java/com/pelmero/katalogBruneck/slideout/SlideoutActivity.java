package com.pelmero.katalogBruneck.slideout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Hands a picture of the calling screen and the width that stays in view to the menu screen,
 * whose SlideoutHelper slides that picture aside.
 */
public class SlideoutActivity {

	private static Bitmap cover;
	private static int width;

	/**
	 * Keeps a picture of the view with the given id of the calling activity, and the width in
	 * pixels of it that stays visible while the menu is open.
	 */
	public static void prepare(Activity activity, int id, int width) {
		View view = activity.findViewById(id);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		SlideoutActivity.cover = bitmap;
		SlideoutActivity.width = width;
	}

	public static Bitmap getCover() {
		return cover;
	}

	public static int getWidth() {
		return width;
	}
}
