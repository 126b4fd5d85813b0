/*
 * Drives the history and favourites screens, which show BookableElement lists from ObjectStore in
 * the grid with id object_list. The cell helper builds a cell through the grid adapter's getView.
 * The text helper reads one TextView of a cell. The tap helper clicks an item and returns the
 * intent of the activity the screen then started. Each test fills the store and calls idle()
 * before starting a screen, so the store's background work is done when the screen reads the
 * lists.
 */
package com.pelmero.katalogBruneck.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.categories.CategoryActivity;
import com.pelmero.katalogBruneck.db.ObjectStore;
import com.pelmero.katalogBruneck.db.model.Address;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.favorites.FavoritesActivity;
import com.pelmero.katalogBruneck.object.NativeObjectDetailActivity;
import com.pelmero.katalogGroeden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest extends AppTestSupport {

	/**
	 * A null convertView makes the adapter inflate a new cell, so the cell reflects the data at
	 * call time.
	 */
	private static View cell(Activity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.object_list);
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/**
	 * The click goes to the grid's item listener with the position and id 0. The started intent is
	 * read back from the activity's shadow.
	 */
	private static Intent tap(Activity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.object_list);
		grid.performItemClick(cell(activity, position), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void historyShowsOpenedObjectsNewestFirstAndOpensDetailOrCategories() throws Exception {
		fetchObjects("123", "456");
		ObjectStore store = app().getStore();
		store.addObjectToHistory(store.getObject("456"));
		// 123 is added last, so it sits at position 0 as the newest entry.
		store.addObjectToHistory(store.getObject("123"));
		idle();

		HistoryActivity activity = start(HistoryActivity.class, null);
		assertEquals("Verlauf", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
		assertEquals(2, ((GridView) activity.findViewById(R.id.object_list)).getAdapter().getCount());
		View first = cell(activity, 0);
		assertEquals("Hotel Sonnenhof", text(first, R.id.layout_object_list_item_title));
		assertEquals("Dursan 12,\n39047 St. Christina", text(first, R.id.layout_object_list_item_subtitle));
		// No travel data are stored, so no price is known and the cell shows the on-request text.
		assertEquals("Preis auf Anfrage", text(first, R.id.layout_object_list_item_price));

		// The object with three categories opens the category list, while 456 opens the detail
		// screen directly. Both intents carry the object id in OBJECTID.
		Intent categories = tap(activity, 0);
		assertEquals(CategoryActivity.class.getName(), categories.getComponent().getClassName());
		assertEquals("123", categories.getStringExtra("OBJECTID"));
		Intent detail = tap(activity, 1);
		assertEquals(NativeObjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("456", detail.getStringExtra("OBJECTID"));
	}

	@Test
	public void aReusedCellOfAnObjectWithoutImagesShowsNoImage() throws Exception {
		fetchObjects("123");
		ObjectStore store = app().getStore();
		// Built with an address but no categories and no images.
		HolidayObject plain = new HolidayObject();
		plain.setExternalId("77");
		Address address = new Address();
		address.setStreet("Plan 1");
		plain.setAddress(address);
		plain.setCategories(new Category[0]);
		store.addObjectToHistory(store.getObject("123"));
		store.addObjectToHistory(plain);
		idle();

		HistoryActivity activity = start(HistoryActivity.class, null);
		// Position 1 holds 123, which has an image. idle() lets the image load, so the cell holds
		// a drawable before it is reused.
		View cell = cell(activity, 1);
		idle();
		ImageView image = (ImageView) cell.findViewById(R.id.layout_object_list_item_image);
		assertNotNull(image.getDrawable());
		GridView grid = (GridView) activity.findViewById(R.id.object_list);
		// Reusing that cell for the object without images must clear the old drawable rather than
		// keep showing it.
		grid.getAdapter().getView(0, cell, grid);
		assertNull(image.getDrawable());
	}

	@Test
	public void favouritesShowTheFavouritesAndRedrawWithNewPrices() throws Exception {
		fetchObjects("123", "456");
		ObjectStore store = app().getStore();
		store.setObjectAsFavorite(store.getObject("456"), true);
		idle();

		FavoritesActivity activity = start(FavoritesActivity.class, null);
		assertEquals("Favoriten", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
		assertEquals(1, ((GridView) activity.findViewById(R.id.object_list)).getAdapter().getCount());
		assertEquals("Apartment Ciampinoi", text(cell(activity, 0), R.id.layout_object_list_item_title));
		assertEquals(NativeObjectDetailActivity.class.getName(), tap(activity, 0).getComponent().getClassName());

		// Travel data are set after the screen is shown. invalidatePrices and idle() then make the
		// store tell its listeners, so a newly built cell shows the price 250 in euro format.
		reisedaten().edit().putString("anreise", "05.01.2030").putString("abreise", "10.01.2030")
				.putLong("erwachsene", 2).commit();
		store.invalidatePrices();
		idle();
		assertEquals("Frei ab \u20ac 250,00", text(cell(activity, 0), R.id.layout_object_list_item_price));
	}
}
