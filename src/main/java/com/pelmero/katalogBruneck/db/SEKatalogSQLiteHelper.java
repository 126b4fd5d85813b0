/*
 * Defines the on-device SQLite schema for a catalog of objects with their addresses, images,
 * landlords, properties and categories, plus the link tables between them. Callers usually get one
 * shared helper through getHelper, and Android's SQLiteOpenHelper opens the database file lazily.
 * It calls onCreate when the file has no schema yet, and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. The upgrade drops every table and rebuilds it through onCreate, so
 * all cached rows are lost. The public name constants let other code build queries and
 * ContentValues without retyping table or column strings.
 */
package com.pelmero.katalogBruneck.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SEKatalogSQLiteHelper extends SQLiteOpenHelper
{
	/**
	 * Lazily created helper shared across the whole process, because the field is static. It stays
	 * null until the first getHelper call.
	 */
	private static SEKatalogSQLiteHelper instance;
	/**
	 * Synchronized so two threads cannot both see null and each build a helper. Only the context
	 * passed on the first call is used; contexts passed on later calls are ignored.
	 */
	public static synchronized SEKatalogSQLiteHelper getHelper(Context context) {
		if (instance == null)
			instance = new SEKatalogSQLiteHelper(context);
		return instance;
	}

	/**
	 * Mutable public counter that starts at 0. Nothing in this class reads or changes it, so any
	 * counting happens in the callers.
	 */
	public static int performedDataBaseQueries = 0;
	
	//Objekte table
	public static final String TABLE_OBJECTS = "objects";
	/**
	 * Every table names its key "_id", the column name Android's CursorAdapter requires when
	 * cursors from these tables are bound to list views.
	 */
	public static final String TABLE_OBJECTS_COLUMN_ID = "_id";
	public static final String TABLE_OBJECTS_COLUMN_NAME = "name";
	public static final String TABLE_OBJECTS_COLUMN_EXTERNAL_ID = "objektId";
	public static final String TABLE_OBJECTS_COLUMN_BOOKING_URL = "bookingUrl";
	public static final String TABLE_OBJECTS_COLUMN_DETAIL_URL = "detailUrl";
	public static final String TABLE_OBJECTS_COLUMN_DESCRIPTION = "description";
	/**
	 * Stored as integer. The schema does not fix a unit, so readers and writers must agree on one.
	 */
	public static final String TABLE_OBJECTS_COLUMN_LAST_PRICE_UPDATE = "lastPriceUpdate";
    public static final String TABLE_OBJECTS_COLUMN_LAST_UPDATE = "lastUpdate";
	public static final String TABLE_OBJECTS_COLUMN_LAST_VISIT = "lastVisit";
	public static final String TABLE_OBJECTS_COLUMN_PRICE = "price";
	public static final String TABLE_OBJECTS_COLUMN_TYPE = "type";
	/**
	 * SQLite has no boolean type, so flags such as this one and isFavorite are kept as integers.
	 */
	public static final String TABLE_OBJECTS_COLUMN_AVAILABLE = "available";
	public static final String TABLE_OBJECTS_COLUMN_WEBPAGE = "webpage";
	public static final String TABLE_OBJECTS_COLUMN_IS_FAVORITE = "isFavorite";
	/**
	 * These three id columns are plain integers with no foreign key constraint. The database does
	 * not check that a matching row exists, and deleting a referenced row leaves the value
	 * dangling.
	 */
	public static final String TABLE_OBJECTS_COLUMN_LANDLORD_ID = "landlordId";
	public static final String TABLE_OBJECTS_COLUMN_ADDRESS_ID = "addressId";
	public static final String TABLE_OBJECTS_COLUMN_CONTACT_ID = "contactId";
	
	/**
	 * Link table giving a many-to-many relation: each row pairs one objects row with one images
	 * row.
	 */
	public static final String TABLE_OBJECTS_TO_IMAGES = "objectsToImages";
	public static final String TABLE_OBJECTS_TO_IMAGES_COLUMN_ID = "_id";
	public static final String TABLE_OBJECTS_TO_IMAGES_COLUMN_OBJECT_ID = "objektId";
	public static final String TABLE_OBJECTS_TO_IMAGES_COLUMN_IMAGE_ID = "imageId";
	
	public static final String TABLE_ADDRESSES = "addresses";
	public static final String TABLE_ADDRESSES_COLUMN_ID = "_id";
	public static final String TABLE_ADDRESSES_COLUMN_EMAIL = "email";
	public static final String TABLE_ADDRESSES_COLUMN_LATITUDE = "latitude";
	public static final String TABLE_ADDRESSES_COLUMN_LONGITUDE = "longitude";
	public static final String TABLE_ADDRESSES_COLUMN_CITY = "city";
	public static final String TABLE_ADDRESSES_COLUMN_ZIP = "zip";
	public static final String TABLE_ADDRESSES_COLUMN_STREET = "street";
	public static final String TABLE_ADDRESSES_COLUMN_TELEPHONE = "telephone";
	
	public static final String TABLE_IMAGES = "images";
	public static final String TABLE_IMAGES_COLUMN_ID = "_id";
	public static final String TABLE_IMAGES_COLUMN_HEIGHT = "height";
	public static final String TABLE_IMAGES_COLUMN_WIDTH = "width";
	public static final String TABLE_IMAGES_COLUMN_PATH = "path";
	public static final String TABLE_IMAGES_COLUMN_SORT_INDEX = "sortIndex";
	
	public static final String TABLE_LANDLORDS = "landlords";
	public static final String TABLE_LANDLORDS_COLUMN_ID = "_id";
	public static final String TABLE_LANDLORDS_COLUMN_EXTERNAL_ID = "landlordId";
	public static final String TABLE_LANDLORDS_COLUMN_NAME = "name";
	
	/**
	 * Link table pairing objects with properties. It uses the same "objektId" spelling as
	 * objectsToImages.
	 */
	public static final String TABLE_OBJECTS_TO_PROPERTIES = "objectsToProperties";
	public static final String TABLE_OBJECTS_TO_PROPERTIES_COLUMN_ID = "_id";
	public static final String TABLE_OBJECTS_TO_PROPERTIES_COLUMN_OBJECT_ID = "objektId";
	public static final String TABLE_OBJECTS_TO_PROPERTIES_COLUMN_PROPERTY_ID = "propertyId";
	
	public static final String TABLE_PROPERTIES = "properties";
	public static final String TABLE_PROPERTIES_COLUMN_ID = "_id";
	public static final String TABLE_PROPERTIES_COLUMN_EXTERNAL_ID = "propertyId";
	public static final String TABLE_PROPERTIES_COLUMN_NAME = "name";

    public static final String TABLE_CATEGORIES = "categories";
    public static final String TABLE_CATEGORIES_COLUMN_ID = "_id";
    public static final String TABLE_CATEGORIES_COLUMN_EXTERNAL_ID = "categoryId";
    public static final String TABLE_CATEGORIES_COLUMN_TYPE = "categoryType";
    public static final String TABLE_CATEGORIES_COLUMN_CLASS_TYPE = "categoryClassType";
    public static final String TABLE_CATEGORIES_COLUMN_NAME = "categoryName";
    public static final String TABLE_CATEGORIES_COLUMN_DESCRIPTION = "categoryDescription";
    public static final String TABLE_CATEGORIES_COLUMN_PAGE = "categoryPage";
    public static final String TABLE_CATEGORIES_COLUMN_AREA = "categoryArea";
    public static final String TABLE_CATEGORIES_COLUMN_BOOKING_URL = "categoryBookingURL";
    public static final String TABLE_CATEGORIES_COLUMN_BOOKING_AVAILABLE = "categoryAvailable";
    public static final String TABLE_CATEGORIES_COLUMN_STARTING_PRICE = "categoryStartingPrice";
    public static final String TABLE_CATEGORIES_COLUMN_ONLINE_BOOKABLE = "categoryOnlineBookable";
    public static final String TABLE_CATEGORIES_COLUMN_BOOKING_PRICE = "categoryPrice";
    /**
     * Shares the column name "lastPriceUpdate" with the objects table. That only matters when both
     * tables appear in one query, where the name needs a table prefix.
     */
    public static final String TABLE_CATEGORIES_COLUMN_LAST_PRICE_UPDATE = "lastPriceUpdate";

    public static final String TABLE_OBJECTS_TO_CATEGORIES = "objectsToCategories";
    public static final String TABLE_OBJECT_TO_CATEGORIES_COLUMN_ID = "_id";
    /**
     * This link table spells the column "objectId", unlike "objektId" in the other two object link
     * tables, so queries should go through these constants rather than hand-typed names.
     */
    public static final String TABLE_OBJECT_TO_CATEGORIES_OBJECT_ID = "objectId";
    public static final String TABLE_OBJECT_TO_CATEGORIES_CATEGORY_ID = "categoryId";

    public static final String TABLE_CATEGORIES_TO_PROPERTIES = "categoriesToProperties";
    public static final String TABLE_CATEGORIES_TO_PROPERTIES_COLUMN_ID = "_id";
    public static final String TABLE_CATEGORIES_TO_PROPERTIES_COLUMN_CATEGORY_ID = "categoryId";
    public static final String TABLE_CATEGORIES_TO_PROPERTIES_COLUMN_PROPERTY_ID = "propertyId";

	
	/**
	 * The file name on the device. Changing it makes the helper open a new empty file and leaves
	 * the old one untouched.
	 */
	private static final String DATABASE_NAME = "secrakatalog.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which wipes all stored data. For
	 * example, a device holding version 34 gets onUpgrade(db, 34, 35).
	 */
	private static final int DATABASE_VERSION = 35;

	/**
	 * "if not exists" turns each create into a no-op when the table is already there. It only
	 * matters if onCreate runs on a file that still holds tables.
	 */
	private static final String DATABASE_CREATE_TABLE_OBJECTS = "create table if not exists "
			+ TABLE_OBJECTS 
			+ "("
			+ TABLE_OBJECTS_COLUMN_ID + " integer primary key autoincrement, "
			+ TABLE_OBJECTS_COLUMN_NAME + " text not null,"
			+ TABLE_OBJECTS_COLUMN_EXTERNAL_ID + " text not null,"
			+ TABLE_OBJECTS_COLUMN_BOOKING_URL + " text null,"
			+ TABLE_OBJECTS_COLUMN_DETAIL_URL + " text null,"
			+ TABLE_OBJECTS_COLUMN_DESCRIPTION + " text null,"
			+ TABLE_OBJECTS_COLUMN_LAST_PRICE_UPDATE + " integer,"
			+ TABLE_OBJECTS_COLUMN_LAST_UPDATE + " integer,"
			+ TABLE_OBJECTS_COLUMN_LAST_VISIT + " integer,"
			+ TABLE_OBJECTS_COLUMN_PRICE + " real,"
			+ TABLE_OBJECTS_COLUMN_TYPE + " text null,"
			+ TABLE_OBJECTS_COLUMN_AVAILABLE + " integer,"
			+ TABLE_OBJECTS_COLUMN_WEBPAGE + " text null,"
			+ TABLE_OBJECTS_COLUMN_IS_FAVORITE + " integer,"
			+ TABLE_OBJECTS_COLUMN_LANDLORD_ID + " integer,"
			+ TABLE_OBJECTS_COLUMN_ADDRESS_ID + " integer,"
			+ TABLE_OBJECTS_COLUMN_CONTACT_ID + " integer"
			+ "); ";

	private static final String DATABASE_CREATE_TABLE_ADDRESSES = "create table if not exists "
			+ TABLE_ADDRESSES 
			+ "("
			+ TABLE_ADDRESSES_COLUMN_ID + " integer primary key autoincrement, "			
			+ TABLE_ADDRESSES_COLUMN_EMAIL + " text null,"
			+ TABLE_ADDRESSES_COLUMN_LATITUDE + " real,"
			+ TABLE_ADDRESSES_COLUMN_LONGITUDE + " real,"
			+ TABLE_ADDRESSES_COLUMN_CITY + " text null,"
			+ TABLE_ADDRESSES_COLUMN_ZIP + " text null,"
			+ TABLE_ADDRESSES_COLUMN_STREET + " text null,"
			+ TABLE_ADDRESSES_COLUMN_TELEPHONE + " text null"
			+ ");";
	
	/**
	 * Height and width are stored as real, so fractional sizes survive.
	 */
	private static final String DATABASE_CREATE_TABLE_IMAGES = "create table if not exists "
			+ TABLE_IMAGES 
			+ "("
			+ TABLE_IMAGES_COLUMN_ID + " integer primary key autoincrement, "			
			+ TABLE_IMAGES_COLUMN_HEIGHT + " real,"
			+ TABLE_IMAGES_COLUMN_WIDTH + " real,"
			+ TABLE_IMAGES_COLUMN_PATH + " text null,"
			+ TABLE_IMAGES_COLUMN_SORT_INDEX + " integer"
			+ ");";
	
	private static final String DATABASE_CREATE_TABLE_LANDLORDS = "create table if not exists "
			+ TABLE_LANDLORDS 
			+ "("
			+ TABLE_LANDLORDS_COLUMN_ID + " integer primary key autoincrement, "		
			+ TABLE_LANDLORDS_COLUMN_EXTERNAL_ID + " text null,"
			+ TABLE_LANDLORDS_COLUMN_NAME + " text null"
			+ ");";	
	
	private static final String DATABASE_CREATE_TABLE_OBJECTS_TO_IMAGES = "create table if not exists "
			+ TABLE_OBJECTS_TO_IMAGES 
			+ "("
			+ TABLE_OBJECTS_TO_IMAGES_COLUMN_ID + " integer primary key autoincrement, "		
			+ TABLE_OBJECTS_TO_IMAGES_COLUMN_OBJECT_ID + " integer,"
			+ TABLE_OBJECTS_TO_IMAGES_COLUMN_IMAGE_ID + " integer"
			+ ");";	
	
	private static final String DATABASE_CREATE_TABLE_OBJECTS_TO_PROPERTIES = "create table if not exists "
			+ TABLE_OBJECTS_TO_PROPERTIES 
			+ "("
			+ TABLE_OBJECTS_TO_PROPERTIES_COLUMN_ID + " integer primary key autoincrement, "		
			+ TABLE_OBJECTS_TO_PROPERTIES_COLUMN_OBJECT_ID + " integer,"
			+ TABLE_OBJECTS_TO_PROPERTIES_COLUMN_PROPERTY_ID + " integer"
			+ ");";
	
	/**
	 * Unlike the other create statements this one has no trailing semicolon. execSQL accepts the
	 * statement either way.
	 */
	private static final String DATABASE_CREATE_TABLE_PROPERTIES = "create table if not exists "
			+ TABLE_PROPERTIES 
			+ "("
			+ TABLE_PROPERTIES_COLUMN_ID + " integer primary key autoincrement, "		
			+ TABLE_PROPERTIES_COLUMN_EXTERNAL_ID + " text null,"
			+ TABLE_PROPERTIES_COLUMN_NAME + " text null"
			+ ")";

    /**
     * Category id and type are not null, so an insert without either one fails with a constraint
     * error.
     */
    private static final String DATABASE_CREATE_TABLE_CATEGORIES = "create table if not exists "
            + TABLE_CATEGORIES
            + "("
            + TABLE_CATEGORIES_COLUMN_ID + " integer primary key autoincrement, "
            + TABLE_CATEGORIES_COLUMN_EXTERNAL_ID + " text not null,"
            + TABLE_CATEGORIES_COLUMN_TYPE + " text not null,"
            + TABLE_CATEGORIES_COLUMN_CLASS_TYPE + " text null,"
            + TABLE_CATEGORIES_COLUMN_NAME + " text null,"
            + TABLE_CATEGORIES_COLUMN_DESCRIPTION + " text null,"
            + TABLE_CATEGORIES_COLUMN_PAGE + " integer,"
            + TABLE_CATEGORIES_COLUMN_AREA + " integer,"
            + TABLE_CATEGORIES_COLUMN_BOOKING_URL + " text null,"
            + TABLE_CATEGORIES_COLUMN_BOOKING_AVAILABLE + " integer,"
            + TABLE_CATEGORIES_COLUMN_STARTING_PRICE + " integer,"
            + TABLE_CATEGORIES_COLUMN_ONLINE_BOOKABLE + " integer,"
            + TABLE_CATEGORIES_COLUMN_BOOKING_PRICE + " real,"
            + TABLE_CATEGORIES_COLUMN_LAST_PRICE_UPDATE + " integer"
            + "); ";

    /**
     * Same three-column shape as the other link tables: a generated key and two integer ids with
     * no constraints.
     */
    private static final String DATABASE_CREATE_TABLE_OBJECTS_TO_CATEGORIES = "create table if not exists "
            + TABLE_OBJECTS_TO_CATEGORIES
            + "("
            + TABLE_OBJECT_TO_CATEGORIES_COLUMN_ID + " integer primary key autoincrement, "
            + TABLE_OBJECT_TO_CATEGORIES_OBJECT_ID + " integer,"
            + TABLE_OBJECT_TO_CATEGORIES_CATEGORY_ID + " integer"
            + "); ";

    /**
     * Link table pairing categories with properties. A property row can be reached from both
     * objects and categories.
     */
    private static final String DATABASE_CREATE_TABLE_CATEGORIES_TO_PROPERTIES = "create table if not exists "
            + TABLE_CATEGORIES_TO_PROPERTIES
            + "("
            + TABLE_CATEGORIES_TO_PROPERTIES_COLUMN_ID + " integer primary key autoincrement, "
            + TABLE_CATEGORIES_TO_PROPERTIES_COLUMN_CATEGORY_ID + " integer,"
            + TABLE_CATEGORIES_TO_PROPERTIES_COLUMN_PROPERTY_ID + " integer"
            + ");";

	/**
	 * The constructor is public, so code can skip getHelper and get a second, separate helper on
	 * the same file. The null factory selects the default cursor type.
	 */
	public SEKatalogSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The framework calls this inside a transaction, on the first getReadableDatabase or
	 * getWritableDatabase for a fresh file. The creation order does not matter because no table
	 * references another through a constraint.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_TABLE_OBJECTS);
		database.execSQL(DATABASE_CREATE_TABLE_ADDRESSES);
		database.execSQL(DATABASE_CREATE_TABLE_IMAGES);
		database.execSQL(DATABASE_CREATE_TABLE_LANDLORDS);
		database.execSQL(DATABASE_CREATE_TABLE_OBJECTS_TO_IMAGES);
		database.execSQL(DATABASE_CREATE_TABLE_OBJECTS_TO_PROPERTIES);
		database.execSQL(DATABASE_CREATE_TABLE_PROPERTIES);
        database.execSQL(DATABASE_CREATE_TABLE_CATEGORIES);
        database.execSQL(DATABASE_CREATE_TABLE_OBJECTS_TO_CATEGORIES);
        database.execSQL(DATABASE_CREATE_TABLE_CATEGORIES_TO_PROPERTIES);
	}

	/**
	 * oldVersion is only logged, so an upgrade from any earlier version runs the same full wipe.
	 * The framework wraps this in a transaction, so if a statement throws, the changes roll back
	 * and the stored version stays the same. No onDowngrade override exists, so opening a file
	 * with a higher stored version gets SQLiteOpenHelper's default, which throws.
	 */
	@Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(SEKatalogSQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // execSQL runs only one statement per call
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_OBJECTS + ";");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_OBJECTS_TO_IMAGES + ";");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_OBJECTS_TO_PROPERTIES + ";");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESSES + ";");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES + ";");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANDLORDS + ";");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES + ";");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_OBJECTS_TO_CATEGORIES + ";");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROPERTIES + ";");
	    // This drop list names the same ten tables that onCreate creates. A table added to
	    // onCreate must also be dropped here; otherwise its old rows and columns survive every
	    // upgrade, because "create table if not exists" skips it.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES_TO_PROPERTIES + ";");
	    // Tables dropped above are rebuilt with the current schema.
	    onCreate(db);
	  }

}
