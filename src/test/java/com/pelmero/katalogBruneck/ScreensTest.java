package com.pelmero.katalogBruneck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmero.katalogBruneck.categories.CategoryActivity;
import com.pelmero.katalogBruneck.favorites.FavoritesActivity;
import com.pelmero.katalogBruneck.history.HistoryActivity;
import com.pelmero.katalogBruneck.impressum.ImpressumActivity;
import com.pelmero.katalogBruneck.reisedaten.ReisedatenActivity;
import com.pelmero.katalogBruneck.reisedaten.ReisedatenKinderActivity;
import com.pelmero.katalogBruneck.reloaddata.ReloadDataActivity;
import com.pelmero.katalogBruneck.start.StartActivity;
import com.pelmero.katalogGroeden.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

	/**
	 * Taken when JUnit builds the test instance, before any test body runs, so restoreLocale can
	 * undo impressumUrl's Locale.setDefault even when an assertion fails.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private String impressumUrl(Locale deviceLocale) {
		// Set before the activity starts, so the screen sees this locale while it is created.
		Locale.setDefault(deviceLocale);
		ImpressumActivity activity = start(ImpressumActivity.class, null);
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void impressumShowsThePageOfTheDeviceLanguageGermanOtherwise() {
		// Italian and English have their own pages; France has none and falls back to the German
		// one.
		assertEquals("file:///android_asset/impressum_it.html", impressumUrl(Locale.ITALY));
		assertEquals("file:///android_asset/impressum_en.html", impressumUrl(Locale.UK));
		assertEquals("file:///android_asset/impressum_de.html", impressumUrl(Locale.GERMANY));
		assertEquals("file:///android_asset/impressum_de.html", impressumUrl(Locale.FRANCE));
	}

	@Test
	public void aRecreatedScreenShowsItsContentOnce() throws Exception {
		// Object 123 has to be in the database first, so the category screen has content to show.
		fetchObjects("123");
		Intent[] screens = { objectIntent(CategoryActivity.class, "123", null), new Intent(app(), ReisedatenActivity.class),
				new Intent(app(), ReisedatenKinderActivity.class), new Intent(app(), FavoritesActivity.class) };
		for (Intent intent : screens) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			// recreate runs the destroy and create cycle with saved state; a screen that added its
			// content again on restore would hold 2 children in main_content instead of 1.
			screen.recreate();
			idle();
			assertEquals(intent.getComponent().getClassName(), 1,
					((ViewGroup) screen.get().findViewById(R.id.main_content)).getChildCount());
		}
	}

	@Test
	public void reloadDataScreenShowsItsTitle() {
		ReloadDataActivity activity = start(ReloadDataActivity.class, null);
		assertEquals("Daten neu laden", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
	}

	@Test
	public void menuPositionsZeroToThreeOpenStartFavoritesHistoryImpressumAndOthersNothing() {
		KatalogActivity activity = start(ReloadDataActivity.class, null);
		Class<?>[] screens = { StartActivity.class, FavoritesActivity.class, HistoryActivity.class, ImpressumActivity.class };
		for (int position = 0; position < screens.length; position++) {
			activity.menuItemSelected(position, "");
			// getNextStartedActivity also takes the intent off Robolectric's queue, so each round
			// sees only the screen started by its own position.
			assertEquals(screens[position].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// A position past the end and a negative one both start nothing, which the null after the
		// two calls shows.
		activity.menuItemSelected(4, "");
		activity.menuItemSelected(-1, "");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void adjustLayoutReservesRoomForTheBottomBarOnlyWhileItIsNotGone() {
		KatalogActivity activity = start(ReloadDataActivity.class, null);
		View bar = activity.findViewById(R.id.bottom_menu_bar);
		View content = activity.findViewById(R.id.main_content);
		// Non-zero left, top and right padding show that adjustLayout changes only the bottom.
		content.setPadding(3, 4, 5, 0);
		float density = activity.getResources().getDisplayMetrics().density;

		// INVISIBLE still takes room, so 52 dp are reserved; at density 1.5 that is (int) 78.0 =
		// 78 pixels.
		bar.setVisibility(View.INVISIBLE);
		activity.adjustLayout();
		assertEquals((int) (52 * density), content.getPaddingBottom());
		assertEquals(3, content.getPaddingLeft());
		assertEquals(4, content.getPaddingTop());
		assertEquals(5, content.getPaddingRight());

		// GONE takes no room, so the bottom padding drops to 0.
		bar.setVisibility(View.GONE);
		activity.adjustLayout();
		assertEquals(0, content.getPaddingBottom());
		assertEquals(3, content.getPaddingLeft());
	}
}
