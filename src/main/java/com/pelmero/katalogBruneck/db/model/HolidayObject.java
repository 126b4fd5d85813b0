/*
 * Models a holiday object with its own fields and an optional array of categories, from which
 * several getters derive their values. The price is the lowest positive category price, the
 * booking URL comes from the first online-bookable category, and booking availability and online
 * bookability are folded over all categories. When the object has no own properties, getProperties
 * and getObjectDescription fall back to the cheapest category. getObject returns the object
 * itself, so BookableElement code treats it and a Category alike, and equality rests only on the
 * external id.
 */
package com.pelmero.katalogBruneck.db.model;

import java.util.Date;

public class HolidayObject extends Model implements BookableElement{
	private Landlord landlord;
	private Date lastUpdate, lastPriceUpdate, lastVisit;
	private String type, webpage, bookingUrl, detailUrl, name, description;
	private double price;
	private int onlineBookable;
	private Boolean available;
	/**
	 * The favourite state lives here; Category reads and writes it through its parent object.
	 */
	private boolean isFavorite;
	
	private Category[] categories;
	private Property[] properties;
	private Image[] images;
	private Address address;
	private Address contact;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
	public void setFavorite(boolean favorite) {
		this.isFavorite = favorite;
	}
	public String getBookingUrl() {
		// The first online-bookable category's URL wins, even if that URL is null. For example,
		// with onlineBookable values 0 and 2, the second category's URL is returned; with no
		// bookable category, the object's own URL is used.
		if(getCategories()!=null && getCategories().length>0)
			for(Category category: getCategories()) {
				if(category.isOnlineBookable()) return category.getBookingUrl();
			}
		return bookingUrl;
	}
	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
	}
	public Date getLastPriceUpdate() {
		return lastPriceUpdate;
	}
	public void setLastPriceUpdate(Date lastPriceUpate) {
		this.lastPriceUpdate = lastPriceUpate;
	}
	public void setLastPriceUpdate(long lastPriceUpdate) {
		// The long is taken as milliseconds since the epoch.
		Date lastPricedate = new Date(lastPriceUpdate);
		setLastPriceUpdate(lastPricedate);
	}
	public Date getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public void setLastUpdate(long lastUpdate) {
		Date lastupdate = new Date(lastUpdate);
		setLastUpdate(lastupdate);
	}
	public void setLastVisit(long lastVisit) {
		Date datelastVisit = new Date(lastVisit);
		setLastVisit(datelastVisit);
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public double getPrice() {
		// Lowest positive category price. 99000000 marks "none found", and then the object's own
		// price is used. Example: prices 0, 80 and 65 give 65; all 0 or no categories give the own
		// price.
		double locPrice = 99000000;
		Category[] cat = getCategories();
		if(cat != null) for(Category c : cat){
			if(c.getPrice() > 0 && c.getPrice() < locPrice) locPrice = c.getPrice();
		}
		if(locPrice == 99000000) locPrice = price;
		return locPrice;
	}
	public int getBookingAvailable() {
		// Returns the first positive value. A negative value is kept while the search continues.
		// Examples: -1, 0, 2 gives 2; -1, 0 gives -1; no categories give 0.
		int bookingAvailable = 0;
		Category[] cat = getCategories();
		if(cat != null) for(Category c : cat){
			if(c.getBookingAvailable() != 0) bookingAvailable = c.getBookingAvailable();
			if(bookingAvailable > 0) break;
		}
		return bookingAvailable;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Boolean getAvailable() {
		return available;
	}
	public void setAvailable(Boolean available) {
		this.available = available;
	}
	public String getWebpage() {
		return webpage;
	}
	public void setWebpage(String webpage) {
		this.webpage = webpage;
	}
	public Landlord getLandlord(){
		return landlord;
	}
	public void setLandlord(Landlord landlord){
		this.landlord = landlord;
	}
	public Address getAddress(){
		return address;
	}
	public void setAddress(Address address){
		this.address = address;
	}
	public Address getContact() {
		return contact;
	}
	public void setContact(Address contact) {
		this.contact = contact;
	}
	public Image[] getImages(){
		return images;
	}
	public void setImages(Image[] images){
		this.images = images;
	}
	public Property[] getProperties(){
		// Own properties take precedence; only a null or empty array falls back to the cheapest
		// category's properties.
		if(properties == null || properties.length == 0){
			Category[] cat = getCategories();
			if(cat != null && cat.length > 0)  {
				// If no category has a positive price, this is the first category.
				Category cheapest = getCategoryWithSmallestPrice();
				return cheapest.getProperties();	
			}
		}
		return properties;
	}
	public void setProperties(Property[] properties){
		this.properties = properties;
	}
	public Category[] getCategories(){
		return categories;
	}
	public void setCategories(Category[] categories){
		this.categories = categories;
	}
	public String toString() {
		// Joins the external id from Model with the name, and prints "null" for either one when it
		// is unset.
		return getExternalId() + " " + name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Date getLastVisit() {
		return lastVisit;
	}
	public void setLastVisit(Date lastVisit) {
		this.lastVisit = lastVisit;
	}
	public String getObjectDescription() {
		// Without categories the result is an empty string, not null.
		String returnString = "";
		Category[] cat = getCategories();
		if(cat != null && cat.length > 0)  {
			Category cheapest = getCategoryWithSmallestPrice();
			returnString = cheapest.getDescription();				
		}
		return returnString;
	}
	public int getOnlineBookable() {
		// 0 means unset, so the value is derived: 1 if any category is positive, else -1 if any is
		// negative, else 0 (also without categories).
		if(this.onlineBookable == 0){
			Category[] cat = getCategories();
			int bookable = 0;
			if(cat != null) for(Category category : cat){
				if(category.getOnlineBookable() < 0) bookable = -1;
				if(category.getOnlineBookable() > 0) {
					bookable = 1;
					break;
				}
			}
			return bookable;
		}
		return onlineBookable;
	}
	public void setOnlineBookable(int isBookable) {
		this.onlineBookable = isBookable;
	}
	
	public boolean isOnlineBookable() {
		return getOnlineBookable() > 0;
	}
	
	/**
	 * Returns the category with the lowest positive price, or the first category when none has a
	 * price above 0. For example, prices 0, 80 and 65 give the category priced 65. An empty array
	 * gives null, and callers in this class call it only after checking that categories exist and
	 * are not empty.
	 */
	public Category getCategoryWithSmallestPrice(){
		Category[] category = getCategories();
		double price = 99000000;
		Category cheapest = category.length > 0?category[0]:null;
		for(Category cat : category){
			if(cat.getPrice() > 0 && cat.getPrice() < price) {
				price = cat.getPrice();
				cheapest = cat;
			}
		}
		return cheapest;
	}
	public HolidayObject getObject() {
		// Returns itself, so the delegating getters of the BookableElement view resolve to this
		// object.
		return this;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof HolidayObject)) return false;
		if(this == obj) return true;
		HolidayObject other = (HolidayObject) obj;
		// Two objects with the same external id are equal, even if all their other fields differ.
		return getExternalId().equals(other.getExternalId());
	}
	
	
}
