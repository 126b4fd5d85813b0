/*
 * Shows what a scanned QR code refers to in an overlay above the scanner. A decoded result goes
 * from handleDecode to showOverlay, which tries to derive a positive object number from the text.
 * With a number, the object is loaded from the local datasource and refreshed by
 * GetObjectsAsyncTask, which requests the object and then prices for the stored travel data; its
 * onPostExecute then reloads and redraws the object. Without a number, the text is treated as a
 * web address, and each object number is also reported to a statistics URL in the background. The
 * fields object, scannedQrString and updateFromUrl carry state between these steps and decide
 * whether a click opens a web page, an object detail or a category list.
 */
package com.zenbetra.quick_response_code;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.zenbetra.quick_response_code.result.ResultHandler;
import com.zenbetra.quick_response_code.result.ResultHandlerFactory;
import com.pelmero.katalogBruneck.KatalogApplication;
import com.pelmero.katalogBruneck.categories.CategoryActivity;
import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.db.model.Address;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.db.model.Image;
import com.pelmero.katalogBruneck.object.NativeObjectDetailActivity;
import com.pelmero.katalogBruneck.soap.USSOPAdapter;
import com.pelmero.katalogBruneck.soap.USSOPRequestFailedException;
import com.pelmero.katalogGroeden.R;
import com.pelmero.lib.web.WebActivity;

import httpimage.FileSystemPersistence;
import httpimage.HttpImageManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Scanner activity that shows the holiday object or web page belonging to a
 * scanned QR code in an overlay above the scanner.
 */
