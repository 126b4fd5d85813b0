/*
 * Exercises ObjectStore, which holds the history and favourites, against the database and the main
 * looper under Robolectric. The tests cover price refresh through invalidatePrices and its
 * listeners, the refetch of stale objects when the history screen opens, the bounded history list
 * and the favourite flag. Helpers open a datasource, read one row by external id and close it, so
 * each check sees what was written rather than what the store keeps in memory. Travel data go into
 * the reisedaten preferences before any price check, and idle() lets the background work deliver
 * its result on the main thread.
 */
package com.pelmero.katalogBruneck.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.db.dao.CategoryDatasource;
import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.history.HistoryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectStoreTest extends AppTestSupport {

	/**
	 * A new datasource is opened per call and closed before returning, so each read sees the
	 * committed row.
	 */
	private static Category stored(String externalId) {
		CategoryDatasource categories = new CategoryDatasource(app());
		Category category = categories.getForExternalId(externalId);
		categories.close();
		return category;
	}

	private static HolidayObject storedObject(String externalId) {
		HolidayObjectDatasource objects = new HolidayObjectDatasource(app());
		HolidayObject object = objects.get(externalId);
		objects.close();
		return object;
	}

	/**
	 * commit() writes synchronously, so arrival, departure and adult count are in place before the
	 * store reads them for a price request.
	 */
	private static void setStay(String arrival, String departure, long adults) {
		reisedaten().edit().putString("anreise", arrival).putString("abreise", departure)
				.putLong("erwachsene", adults).commit();
	}

	@Test
	public void invalidatePricesAsksThePricesOfHistoryAndFavouritesAndTellsTheListeners() throws Exception {
		fetchObjects("123", "456");
		ObjectStore store = app().getStore();
		// Making 456 a favourite puts its category 4561 among the ids whose prices are asked, next
		// to the categories of 123.
		store.setObjectAsFavorite(store.getObject("456"), true);
		setStay("05.01.2030", "10.01.2030", 2);
		final List<String[]> told = new ArrayList<String[]>();
		store.addListener(new ObjectStoreListener() {
			@Override
			public void objectPricesChanged(String[] updatedIds) {
				told.add(updatedIds);
			}
		});

		List<BookableElement> shown = store.getHistory();
		store.invalidatePrices();
		// Until the main thread takes the result, the screens keep the list that they show.
		assertSame(shown, store.getHistory());
		// Runs the queued background and main-thread work, so the listener has fired by the next
		// line.
		idle();

		assertEquals(1, told.size());
		List<String> ids = Arrays.asList(told.get(0));
		assertTrue(ids.containsAll(Arrays.asList("1231", "1232", "1233", "4561")));
		// 5 nights x 2 persons x the nightly rate; 1232 is booked in that week.
		assertEquals(400.0, stored("1231").getPrice(), 0.001);
		assertEquals(1, stored("1231").getBookingAvailable());
		assertEquals(300.0, stored("1232").getPrice(), 0.001);
		assertEquals(-1, stored("1232").getBookingAvailable());
		assertEquals(250.0, stored("4561").getPrice(), 0.001);
		// The in-memory object follows the HolidayObject rules. Its price is 300, the lowest
		// positive of 400 and 300. Its availability is 1, the first positive of 1 and -1, even
		// though 1232 is booked.
		HolidayObject inHistory = (HolidayObject) store.getObject("123");
		assertEquals(300.0, inHistory.getPrice(), 0.001);
		assertEquals(1, inHistory.getBookingAvailable());
		assertEquals(250.0, store.getFavorites().get(0).getPrice(), 0.001);
	}

	/**
	 * With no travel data stored, the listener still fires once, but with null ids. The category
	 * keeps availability 0 because no price answer was written.
	 */
	@Test
	public void withoutTravelDataNoPriceIsAskedAndListenersGetNull() throws Exception {
		fetchObjects("456");
		final List<String[]> told = new ArrayList<String[]>();
		app().getStore().addListener(new ObjectStoreListener() {
			@Override
			public void objectPricesChanged(String[] updatedIds) {
				told.add(updatedIds);
			}
		});
		app().getStore().invalidatePrices();
		idle();
		assertEquals(1, told.size());
		assertNull(told.get(0));
		assertEquals(0, stored("4561").getBookingAvailable());
	}

	@Test
	public void openingHistoryRefetchesObjectsOlderThanFiveMinutesThenTheirPrices() throws Exception {
		fetchObjects("123", "456");
		// Backdates 123 by ten minutes directly in the objects table, past the five-minute limit,
		// while 456 keeps its fresh timestamp.
		long old = System.currentTimeMillis() - 10 * 60 * 1000;
		ContentValues values = new ContentValues();
		values.put("lastUpdate", old);
		SEKatalogSQLiteHelper helper = new SEKatalogSQLiteHelper(app());
		helper.getWritableDatabase().update("objects", values, "objektId = ?", new String[] { "123" });
		helper.close();
		long fresh = storedObject("456").getLastUpdate().getTime();
		setStay("05.01.2030", "10.01.2030", 2);

		// Opening the history screen triggers the refetch of stale objects and then the price
		// request, before the checks below.
		start(HistoryActivity.class, null);

		// A timestamp newer than old plus five minutes shows that 123 was fetched again. The
		// unchanged timestamp of 456 shows that a fresh object is left alone.
		assertTrue(storedObject("123").getLastUpdate().getTime() > old + 5 * 60 * 1000);
		assertEquals(fresh, storedObject("456").getLastUpdate().getTime());
		assertEquals(400.0, stored("1231").getPrice(), 0.001);
		assertEquals(250.0, stored("4561").getPrice(), 0.001);
	}

	@Test
	public void anObjectNeverUpdatedIsFetchedAndAMissingOneSkipped() throws Exception {
		setStay("05.01.2030", "10.01.2030", 2);
		// The task uses the started screen as its context. The null entry must be skipped without
		// stopping the task. Object 456, which has no lastUpdate, must be fetched, so its stored
		// name replaces the local placeholder name.
		GetObjectsAsyncTask task = new GetObjectsAsyncTask(start(HistoryActivity.class, null));
		task.setObjects(new HolidayObject[] { null, object("456") });
		task.execute("");
		idle();
		assertEquals("Apartment Ciampinoi", storedObject("456").getName());
	}

	/**
	 * Builds an object that is not stored, has no categories and has no lastUpdate.
	 */
	private static HolidayObject object(String externalId) {
		HolidayObject object = new HolidayObject();
		object.setExternalId(externalId);
		object.setName("Objekt " + externalId);
		object.setCategories(new Category[0]);
		return object;
	}

	@Test
	public void historyPutsTheOpenedObjectOnTopOnceAndKeepsTwenty() {
		ObjectStore store = app().getStore();
		// 21 distinct objects push object 1 out of the 20-entry list, leaving 21 down to 2.
		// Re-adding 5 then moves it to the top without a second copy, giving 5, 21, 20 and so on,
		// still 20 entries.
		for (int i = 1; i <= 21; i++)
			store.addObjectToHistory(object("" + i));
		store.addObjectToHistory(object("5"));

		List<BookableElement> history = store.getHistory();
		assertEquals(20, history.size());
		assertEquals("5", history.get(0).getObject().getExternalId());
		assertEquals("21", history.get(1).getObject().getExternalId());
		assertEquals(1, history.stream().filter(e -> e.getObject().getExternalId().equals("5")).count());
		assertFalse(history.contains(object("1")));
	}

	@Test
	public void favouritesAreStoredAndRemoved() {
		ObjectStore store = app().getStore();
		HolidayObject object = object("77");
		store.addObjectToHistory(object);

		// Marking the same object twice keeps one favourite, and the flag is written to the
		// database row as well as to the in-memory list.
		store.setObjectAsFavorite(object, true);
		store.setObjectAsFavorite(object, true);
		assertEquals(1, store.getFavorites().size());
		assertTrue(storedObject("77").isFavorite());

		store.setObjectAsFavorite(object, false);
		assertEquals(0, store.getFavorites().size());
		assertFalse(storedObject("77").isFavorite());
	}
}
