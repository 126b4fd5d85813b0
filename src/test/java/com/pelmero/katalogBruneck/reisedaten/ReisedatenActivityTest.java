/*
 * Tests the travel-data screens. They write arrival, departure, adult and child counts, and the
 * children's ages into the reisedaten preferences, then lead to the children screen or to
 * CaptureActivity. Dates are chosen in the DatePickerDialog that a touch on a date field opens.
 * Spinner and dialog choices are stored at once, and checkReisedaten judges whatever is stored.
 * Pausing the screen makes the store reload prices and tell its listeners once.
 */
package com.pelmero.katalogBruneck.reisedaten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmero.katalogBruneck.AppTestSupport;
import com.pelmero.katalogBruneck.db.ObjectStoreListener;
import com.pelmero.katalogGroeden.R;
import com.zenbetra.quick_response_code.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReisedatenActivityTest extends AppTestSupport {

	/** Today plus the given days, as "d.M.yyyy". */
	private static Calendar day(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar;
	}

	/**
	 * Uses two-digit day and month, while the screen itself stores d.M.yyyy. checkReisedaten must
	 * accept this padded form as well.
	 */
	private static String text(int days) {
		return new SimpleDateFormat("dd.MM.yyyy").format(day(days).getTime());
	}

	/** Touches the date field and picks the date in the dialog it opens. */
	private static void pickDate(EditText field, Calendar date) {
		// A single ACTION_DOWN at (1, 1) opens the dialog. The date then goes straight to the
		// dialog's listener, with the zero-based month that Calendar uses.
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(null,
				date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	private static void assertOpens(Activity activity, int button, Class<?> screen) {
		activity.findViewById(button).performClick();
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static void setStay(String arrival, String departure, long adults, long children) {
		reisedaten().edit().putString("anreise", arrival).putString("abreise", departure)
				.putLong("erwachsene", adults).putLong("kinder", children).commit();
	}

	@Test
	public void datesAndHeadCountsAreStoredAndWithoutChildrenNextOpensTheScannerAndLeavingReloadsPrices() {
		// The controller is kept so the test can pause the screen later.
		ActivityController<ReisedatenActivity> controller = Robolectric.buildActivity(ReisedatenActivity.class).setup();
		ReisedatenActivity activity = controller.get();
		final List<String[]> reloads = new ArrayList<String[]>();
		app().getStore().addListener(new ObjectStoreListener() {
			@Override
			public void objectPricesChanged(String[] updatedIds) {
				reloads.add(updatedIds);
			}
		});
		pickDate((EditText) activity.findViewById(R.id.ReiseDatenFormAnreise), day(1));
		pickDate((EditText) activity.findViewById(R.id.ReiseDatenFormAbreise), day(4));
		((Spinner) activity.findViewById(R.id.ReiseDatenErwachsene)).setSelection(2);
		idle();

		Calendar arrival = day(1);
		// The stored arrival has no leading zeros.
		assertEquals(arrival.get(Calendar.DAY_OF_MONTH) + "." + (arrival.get(Calendar.MONTH) + 1) + "."
				+ arrival.get(Calendar.YEAR), reisedaten().getString("anreise", ""));
		assertEquals(3, reisedaten().getLong("erwachsene", 0));

		// With no children, both the next button and the bottom-right button open CaptureActivity.
		assertOpens(activity, R.id.ReisedatenButton, CaptureActivity.class);
		assertOpens(activity, R.id.bottom_right_button, CaptureActivity.class);

		// No reload happens while the screen is active. Pausing it triggers exactly one.
		assertEquals(0, reloads.size());
		controller.pause();
		idle();
		assertEquals(1, reloads.size());
	}

	@Test
	public void withoutDatesNextShowsTheCheckToastAndOpensNothing() {
		ReisedatenActivity activity = start(ReisedatenActivity.class, null);
		// Nothing is stored, so the check fails, a toast appears, and no screen starts.
		activity.findViewById(R.id.ReisedatenButton).performClick();
		assertEquals("Bitte prüfen Sie Ihre Reisedaten.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withChildrenNextOpensTheChildrenScreen() {
		ReisedatenActivity activity = start(ReisedatenActivity.class, null);
		((Spinner) activity.findViewById(R.id.ReiseDatenKinder)).setSelection(2);
		idle();
		assertEquals(2, reisedaten().getLong("kinder", 0));
		assertOpens(activity, R.id.ReisedatenButton, ReisedatenKinderActivity.class);
	}

	@Test
	public void checkReisedatenNeedsBothDatesFromTodayInOrderAndAnAdult() {
		ReisedatenActivity activity = start(ReisedatenActivity.class, null);
		setStay(text(0), text(0), 1, 0);
		// Arrival and departure on the same day pass. Each later case breaks exactly one rule.
		assertTrue("same day", activity.checkReisedaten());
		setStay(text(1), text(3), 2, 0);
		assertTrue(activity.checkReisedaten());
		setStay(text(-1), text(3), 2, 0);
		assertFalse("arrival in the past", activity.checkReisedaten());
		setStay(text(3), text(1), 2, 0);
		assertFalse("arrival after departure", activity.checkReisedaten());
		setStay(text(1), text(3), 0, 0);
		assertFalse("no adult", activity.checkReisedaten());
		setStay(text(1), "", 1, 0);
		assertFalse("no departure", activity.checkReisedaten());
	}

	@Test
	public void childrenScreenHasOneAgeSpinnerPerChildAndStoresTheChosenAge() {
		setStay(text(1), text(3), 2, 2);
		// With two children stored, the screen builds two rows. Each age spinner is tagged with
		// its child's number, starting at 1.
		ReisedatenKinderActivity activity = start(ReisedatenKinderActivity.class, null);
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.ReiseDatenFormKinderFormLinearLayout);
		assertEquals(2, rows.getChildCount());

		((Spinner) rows.findViewWithTag(2)).setSelection(7);
		idle();
		assertEquals(7, reisedaten().getInt("alter_kind_2", 0));
		assertEquals(0, reisedaten().getInt("alter_kind_1", -1));

		assertOpens(activity, R.id.ReisedatenButton, CaptureActivity.class);
		assertOpens(activity, R.id.bottom_right_button, CaptureActivity.class);
	}
}
