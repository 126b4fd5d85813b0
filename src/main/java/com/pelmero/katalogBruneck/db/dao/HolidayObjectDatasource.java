/*
 * Stores and loads holiday objects in the objects table of the shared SQLite helper, using the
 * external objektId to decide between insert and update and reading rows back by position in
 * allColumns. Writing goes through the many-argument persist: it builds a ContentValues row,
 * inserts or updates it, links images and categories through the image and category datasources,
 * then reloads the object. Reading turns each cursor row into a HolidayObject and fills in
 * address, contact, landlord, images and categories with further calls on the sub-datasources.
 * Those sub-datasources are created lazily from the context or injected by setters. The database
 * opens on first use through getDatabase and reopens after close.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelmero.katalogBruneck.db.SEKatalogSQLiteHelper;
import com.pelmero.katalogBruneck.db.model.Address;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.db.model.Image;
import com.pelmero.katalogBruneck.db.model.Landlord;
import com.pelmero.katalogBruneck.db.model.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HolidayObjectDatasource
{

	/**
	 * Only for tests this should be true else false
	 */
	protected boolean debug = false;
	
	
	/**
	 * Static, so the printed numbers count opens and closes across every instance of this class,
	 * not per object.
	 */
	private static int openCount=0;
	private static int closeCount=0;

	// Database fields
	private SQLiteDatabase database;

	/**
	 * Each instance has its own helper; close() closes it, which also closes database.
	 */
	private SEKatalogSQLiteHelper dbHelper;

	/**
	 * Order matters because cursorToFerienObjekt reads by index: 0 is _id, 1 objektId, 4
	 * isFavorite, and 14 to 16 are the landlord, address and contact ids. Adding or moving a name
	 * here shifts every index there.
	 */
	private String[] allColumns = {
			"_id",
			"objektId",
			"name",
			"description",
			"isFavorite",
			"bookingUrl",
			"lastPriceUpdate",
			"lastUpdate",
			"lastVisit",
			"detailUrl",
			"price",
			"type",
			"available",
			"webpage",
			"landlordId",
			"addressId",
			"contactId",};

	/**
	 * Created on the first getter call from context unless a setter supplied another
	 * implementation first.
	 */
	private AddressDatasourceInterface addressDatasource = null;
	private LandlordDatasourceInterface landlordDatasource = null;
	private ImageDatasourceInterface imageDatasource = null;
	private PropertyDatasourceInterface propertyDatasource = null;
	private CategoryDatasourceInterface categoryDatasource = null;

	private Context context;

	public HolidayObjectDatasource(Context context)
	{
		dbHelper = new SEKatalogSQLiteHelper(context);
		setContext(context);
	}

	/**
	 * Called by getDatabase whenever no open database exists; each call raises the static
	 * openCount.
	 */
	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
		
		openCount++;
		if(this.debug){
			System.out.println("HolidayObjectDatascoure opened the "+openCount+" time");
		}
	}

	/**
	 * Closing the helper also closes database, so a later getDatabase call sees isOpen() false and
	 * opens again. A SQLiteException is printed, not rethrown, and closeCount still rises.
	 */
	public void close()
	{
		try{
			dbHelper.close();
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		
		closeCount++;
		if(this.debug){
			System.out.println("HolidayObjectDatascoure closed the "+closeCount+" time");
		}

	}

	/**
	 * persists Holidayobject with favorites
	 */
	public BookableElement persistWithFavorites(HolidayObject objekt)
	{
		// Passes 0 or 1, so the stored favorite flag is always overwritten with the object's own;
		// any exception ends as a printed stack trace and a null result.
		BookableElement newObjekt = null;
		try{
		newObjekt = persist(
				objekt.getExternalId(),
				objekt.getName(),
				objekt.getDescription(),
				objekt.getBookingUrl(),
				objekt.getLastUpdate(),
				objekt.getLastPriceUpdate(),
				objekt.getLastVisit(),
				(objekt.isFavorite() ? 1 : 0),
				objekt.getPrice(),
				objekt.getType(),
				objekt.getAvailable(),
				objekt.getWebpage(),
				objekt.getLandlord(),
				objekt.getAddress(),
				objekt.getContact(),
				objekt.getImages(),
				objekt.getProperties(),
				objekt.getCategories(), objekt.getDetailUrl());
		}catch(Exception e){
			e.printStackTrace();
		}
		return newObjekt;
	}


	/**
	 * Persist the objekt in the database, it is updated when already exists
	 */
	public BookableElement persist(HolidayObject objekt)
	{
		// Passes -1 for isFavorite, so an update keeps the stored flag and an insert leaves that
		// column out. Exceptions are printed and null is returned.
		BookableElement newObjekt = null;
		
		try{
		newObjekt = persist(
				objekt.getExternalId(), 
				objekt.getName(), 
				objekt.getDescription(), 
				objekt.getBookingUrl(), 
				objekt.getLastUpdate(), 
				objekt.getLastPriceUpdate(), 
				objekt.getLastVisit(), 
				-1,//do not override favorites 
				objekt.getPrice(), 
				objekt.getType(), 
				objekt.getAvailable(), 
				objekt.getWebpage(), 
				objekt.getLandlord(), 
				objekt.getAddress(), 
				objekt.getContact(), 
				objekt.getImages(), 
				objekt.getProperties(), 
				objekt.getCategories(),
				objekt.getDetailUrl());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return newObjekt;
	}

	/**
	 * Should be used internally only, use #persist(HolidayObject) instead
	 *
	 * @param lastVisit
	 *            - date where the object has been visited
	 * @param isFavorite
	 *            - 0 or 1 to set the favorite flag, any other value keeps it
	 */
	public BookableElement persist(
			String externalId,
			String name,
			String description,
			String bookingUrl,
			Date lastUpdate,
			Date lastPriceUpdate,
			Date lastVisit,
			Integer isFavorite,
			double price,
			String type,
			Boolean available,
			String webpage,
			Landlord landlord,
			Address address,
			Address contact,
			Image[] images,
			Property[] properties,
			Category[] categories,
			String detailUrl)
	{
		// All five sub-datasources are opened for the whole write and closed together at the end.
		getAddressDatasource().open();
		getLandlordDatasource().open();
		getImageDatasource().open();
		getPropertyDatasource().open();
		getCategoryDatasource().open();

		ContentValues values = new ContentValues();

		// Null fields are left out of the row, so an update keeps the stored value for them
		// instead of blanking it.
		if(externalId!= null)values.put("objektId", externalId);
		if(name!= null)values.put("name", name);
		if(description!= null)values.put("description", description);
		if(bookingUrl!= null)values.put("bookingUrl", bookingUrl);
		if(lastUpdate!= null)values.put("lastUpdate", lastUpdate.getTime());
		// Dates are stored as milliseconds since the epoch from getTime(); a missing price date
		// becomes the current time.
		if(lastPriceUpdate!= null)
				values.put("lastPriceUpdate", lastPriceUpdate.getTime());
		else
			values.put("lastPriceUpdate", new Date().getTime());
		
			
		// Repeats the put above, so lastUpdate is always written: the given time, or the current
		// time when it is null.
		if(lastUpdate!= null)values.put("lastUpdate", lastUpdate.getTime());
		else
			values.put("lastUpdate", new Date().getTime());
		
		if(lastVisit!= null)values.put("lastVisit", lastVisit.getTime());
		
		// Example: persist(HolidayObject) passes -1, which matches neither branch, so isFavorite
		// stays out of values and the stored flag survives an update.
		if(isFavorite == 0)values.put("isFavorite", false);
		else if(isFavorite == 1)values.put("isFavorite", true);
		
		// A price of exactly 0 is not written.
		if(price!=0)values.put("price", price);
		if(type!= null)values.put("type", type);
		if(available!= null)values.put("available", available);
		if(webpage!= null)values.put("webpage", webpage);
		if(detailUrl!= null)values.put("detailUrl", detailUrl);
		// Only the landlord's id goes into the row; the landlord itself is not written here.
		if(landlord!= null)values.put("landlordId", landlord.getId());
		// On every persist the address and contact are written through the address datasource, and
		// the ids it returns go into the row.
		if(address!= null)values.put("addressId", getAddressDatasource().create(address).getId());

		if(contact!= null)values.put("contactId", getAddressDatasource().create(contact).getId());

		long insertId;
		boolean exists = false;
		// On NumberFormatException, exists stays false and the row is inserted.
		try
		{
			exists = check(externalId);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		BookableElement newObjekt = null;
		if(exists == false)
		{

			// The new row is read back by its _id, so the image and category links below get the
			// database id of the stored object.
			insertId = getDatabase().insert("objects", null,
					values);
			Cursor cursor = getDatabase().query("objects",
					allColumns, "_id = ?",
					new String[] { insertId + "" }, null, null, null);
			SEKatalogSQLiteHelper.performedDataBaseQueries++;
			cursor.moveToFirst();

			// cursorToFerienObjekt opens and closes the address, image, landlord and category
			// datasources itself. The image calls below still work after that because
			// ImageDatasource.getDatabase reopens a closed database.
			HolidayObject storedObjekt = cursorToFerienObjekt(cursor);

			if(images!=null)for(Image image : images)
			{
				getImageDatasource().persistForObject(storedObjekt,image);
			}
			
			if(categories!=null)for(Category category : categories)
			{
				getCategoryDatasource().persistForObject(storedObjekt, category);
			}

			// Reloaded so the returned object includes the image and category links just written.
			newObjekt = get(externalId);

			cursor.close();
		}
		else
		{
			// Matched on objektId, not _id, so every row with this external id receives the
			// values.
			getDatabase().update("objects",
					values,
					"objektId= ?", new String[] { externalId });

			HolidayObject storedObjekt = get(externalId);

			if(images!=null)for(Image image : images)
			{
				getImageDatasource().persistForObject(storedObjekt,image);
			}
			
			if(categories!=null)for(Category category : categories)
			{
				getCategoryDatasource().persistForObject(storedObjekt, category);
			}
			
			
			
			// Reloaded again so the images and categories linked above appear in the result.
			newObjekt = get(externalId);
		}

		// Pairs with the opens at the start of the method.
		getAddressDatasource().close();
		getLandlordDatasource().close();
		getImageDatasource().close();
		getPropertyDatasource().close();
		getCategoryDatasource().close();

		return newObjekt;

	}

	public boolean check(String externalId)
	{
				
		// Every query bumps the shared static performedDataBaseQueries counter, which the debug
		// traces use to count the queries made per call.
		Cursor cursor = getDatabase().query("objects",
				allColumns, "objektId = ?",
				new String[]{externalId + ""}, null, null, null);
		SEKatalogSQLiteHelper.performedDataBaseQueries ++;
		if(cursor.getCount() > 0)
		{
			cursor.close();
			return true;
		}
		else
 		{
			cursor.close();
			return false;
		}

	}

	public void delete(HolidayObject objekt)
	{
		// Deletes only the objects row, matched by _id; this method leaves the image and category
		// link rows in place.
		long id = objekt.getId();
		getDatabase().delete("objects",
				"_id = ?",
				new String[] { id + "" });
	}

	// get all ferienobjekte from the database
	public List<HolidayObject> getAll()
	{
		List<HolidayObject> objekte = new ArrayList<HolidayObject>();

		// With no selection every row is returned; each one is then filled by further
		// sub-datasource calls in cursorToFerienObjekt.
		Cursor cursor = getDatabase().query("objects",
		allColumns, null, null, null, null, null);

		SEKatalogSQLiteHelper.performedDataBaseQueries++;
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			HolidayObject objekt = cursorToFerienObjekt(cursor);
			objekte.add(objekt);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return objekte;
	}

	// get all ferienobjekte from the database, last visited first
	public List<BookableElement> getHistory()
	{
		 // The counter is read before the query so that the closing debug line can print how many
		 // queries this call made, including those in cursorToFerienObjekt.
		 int davor = SEKatalogSQLiteHelper.performedDataBaseQueries;
		if(debug)System.out.println("Anzahl db queries vor "+Thread.currentThread().getStackTrace()[0].getMethodName()+" "+davor);
		
		List<BookableElement> objekte = new ArrayList<BookableElement>();
		// DESC puts the most recent visit first; SQLite sorts NULL lowest, so objects with no
		// lastVisit come last.
		String orderBy="lastVisit DESC";
		Cursor cursor = getDatabase().query("objects",
				allColumns, null, null, null, null, orderBy);
		SEKatalogSQLiteHelper.performedDataBaseQueries++;
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				HolidayObject objekt = cursorToFerienObjekt(cursor);
				objekte.add(objekt);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
		cursor.close();
		if(debug)System.out.println("Anzahl db queries nach "+Thread.currentThread().getStackTrace()[0].getMethodName()+":"+SEKatalogSQLiteHelper.performedDataBaseQueries + " es gab also "+(SEKatalogSQLiteHelper.performedDataBaseQueries-davor)+" Abfragen");
		return objekte;
	}

	// get all favorite ferienobjekte from the database, last visited first
	public List<BookableElement> getFavorites()
	{
		 int davor = SEKatalogSQLiteHelper.performedDataBaseQueries;
			if(debug)System.out.println("Anzahl db queries vor "+Thread.currentThread().getStackTrace()[0].getMethodName()+" "+davor);
		
		List<BookableElement> objekte = new ArrayList<BookableElement>();
		// Any stored value above 0 counts as a favorite, the same test cursorToFerienObjekt uses.
		String selection="isFavorite > 0";
		String orderBy="lastVisit DESC";
		Cursor cursor = getDatabase().query("objects",
				allColumns, selection, null, null, null, orderBy);
		SEKatalogSQLiteHelper.performedDataBaseQueries++;
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			HolidayObject objekt = cursorToFerienObjekt(cursor);
			objekte.add(objekt);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		if(debug)System.out.println("Anzahl db queries nach "+Thread.currentThread().getStackTrace()[0].getMethodName()+":"+SEKatalogSQLiteHelper.performedDataBaseQueries + " es gab also "+(SEKatalogSQLiteHelper.performedDataBaseQueries-davor)+" Abfragen");
		return objekte;
	}

	public HolidayObject get(String externalId)
	{
		 int davor = SEKatalogSQLiteHelper.performedDataBaseQueries;
			if(debug)System.out.println("Anzahl db queries vor "+Thread.currentThread().getStackTrace()[0].getMethodName()+" "+davor);
		
		// Takes the first row for this external id; with no row the cursor is empty and
		// cursorToFerienObjekt returns null.
		Cursor cursor = getDatabase().query("objects",
				allColumns, "objektId = ?",
				new String[] { externalId }, null, null, null);
		SEKatalogSQLiteHelper.performedDataBaseQueries++;
		cursor.moveToFirst();
		HolidayObject objekt = cursorToFerienObjekt(cursor);
		cursor.close();
		if(debug)System.out.println("Anzahl db queries nach "+Thread.currentThread().getStackTrace()[0].getMethodName()+":"+SEKatalogSQLiteHelper.performedDataBaseQueries + " es gab also "+(SEKatalogSQLiteHelper.performedDataBaseQueries-davor)+" Abfragen");
		return objekt;
	}

	/**
	 * Builds a HolidayObject from the cursor's current row, or returns null when the cursor has no
	 * rows, is closed, or has fewer than 16 columns.
	 */
	private HolidayObject cursorToFerienObjekt(Cursor cursor)
	{
		int cursorCount = cursor.getCount();
		int columnCount = cursor.getColumnCount();
		boolean isClosed = cursor.isClosed();

		if (cursor != null && cursorCount != 0 && columnCount >= 16 && !isClosed)
		{

			HolidayObject objekt = new HolidayObject();

			objekt.setId(cursor.getLong(0));
			objekt.setExternalId(cursor.getString(1));
			objekt.setName(cursor.getString(2));
			objekt.setDescription(cursor.getString(3));
			// Booleans are stored as numbers, and any value above 0 reads as true.
			objekt.setFavorite(cursor.getShort(4) > 0);
			objekt.setBookingUrl(cursor.getString(5));
			// Times come back as epoch milliseconds, the form persist stores them in.
			objekt.setLastPriceUpdate(cursor.getLong(6));
			objekt.setLastUpdate(cursor.getLong(7));
			objekt.setLastVisit(cursor.getLong(8));
			objekt.setDetailUrl(cursor.getString(9));
			objekt.setPrice(cursor.getDouble(10));
			objekt.setType(cursor.getString(11));
			objekt.setAvailable(cursor.getShort(12) > 0);
			objekt.setWebpage(cursor.getString(13));

			// The related address, contact and landlord are loaded through the sub-datasources by
			// these ids.
			int landlordId = cursor.getInt(14);
			int addressId = cursor.getInt(15);
			int contactId = cursor.getInt(16);
			
			
			getAddressDatasource().open();
			Address address = getAddressDatasource().get(addressId);
			Address contact = getAddressDatasource().get(contactId);
			
			objekt.setAddress(address);
			objekt.setContact(contact);

			getLandlordDatasource().open();
			Landlord landlord = getLandlordDatasource().get(landlordId);
			objekt.setLandlord(landlord);
			
			getImageDatasource().open();
			List<Image> images = getImageDatasource().getObjectImages(objekt.getId());
			// The list is copied into an array of exactly its size for the setter.
			objekt.setImages(images.toArray(new Image[images.size()]));
			
			getCategoryDatasource().open();
			List<Category> categories = getCategoryDatasource().getObjectCategories(objekt.getId());
			// Each category gets a back reference to this object.
			for(Category category : categories){
				category.setObject(objekt);
			}
			objekt.setCategories(categories.toArray(new Category[categories.size()]));
			
			
			
			// Closes the four datasources opened above; the property datasource is not touched
			// here.
			getAddressDatasource().close();
			getImageDatasource().close();
			getLandlordDatasource().close();
			getCategoryDatasource().close();
			
			
			return objekt;
		}

		return null;

	}

	public void createDummyData()
	{
		// Only opens and closes four sub-datasources; no rows are written.
		getAddressDatasource().open();
		getLandlordDatasource().open();
		getImageDatasource().open();
		getPropertyDatasource().open();

		getAddressDatasource().close();
		getLandlordDatasource().close();
		getImageDatasource().close();
		getPropertyDatasource().close();
	}

	/**
	 * Lazily creates the default implementation from context. Calling setAddressDatasource before
	 * first use means the default is never created; the other getters below work the same way.
	 */
	public AddressDatasourceInterface getAddressDatasource()
	{
		if(this.addressDatasource == null)
			this.addressDatasource = new AddressDatasource(context);
		return this.addressDatasource;
	}

	public void setAddressDatasource(AddressDatasourceInterface addressDatasource)
	{
		this.addressDatasource = addressDatasource;
	}

	public LandlordDatasourceInterface getLandlordDatasource()
	{
		if(this.landlordDatasource == null)
			this.landlordDatasource = new LandlordDatasource(context);
		return this.landlordDatasource;
	}

	public void setLandlordDatasource(LandlordDatasourceInterface landlordDatasource)
	{
		this.landlordDatasource = landlordDatasource;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public ImageDatasourceInterface getImageDatasource()
	{
		if(this.imageDatasource == null)
			this.imageDatasource = new ImageDatasource(context);
		return this.imageDatasource;
	}

	public void setImageDatasource(ImageDatasourceInterface imageDatasource)
	{
		this.imageDatasource = imageDatasource;
	}

	public PropertyDatasourceInterface getPropertyDatasource()
	{
		if(this.propertyDatasource == null)
			this.propertyDatasource = new PropertyDatasource(context);
		return this.propertyDatasource;
	}

	public void setPropertyDatasource(PropertyDatasourceInterface propertyDatasource)
	{
		this.propertyDatasource = propertyDatasource;
	}

	public CategoryDatasourceInterface getCategoryDatasource()
	{
		if(this.categoryDatasource == null)
			this.categoryDatasource= new CategoryDatasource(context);
		return this.categoryDatasource;
	}

	public void setCategoryDatasource(CategoryDatasourceInterface categoryDatasource)
	{
		this.categoryDatasource = categoryDatasource;
	}

	/**
	 * Opens lazily and again after close(), so callers need not call open() first.
	 */
	protected SQLiteDatabase getDatabase()
	{
		if(database == null || database.isOpen() == false)
			open();
		return database;
	}

}