public class CaptureActivity extends DecoderActivity {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	private TextView statusView = null;
	/**
	 * True while the scanner is shown: showScanner sets it and showResults clears it. onKeyDown
	 * reads it to decide whether back finishes the activity.
	 */
	private boolean inScanMode = false;
	/**
	 * Assigned by GetObjectsAsyncTask on its background thread; showOverlay uses its own local
	 * datasource instead.
	 */
	private HolidayObjectDatasource datasource;
	/**
	 * Object of the last scan, replaced as background loading progresses; for an unknown number it
	 * first holds only an external id.
	 */
	private HolidayObject object;
	/**
	 * Loading dialog for an object not yet stored; it is closed on pause, on error and after the
	 * fetch.
	 */
	ProgressDialog progressDialog;
	/**
	 * Decoded text of the last scan; it is passed as PATH whenever a web page is opened.
	 */
	private String scannedQrString;
	/**
	 * True when the last scan gave no positive object number; the click handlers then open the
	 * scanned text as a web page.
	 */
	private boolean updateFromUrl;
	/**
	 * Parses stored travel dates only after a time has been appended, because this pattern
	 * requires one.
	 */
	private static final SimpleDateFormat sdfToDate = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm:ss");
	/**
	 * Date form sent with price requests.
	 */
	private static final SimpleDateFormat dateToStringDf = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Date form shown in the header.
	 */
	private static final SimpleDateFormat dateToGermanStringDf = new SimpleDateFormat(
			"dd.MM.yyyy");

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);

		Log.v(TAG, "onCreate()");

		statusView = (TextView) findViewById(R.id.status_view);

		inScanMode = false;

		final Activity activity = this;

		View bottomLeftButton = findViewById(R.id.bottom_left_button);
		bottomLeftButton.setVisibility(View.VISIBLE);
		// Gives the bottom left button the same effect as the back key.
		bottomLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		View bottomRightButton = findViewById(R.id.bottom_right_button);
		bottomRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A web page opens when there is no scan text, no object, or the scan was not an
				// object number; PATH then carries the raw scanned text.
				if (getScannedQrString() == null || object == null
						|| updateFromUrl) {
					final Intent myIntent = new Intent(activity,
							WebActivity.class);
					final String path = getScannedQrString();
					myIntent.putExtra("PATH", path);

					startActivity(myIntent);
				} else {
					final HolidayObject myObject = getObject();
					Intent myIntent = null;

					// At most one category, including zero, opens the detail view and several open
					// the category list. Null categories start nothing, because myIntent stays
					// null.
					if (myObject.getCategories() != null
							&& myObject.getCategories().length <= 1)
						myIntent = new Intent(activity,
								NativeObjectDetailActivity.class);
					else if (myObject.getCategories() != null)
						myIntent = new Intent(activity, CategoryActivity.class);

					if (myIntent != null) {
						final String path = myObject.getDetailUrl();
						myIntent.putExtra("PATH", path);
						myIntent.putExtra(
								"OBJECTID", myObject.getExternalId());
						startActivity(myIntent);
					}
				}
			}
		});

		// object is still null during creation, so in practice the button starts hidden until a
		// scan shows it.
		if (object == null)
			bottomRightButton.setVisibility(View.GONE);
		else
			bottomRightButton.setVisibility(View.VISIBLE);

		LinearLayout objectView = (LinearLayout) findViewById(R.id.object_view);
		// The overlay stays hidden until updateForObject or updateForUrl shows it; clicking it
		// does the same as the right button.
		objectView.setVisibility(View.GONE);
		objectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getScannedQrString() == null || object == null
						|| updateFromUrl) {
					final Intent myIntent = new Intent(activity,
							WebActivity.class);
					final String path = getScannedQrString();
					myIntent.putExtra("PATH", path);

					startActivity(myIntent);
				} else {
					final HolidayObject myObject = getObject();

					Intent myIntent = null;

					if (myObject.getCategories() != null
							&& myObject.getCategories().length <= 1)
						myIntent = new Intent(activity,
								NativeObjectDetailActivity.class);
					else if (myObject.getCategories() != null)
						myIntent = new Intent(activity, CategoryActivity.class);

					if (myIntent != null) {
						final String path = myObject.getDetailUrl();
						myIntent.putExtra("PATH", path);
						myIntent.putExtra(
								"OBJECTID", myObject.getExternalId());
						startActivity(myIntent);
					}
				}
			}
		});

		final SharedPreferences settings = getSharedPreferences("Reisedaten", MODE_PRIVATE);
		String arrival = settings.getString("anreise", "");
		String departure = settings.getString("abreise", "");
		final long adults = settings.getLong("erwachsene", 1);
		final long children = settings.getLong("kinder", 0);

		final View header = findViewById(R.id.capture_header_view);
		final TextView header_title = (TextView) findViewById(R.id.capture_title_view);

		// The header is shown only when both dates are present and there is at least one adult.
		if (arrival != null && !arrival.equals("") && departure != null
				&& !departure.equals("") && adults > 0) {
			header.setVisibility(View.VISIBLE);

			// A fixed time is appended so the strings match sdfToDate. On a ParseException they
			// keep this suffix and are shown as they are.
			arrival = arrival + " " + "11:11:11";
			departure = departure + " " + "11:11:11";

			try {
				Date d1 = sdfToDate.parse(arrival);
				Date d2 = sdfToDate.parse(departure);
				arrival = dateToGermanStringDf
						.format(d1);
				departure = dateToGermanStringDf
						.format(d2);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			String title_text = arrival + " - " + departure + "\n";

			// Picks the singular or plural adult text; for example, adults 1 gives "1 " plus the
			// singular text.
			if (adults == 1)
				title_text += ""
						+ adults
						+ " "
						+ getResources().getString(
								R.string.reise_daten_form_erwachsene_singular);
			else
				title_text += ""
						+ adults
						+ " "
						+ getResources().getString(
								R.string.reise_daten_form_erwachsene_plural);

			// Children are added only when there is at least one. For example, adults 2 and
			// children 1 give "2 " plus the plural adult text, then ", 1 " plus the singular child
			// text.
			if (children == 1)
				title_text += ", " + children + " "
						+ getResources().getString(R.string.child);
			else if (children > 0)
				title_text += ", " + children + " "
						+ getResources().getString(R.string.child_plural);

			header_title.setText(title_text);
		} else
			header.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.v(TAG, "onDestroy()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Any loading dialog is closed whenever the activity pauses, including when
		// handleDecodeInternally calls onPause directly.
		if (getProgressDialog() != null)
			getProgressDialog().dismiss();

		Log.v(TAG, "onPause()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean swallowEvent = false;

		// Back is always consumed: in scan mode it finishes the activity, otherwise it calls
		// onResume directly. The case falls through into default, but swallowEvent is already true
		// there, so only other keys reach the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (inScanMode) {

				finish();
			} else {

				onResume();
			}
			swallowEvent = true;

		default:
			if (!swallowEvent)
				swallowEvent = super.onKeyDown(keyCode, event);
		}

		return swallowEvent;
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Marks the found points on the barcode image before the text is handled.
		drawResultPoints(barcode, rawResult);

		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(
				this, rawResult);

		handleDecodeInternally(rawResult, resultHandler, barcode);
	}

	@Override
	protected void showScanner() {
		inScanMode = true;

		statusView.setText(R.string.msg_default_status);
		statusView.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);
	}

	protected void showResults() {
		inScanMode = false;

		statusView.setVisibility(View.GONE);
		viewfinderView.setVisibility(View.GONE);
	}

	private void handleDecodeInternally(Result rawResult,
			ResultHandler resultHandler, Bitmap barcode) {
		// Called directly, so any progress dialog closes and the superclass pause runs before the
		// overlay is built.
		onPause();

		CharSequence charsRead = resultHandler.getDisplayContents();

		System.out.println("BARCODE wurde gelesen: " + charsRead);

		showOverlay(charsRead.toString());
	}

	private void showOverlay(String charsRead) {

		// Stored first, so the click handlers and updateForUrl can read it.
		setScannedQrString(charsRead);

		// test if charsread is numeric:
		int myInteger = -1;
		try {
			// Text that is wholly a number is the object number itself; for example, "123" gives
			// 123. Any other text leaves -1 and falls through to the path checks.
			myInteger = Integer.parseInt(charsRead);
		} catch (NumberFormatException nfe) {
		}

		// path whose last segment holds an object code after O/o/G/g
		if (myInteger == -1) {

			// Splits on slashes and then on O, o, G or g in the last segment. For example,
			// "a/b/O123" gives last segment "O123", then ["", "123"], so the number is 123.
			// Trailing empty parts are dropped by split, so "a/O123/" ends the same way.
			Pattern p = Pattern.compile("[/]");
			String[] items = p.split(charsRead);

			String lastString = "";

			if (items.length > 1) {
				lastString = items[items.length - 1];

				p = Pattern.compile("[OoGg]");
				items = p.split(lastString);

				if (items.length > 1) {

					lastString = items[items.length - 1];

					try {
						myInteger = Integer.parseInt(lastString);
					} catch (NumberFormatException nfe) {
					}
				}
			}
		}

		if (myInteger == -1) {

			// Last try parses the whole last path segment; for example, "a/b/456" gives 456
			// because "456" has no letter to split on.
			Pattern p = Pattern.compile("[/]");
			String[] items = p.split(charsRead);

			String lastString = items[items.length - 1];

			try {
				myInteger = Integer.parseInt(lastString);
			} catch (NumberFormatException nfe) {
			}

		}

		// Local datasource used only for the lookup below and closed at the end of this method.
		HolidayObjectDatasource datasource = new HolidayObjectDatasource(this);

		// Only numbers above zero count as object numbers. Zero, or a negative number that is
		// parsed, goes to the web address branch.
		if (myInteger > 0) {
			updateFromUrl = false;
			HolidayObject myObject;

			// A stored object is shown at once and is then refreshed in the background.
			myObject = datasource.get("" + myInteger);

			if (myObject != null) {
				setObject(myObject);
				updateForObject(myObject);

				GetObjectsAsyncTask getObjectsAsyncTask = new GetObjectsAsyncTask(
						this);
				getObjectsAsyncTask.execute("");
			} else {
				// Without a stored object, a loading dialog is shown. A placeholder that carries
				// only the external id tells GetObjectsAsyncTask what to fetch.
				setProgressDialog(ProgressDialog.show(this, "", "Loading...",
						true));

				final HolidayObject tempObject = new HolidayObject();
				tempObject.setExternalId("" + myInteger);

				setObject(tempObject);

				GetObjectsAsyncTask getObjectsAsyncTask = new GetObjectsAsyncTask(
						this);
				getObjectsAsyncTask.execute("");
			}

			final int oNumber = myInteger;
			final Activity activity = this;
			new AsyncTask<Integer, Void, Void>() {

				@Override
				protected Void doInBackground(Integer... params) {
					HttpClient httpclient = new DefaultHttpClient();

					// The system property statistic.url, when set, replaces the resource value.
					// The code is appended to it; for example, 123 adds "&code=123".
					String statUrl = System.getProperty("statistic.url", activity.getResources().getString(
							R.string.statistic_url));

					statUrl = statUrl + "&code=" + oNumber;

					HttpGet httpget;
					try {
						httpget = new HttpGet(statUrl);
						// The response is ignored and each exception is only printed, so the
						// overlay does not wait on or depend on this request.
						httpclient.execute(httpget);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}
			}.execute();

		} else {

			updateFromUrl = true;
			// Draws the web page overlay and then resumes scanning below it.
			updateForUrl();
			onResume();

		}

		datasource.close();
	}

	public void updateForUrl() {
		// test if charsread is url:
		URL myUrl;

		try {
			// new URL throws for text without a known protocol, and in that case the overlay is
			// left unchanged.
			myUrl = new URL(getScannedQrString());
			LinearLayout objectView = (LinearLayout) findViewById(R.id.object_view);
			objectView.setVisibility(View.VISIBLE);

			// Keeps the scanner running under the overlay, so the next code can be scanned at
			// once.
			showScanner();
			onResume();

			View bottomRightButton = findViewById(R.id.bottom_right_button);
			bottomRightButton.setVisibility(View.VISIBLE);

			TextView nameView = (TextView) findViewById(R.id.object_view_name);
			nameView.setText(getResources().getString(
					R.string.capture_activity_open_webpage));

			TextView descriptionView = (TextView) findViewById(R.id.object_view_description);
			// Clears the description, image and price left over from a previously shown object.
			descriptionView.setText("");

			ImageView imageView = (ImageView) findViewById(R.id.object_view_image);
			imageView.setImageDrawable(null);

			TextView priceView = (TextView) findViewById(R.id.object_view_price);
			priceView.setText("");

		} catch (MalformedURLException e1) {
			// not url
		}
	}

	public void updateForObject(HolidayObject object) {
		if (object != null) {
			// Every object passed in here is added to the application's history store.
			KatalogApplication applikation = (KatalogApplication) getApplication();
			applikation.getStore().addObjectToHistory(object);
		}

		View bottomRightButton = findViewById(R.id.bottom_right_button);
		bottomRightButton.setVisibility(View.VISIBLE);

		LinearLayout objectView = (LinearLayout) findViewById(R.id.object_view);
		objectView.setVisibility(View.VISIBLE);

		// The scanner stays visible and active beneath the overlay, as it does in updateForUrl.
		showScanner();
		onResume();
		TextView nameView = (TextView) findViewById(R.id.object_view_name);
		nameView.setText(object.getName());

		TextView descriptionView = (TextView) findViewById(R.id.object_view_description);

		Address address = object.getAddress();
		// The address is shown as "zip city, street"; without an address the description is
		// cleared.
		if (address != null)
			descriptionView.setText(address.getZip() + " " + address.getCity()
					+ ", " + address.getStreet());
		else
			descriptionView.setText("");

		Image[] images = object.getImages();
		// The image and price views are updated only when the object has at least one image;
		// otherwise they keep their previous contents.
		if (images != null && images.length > 0) {
			ImageView imageView = (ImageView) findViewById(R.id.object_view_image);
			imageView.setVisibility(View.VISIBLE);
			Image image = images[0];
			if (image != null && image.getPath() != null) {
				FileSystemPersistence filePersistence = new FileSystemPersistence(
						this.getCacheDir().getAbsolutePath());
				HttpImageManager mLoader = new HttpImageManager(filePersistence);
				// Loads the first image into the view through a file cache kept in the app's cache
				// directory.
				mLoader.loadImage(new HttpImageManager.LoadRequest(Uri
						.parse(image.getPath()), imageView));
			}

			Category[] categories = object.getCategories();
			TextView priceView = (TextView) findViewById(R.id.object_view_price);
			if (categories != null && categories.length > 0) {

				double price = object.getPrice();
				int bookingAvailable = object.getBookingAvailable();

				// A positive bookingAvailable shows the price, a negative one shows the reserved
				// text, and zero, like no categories, shows the unknown text.
				if (categories.length > 0 && bookingAvailable > 0) {

					// German number format with grouping and at least two decimals; for example,
					// 1234.5 is shown as "1.234,50" after the free text and the euro sign.
					NumberFormat nf = NumberFormat
							.getNumberInstance(Locale.GERMAN);
					nf.setGroupingUsed(true);
					nf.setMinimumFractionDigits(2);

					priceView.setText(getResources().getString(
							R.string.price_free)
							+ " \u20ac" + " " + nf.format(price));
					priceView.setTextColor(getResources().getColor(
							R.color.price_available));

				} else if (categories.length > 0 && bookingAvailable < 0) {

					priceView.setText(getResources().getString(
							R.string.price_reserved));
					priceView.setTextColor(getResources().getColor(
							R.color.price_object_reserved));

				} else {

					priceView.setText(getResources().getString(
							R.string.price_unknown));
					priceView.setTextColor(getResources().getColor(
							R.color.price_unknown));
				}
			} else {

				priceView
						.setText(getResources().getString(R.string.price_unknown));
				priceView.setTextColor(getResources().getColor(
						R.color.price_unknown));
			}
		}
	}

	public HolidayObject getObject() {
		return object;
	}

	public void setObject(HolidayObject object) {
		this.object = object;
	}

	public void setScannedQrString(String myDetailString) {
		this.scannedQrString = myDetailString;
	}

	public String getScannedQrString() {
		return scannedQrString;
	}

	public HolidayObjectDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(HolidayObjectDatasource datasource) {
		this.datasource = datasource;
	}

	protected ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	protected void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	/*
	 * Methode, um in einem Toast anzugeben, dass ein Fehler aufgetreten ist.
	 * progressDialog wird geschlossen und der Scanner wieder angezeigt.
	 */
	protected void errorMessage() {
		final CaptureActivity activity = this;
		// Posts to the UI thread, so GetObjectsAsyncTask can call it from its background thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.error_occoured),
						Toast.LENGTH_SHORT).show();
				if (activity.getProgressDialog() != null)
					activity.getProgressDialog().dismiss();
				activity.showScanner();
				activity.onResume();
			}
		});
	}

	/**
	 * Refreshes the current object from the remote adapter off the UI thread, then redraws it on
	 * the UI thread. The adapter is given the datasource, and the object is reread from that
	 * datasource after each request.
	 */
	private class GetObjectsAsyncTask extends AsyncTask<String, Void, String> {
		CaptureActivity parentActivity;

		public GetObjectsAsyncTask(CaptureActivity parentActivity) {
			this.parentActivity = parentActivity;
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "";

			// Nothing is requested without a current object, and then only the UI step in
			// onPostExecute runs.
			if (getObject() != null) {

				USSOPAdapter adapter = new USSOPAdapter(parentActivity);
				adapter.setPelmeroToId("YOUR_PELMERO_TO_ID");
				adapter.setUsername("YOUR_USERNAME");
				adapter.setPassword("YOUR_PASSWORD");

				// Opens a datasource that is stored in the activity field, handed to the adapter
				// and closed at the end of this branch.
				datasource = new HolidayObjectDatasource(parentActivity);
				datasource.open();
				adapter.setDatasource(datasource);

				HashMap<String, Object> getObjectsParameters = new HashMap<String, Object>();
				String[] objectIds = new String[1];
				objectIds[0] = getObject().getExternalId();
				// The request carries a one-element array with the external id of the current
				// object.
				getObjectsParameters.put("objectIds", objectIds);

				try {
					// A failure is printed and reported through errorMessage, but the method still
					// goes on to the price query.
					adapter.getObjects(getObjectsParameters);
				} catch (USSOPRequestFailedException e) {
					e.printStackTrace();
					errorMessage();
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage();
				}

				final SharedPreferences settings = parentActivity
						.getSharedPreferences("Reisedaten", MODE_PRIVATE);

				String arrival = settings.getString("anreise", "");
				String departure = settings.getString("abreise", "");
				final long adults = settings.getLong("erwachsene", 1);
				// Cast to int so it can size the ages array; the value passed as children is this
				// int.
				final int children = (int) settings.getLong("kinder", 0);
				final int[] childrenAges = new int[children];

				// Ages come from keys numbered from 1, each defaulting to 0; for example, children
				// 2 reads alter_kind_1 and alter_kind_2.
				for (int i = 0; i < children; i++) {
					childrenAges[i] = settings.getInt("alter_kind_" + (i + 1),
							0);
				}
				// Prices are requested only with both dates, at least one adult and an object.
				if (arrival != null && !arrival.equals("") && departure != null
						&& !departure.equals("") && adults > 0 && getObject() != null) {

					// Dates are turned into yyyy-MM-dd for the request. If parsing fails, the
					// strings keep the appended time.
					arrival = arrival + " " + "11:11:11";
					departure = departure + " " + "11:11:11";

					try {
						Date d1 = sdfToDate.parse(arrival);
						Date d2 = sdfToDate.parse(departure);
						arrival = dateToStringDf.format(d1);
						departure = dateToStringDf.format(d2);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					// Rereads the object from the datasource given to the adapter, replacing the
					// placeholder or the earlier copy; the result may be null.
					final HolidayObject myObject = datasource
							.get(getObject().getExternalId());

					parentActivity.setObject(myObject);

					Category[] categories = null;
					if (myObject != null) {
						categories = myObject.getCategories();
					}

					// Without stored categories, no price request is made.
					if (categories != null && categories.length > 0) {
						HashMap<String, Object> getPricesParameters = new HashMap<String, Object>();
						ArrayList<String> categoryIds = new ArrayList<String>();
						for (Category category : categories) {
							categoryIds.add(category.getExternalId());
						}
						String[] categoryIdArray = categoryIds
								.toArray(new String[categoryIds.size()]);
						getPricesParameters.put("categoryIds", categoryIdArray);
						getPricesParameters.put("arrival", arrival);
						getPricesParameters.put("departure", departure);
						getPricesParameters.put("adults", adults);
						getPricesParameters.put("children", children);
						getPricesParameters.put("childrenAges", childrenAges);
						try {
							// On failure, the error is shown and onResume is called, and the
							// object is still reread below.
							adapter.getPrices(getPricesParameters);

						} catch (USSOPRequestFailedException e) {
							e.printStackTrace();
							errorMessage();
							onResume();
						} catch (Exception e) {
							e.printStackTrace();
							errorMessage();
							onResume();
						}

						// Rereads again, so the object carries whatever the price request stored.
						final HolidayObject updatedObject = datasource
								.get(getObject().getExternalId());
						parentActivity.setObject(updatedObject);
					}
				}
				datasource.close();
			}

			// The result is always empty; onPostExecute works from the stored object instead.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (getProgressDialog() != null)
				getProgressDialog().hide();

			// hide() alone keeps the dialog's window, so it is dismissed as well.
			if (getProgressDialog() != null) {
				getProgressDialog().dismiss();
			}

			// Opens a fresh datasource on the UI thread to reload what the background work stored.
			HolidayObjectDatasource myDatasource = new HolidayObjectDatasource(
					parentActivity);
			myDatasource.open();

			if (getObject() != null && getObject().getExternalId() != null) {
				HolidayObject myObject = myDatasource
						.get(getObject().getExternalId());

				setObject(myObject);

				// A failed request leaves no stored object, and its error is shown already.
				if (getObject() != null)
					updateForObject(getObject());
			}

			myDatasource.close();
		}
	}
}
