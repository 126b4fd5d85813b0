/*
 * Checks the SOAP layer. USSOPAdapter.getObjects and getPrices ask the service and store the
 * parsed results through the datasources. USSOPParser.parse must return or throw when it meets a
 * fault, a cut-off answer or a failing stream, rather than run on. adapter() gives each new
 * adapter a HolidayObjectDatasource to write through. Results are read back through fresh
 * datasources, so the checks see what reached the database.
 */
package com.pelmero.katalogBruneck.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.db.dao.CategoryDatasource;
import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.db.model.Property;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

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
		// The answer holds only 123. totalResults and the objects array count one, and nothing is
		// stored for 999.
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
		// The third category is marked not bookable (-1).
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
		// Here dates go in as yyyy-MM-dd, and children are given as a count plus an age array.
		params.put("categoryIds", new String[] { "1231", "1232" });
		params.put("arrival", "2030-02-01");
		params.put("departure", "2030-02-03");
		params.put("adults", 1L);
		params.put("children", 1);
		params.put("childrenAges", new int[] { 8 });
		adapter().getPrices(params);

		CategoryDatasource categories = new CategoryDatasource(app());
		Category room = categories.getForExternalId("1231");
		// Price, availability and the starting-price flag come from the price answer, while the
		// name from the object answer is kept. The update changes only the price fields.
		assertEquals(160.0, room.getPrice(), 0.001);
		assertEquals(1, room.getBookingAvailable());
		assertEquals(-1, room.getIsStartingPrice());
		assertEquals("Doppelzimmer", room.getName());
		assertEquals(120.0, categories.getForExternalId("1232").getPrice(), 0.001);

		// Two children with no ages given: each is sent as a child (aged 0), 3 persons x 2 nights.
		params.put("children", 2);
		params.put("childrenAges", new int[0]);
		adapter().getPrices(params);
		// Going from 2 to 3 persons over the same 2 nights moves the price from 160 to 240, the
		// same amount per person and night.
		assertEquals(240.0, categories.getForExternalId("1231").getPrice(), 0.001);
		categories.close();
	}

	/** Parses the answer on its own thread and fails when that does not end within 5 seconds. */
	private static Object parseOrTimeOut(InputStream answer) throws Exception {
		// The parse runs on its own thread so that a parse that never ends makes the test fail
		// instead of blocking it.
		final USSOPParser parser = new USSOPParser();
		parser.setDatasource(new HolidayObjectDatasource(app()));
		// A one-element array carries the result or the exception out of the lambda, which can
		// only capture effectively final locals.
		final Object[] result = new Object[1];
		Thread thread = new Thread(() -> {
			try {
				result[0] = parser.parse(answer);
			} catch (Exception e) {
				result[0] = e;
			}
		});
		// A daemon thread that never ends does not keep the JVM alive after the test.
		thread.setDaemon(true);
		thread.start();
		thread.join(5000);
		// join(5000) waits at most 5 seconds, so a parse that is still running here fails the
		// test.
		assertFalse("the parse does not end", thread.isAlive());
		return result[0];
	}

	private static InputStream text(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void aFaultOrABrokenAnswerEndsTheParse() throws Exception {
		String body = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>";
		// A SOAP fault in the body gives a map with an empty objects array rather than an
		// exception.
		Map<?, ?> fault = (Map<?, ?>) parseOrTimeOut(text(body + "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode>"
				+ "<faultstring>Login failed</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>"));
		assertEquals(0, ((Object[]) fault.get("objects")).length);

		String object = body + "<objects><object><object_no>123</object_no><object_name>Hotel";
		// The answer breaks off inside an object.
		assertTrue(parseOrTimeOut(text(object)) instanceof XmlPullParserException);
		// The connection fails inside an object.
		InputStream failing = new SequenceInputStream(text(object), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("Connection reset");
			}
		});
		assertTrue(parseOrTimeOut(failing) instanceof IOException);
	}
}
