/*
 * Bean for one picture of an object: id, height and width, its URL and a sort index.
 */
package com.pelmero.katalogBruneck.db.model;

/**
 * An image of a HolidayObject; the path is its URL.
 */
public class Image {
	private long id;
	private double height, width;
	/**
	 * A URL string, handed unchanged to AsyncImageView.loadUri by ObjectDetailFragment.
	 */
	private String path;
	private int sortIndex;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public double getWidth() {
		return width;
	}
	public void setWidth(double width) {
		this.width = width;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getSortIndex() {
		return sortIndex;
	}
}
