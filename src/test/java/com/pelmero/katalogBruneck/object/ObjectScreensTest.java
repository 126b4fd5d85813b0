/*
 * Covers the object screens: the category list of an object, the native detail screen, and the
 * booking and web screens that load a path into a WebView. It also covers ObjectAdapter.showPrice,
 * which turns a category's availability and price into text and colour. Screens are started with
 * intents from objectIntent carrying OBJECTID and, where given, CATEGORYID, after fetchObjects has
 * stored the sample objects. Clicks are checked through the intents that the activity shadows
 * record.
 */
package com.pelmero.katalogBruneck.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.booking.BookingActivity;
import com.pelmero.katalogBruneck.categories.CategoryActivity;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.list.ObjectAdapter;
import com.pelmero.katalogGroeden.R;
import com.pelmero.lib.AsyncImageView;
import com.pelmero.lib.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectScreensTest extends AppTestSupport {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void categoryListShowsTheCategoriesOpensOneAndEntersTheHistory() throws Exception {
		fetchObjects("123", "456");
		// Without a category id, the list shows all three categories of 123.
		CategoryActivity activity = start(CategoryActivity.class, objectIntent(CategoryActivity.class, "123", null));

		assertEquals("Hotel Sonnenhof", text(activity, R.id.title_view));
		GridView grid = (GridView) activity.findViewById(R.id.object_list);
		assertEquals(3, grid.getAdapter().getCount());
		View second = grid.getAdapter().getView(1, null, grid);
		assertEquals("Familienzimmer", ((TextView) second.findViewById(R.id.layout_object_list_item_title)).getText());
		// Clicking position 1 sends both ids. 1232 is the second category of 123.
		grid.performItemClick(second, 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NativeObjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("123", detail.getStringExtra("OBJECTID"));
		assertEquals("1232", detail.getStringExtra("CATEGORYID"));
		// Opening the category list puts 123 on top of the history.
		assertEquals("123", app().getStore().getHistory().get(0).getObject().getExternalId());
	}

	@Test
	public void detailShowsTheCategoryTogglesTheFavouriteAndOpensTheBookingPage() throws Exception {
		fetchObjects("123");
		// Travel data, invalidatePrices and idle() must all run before the detail screen starts,
		// so that category 1231 already has its stored price of 400 when the screen reads it.
		reisedaten().edit().putString("anreise", "05.01.2030").putString("abreise", "10.01.2030")
				.putLong("erwachsene", 2).commit();
		app().getStore().invalidatePrices();
		idle();
		NativeObjectDetailActivity activity = start(NativeObjectDetailActivity.class,
				objectIntent(NativeObjectDetailActivity.class, "123", "1231"));

		assertEquals("Doppelzimmer", text(activity, R.id.title_view));
		assertEquals("Frei ab \u20ac 400,00", text(activity, R.id.object_price));
		assertEquals("Doppelzimmer mit Balkon und Blick auf den Langkofel.", text(activity, R.id.object_description));
		LinearLayout properties = (LinearLayout) activity.findViewById(R.id.object_property_list);
		assertEquals("Balkon", ((TextView) properties.getChildAt(0)).getText().toString());
		assertEquals("WLAN", ((TextView) properties.getChildAt(1)).getText().toString());
		assertEquals("Dursan 12", text(activity, R.id.object_address_street_value));
		assertEquals("39047 St. Christina", text(activity, R.id.object_address_city_value));
		// The first child of the gallery must hold a loaded bitmap, not just a placeholder.
		AsyncImageView image = (AsyncImageView) ((LinearLayout) activity.findViewById(R.id.imageGallery)).getChildAt(0);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		// The favourite button toggles the stored flag. A second detail screen for the same ids
		// turns it off again, so the button reads the current state from the store, not from its
		// own screen.
		activity.findViewById(R.id.first_button).performClick();
		idle();
		assertEquals(1, app().getStore().getFavorites().size());
		NativeObjectDetailActivity again = start(NativeObjectDetailActivity.class,
				objectIntent(NativeObjectDetailActivity.class, "123", "1231"));
		again.findViewById(R.id.first_button).performClick();
		idle();
		assertEquals(0, app().getStore().getFavorites().size());

		// The booking button passes the category's booking URL as PATH, and BookingActivity loads
		// that same URL into its WebView.
		activity.findViewById(R.id.button_buchen).performClick();
		Intent booking = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals(standInUrl() + "/book/1231", booking.getStringExtra("PATH"));

		BookingActivity bookingActivity = start(BookingActivity.class, booking);
		assertEquals(standInUrl() + "/book/1231",
				shadowOf((WebView) bookingActivity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void webActivityShowsPath() {
		Intent intent = new Intent(app(), WebActivity.class);
		intent.putExtra("PATH", "http://www.sonnenhof.example/");
		WebActivity activity = start(WebActivity.class, intent);
		assertEquals("http://www.sonnenhof.example/",
				shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void emptyAddressRowsAndTheBookingButtonOfAnUnbookableCategoryAreHidden() throws Exception {
		fetchObjects("123", "456");
		NativeObjectDetailActivity apartment = start(NativeObjectDetailActivity.class,
				objectIntent(NativeObjectDetailActivity.class, "456", null));
		assertEquals("Apartment Ciampinoi", text(apartment, R.id.title_view));
		// The e-mail and website rows of this object are hidden. The telephone row stays visible
		// and starts a dial intent.
		assertEquals(View.GONE, apartment.findViewById(R.id.object_address_email_layout).getVisibility());
		assertEquals(View.GONE, apartment.findViewById(R.id.object_address_website_layout).getVisibility());
		assertEquals(View.VISIBLE, apartment.findViewById(R.id.object_address_telephone_layout).getVisibility());
		apartment.findViewById(R.id.object_address_telephone_layout).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(apartment).getNextStartedActivity().getAction());

		// Category 1233 is marked not bookable (-1), so its booking button is hidden.
		NativeObjectDetailActivity suite = start(NativeObjectDetailActivity.class,
				objectIntent(NativeObjectDetailActivity.class, "123", "1233"));
		assertEquals(View.GONE, suite.findViewById(R.id.button_buchen).getVisibility());
	}

	@Test
	public void priceTextIsThePriceWhenAvailableReservedOrUnknown() {
		// Traces showPrice. Availability 1 with 1234.5 gives the euro text with a dot for
		// thousands and a comma for decimals. A price of 0 gives the on-request text even when
		// available. Availability -1 gives the booked text in the reserved colour. Availability 0
		// gives the on-request text in the unknown-price colour.
		TextView view = new TextView(app());
		Category category = new Category();
		category.setBookingAvailable(1);
		category.setPrice(1234.5);
		ObjectAdapter.showPrice(view, category);
		assertEquals("Frei ab \u20ac 1.234,50", view.getText().toString());
		category.setPrice(0);
		ObjectAdapter.showPrice(view, category);
		assertEquals("Preis auf Anfrage", view.getText().toString());
		category.setBookingAvailable(-1);
		ObjectAdapter.showPrice(view, category);
		assertEquals("Belegt", view.getText().toString());
		assertEquals(app().getResources().getColor(R.color.price_object_reserved), view.getCurrentTextColor());
		category.setBookingAvailable(0);
		ObjectAdapter.showPrice(view, category);
		assertEquals("Preis auf Anfrage", view.getText().toString());
		assertEquals(app().getResources().getColor(R.color.price_unknown), view.getCurrentTextColor());
	}
}
