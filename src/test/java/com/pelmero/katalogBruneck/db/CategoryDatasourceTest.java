/*
 * Checks CategoryDatasource's merge rules on the external id c1: a second persist updates the same
 * row, and a null name, price -1 and availability 0 leave the stored "Zimmer", 80 and 1 in place.
 * A later persist with real values does overwrite them.
 */
package com.pelmero.katalogBruneck.db;

import static org.junit.Assert.assertEquals;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.db.dao.CategoryDatasource;
import com.pelmero.katalogBruneck.db.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryDatasourceTest extends AppTestSupport {

	private static Category category(String name, double price, int available) {
		Category category = new Category();
		category.setExternalId("c1");
		category.setType("privat");
		category.setName(name);
		category.setPrice(price);
		category.setBookingAvailable(available);
		// A fixed non-zero timestamp, so the reset by clearAllPrices shows as 0.
		category.setLastPriceUpdate(5000L);
		return category;
	}

	@Test
	public void persistUpdatesByExternalIdKeepsUnsetValuesAndClearAllPricesResetsPrices() {
		CategoryDatasource datasource = new CategoryDatasource(app());
		long id = datasource.persist(category("Zimmer", 80, 1)).getId();

		Category updated = datasource.persist(category(null, -1, 0));
		assertEquals(id, updated.getId());
		// Still one row, so the update did not insert a second category for c1.
		assertEquals(1, datasource.getCategories(null, null).size());
		assertEquals("Zimmer", updated.getName());
		assertEquals(80.0, updated.getPrice(), 0.001);
		assertEquals(1, updated.getBookingAvailable());

		assertEquals(90.0, datasource.persist(category("Suite", 90, -1)).getPrice(), 0.001);
		assertEquals("Suite", datasource.getForExternalId("c1").getName());

		// Resets price, availability and timestamp of every category; with only c1 stored, reading
		// c1 back shows the reset.
		datasource.clearAllPrices();
		Category cleared = datasource.getForExternalId("c1");
		assertEquals(0.0, cleared.getPrice(), 0.001);
		assertEquals(0, cleared.getBookingAvailable());
		assertEquals(0, cleared.getLastPriceUpdate().getTime());
		datasource.close();
	}
}
