/*
 * Declares the category store: persist inserts a new row or updates the row with the same external
 * id, persistForObject also links a holiday object, and lookups go by row id, external id or
 * object.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.database.SQLException;

import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;

import java.util.List;

public interface CategoryDatasourceInterface {
	public void open() throws SQLException;
	public void close();
	public Category persist(Category category);
	public Category persistForObject(HolidayObject object, Category category);
	public boolean check(long id);
	public boolean check(String externalId);
	public Category get(long id);
	public List<Category> getCategories(String query, String[] values);
	public void delete(Category category);
	public Category getForExternalId(String externalId);
	public List<Category> getObjectCategories(long objectId);
	/**
	 * The shown implementation sets availability, price and last price update to zero on every
	 * category row.
	 */
	public void clearAllPrices();
}
