package com.pelmero.katalogBruneck.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.db.dao.CategoryDatasource;
import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.db.model.Property;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class USSOPParserTest extends AppTestSupport {

	private static USSOPAdapter adapter() {
		USSOPAdapter adapter = new USSOPAdapter(app());
		adapter.setDatasource(new HolidayObjectDatasource(app()));
		return adapter;
	}

	@Test
	public void objectAnswerIsParsedAndStoredWithAddressContactAndCategories() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("objectIds", new String[] { "123", "999" });
		Map<String, Object> answer = adapter().getObjects(params);

		assertEquals(1, answer.get("totalResults"));
		assertEquals(1, ((Object[]) answer.get("objects")).length);

		HolidayObjectDatasource datasource = new HolidayObjectDatasource(app());
		HolidayObject object = datasource.get("123");
		assertNull(datasource.get("999"));
		assertEquals("Hotel Sonnenhof", object.getName());
		assertEquals("Hotel", object.getType());
		assertEquals(standInUrl() + "/mobile/123", object.getDetailUrl());
		assertEquals("http://www.sonnenhof.example", object.getWebpage());
		assertEquals("Dursan 12", object.getAddress().getStreet());
		assertEquals("39047", object.getAddress().getZip());
		assertEquals(46.563, object.getAddress().getLatitude(), 0.0001);
		assertEquals("Plan 3", object.getContact().getStreet());
		assertEquals(standInUrl() + "/images/sonnenhof.png", object.getImages()[0].getPath());
		assertEquals(3, object.getCategories().length);

		Category room = object.getCategories()[0];
		assertEquals("1231", room.getExternalId());
		assertEquals("Doppelzimmer", room.getName());
		assertEquals(22, room.getArea());
		assertEquals(standInUrl() + "/book/1231", room.getBookingUrl());
		assertEquals(1, room.getOnlineBookable());
		assertEquals(-1, object.getCategories()[2].getOnlineBookable());
		Property[] properties = room.getProperties();
		assertEquals("Balkon", properties[0].getName());
		assertEquals("4", properties[1].getExternalId());
		datasource.close();
	}

	@Test
	public void priceAnswerUpdatesTheStoredCategories() throws Exception {
		fetchObjects("123");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("categoryIds", new String[] { "1231", "1232" });
		params.put("arrival", "2030-02-01");
		params.put("departure", "2030-02-03");
		params.put("adults", 1L);
		params.put("children", 1);
		params.put("childrenAges", new int[] { 8 });
		adapter().getPrices(params);

		CategoryDatasource categories = new CategoryDatasource(app());
		Category room = categories.getForExternalId("1231");
		assertEquals(160.0, room.getPrice(), 0.001);
		assertEquals(1, room.getBookingAvailable());
		assertEquals(-1, room.getIsStartingPrice());
		assertEquals("Doppelzimmer", room.getName());
		assertEquals(120.0, categories.getForExternalId("1232").getPrice(), 0.001);
		categories.close();
	}
}
