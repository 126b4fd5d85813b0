package com.pelmero.katalogBruneck.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelmero.katalogBruneck.db.SEKatalogSQLiteHelper;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.db.model.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores categories in "categories" and their links to holiday objects in "objectsToCategories".
 * Properties are handled by a separate PropertyDatasource built from the context.
 */
public class CategoryDatasource implements CategoryDatasourceInterface {
	private SQLiteDatabase database;
	private SEKatalogSQLiteHelper dbHelper;
	private PropertyDatasourceInterface propertyDatasource = null;
	private Context context;
	/**
	 * cursorToCategory reads these by index in this order (0 _id … 13 lastPriceUpdate). Keep both
	 * in step.
	 */
	private String[] allColumns = { 
			"_id",
			"categoryId",
			"categoryType",
			"categoryClassType",
			"categoryName",
			"categoryPage",
			"categoryDescription",
			"categoryArea",
			"categoryBookingURL",
			"categoryAvailable",
			"categoryPrice",
			"categoryStartingPrice",
			"categoryOnlineBookable",
			"lastPriceUpdate"
	};

	public CategoryDatasource(Context context) {
		this.dbHelper = new SEKatalogSQLiteHelper(context);
		this.setContext(context);
	}

	/**
	 * Opens the db connection
	 * 
	 * @throws SQLException
	 */
	@Override
	public void open() throws SQLException {
		this.database = this.dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the db connection
	 */
	@Override
	public void close() {
		this.dbHelper.close();
	}

	/**
	 * Persists category in the database
	 * 
	 * @param  externalId is the category ID, the external API Object ID
	 * @param  type is the category type
	 * @param  classType is the type of the category-class
	 * @param  name is the category name
	 * @param  page is the object category page
	 * @param  description is the object category description
	 * @param  area is the category area
	 * @param  bookingUrl is the category bookingURL
	 * @param  bookingAvailable available rooms
	 * @param  bookingPrice actual price per night for a category
	 * @param  properties object Properties
	 * @return category persisted category
	 */
	public Category persist(String externalId, String type, String classType, String name, String description, int page, int area, final String bookingUrl, int bookingAvailable, double bookingPrice, Property[] properties, int isStartingPrice, int isOnlineBookable, long lastPriceUpdate) {
		// Upserts by external id: inserts when no row has this categoryId, otherwise updates that
		// row. Properties are persisted afterwards against the resulting category.
		Category category;
		ContentValues values = new ContentValues();
		boolean exists = false;
		long insertId;

		// Collect the values that are present
		if (externalId != null) {
			values.put("categoryId", externalId);
		}
		
		if (type != null) {
			values.put("categoryType", type);
		}
		
		if (classType != null) {
			values.put("categoryClassType", classType);
		}
		
		if (name != null) {
			values.put("categoryName", name);
		}
		
		if (description != null) {
			values.put("categoryDescription", description);
		}
		
		// Page and area are written only when positive.
		if (page > 0) {
			values.put("categoryPage", page);
		}
		
		if (area > 0) {
				values.put("categoryArea", area);
			}
		
		if (bookingUrl != null) {
			values.put("categoryBookingURL", bookingUrl);
		}
		
		// Zero values are left out of the ContentValues. On the update path this means a 0 never
		// overwrites a stored value; only clearAllPrices resets availability.
		if (bookingAvailable != 0) {
			values.put("categoryAvailable", bookingAvailable);
		}
		
		if (isStartingPrice != 0) {
			values.put("categoryStartingPrice", isStartingPrice);
		}
		
		if (isOnlineBookable != 0) {
			values.put("categoryOnlineBookable", isOnlineBookable);
		}
		
		// The small negative threshold lets a price of exactly 0 (or rounding noise such as -1e-7)
		// be stored. A price of -1 or any clearly negative value is skipped and, on update, keeps
		// the old price.
		if (bookingPrice > -1e-06) {
			values.put("categoryPrice", bookingPrice);
		}
		
		// A lastPriceUpdate of 0 (no date) is skipped, so an existing timestamp survives an
		// update.
		if (lastPriceUpdate > 0) {
			values.put("lastPriceUpdate", lastPriceUpdate);
		}
		
		try {
			// A null externalId is looked up as the text "null" because of String.valueOf.
			exists = this.check(externalId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Is the category already stored in the db?
		if (exists == false) { 
			// Persist category
			insertId = this.getDatabase().insert("categories", null, values);
			
			// Fetch entry that was just inserted
			Cursor cursor = this.getDatabase().query(
					"categories", 
					this.allColumns, 
					"_id = ?", 
					new String[] { String.valueOf(insertId) }, 
					null, 
					null, 
					null
			);
			
			// Increment db queries count
			SEKatalogSQLiteHelper.performedDataBaseQueries++;

			cursor.moveToFirst();
			category = this.cursorToCategory(cursor);
			// The link row and the property rows use this local id, not the external one.
			category.setId(insertId);
			cursor.close();
		} else { 
			// Update category
			this.getDatabase().update(
					"categories", 
					values, 
					"categoryId= ?", 
					new String[] { externalId }
			);

			// Load category
			category = this.getForExternalId(externalId);
		}

		// Properties
		if (properties != null) {
			// Open the datasource
			this.getPropertyDatasource().open();
			
			// Persist properties
			for (Property property : properties) {
				// Properties are written after the category exists so they can reference its id.
				this.getPropertyDatasource().persistForCategory(category, property);
			}

			// Close the datasource
			this.getPropertyDatasource().close();
		}

		return category;
	}
	
	/**
	 * Persists category in the database
	 * 
	 * @param category is the category entity
	 * @return category persisted category
	 */
	@Override
	public Category persist(Category category) {
		// A missing date becomes 0, which persist skips, so the stored value is kept.
		long lastPriceUpdate = 0;
		if(category.getLastPriceUpdate() != null){
			lastPriceUpdate = category.getLastPriceUpdate().getTime();
		}
		
		return this.persist(category.getExternalId(), category.getType(), category.getClassType(), category.getName(), category.getDescription(), category.getPage(), category.getArea(), category.getBookingUrl(), category.getBookingAvailable(), category.getPrice(), category.getProperties(), category.getIsStartingPrice(), category.getOnlineBookable(), lastPriceUpdate);
	}

	/**
	 * Persists category and relates object with category
	 * 
	 * @param  category ist the category entity
	 * @param  object is the object entity
	 * @return category persisted category
	 */
	@Override
	public Category persistForObject(HolidayObject object, Category category) {
		// A missing date becomes 0, which persist skips, so the stored value is kept.
		long lastPriceUpdate = 0;
		if(category.getLastPriceUpdate() != null){
			lastPriceUpdate = category.getLastPriceUpdate().getTime();
		}
		
		return this.persistForObject(object, category.getExternalId(), category.getType(), category.getClassType(), category.getName(), category.getDescription(), category.getPage(), category.getArea(), category.getBookingUrl(), category.getBookingAvailable(), category.getPrice(), category.getProperties(), category.getIsStartingPrice(), category.getOnlineBookable(), lastPriceUpdate);
	}

	/**
	 * Persists category in the database and relate to an object passed as object
	 * 
	 * @param  object the holiday object
	 * @param  externalId is the category ID, the external API Object ID
	 * @param  type is the category type
	 * @param  classType is the type of the category-class
	 * @param  name is the category name
	 * @param  page is the object category page
	 * @param  description is the object category description
	 * @param  area the category area
	 * @param bookingUrl the booking url
	 * @return category persisted category
	 */
	public Category persistForObject(HolidayObject object, String externalId, String type, String classType, String name, String description, int page, int area, final String bookingUrl, int bookingAvailable, double bookingPrice, Property[] properties, int isStartingPrice, int isOnlineBookable, long lastPriceUpdate) {
		Category category = this.persist(externalId, type, classType, name, description, page, area, bookingUrl, bookingAvailable, bookingPrice, properties, isStartingPrice, isOnlineBookable, lastPriceUpdate);
		
		// Persist the relation of the category to the object
		if (this.belongsToObject(object, category) == false){
			ContentValues values = new ContentValues();
			// The link's categoryId holds the local _id, unlike the categoryId column of
			// "categories", which holds the external id.
			values.put("categoryId", category.getId());
			values.put("objectId", object.getId());
			
			this.getDatabase().insert("objectsToCategories", null, values);
		}

		return category;
	}

	/**
	 * Converts database cursor data to a category
	 * 
	 * @param  cursor the select query cursor
	 * @return Category filled category
	 */
	private Category cursorToCategory(Cursor cursor) {
		Category category = new Category();

		category.setId(cursor.getLong(0));
		category.setExternalId(cursor.getString(1));
		category.setType(cursor.getString(2));
		category.setClassType(cursor.getString(3));
		category.setName(cursor.getString(4));
		category.setPage(cursor.getInt(5));
		category.setDescription(cursor.getString(6));
		category.setArea(cursor.getInt(7));
		category.setBookingUrl(cursor.getString(8));
		category.setBookingAvailable(cursor.getInt(9));
		category.setPrice(cursor.getDouble(10));
		category.setIsStartingPrice(cursor.getInt(11));
		category.setOnlineBookable(cursor.getInt(12));
		// Stored as epoch milliseconds, matching the getTime() value written by persist.
		category.setLastPriceUpdate(cursor.getLong(13));
		
		// Open the property datasource
		this.getPropertyDatasource().open();

		// Load category properties
		Property[] properties = this.getPropertyDatasource().getPropertiesForCategory(category);
		
		// Close the property datasource
		this.getPropertyDatasource().close();
		
		category.setProperties(properties);
		
		return category;
	}

	/**
	 * Checks if the category with the given id is present in the database
	 * 
	 * @param id
	 *            the category id from the service
	 * @return true if the category is present
	 */
	@Override
	public boolean check(long id) {
		// Initialize result flag
		boolean result = true;

		// Load from db
		Cursor cursor = this.getDatabase().query("categories", this.allColumns, "categoryId = ?", new String[] { String.valueOf(id) }, null, null, null);

		// Increment db queries count
		SEKatalogSQLiteHelper.performedDataBaseQueries++;

		// Check result count
		if (cursor.getCount() > 0) {
			// Compares the number as text against the external categoryId column, not against _id.
			cursor.close();
			result = true;
		} else {
			cursor.close();
			result = false;
		}

		return result;
	}

	/**
	 * Checks if the category with the given externalId is present in the database
	 * 
	 * @param externalId
	 *            the category id from the service
	 * @return true if the category is present
	 */
	@Override
	public boolean check(String externalId) {
		// Initialize result flag
		boolean result = true;

		// Load from db
		Cursor cursor = this.getDatabase().query("categories", this.allColumns, "categoryId = ?", new String[] { String.valueOf(externalId) }, null, null, null);

		// Increment db queries count
		SEKatalogSQLiteHelper.performedDataBaseQueries++;

		// Check result count
		if (cursor.getCount() > 0) {
			cursor.close();
			result = true;
		} else {
			cursor.close();
			result = false;
		}

		return result;
	}

	/**
	 * Gets a category with the given id from the database
	 * 
	 * @param id
	 *            the id of the stored category
	 */
	@Override
	public Category get(long id) {
		Category category = null;

		// An id of 0 is treated as "no category" and returns null without querying.
		if (id != 0L) {
			// Query the db
			List<Category> categories = this.getCategories("_id= ?", new String[] { String.valueOf(id) });
			if (categories.size() != 0) {
				category = categories.get(0);
			}
		}

		return category;
	}
	
	/**
	 * Gets a category with the given externalId from the database
	 * 
	 * @param externalId
	 *            the id from the service
	 */
	@Override
	public Category getForExternalId(String externalId) {
		Category category = null;

		// A null or empty external id returns null without querying.
		if (externalId != null && !externalId.isEmpty()) {
			// Query the db
			List<Category> categories = this.getCategories("categoryId= ?", new String[] { externalId });
			if (categories.size() != 0) {
				category = categories.get(0);
			}
		}

		return category;
	}
	
	/**
	 * Gets all categories related to an object from the database
	 * 
	 * @param objectId is the id of the object, that holds the categories
	 * @return List<Category> category list
	 */
	@Override
	public List<Category> getObjectCategories(long objectId) {
		List<Category> categories;

		// A non-positive objectId yields an empty list without querying.
		if (objectId > 0L) {
			String query = "objectId= ?";
			String[] allColumns = {
					"objectId",
					"categoryId",
			};
			
			// Initialize category array list
			categories = new ArrayList<Category>();

			// Query database
			Cursor cursor = this.getDatabase().query("objectsToCategories", allColumns, query, new String[] { String.valueOf(objectId) }, null, null, null);

			// Increment db queries
			SEKatalogSQLiteHelper.performedDataBaseQueries++;

			// Convert queried categories to objects of the category class
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				// Column 1 is the local category _id written by persistForObject. Links whose
				// category no longer exists are skipped by the null check.
				int categoryId = cursor.getInt(1);
				Category category = this.get(categoryId);
				if (category != null) {
					categories.add(category);	
				}
				cursor.moveToNext();
			}

			// Close cursor
			cursor.close();
		} else {
			categories = new ArrayList<Category>();
		}

		// Return list categories
		return categories;
	}
	
	/**
	 * Checks if the category is already related to the given object
	 * 
	 * @param object
	 *            the holiday object
	 * @param category
	 *            the category
	 * @return true if the relation is present
	 */
	public boolean belongsToObject(HolidayObject object, Category category) {

		// Has object a category?
		if (object == null) {
			// A null object counts as not related.
			return false;
		} else {
			String query = "";

			// Prepare the query
			query = "objectId= ? AND categoryId = ?";

			String[] allColumns = { "objectId", "categoryId", };

			// Load from db
			Cursor cursor = this.getDatabase().query("objectsToCategories", allColumns, query, new String[] { String.valueOf(object.getId()), String.valueOf(category.getId()) }, null, null, null, null);

			// Check if elements were found
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}
	}

	/**
	 * Executes a database query
	 * 
	 * @param  query the where clause to execute
	 * @param  values the where clause parameters
	 * @return List containing all category objects
	 */
	@Override
	public List<Category> getCategories(String query, String[] values) {
		List<Category> categories = new ArrayList<Category>();

		// query and values go straight into the selection and its arguments. A null query selects
		// every category.
		Cursor cursor = this.getDatabase().query("categories", this.allColumns, query, values, null, null, null);

		// Increment db queries
		SEKatalogSQLiteHelper.performedDataBaseQueries++;

		// Convert database data to objects of the category class
		cursor.moveToFirst();

		// Iterate the result set
		while (!cursor.isAfterLast()) {
			// Convert certain database data to an category object
			Category category = this.cursorToCategory(cursor);
			categories.add(category);
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();

		return categories;
	}

	/**
	 * Deletes a category
	 * 
	 * @param category the category that shall be deleted
	 */
	@Override
	public void delete(Category category) {
		long id = category.getId();
		this.getDatabase().delete("categories", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Returns a persistent connection to the database
	 * 
	 * @return database SQLiteDatabase the SQLiteDatabase object
	 */
	protected SQLiteDatabase getDatabase() {
		// Also reopens when the handle has been closed, e.g. after close().
		if (database == null || !database.isOpen()) {
			this.open();
		}

		return database;
	}

	/**
	 * Sets all prices to zero to invalidate it
	 * 
	 */
	@Override
	public void clearAllPrices() {
		// Resets availability, price and update time on every category row. The zero-skipping in
		// persist cannot clear availability or the timestamp.
		ContentValues values = new ContentValues();
		
		values.put("categoryAvailable", 0);
		values.put("categoryPrice", 0);
		values.put("lastPriceUpdate", 0);
		
		this.getDatabase().update("categories", values, null, null);
	}
	
	
	/**
	 * Gets property data source
	 */
	public PropertyDatasourceInterface getPropertyDatasource() {
		
		// Created on first use unless one was supplied through setPropertyDatasource.
		if(this.propertyDatasource == null){
			this.propertyDatasource = new PropertyDatasource(this.getContext());	
		}
		
		return propertyDatasource;
	}

	/**
	 * Sets property data source
	 */
	public void setPropertyDatasource(PropertyDatasourceInterface propertyDatasource) {
		this.propertyDatasource = propertyDatasource;
	}

	/**
	 * Gets context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Sets context
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
