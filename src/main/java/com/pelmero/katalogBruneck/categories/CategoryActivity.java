/*
 * Shows the categories of one holiday object, chosen by the "OBJECTID" extra. onCreate wires the
 * bottom-left button to go back and the top-right button to open ReisedatenActivity. loadFragment
 * then sets the title and places a new CategoryFragment, with the object already set, into
 * main_content. onResume and onPause attach and detach the fragment's grid adapter. The first
 * getObject call loads the object from the application store and records it in history.
 */
package com.pelmero.katalogBruneck.categories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogBruneck.KatalogApplication;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.reisedaten.ReisedatenActivity;
import com.pelmero.katalogGroeden.R;

public class CategoryActivity extends KatalogActivity {

    private static final long serialVersionUID = 3333332232308733152L;

    private HolidayObject object;

    private CategoryFragment categoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageButton b = (ImageButton) findViewById(R.id.bottom_right_button);
        b.setVisibility(View.GONE);

        // Hidden here, then made visible again below once its listener is set, so it ends up
        // visible.
        b = (ImageButton) findViewById(R.id.top_right_button);
        b.setVisibility(View.GONE);

        b = (ImageButton) findViewById(R.id.bottom_left_button);

		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		b.setVisibility(View.VISIBLE);

		final Activity activity = this;
		b = (ImageButton) findViewById(R.id.top_right_button);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ReisedatenActivity.class);
				activity.startActivity(intent);
			}
		});
		b.setVisibility(View.VISIBLE);

		loadFragment();

		adjustLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Gives the grid a fresh ObjectAdapter each time the screen returns, undoing the
		// unloadFragment done in onPause.
		if (categoryFragment != null) {
			categoryFragment.loadFragment();
		}

		adjustLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (categoryFragment != null) {
			categoryFragment.unloadFragment();
		}
	}

	public HolidayObject getObject() {
		// Lazy load: only the first call reads OBJECTID, looks the object up and adds it to
		// history; later calls return the cached object. History therefore gets one entry per
		// activity instance, and none if setObject ran first.
		if (object == null) {
			Intent intent = getIntent();
			String objectId = intent.getExtras().getString("OBJECTID");

			KatalogApplication application = (KatalogApplication) getApplication();
			object = (HolidayObject) (application.getStore().getObject(
					objectId));

			// First instantiation, that means that the object was opened, add
			// to history
			application = (KatalogApplication) getApplication();
			// The store lookup runs a second time with the same id, and its result is what goes
			// into history.
			HolidayObject holidayObject = (HolidayObject) (application
					.getStore().getObject(objectId));
			application.getStore().addObjectToHistory(holidayObject);
			return object;
		} else {
			return object;
		}
	}

	public void setObject(HolidayObject object) {
		this.object = object;

	}

	/**
	 * Builds a new fragment on each call; here it is called only from onCreate.
	 */
	public void loadFragment() {
		// adjust header text
		TextView v = (TextView) this.findViewById(R.id.title_view);
		v.setText(this.getObject().getName());
		v.setVisibility(View.VISIBLE);

		categoryFragment = new CategoryFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The object is set before the replace, so the fragment's own loadFragment can set the title
		// once its view exists.
		categoryFragment.setObject(getObject());
		fragmentTransaction.replace(R.id.main_content, categoryFragment);
		fragmentTransaction.commit();
	}
}
