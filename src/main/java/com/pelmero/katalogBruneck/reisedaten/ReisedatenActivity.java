/*
 * Hosts the travel-data form fragment, shows a date picker for whichever date field is marked
 * current, and decides where the next button leads. All state lives in the private "Reisedaten"
 * preferences under the keys anreise, abreise, erwachsene and kinder; the fragment writes these
 * keys and this class reads them. The fragment must call setCurrentTextElement before showDialog,
 * because the date listener writes into that field and then passes it to the fragment's saveData.
 * onResume takes a snapshot of the stored values, and onPause compares them again, invalidating
 * the application store's prices when anything changed in between.
 */
package com.pelmero.katalogBruneck.reisedaten;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetra.quick_response_code.CaptureActivity;
import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogBruneck.KatalogApplication;
import com.pelmero.katalogGroeden.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReisedatenActivity extends KatalogActivity {

	private static final long serialVersionUID = -300133803737641828L;

	/**
	 * Must equal the id the fragment passes to showDialog, since onCreateDialog only builds a
	 * dialog for this value.
	 */
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Field the next picked date is written into; the fragment sets it on touch or on text change,
	 * and it is null until then.
	 */
	private EditText currentTextElement;

	private ReisedatenFragment reisedatenFragment;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView titleView = (TextView) findViewById(R.id.title_view);
		String name = getResources().getString(
				R.string.title_activity_reisedaten);
		titleView.setText(name);

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Kept in a field so the date listener calls saveData on the same fragment instance that
		// is on screen.
		ReisedatenFragment reisedatenFragment = new ReisedatenFragment();
		setReisedatenFragment(reisedatenFragment);

		fragmentTransaction.replace(R.id.main_content, reisedatenFragment);
		fragmentTransaction.commit();

		ImageButton bottomLeftButton = (ImageButton) findViewById(R.id.bottom_left_button);
		bottomLeftButton.setVisibility(View.VISIBLE);
		bottomLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageButton topRightButton = (ImageButton) findViewById(R.id.top_right_button);
		topRightButton.setVisibility(View.GONE);

		ImageButton bottomRightButton = (ImageButton) findViewById(R.id.bottom_right_button);
		final FragmentActivity activity = this;
		bottomRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
				
				SharedPreferences prefs = getSharedPreferences("Reisedaten", MODE_PRIVATE);
				// A missing key reads as 0, meaning no children. The first else belongs to the
				// inner if and the second to the outer one. With no children, valid data opens the
				// scanner and invalid data shows a toast; with one or more children, the children
				// page opens instead.
				long kinder = prefs.getLong("kinder", 0);
				if(kinder == 0)
					if(checkReisedaten())
						intent = new Intent(activity, CaptureActivity.class);
				else
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.reise_daten_form_check_input), Toast.LENGTH_SHORT).show();
				else
					intent = new Intent(activity, ReisedatenKinderActivity.class);
				
				// Stays null only when validation failed.
				if(intent != null)
					startActivity(intent);		
			}
		});

		RelativeLayout bottomRightLayout = (RelativeLayout) findViewById(R.id.bottom_menu_bar);
		bottomRightLayout.setVisibility(View.VISIBLE);
		LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
		bottomMenu.setVisibility(View.VISIBLE);
		ImageButton firstButton = (ImageButton) findViewById(R.id.first_button);
		firstButton.setVisibility(View.GONE);

		adjustLayout();
	}

	/**
	 * Values read in onResume, the baseline onPause compares against to detect edits made while
	 * this screen was shown.
	 */
	private String anreise;
	private String abreise;
	private long erwachsene;
	private long kinder;
	

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = getSharedPreferences("Reisedaten", MODE_PRIVATE);
		anreise = prefs.getString("anreise", "");
		abreise = prefs.getString("abreise", "");
		erwachsene = prefs.getLong("erwachsene", 1);
		kinder = prefs.getLong("kinder", 0);

		adjustLayout();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = getSharedPreferences("Reisedaten", MODE_PRIVATE);
		String aktuelleAnreise = prefs.getString("anreise", "");
		String aktuelleAbreise = prefs.getString("abreise", "");
		long aktuelleErwachsene = prefs.getLong("erwachsene", 1);
		long aktuelleKinder = prefs.getLong("kinder", 0);

		if (aktuelleAbreise != null && aktuelleAnreise != null) {
			if ( aktuelleErwachsene != 0) {
				// Any difference from the onResume snapshot, for example kinder going from 0 to 2,
				// marks the store's prices invalid.
				if (!anreise.equals(aktuelleAnreise)
						|| !abreise.equals(aktuelleAbreise)
						||  aktuelleErwachsene != erwachsene
						||  aktuelleKinder != kinder) {
					KatalogApplication app = (KatalogApplication) getApplication();
					app.getStore().invalidatePrices();

				}
			}
		}
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// monthOfYear is zero-based, so 1 is added. Day and month are not zero-padded, so day
			// 5 of the third month becomes "5.3." followed by the year.
			String date_selected = new StringBuilder()
					.append(String.valueOf(dayOfMonth)).append(".")
					.append(String.valueOf(monthOfYear + 1)).append(".")
					.append(String.valueOf(year)).toString();

			currentTextElement.setText(date_selected);

			// Persists at once, which also clears all stored prices when the text differs from the
			// saved one.
			reisedatenFragment.saveData(currentTextElement);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The picker opens on the current date taken from the default calendar.
		Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH);
		int cday = c.get(Calendar.DAY_OF_MONTH);

		switch (id) {

		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, cyear,
					cmonth, cday);

			break;
		}
		// Null for any id other than DATE_DIALOG_ID.
		return dialog;
	}

	public EditText getCurrentTextElement() {
		return currentTextElement;
	}

	public void setCurrentTextElement(EditText currentTextElement) {
		this.currentTextElement = currentTextElement;
	}

	public ReisedatenFragment getReisedatenFragment() {
		return reisedatenFragment;
	}

	public void setReisedatenFragment(ReisedatenFragment reisedatenFragment) {
		this.reisedatenFragment = reisedatenFragment;
	}
	
	/**
	 * Returns true only when both dates are set, at least one adult is stored, neither date lies
	 * before today, and arrival is not after departure; arrival and departure both on today's date
	 * pass.
	 */
	public boolean checkReisedaten(){
		SharedPreferences prefs = getSharedPreferences("Reisedaten", MODE_PRIVATE);
		String anreisetext = prefs.getString("anreise", "");
		String abreisetext = prefs.getString("abreise", "");
		long erwachsene = prefs.getLong("erwachsene", 1);		
		Date anreise = null;
		Date abreise = null;
		Date today = null;
		
		try {
			// Formatting and reparsing drops the time of day and leaves midnight today, so a
			// stored date equal to today compares equal rather than earlier.
			today = dateFormat.parse(dateFormat.format(new Date()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// Empty strings are the defaults for dates that were never picked.
		if(anreisetext.equals("") || abreisetext.equals("") || erwachsene < 1)
			return false;
		
		try {
			anreise = dateFormat.parse(anreisetext);
			abreise = dateFormat.parse(abreisetext);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(anreise.getTime() < today.getTime() || abreise.getTime() < today.getTime() || anreise.getTime() > abreise.getTime())
			return false;
		else
			return true;
				
	}
}
