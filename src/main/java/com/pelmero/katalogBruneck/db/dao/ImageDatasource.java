/*
 * Stores images in the images table, where the path identifies an image, and links them to holiday
 * objects through rows in objectsToImages. persist inserts a new image or updates the one with the
 * same path, then reads it back. persistForObject adds a link row only when belongsToObject finds
 * none, so repeated calls never duplicate a link. getObjectImages reads the link rows for an
 * object id and loads each image by id. The database opens on first use through getDatabase.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelmero.katalogBruneck.db.SEKatalogSQLiteHelper;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.db.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageDatasource implements ImageDatasourceInterface
{

	// Database fields
	private SQLiteDatabase database;
	private SEKatalogSQLiteHelper dbHelper;

	/**
	 * cursorToImage reads by index in this order: 0 _id, 1 height, 2 width, 3 path.
	 */
	private String[] allColumns = {
			"_id", "height",
			"width", "path",
			"sortIndex"
	};

	public ImageDatasource(Context context)
	{
		dbHelper = new SEKatalogSQLiteHelper(context);
	}

	@Override
	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
	}

	@Override
	public void close()
	{
		// Closing the helper closes database; getDatabase reopens it on the next call.
		try{
			
			dbHelper.close();
			
		}catch(SQLiteException e){
			e.printStackTrace();
		}
	}

	@Override
	public Image persist(double height, double width, String path, int sortIndex)
	{

		ContentValues values = new ContentValues();
		// Sizes of 0 or less, a null path and a sortIndex of 0 or less are left out, so an update
		// keeps their stored values.
		if(height > 0.0)
			values.put("height", height);
		if(width > 0.0)
			values.put("width", width);
		if(path != null)
			values.put("path", path);
		if(sortIndex > 0)
			values.put("sortIndex", sortIndex);

		long insertId;
		boolean exists;
		Image newObjekt;
		Cursor cursor;

		// The path alone decides between insert and update.
		exists = checkPath(path);

		if(exists == false)
		{
			// Read back by the new _id so the returned image carries its database id.
			insertId = getDatabase().insert("images", null, values);
			cursor = getDatabase().query("images", allColumns,
					"_id = ?", new String[] { insertId + "" },
					null, null, null);
			SEKatalogSQLiteHelper.performedDataBaseQueries++;
			cursor.moveToFirst();
			newObjekt = cursorToImage(cursor);
			cursor.close();
		}
		else
		{
			// the path identifies an image, so an existing one is updated
			getDatabase().update("images", values,
					"path= ?", new String[] { path });

			cursor = getDatabase().query("images", allColumns,
					"path = ?", new String[] { path + "" },
					null, null, null);
			SEKatalogSQLiteHelper.performedDataBaseQueries++;
			cursor.moveToFirst();
			newObjekt = cursorToImage(cursor);
			cursor.close();
		}

		return newObjekt;
	}

	@Override
	public Image persistForObject(HolidayObject objekt, Image picture)
	{
		return this.persistForObject(objekt, picture.getHeight(), picture.getWidth(),
				picture.getPath(), picture.getSortIndex());
	}

	@Override
	public Image persistForObject(HolidayObject objektId, double height, double width,
			String path, int sortIndex)
	{

		// The image is written or updated first so that it has an id for the link row.
		Image image = persist(height, width, path, sortIndex);

		// Skipped when the link exists, so persisting the same image for the same object twice
		// leaves one link row.
		if(belongsToObject(objektId, image) == false)
		{

			ContentValues values = new ContentValues();
			values.put("imageId", image.getId());
			values.put("objektId", objektId.getId());

			getDatabase().insert("objectsToImages", null, values);
		}

		return image;
	}

	public Image addImageToObject(BookableElement objekt, Image image)
	{
		return null;
	}

	private Image cursorToImage(Cursor cursor)
	{
		
		
		Image image = new Image();
		image.setId(cursor.getLong(0));
		image.setHeight(cursor.getFloat(1));
		image.setWidth(cursor.getFloat(2));
		image.setPath(cursor.getString(3));
		return image;
	}

	@Override
	public boolean check(long id)
	{
		Cursor cursor = getDatabase().query("images", allColumns,
				"_id = ?", new String[] { id + "" }, null, null,
				null);
		SEKatalogSQLiteHelper.performedDataBaseQueries++;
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

	public boolean checkPath(String path)
	{
		Cursor cursor = getDatabase().query("images", allColumns,
				"path = ?", new String[] { path + "" }, null,
				null, null);
		SEKatalogSQLiteHelper.performedDataBaseQueries++;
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

	@Override
	public Image get(long id)
	{
		Image image = null;
		// An id of 0 returns null without querying.
		if(id != 0)
		{
			Cursor cursor = getDatabase().query("images", allColumns,
					"_id= ?", new String[] { id + "" }, null, null,
					null);
			SEKatalogSQLiteHelper.performedDataBaseQueries++;
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				image = cursorToImage(cursor);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return image;
	}

	@Override
	public List<Image> getObjectImages(long objektId)
	{
		// This local array shadows the field; index 1 is imageId.
		String[] allColumns = {
				"objektId", "imageId"
		};

		List<Image> images = new ArrayList<>();
		if(objektId != 0)
		{

			Cursor cursor = getDatabase().query("objectsToImages",
					allColumns, "objektId= ?",
					new String[] { objektId + "" }, null, null, null, null);
			SEKatalogSQLiteHelper.performedDataBaseQueries++;
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				int pictureId = cursor.getInt(1);
				Image image = get(pictureId);
				// Link rows whose image is no longer found are skipped.
				if(image != null)
					images.add(image);
				cursor.moveToNext();
			}
			cursor.close();
		}

		return images;
	}

	public boolean belongsToObject(HolidayObject objekt, Image image)
	{
		// Without an object there can be no link, so the result is false.
		if(objekt == null)
		{
			return false;
		}
		else
		{
			String[] allColumns = {
					"objektId", "imageId"
			};

			Cursor cursor = getDatabase().query("objectsToImages",
					allColumns, "objektId= ? AND imageId = ?",
					new String[] { objekt.getId() + "", image.getId() + "" }, null, null, null,
					null);
			SEKatalogSQLiteHelper.performedDataBaseQueries++;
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
	}

	@Override
	public void delete(Image picture)
	{
		// Removes only the images row; its objectsToImages links are not touched by this method.
		long id = picture.getId();

		getDatabase().delete("images",
				"_id = ?", new String[] { id + "" });
	}

	protected SQLiteDatabase getDatabase()
	{
		if(database == null || database.isOpen() == false)
			open();
		return database;
	}

}
