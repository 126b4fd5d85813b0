/*
 * Checks with Robolectric that the start screen's start, top-right and bottom-right buttons each
 * launch the travel-data form, and that its bottom menu bar is hidden.
 */
package com.pelmero.katalogBruneck.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.reisedaten.ReisedatenActivity;
import com.pelmero.katalogGroeden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestSupport {

	@Test
	public void startTopRightAndBottomRightButtonsOpenTheTravelDataForm() {
		StartActivity activity = start(StartActivity.class, null);
		for (int button : new int[] { R.id.startButton, R.id.top_right_button, R.id.bottom_right_button }) {
			// getNextStartedActivity takes started intents in order, so each click is matched with
			// the intent that click started.
			activity.findViewById(button).performClick();
			assertEquals(ReisedatenActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_menu_bar).getVisibility());
	}
}
