/*
 * Builds one age row per child for a travel-data form and keeps each chosen age in the
 * "Reisedaten" shared preferences. onCreateView reads the child count stored under "kinder",
 * creates one row per child with createSpinner and remembers each spinner. loadData then restores
 * the stored ages into those spinners. Every selection reaches saveData through onItemSelected,
 * which writes "alter_kind_<n>" and asks the application's store to invalidate prices when the age
 * changed. The same view also wires a button that starts CaptureActivity, after shrinking the
 * button's compound drawables.
 */
package com.pelmero.katalogBruneck.reisedaten;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbetra.quick_response_code.CaptureActivity;
import com.pelmero.katalogBruneck.KatalogApplication;
import com.pelmero.katalogGroeden.R;

import java.util.ArrayList;

public class ReisedatenKinderFragment extends Fragment implements
		OnItemSelectedListener {

	/**
	 * Spinners in child order; each carries its 1-based child number as an Integer tag, which
	 * loadData and saveData use to build the preference key.
	 */
	ArrayList<Spinner> spinnerList;
	ArrayList<Integer> ages;

	public ReisedatenKinderFragment() {
		spinnerList = new ArrayList<Spinner>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_reisedaten_form_kinder,
				container, false);

		// SharedPreferences
		SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
				"Reisedaten", Context.MODE_PRIVATE);
		// Kinder
		long children = sharedPrefs.getLong("kinder", 0);
		// The count is stored as a long; the cast here only sizes the list's initial capacity.
		ages = new ArrayList<Integer>((int)children);

		LinearLayout l = (LinearLayout) v
				.findViewById(R.id.ReiseDatenFormKinderFormLinearLayout);

		// Child numbers start at 1, so with kinder = 3 the rows are tagged 1, 2 and 3 and map to
		// keys alter_kind_1 to alter_kind_3; findViewWithTag finds each spinner by the Integer tag
		// that createSpinner set.
		for (int i = 0; i < children; i++) {
			LinearLayout ll = createSpinner(i + 1);
			Spinner s = (Spinner)ll.findViewWithTag(i + 1);
			spinnerList.add(s);
			l.addView(ll);
		}
		
		// Must run after spinnerList is filled, or no stored age would be restored. When a spinner
		// later reports the restored selection, saveData sees a position equal to the stored age
		// and does not invalidate prices.
		loadData();

		final ReisedatenKinderActivity myActivity = (ReisedatenKinderActivity) this
				.getActivity();

		// qr code button
		Button b = (Button) v.findViewById(R.id.ReisedatenButton);

		// scale drawables of button
		Drawable[] drawables = b.getCompoundDrawables();

		// Each non-null compound drawable (left, top, right, bottom) is replaced by a bitmap copy
		// scaled to 20 dp square; at density 2.0 that is 40 by 40 pixels. The cast requires the
		// button's drawables to be bitmap drawables.
		for (int i = 0; i < drawables.length; i++) {
			Drawable myDrawablePort = drawables[i];

			if (myDrawablePort != null) {
				Bitmap bitmapport = ((BitmapDrawable) myDrawablePort)
						.getBitmap();
				DisplayMetrics d = myActivity.getResources()
						.getDisplayMetrics();
				int pixel = (int) (20 * d.density);
				Bitmap bitmapportresize = Bitmap.createScaledBitmap(bitmapport,
						pixel, pixel, true);
				myDrawablePort = new BitmapDrawable(myActivity.getResources(),
						bitmapportresize);
			}
			drawables[i] = myDrawablePort;
		}
		// getCompoundDrawables returns the drawables in the same order this setter takes them, so
		// each one goes back to its own side.
		b.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
				drawables[2], drawables[3]);

		if (b != null) {
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// call qr code reader
					Intent i = new Intent(myActivity, CaptureActivity.class);
					if (i != null) {
						startActivity(i);
					}
				}
			});
		}

		return v;
	}

	/**
	 * Builds one row: the child icon, a label made of the child string, the number i and a colon,
	 * and an age spinner tagged with i. The caller must look the spinner up by that same i.
	 */
	protected LinearLayout createSpinner(int i) {
		ArrayList<String> spinnerArray = new ArrayList<String>();
		// row
		LinearLayout ll = new LinearLayout(getActivity());
		ImageView iv = new ImageView(getActivity());
		// pixels
		DisplayMetrics d = getActivity().getResources().getDisplayMetrics();
		int pixelImage = (int) (32 * d.density);
		int pixels5dp = (int) (5 * d.density);
		int pixels15dp = (int) (15 * d.density);
		LinearLayout.LayoutParams imageLayoutParameters = new LinearLayout.LayoutParams(
				pixelImage, pixelImage);
		imageLayoutParameters.gravity = Gravity.CENTER_VERTICAL;
		imageLayoutParameters.leftMargin = pixels5dp;
		imageLayoutParameters.rightMargin = pixels15dp;
		iv.setLayoutParams(imageLayoutParameters);
		iv.setImageResource(R.drawable.icon_children);
		TextView t = new TextView(getActivity());
		t.setText(getActivity().getResources().getString(R.string.child) + " "
				+ i + ":");
		t.setTextColor(Color.DKGRAY);
		t.setTextSize(17);
		// year
		int startAge = 0;
		// The position equals the age in years. Index 0 is 0 with the plural word, index 1 is 1
		// with the singular word, and indices 2 to 17 are ages 2 to 17, giving 18 entries.
		// saveData stores the position directly as the age.
		spinnerArray.add(
				startAge++
						+ " "
						+ getActivity().getResources().getString(
								R.string.year_plural));
		spinnerArray.add(
				startAge++
						+ " "
						+ getActivity().getResources().getString(
								R.string.year_singular));
		for (; startAge < 18; startAge++)
			spinnerArray.add(
					startAge
							+ " "
							+ getActivity().getResources().getString(
									R.string.year_plural));
		Spinner sp = new Spinner(getActivity());
		sp.setTag(i);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parms.weight = 1;
		parms.bottomMargin = pixels5dp;
		parms.leftMargin = pixels5dp;
		parms.rightMargin = pixels5dp;
		// Only the first child's row gets an extra 15 dp top margin.
		if (i == 1)
			parms.topMargin = pixels5dp * 3;
		sp.setLayoutParams(parms);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				spinnerArray);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(spinnerArrayAdapter); // Set the custom
											// layout ArrayAdapter
											// to the spinner
		sp.setOnItemSelectedListener(this);

		int pixels400dp = (int) (400 * d.density);
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				pixels400dp, LayoutParams.WRAP_CONTENT);
		parms2.weight = 3;
		parms2.leftMargin = 5;
		parms2.rightMargin = 5;
		parms2.bottomMargin = 5;
		if (i == 1)
			parms2.topMargin = pixels5dp * 3;
		t.setLayoutParams(parms2);

		LinearLayout.LayoutParams parmsLay = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parmsLay.leftMargin = pixels5dp;
		ll.setPadding(pixels5dp, pixels5dp, pixels5dp, pixels5dp);
		ll.setLayoutParams(parmsLay);

		ll.addView(iv);
		ll.addView(t);
		ll.addView(sp);

		return ll;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// store selected age
		saveData(parent, position);
	}

	/**
	 * Keeps the stored age and the price cache in step. The tag gives the child number, and the
	 * stored age defaults to 0. Any different position invalidates the store's prices before the
	 * new age is written. Example: child 2 is stored as 5 and the user picks 7, so prices are
	 * invalidated and alter_kind_2 becomes 7.
	 */
	protected void saveData(AdapterView<?> parent, int position) {
		// number of the child, stored as the spinner's tag
		int tag = (Integer) parent.getTag();

		SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
				"Reisedaten", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		int oldAge = sharedPrefs.getInt("alter_kind_" + tag, 0);
		if(position != oldAge){
			 KatalogApplication app = (KatalogApplication)getActivity().getApplication();
			 app.getStore().invalidatePrices();
		}
		// save age
		if (tag > 0)
			editor.putInt("alter_kind_" + tag, position);

		// commit writes synchronously, so a later read of these preferences sees the new age.
		editor.commit();
	}
	
	protected void loadData() {
		
		SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
				"Reisedaten", Context.MODE_PRIVATE);
		
		// A child with no stored age gets position 0, meaning age 0.
		for(Spinner spinner : spinnerList) {
			int tag = (Integer) spinner.getTag();
			int age = sharedPrefs.getInt("alter_kind_" + tag, 0);
			spinner.setSelection(age);
		}
	}

	/**
	 * Nothing is stored when the selection is cleared.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
