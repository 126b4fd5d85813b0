/*
 * Drives the QR scanner screen under Robolectric, opened from the travel-data form with saved
 * dates and two adults, and feeds it codes in one of two ways: as synthetic camera frames through
 * the shadow camera's preview callback, or directly through handleDecode. The tests check four
 * outcomes. An unknown object is fetched, with a progress dialog, a price and one statistics
 * report. A stored object is shown without a dialog. A web address is offered as a page. A failed
 * request shows the error toast. The helpers such as start, startNext, idle and statisticReports
 * are inherited from AppTestSupport.
 */
package com.zenbetra.quick_response_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.categories.CategoryActivity;
import com.pelmero.katalogBruneck.object.NativeObjectDetailActivity;
import com.pelmero.katalogBruneck.reisedaten.ReisedatenActivity;
import com.pelmero.katalogGroeden.R;
import com.pelmero.lib.web.WebActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends AppTestSupport {

	/** A 640x480 camera frame (NV21) with the QR code of text in its middle. */
	private static byte[] frame(String text) throws Exception {
		// The 460-pixel code is placed at offset (90, 10), so it is centred across the width (90 +
		// 460 + 90 = 640) with 10 rows above and below (10 + 460 + 10 = 480).
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 460, 460);
		// An NV21 frame is a full-size luminance plane (640 x 480 = 307200 bytes) followed by
		// chroma at quarter resolution, half as many bytes again, 460800 in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 0x80 is neutral chroma, so the chroma half reads as grey; the loop below overwrites only
		// the luminance plane.
		Arrays.fill(nv21, (byte) 0x80);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				int cx = x - 90, cy = y - 10;
				boolean black = cx >= 0 && cx < 460 && cy >= 0 && cy < 460 && code.get(cx, cy);
				// Set modules become 0 and every other pixel full white, which gives the decoder
				// the highest contrast.
				nv21[y * 640 + x] = black ? 0 : (byte) 0xFF;
			}
		return nv21;
	}

	/** The scanner as the travel-data screen opens it, with its preview surface ready. */
	private static CaptureActivity openScanner() throws Exception {
		reisedaten().edit().putString("anreise", "05.01.2030").putString("abreise", "10.01.2030")
				.putLong("erwachsene", 2).commit();
		ReisedatenActivity reisedaten = start(ReisedatenActivity.class, null);
		reisedaten.findViewById(R.id.ReisedatenButton).performClick();
		// The scanner is taken from the intent the form's button started, so the hand-over from
		// the form is covered too.
		CaptureActivity capture = (CaptureActivity) startNext(reisedaten);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks by itself, so surfaceCreated is delivered by
		// hand to each registered callback before any frame is fed.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		return capture;
	}

	private static void scan(CaptureActivity capture, String text) throws Exception {
		// The private field is read by reflection by name, so renaming it in CaptureActivity
		// breaks every frame-based test.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frame(text));
		idle();
	}

	private static String text(CaptureActivity capture, int id) {
		return ((TextView) capture.findViewById(id)).getText().toString();
	}

	@Test
	public void scannedNumberOfAnUnknownObjectIsFetchedWithPricesAndShown() throws Exception {
		CaptureActivity capture = openScanner();
		assertEquals("05.01.2030 - 10.01.2030\n2 Erwachsene", text(capture, R.id.capture_title_view));
		// Reports made while the screen opened are counted first, so only those caused by this
		// scan are compared below.
		int reports = statisticReports().size();

		scan(capture, "123");
		assertEquals(Collections.singletonList(Map.of("catalog", "groeden", "code", "123")),
				statisticReports().subList(reports, statisticReports().size()));

		// A progress dialog is expected here for an object not yet stored; the stored-object test
		// expects none.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(View.VISIBLE, capture.findViewById(R.id.object_view).getVisibility());
		assertEquals("Hotel Sonnenhof", text(capture, R.id.object_view_name));
		assertEquals("39047 St. Christina, Dursan 12", text(capture, R.id.object_view_description));
		// The price uses a decimal comma and the euro sign.
		assertEquals("Frei ab \u20ac 300,00", text(capture, R.id.object_view_price));
		assertNotNull(((ImageView) capture.findViewById(R.id.object_view_image)).getDrawable());

		// A fetched object's card leads to the category list, while in the next test a stored
		// object's bottom-right button leads to its detail.
		capture.findViewById(R.id.object_view).performClick();
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("123", next.getStringExtra("OBJECTID"));
	}

	@Test
	public void storedObjectIsShownAtOnceAndOpensItsDetail() throws Exception {
		fetchObjects("456");
		CaptureActivity capture = openScanner();
		// The last path segment is O followed by the number, which the scanner reduces to 456.
		scan(capture, "http://katalog.example/groeden/O456");

		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("Apartment Ciampinoi", text(capture, R.id.object_view_name));
		capture.findViewById(R.id.bottom_right_button).performClick();
		assertEquals(NativeObjectDetailActivity.class.getName(),
				shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
		assertEquals("456", app().getStore().getHistory().get(0).getObject().getExternalId());
	}

	@Test
	public void scannedUrlOffersTheWebPage() throws Exception {
		CaptureActivity capture = openScanner();
		// The last path segment is empty, so no object code is found and the text is offered as a
		// web page.
		scan(capture, "http://www.sonnenhof.example/");

		assertEquals("Webseite öffnen", text(capture, R.id.object_view_name));
		capture.findViewById(R.id.object_view).performClick();
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.sonnenhof.example/", next.getStringExtra("PATH"));
	}

	private static String codeOf(String text) throws Exception {
		CaptureActivity capture = openScanner();
		// handleDecode is given a ready Result, bypassing camera frames and image decoding, so
		// only the rule turning text into a code is tested.
		capture.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
		idle();
		return capture.getObject() == null ? null : capture.getObject().getExternalId();
	}

	@Test
	public void objectCodesAreTheNumberOrTheLastPathSegmentAfterOOrG() throws Exception {
		// Worked cases: O123 and g123 both give 123, a bare last segment 123 gives 123, and text
		// with no number gives no object.
		assertEquals("123", codeOf("123"));
		assertEquals("123", codeOf("http://host/x/O123"));
		assertEquals("123", codeOf("http://host/x/g123"));
		assertEquals("123", codeOf("http://host/x/123"));
		assertNull(codeOf("Hallo Welt"));
	}

	@Test
	public void aFailedRequestShowsTheErrorToast() throws Exception {
		stopStandIn();
		CaptureActivity capture = openScanner();
		scan(capture, "789");
		assertEquals("Es ist ein Fehler aufgetreten.", ShadowToast.getTextOfLatestToast());

		// Without travel data the header is hidden, and a failed request still only shows the error.
		reisedaten().edit().clear().commit();
		// This second scanner is started directly, not from the form, after the saved travel data
		// has been cleared.
		capture = start(CaptureActivity.class, null);
		assertEquals(View.GONE, capture.findViewById(R.id.capture_header_view).getVisibility());
		// The toast from the first part is reset, so the check below can only pass on a new one.
		ShadowToast.reset();
		capture.handleDecode(new Result("790", null, null, BarcodeFormat.QR_CODE), null);
		idle();
		assertEquals("Es ist ein Fehler aufgetreten.", ShadowToast.getTextOfLatestToast());
	}
}
