package com.pelmero.katalogBruneck;

import android.app.Application;

import com.pelmero.katalogBruneck.db.ObjectStore;
import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.soap.USSOPAdapter;

/**
 * Holds the one ObjectStore of the app, which the screens share.
 */
public class KatalogApplication extends Application {

	private ObjectStore store;

	@Override
	public void onCreate() {
		super.onCreate();

		USSOPAdapter adapter = new USSOPAdapter(this);
		adapter.setPelmeroToId("YOUR_PELMERO_TO_ID");
		adapter.setUsername("YOUR_USERNAME");
		adapter.setPassword("YOUR_PASSWORD");
		// The parser stores what the service answers through the adapter's own datasource.
		adapter.setDatasource(new HolidayObjectDatasource(this));

		store = new ObjectStore(new HolidayObjectDatasource(this), adapter, this);
	}

	public ObjectStore getStore() {
		return store;
	}
}
