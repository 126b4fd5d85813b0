/*
 * Builds the slide-out layout through SlideoutHelper, puts a MenuFragment into its placeholder,
 * then slides the cover picture aside.
 */
package com.pelmero.katalogBruneck.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelmero.katalogBruneck.slideout.SlideoutHelper;
import com.pelmero.katalogGroeden.R;

/**
 * The slide-out menu: a MenuFragment behind the slid-aside picture of the calling screen.
 */
public class MenuActivity extends FragmentActivity {

	private SlideoutHelper slideoutHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		slideoutHelper = new SlideoutHelper(this);
		// Must run before the fragment transaction and open: it sets the layout that holds
		// slideout_placeholder and the cover that open animates.
		slideoutHelper.activate();

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slideout_placeholder, new MenuFragment()).commit();

		slideoutHelper.open();
	}

	@Override
	public void onBackPressed() {
		// The back key animates the cover back before finishing.
		slideoutHelper.close();
	}

	public SlideoutHelper getSlideoutHelper() {
		return slideoutHelper;
	}
}
