/*
 * Declares property data access: opening and closing the database, upserting by external id with
 * optional category linking, lookups by local or external id, deletion, and listing the properties
 * linked to a category.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.database.SQLException;

import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.Property;

public interface PropertyDatasourceInterface {

	public abstract void open() throws SQLException;

	public abstract void close();

	public abstract Property persist(Property property);

	public abstract Property persist(String externalId, String name);

	public abstract Property persistForCategory(Category category,
			Property property);

	public abstract boolean check(String id);

	public abstract boolean checkExternalId(String externalId);

	public abstract Property get(String id);

	public abstract void delete(Property property);

	/**
	 * The value is compared with the category id stored in the link table, not with any external
	 * id.
	 */
	public abstract Property[] getPropertiesForCategory(String externalId);

	public abstract Property[] getPropertiesForCategory(Category category);

}
