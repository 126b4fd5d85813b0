/*
 * Hosts the children-details fragment for travel data, which the form opens when at least one
 * child is stored. It uses the same title as the form, and its next button opens the scanner
 * without any check. Like the form activity, it takes a snapshot of the "Reisedaten" values in
 * onResume. In onPause it invalidates the application store's prices if those values changed while
 * this screen was shown.
 */
package com.pelmero.katalogBruneck.reisedaten;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenbetra.quick_response_code.CaptureActivity;
import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogBruneck.KatalogApplication;
import com.pelmero.katalogGroeden.R;

public class ReisedatenKinderActivity extends KatalogActivity {

	private static final long serialVersionUID = 1081418214927674489L;

	/**
	 * Instance placed into main_content in onCreate.
	 */
	private ReisedatenKinderFragment reisedatenFragment;
	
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
		ReisedatenKinderFragment reisedatenFragment = new ReisedatenKinderFragment();
		setReisedatenFragment(reisedatenFragment);

		// replace swaps out whatever fragment main_content held before.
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
		// Unlike on the form screen, no validation runs before the scanner opens.
		bottomRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, CaptureActivity.class);
				startActivity(intent);
			}
		});


		adjustLayout();
	}

	/**
	 * Baseline read in onResume for the change check in onPause.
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
			// Skips invalidation when the stored adult count is 0. Otherwise any difference, such
			// as erwachsene going from 2 to 3, marks the store's prices invalid.
			if ( aktuelleErwachsene != 0) {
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

	public ReisedatenKinderFragment getReisedatenFragment() {
		return reisedatenFragment;
	}

	public void setReisedatenFragment(ReisedatenKinderFragment reisedatenFragment) {
		this.reisedatenFragment = reisedatenFragment;
	}
}
