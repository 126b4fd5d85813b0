/*
 * Contract for image storage used by HolidayObjectDatasource, which accepts any implementation
 * through setImageDatasource. It covers opening and closing, persisting an image alone or linked
 * to a holiday object, lookups by id and per object, and deletion.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.database.SQLException;

import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.db.model.Image;

import java.util.List;

public interface ImageDatasourceInterface
{

	public abstract void open() throws SQLException;

	public abstract void close();

	public abstract Image persist(double height, double width, String path, int sortIndex);

	public abstract Image persistForObject(HolidayObject objektId, Image picture);

	public abstract Image persistForObject(HolidayObject objektId, double height, double width,
			String path, int sortIndex);

	public abstract boolean check(long id);

	public abstract Image get(long id);

	public abstract List<Image> getObjectImages(long objektId);

	public abstract void delete(Image picture);

}
