package com.pelmero.katalogBruneck.soap;

import android.util.Xml;

import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.db.model.Address;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.db.model.Image;
import com.pelmero.katalogBruneck.db.model.Property;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses the USSOP messages.
 */
public class USSOPParser {
	
	/** DB access */
	private HolidayObjectDatasource datasource;
	
	/** No debug messages */
	protected boolean debug = false;
	/** Parse level */
	protected int parseLevel;
	/** Total results */
	protected int totalResults;
	
	/**
	 * Parses the data of the given InputStream
	 * 
	 * @param	in	InputStream
	 * @return	Map<String, Object>
	 * @throws	XmlPullParserException
	 * @throws	IOException
	 */
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		// Datenbank vorbereiten
		getDatasource().open();
		
		// XML Parsen
		Map<String, Object> elements;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(in, null);
			// Moves to the root start tag. readXML calls next() before checking names, so the root
			// element itself is never matched.
			parser.nextTag();
			elements = readXML(parser);
		} finally {
			// The stream and the database are closed even when parsing throws.
			in.close();
			// Datenbank wieder schliessen
			getDatasource().close();
		}
		return elements;
	}
	
	/**
	 * Reads the XML and returns the objects and/or categories
	 * 
	 * @param	parser	XML Parser
	 * @return	Map<String, Object>
	 * @throws	XmlPullParserException
	 * @throws	IOException 
	 */
	public Map<String, Object> readXML(XmlPullParser parser) throws XmlPullParserException, IOException {
		Map<String, Object> elements = new HashMap<String, Object>();
		List<HolidayObject> objects = new ArrayList<HolidayObject>();
		List<Category> categories = new ArrayList<Category>();

        
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			// Advancing first means the event current on entry is never examined.
			parser.next();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				
				if ((name != null) && name.equals("total_results")) {
					parseTotalResults(parser);
					// The totalResults key is present only when the response contains
					// total_results.
					elements.put("totalResults", getTotalResults());
				} else if ((name != null) && name.equals("object")) {
					HolidayObject object = parseObject(parser);
					objects.add(object);
				} else if ((name != null) && name.equals("category")) {
					Category category = parseCategory(parser);
					categories.add(category);
				} else if ((name != null) && name.equals("SOAP-ENV:Fault")) {
					// A fault element is walked by print so that its children are not taken as
					// objects or categories.
					print(parser);
					continue;
				} else {
					// Nothing todo
				}
			}
		}
		
        // Rueckgabe aufbereiten
		BookableElement[] objectArray = objects.toArray(new HolidayObject[objects.size()]);
		Category[] categoryArray = categories.toArray(new Category[categories.size()]);
        
		elements.put("objects", objectArray);
		elements.put("categories", categoryArray);
		return elements;
	}
	
	/**
	 * Parses total_results
	 * 
	 * @param	parser	XmlPullParser
	 * @throws	XmlPullParserException
	 * @throws	IOException 
	 */
	protected void parseTotalResults(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Wert des Tag auslesen
		String totalResultString = getText(parser);
		// Wert auf Objekt uebertragen
		setTotalResults(Integer.parseInt(totalResultString));
	}
	
	/**
	 * Parses an object and returns it.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	HolidayObject
	 * @throws	XmlPullParserException, IOException
	 */
	protected HolidayObject parseObject(XmlPullParser parser) throws XmlPullParserException, IOException {
		HolidayObject object = new HolidayObject();
		
		// Runs until the end tag of object or the end of the document. An exception in one field
		// is printed and the loop goes on, so one bad value does not drop the object. A broken
		// stream or document ends the parse.
		while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!((parser.getName() != null) && parser.getName().equals("object")) || !(parser.getEventType() == XmlPullParser.END_TAG))) {
			try {
				parser.next();
				String name = parser.getName();
				
				if ((name != null) && name.equals("object_no")) {
					String objectNoString = getText(parser);
					object.setExternalId(objectNoString);
				} else if ((name != null) && name.equals("object_type")) {
					String objectTypeString = getText(parser);
					object.setType(objectTypeString);
				} else if ((name != null) && name.equals("object_class_type")) {
					skip(parser);
				} else if ((name != null) && name.equals("object_name")) {
					String objectName = getText(parser);
					object.setName(objectName);
				} else if ((name != null) && name.equals("addresses")) {
					// Addresses must be consumed by their own loop, because they contain an object
					// element whose end tag would otherwise end this object's loop early.
					parseAddresses(parser, object);
				} else if ((name != null) && name.equals("properties")) {
					Property[] properties = parseProperties(parser);
					object.setProperties(properties);
				} else if ((name != null) && name.equals("images")) {
					Image[] images = parseImages(parser);
					if (images != null) {
						object.setImages(images);
					}
				} else if ((name != null) && name.equals("contained_categories")) {
					Category[] categories = parseCategories(parser);
					if (categories != null) {
						object.setCategories(categories);
					}
				} else if ((name != null) && name.equals("mobile_url")) {
					String mobileUrl = getText(parser);
					object.setDetailUrl(mobileUrl);
				} else if ((name != null) && name.equals("website")) {
					String website = getText(parser);
					object.setWebpage(website);
				} else if (name != null) {
					if (debug) System.out.println("Keine Methode fuer " + name);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		
		// Objekt persistieren
		HolidayObjectDatasource datasource = getDatasource();
		if (datasource != null) {
			// The object is stored with the current time as last visit, and only when a datasource
			// has been set.
			object.setLastVisit(new Date());
			datasource.persist(object);
		}
		
		return object;
	}
	
	/**
	 * Parses contained_categories and returns an array of categories.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	Category[]
	 * @throws	XmlPullParserException, IOException
	 */
	protected Category[] parseCategories(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		ArrayList<Category> categoryList = new ArrayList<Category>();
		
		while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!((parser.getName() != null) && parser.getName().equals("contained_categories")) || !(parser.getEventType() == XmlPullParser.END_TAG))) {
			try {
				parser.next();
				String name = parser.getName();
				
				if ((name != null) && name.equals("category")) {
					// Only the start tag is handed on. parseCategory stops on the matching end
					// tag, and the next iteration steps past it.
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						Category category = parseCategory(parser);
						if (category != null) categoryList.add(category);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// Rueckgabe aufbereiten
		Category[] returnArray = categoryList.toArray(new Category[categoryList.size()]);
		return returnArray;
	}
	
	/**
	 * Parses a category and returns it.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	Category
	 * @throws	XmlPullParserException, IOException
	 */
	protected Category parseCategory(XmlPullParser parser) throws XmlPullParserException, IOException {
		Category category = new Category();
		// Price -1.0 and starting price -1 stay when the tags are absent. An unparseable price
		// becomes 0 instead.
		category.setPrice(-1.0);
		category.setIsStartingPrice(-1);
		
		while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!((parser.getName() != null) && parser.getName().equals("category")) || !(parser.getEventType() == XmlPullParser.END_TAG))) {
			try {
				parser.next();
				String name = parser.getName();
				
				if ((name != null) && name.equals("category_no")) {
					String externalIdString = getText(parser);
					category.setExternalId(externalIdString);
				} else if ((name != null) && name.equals("category_name")) {
					String categoryName = getText(parser);
					category.setName(categoryName);
				} else if ((name != null) && name.equals("category_type")) {
					String categoryType = getText(parser);
					category.setType(categoryType);
				} else if ((name != null) && name.equals("category_type")) {
					String categoryType = getText(parser);
					category.setType(categoryType);
				} else if ((name != null) && name.equals("category_class_type")) {
					String categoryType = getText(parser);
					category.setClassType(categoryType);
				} else if ((name != null) && name.equals("catalog_page")) {
					String pageString = getText(parser);
					// Missing or non-numeric page text leaves page 0.
					int page = 0;
					try {
						page = Integer.parseInt(pageString);
					} catch (Exception e) {}
					category.setPage(page);
				} else if ((name != null) && name.equals("description_first")) {
					String description = getText(parser);
					category.setDescription(description);
				} else if ((name != null) && name.equals("area")) {
					String areaString = getText(parser);
					// Missing or non-numeric area text leaves area 0.
					int area = 0;
					try {
						area = Integer.parseInt(areaString);
					} catch (Exception e) {}
					category.setArea(area);
				} else if ((name != null) && name.equals("properties")) {
					Property[] properties = parseProperties(parser);
					category.setProperties(properties);
				} else if ((name != null) && name.equals("price")) {
					String priceString = getText(parser);
					double price = 0;
					try {
						price = Double.parseDouble(priceString);
					} catch (Exception e) {}
					category.setPrice(price);
				} else if ((name != null) && name.equals("available")) {
					String availableString = getText(parser);
					int available;
					// Only the exact text "true" gives 1. Anything else, including "", gives -1,
					// so this parser never sets 0.
					if (availableString.equals("true")) {
						available = 1; 
					} else {
						available = -1;
					}
					// The update time is stamped only when availability arrives with the response.
					category.setLastPriceUpdate(new Date());
					category.setBookingAvailable(available);
				} else if ((name != null) && name.equals("isStartingPrice")) {
					int isStartingPrice;
					if (getText(parser).equals("true")) {
						isStartingPrice = 1;
					} else {
						isStartingPrice = -1;
					}
					category.setIsStartingPrice(isStartingPrice);
				} else if ((name != null) && name.equals("online_bookable_if_available")) {
					String onlineBookableString = getText(parser);
					int isOnlineBookable;
					if (onlineBookableString.equals("true")) {
						isOnlineBookable = 1; 
					} else {
						isOnlineBookable = -1;
					}
					category.setOnlineBookable(isOnlineBookable);
				} else if ((name != null) && name.equals("page_url")) {
					String bookingUrl = getText(parser);
					category.setBookingUrl(bookingUrl);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		
		// Objekt persistieren
		getDatasource().getCategoryDatasource().persist(category);
		
		return category;
	}

	/**
	 * Parses images and returns an array of images.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	Image[]
	 * @throws	XmlPullParserException, IOException
	 */
	protected Image[] parseImages(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		ArrayList<Image> imageList = new ArrayList<Image>();
		
		while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!((parser.getName() != null) && parser.getName().equals("images")) || !(parser.getEventType() == XmlPullParser.END_TAG))) {
			try {
				parser.next();
				String name = parser.getName();
				
				if ((name != null) && name.equals("image")) {
					// Only the start tag is handed on, because parseImage reads its text up to the
					// image end tag.
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						Image image = parseImage(parser);
						if (image != null) imageList.add(image);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// Rueckgabe aufbereiten
		Image[] returnArray = imageList.toArray(new Image[imageList.size()]);
		return returnArray;
	}
	
	/**
	 * Parses an image and returns it.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	Image
	 * @throws	XmlPullParserException, IOException
	 */
	protected Image parseImage(XmlPullParser parser) throws XmlPullParserException, IOException {
		Image image = new Image();
		
		// The path is the element's text. An empty image element gives "".
		String path = getText(parser);
		image.setPath(path);
		
		return image;
	}
	
	/**
	 * Parses properties and returns an array of it.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	Property[]
	 * @throws	XmlPullParserException, IOException
	 */
	protected Property[] parseProperties(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		ArrayList<Property> propertiesList = new ArrayList<Property>();
		
		while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!((parser.getName() != null) && parser.getName().equals("properties")) || !(parser.getEventType() == XmlPullParser.END_TAG))) {
			try {
				parser.next();
				String name = parser.getName();
				
				if ((name != null) && name.equals("property")) {
					// Only the start tag is handed on, because parseProperty reads its attributes
					// and text.
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						Property property = parseProperty(parser);
						if (property != null) propertiesList.add(property);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// Rueckgabe aufbereiten
		Property[] returnArray = propertiesList.toArray(new Property[propertiesList.size()]);
		return returnArray;
	}
	
	/**
	 * Parses a property and returns it.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	Property
	 * @throws	XmlPullParserException, IOException
	 */
	protected Property parseProperty(XmlPullParser parser) throws XmlPullParserException, IOException {
		Property property = new Property();
		
		// The id is read only when it is the first attribute. An element without attributes throws
		// here, and parseProperties then drops that property.
		if (parser.getAttributeName(0).equals("id")) {
			String id = parser.getAttributeValue(0);
			property.setExternalId(id);
		}
		
		String name = getText(parser);
		property.setName(name);
		
		return property;
	}
	
	/**
	 * Parses the address and writes it to the given object.
	 * 
	 * @param	parser	XmlPullParser
	 * @param	object	HolidayObject
	 * @throws XmlPullParserException, IOException
	 */
	protected void parseAddresses(XmlPullParser parser, HolidayObject object) throws XmlPullParserException, IOException {
		
		// Reads until the end tag of addresses. The object child becomes the address and the
		// contact child becomes the contact. A later one of the same kind replaces an earlier one.
		while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!((parser.getName() != null) && parser.getName().equals("addresses")) || !(parser.getEventType() == XmlPullParser.END_TAG))) {
			try {
				parser.next();
				String name = parser.getName();
				
				if ((name != null) && name.equals("object")) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						Address address = parseAddress(parser);
						if (address != null) object.setAddress(address);
					}
				} else if ((name != null) && name.equals("contact")) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						Address contact = parseAddress(parser);
						if (contact != null) object.setContact(contact);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the address.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	Address
	 * @throws	XmlPullParserException, IOException
	 */
	protected Address parseAddress(XmlPullParser parser) throws XmlPullParserException, IOException {
		Address address = new Address();
		
		// Stops at the end tag of either object or contact, whichever wrapper this address came
		// from. A nested tag of either name would end it early.
		while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!((parser.getName() != null) && parser.getName().equals("object")) || !(parser.getEventType() == XmlPullParser.END_TAG)) && (!((parser.getName() != null) && parser.getName().equals("contact")) || !(parser.getEventType() == XmlPullParser.END_TAG))) {
			try {
				parser.next();
				String name = parser.getName();
				
				if ((name != null) && name.equals("name")) {
					// Name and company are skipped together with any nested tags.
					skip(parser);
				}
				if ((name != null) && name.equals("company")) {
					skip(parser);
				} else if ((name != null) && name.equals("street")) {
					String street = getText(parser);
					address.setStreet(street);
				} else if ((name != null) && name.equals("postalcode")) {
					String zip = getText(parser);
					address.setZip(zip);
				} else if ((name != null) && name.equals("city")) {
					String city = getText(parser);
					address.setCity(city);
				} else if ((name != null) && name.equals("telephone")) {
					String telephone = getText(parser);
					address.setTelephone(telephone);
				} else if ((name != null) && name.equals("email")) {
					String email = getText(parser);
					address.setEmail(email);
				} else if ((name != null) && name.equals("latitude")) {
					String latitudeString = getText(parser);
					// Empty or non-numeric text throws here. The loop's catch leaves the
					// coordinate unset and goes on with the next field.
					double latitude = Double.parseDouble(latitudeString);
					address.setLatitude(latitude);
				} else if ((name != null) && name.equals("longitude")) {
					String longitudeString = getText(parser);
					double longitude = Double.parseDouble(longitudeString);
					address.setLongitude(longitude);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		
		return address;
	}

	/**
     * Skips the current start tag including all nested tags.
     * 
     * @param	parser	XmlPullParser
     * @throws	XmlPullParserException
     * @throws	IOException
     */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a START_TAG, because depth starts at 1 for that tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        // Depth counts open tags, so the loop stops on the end tag matching the start tag, however
        // deeply it is nested.
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_DOCUMENT:
                throw new XmlPullParserException("Unexpected end of document");
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
	}

	/**
     * Walks through the current start tag and prints its content if debugging is enabled.
     * 
     * @param	parser	XmlPullParser
     * @throws	XmlPullParserException
     * @throws	IOException
     */
	private void print(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a START_TAG. Nothing is printed unless debug is set.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_DOCUMENT:
                throw new XmlPullParserException("Unexpected end of document");
            case XmlPullParser.END_TAG:
            	if ((parser.getName() != null) && debug) System.out.println(parser.getName() + ":");
            	if ((parser.getText()) != null && debug) System.out.println(parser.getText());
                depth--;
                break;
            case XmlPullParser.START_TAG:
            	if ((parser.getName() != null) && debug) System.out.println(parser.getName() + ":");
            	if ((parser.getText()) != null && debug) System.out.println(parser.getText());
                depth++;
                break;
            }
        }	
	}

	/**
	 * Get the parse level
	 * 
	 * @return	parseLevel
	 */
	protected int getParseLevel() {
		return parseLevel;
	}

	/**
	 * Set the parse level
	 *
	 * @param	parseLevel
	 */
	protected void setParseLevel(int parseLevel) {
		this.parseLevel = parseLevel;
	}

	/**
	 * Gets the total results.
	 * 
	 * @return	totalResults
	 */
	protected int getTotalResults() {
		return totalResults;
	}

	/**
	 * Sets the total results.
	 * 
	 * @param	totalResults
	 */
	protected void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
	
	/**
	 * Reads the text of the XmlPullParser up to the next end tag.
	 * 
	 * @param	parser	XmlPullParser
	 * @return	String
	 * @throws	XmlPullParserException, IOException
	 */
	protected String getText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String text = "";
		// Text of a START_TAG event is not taken. Only a current TEXT event is.
		if (parser.getEventType() == XmlPullParser.TEXT) {
			String currentText = parser.getText();
			if (currentText != null) text += currentText;
		}

		// Collects text up to the first end tag and leaves the parser on it, so a caller's next()
		// moves past the element. For example, price containing 12.5 gives "12.5", and an empty
		// element gives "". A nested child ends the text early. A document that ends first is broken.
		while (parser.getEventType() != XmlPullParser.END_TAG) {
			if (parser.next() == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of document");
			String currentText = parser.getText();
			if (currentText != null) text += currentText;
		}
		return text;
	}
	
	/**
	 * @return the datasource
	 */
	public HolidayObjectDatasource getDatasource() {
		return datasource;
	}

	/**
	 * @param datasource the datasource to set
	 */
	public void setDatasource(HolidayObjectDatasource datasource) {
		this.datasource = datasource;
	}
}
