/*
 * Declares the landlord data access contract: opening and closing the database, creating a row
 * from an external id and a name, and checking, fetching and deleting rows by their local id.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.database.SQLException;

import com.pelmero.katalogBruneck.db.model.Landlord;

public interface LandlordDatasourceInterface {

	public abstract void open() throws SQLException;

	public abstract void close();

	public abstract Landlord create(String externalId, String name);

	public abstract boolean check(long id);

	public abstract Landlord get(long id);

	public abstract void delete(Landlord landlord);

}
