package com.pelmero.katalogBruneck.slideout;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.pelmero.katalogGroeden.R;

/**
 * Shows the picture kept by SlideoutActivity over the menu screen and slides it aside, so that the
 * menu shows while SlideoutActivity.getWidth() pixels of the picture stay in view.
 */
public class SlideoutHelper {

	private static final int DURATION = 300;

	private final Activity activity;
	private ImageView cover;

	public SlideoutHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sets the slideout layout as the activity's content, with the picture over the whole screen.
	 * A tap on the picture closes the menu.
	 */
	public void activate() {
		activity.setContentView(R.layout.slideout);
		cover = (ImageView) activity.findViewById(R.id.slidedout_cover);
		cover.setImageBitmap(SlideoutActivity.getCover());
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	public void open() {
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		cover.animate().translationX(screenWidth - SlideoutActivity.getWidth()).setDuration(DURATION);
	}

	/**
	 * Slides the picture back over the menu, then finishes the menu activity.
	 */
	public void close() {
		cover.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
		});
	}
}
