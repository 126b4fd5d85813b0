/*
 * Tests the slide-out menu. The start screen's top-left button starts MenuActivity, which moves
 * its cover picture aside and lists four entries. A choice, the back key or a tap on the picture
 * slides the cover back and finishes the menu. slide() advances the main looper by a second so
 * these animations run to their end before any state is checked.
 */
package com.pelmero.katalogBruneck.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.history.HistoryActivity;
import com.pelmero.katalogBruneck.start.StartActivity;
import com.pelmero.katalogGroeden.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTestSupport {

	/**
	 * One second of looper time lets the slide animation and any delayed finish complete.
	 */
	private static void slide() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The menu is started from the intent the start screen really sent, so the button wiring is
	 * covered too.
	 */
	private MenuActivity openMenu(StartActivity start) {
		start.findViewById(R.id.top_left_button).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		MenuActivity menu = start(MenuActivity.class, intent);
		slide();
		return menu;
	}

	@Test
	public void menuShowsItsEntriesAndAChoiceClosesItAndOpensTheScreen() {
		StartActivity start = start(StartActivity.class, null);
		MenuActivity menu = openMenu(start);

		// A positive translation means the cover has slid aside, and it still shows an image.
		assertTrue(menu.findViewById(R.id.slidedout_cover).getTranslationX() > 0);
		assertNotNull(((ImageView) menu.findViewById(R.id.slidedout_cover)).getDrawable());
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		// The titles include a leading space. Each row also has a left compound drawable, at index
		// 0.
		String[] titles = { " Start", " Favoriten", " Verlauf", " Impressum" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], row.getText().toString());
			assertNotNull(row.getCompoundDrawables()[0]);
		}

		// Entry 2 is the history. The screen it opens is recorded on the start screen's shadow,
		// not on the menu's.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		slide();
		assertTrue(menu.isFinishing());
		assertEquals(HistoryActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOrATapOnThePictureClosesTheMenu() {
		StartActivity start = start(StartActivity.class, null);
		MenuActivity menu = openMenu(start);
		menu.onBackPressed();
		slide();
		assertTrue(menu.isFinishing());
		// After back, the cover is slid fully back to translation 0.
		assertEquals(0, menu.findViewById(R.id.slidedout_cover).getTranslationX(), 0.01);

		// A second menu opened from the same start screen is a fresh instance and is not
		// finishing.
		menu = openMenu(start);
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.slidedout_cover).performClick();
		slide();
		assertTrue(menu.isFinishing());
	}
}
