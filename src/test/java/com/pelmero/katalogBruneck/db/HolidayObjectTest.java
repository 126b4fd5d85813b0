/*
 * Checks how a HolidayObject derives its price, availability, online bookability and booking URL
 * from its categories, and falls back to its own values when no category supplies one. The
 * category helper sets four category fields. The object helper wraps any categories, including a
 * null array, in an object whose own price is 12 and whose own URL is "own", so each assertion can
 * tell a category value from the fallback.
 */
package com.pelmero.katalogBruneck.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;

import org.junit.Test;

public class HolidayObjectTest {

	/**
	 * Arguments go in order to price, booking availability, online bookability and booking URL.
	 */
	private static Category category(double price, int available, int bookable, String url) {
		Category category = new Category();
		category.setPrice(price);
		category.setBookingAvailable(available);
		category.setOnlineBookable(bookable);
		category.setBookingUrl(url);
		return category;
	}

	private static HolidayObject object(Category... categories) {
		HolidayObject object = new HolidayObject();
		object.setPrice(12);
		object.setBookingUrl("own");
		object.setCategories(categories);
		return object;
	}

	@Test
	public void priceIsTheLowestPositiveCategoryPriceElseTheOwn() {
		// Zero prices are skipped and the lowest of the rest wins, so 0, 80 and 65 give 65. A lone
		// zero or a null array leaves the object's own 12.
		assertEquals(65.0, object(category(0, 0, 0, null), category(80, 0, 0, null), category(65, 0, 0, null)).getPrice(), 0.001);
		assertEquals(12.0, object(category(0, 0, 0, null)).getPrice(), 0.001);
		assertEquals(12.0, object((Category[]) null).getPrice(), 0.001);
	}

	@Test
	public void availabilityIsTheFirstPositiveElseTheLastNegative() {
		// For -1, 0 and 2 the first positive value, 2, wins. For -1 and 0 the result is -1, so a
		// later zero does not replace an earlier negative. No categories give 0.
		assertEquals(2, object(category(0, -1, 0, null), category(0, 0, 0, null), category(0, 2, 0, null)).getBookingAvailable());
		assertEquals(-1, object(category(0, -1, 0, null), category(0, 0, 0, null)).getBookingAvailable());
		assertEquals(0, object().getBookingAvailable());
		assertEquals(0, object((Category[]) null).getBookingAvailable());
	}

	@Test
	public void bookabilityAndBookingUrlComeFromTheFirstBookableCategory() {
		// The first category is not bookable (-1), so both the flag and the URL "b" come from the
		// second one.
		HolidayObject object = object(category(0, 0, -1, "a"), category(0, 0, 1, "b"));
		assertTrue(object.isOnlineBookable());
		assertEquals("b", object.getBookingUrl());
		object = object(category(0, 0, -1, "a"));
		assertFalse(object.isOnlineBookable());
		// With no bookable category the raw flag keeps the category's -1 and the URL falls back to
		// the object's own.
		assertEquals(-1, object.getOnlineBookable());
		assertEquals("own", object.getBookingUrl());
		assertFalse(object((Category[]) null).isOnlineBookable());
	}
}
