/*
 * Shows a page or file from a path inside the base layout. onCreate puts an
 * IntransparentWebFragment into main_content, reads the "PATH" extra into a field, and hands it to
 * the fragment when present. onResume then leaves only the bottom-left back button and the
 * top-left menu button visible, and recomputes the bottom padding.
 */
package com.pelmero.katalogBruneck.booking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogGroeden.R;
import com.pelmero.lib.web.IntransparentWebFragment;

public class BookingActivity extends KatalogActivity {

	private static final long serialVersionUID = -818881075334133708L;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		IntransparentWebFragment webFragment = new IntransparentWebFragment();
		fragmentTransaction.replace(R.id.main_content, webFragment);
		// commit only schedules the replace, so the path is handed to the fragment before the
		// transaction has run.
		fragmentTransaction.commit();

		// Requires the launching intent to carry extras. A missing PATH leaves path null, and no
		// file is loaded.
		initialiseData();

		if (getPath() != null) {
			String bookingUrl = getPath();
			webFragment.loadFileFromPath(bookingUrl);
		}

		adjustLayout();

		// Gives content_wrapper a white background behind the web fragment.
		findViewById(R.id.content_wrapper).setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ImageButton b = (ImageButton) findViewById(R.id.bottom_left_button);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		b = (ImageButton) findViewById(R.id.bottom_right_button);
		b.setVisibility(View.GONE);

		b = (ImageButton) findViewById(R.id.top_right_button);
		b.setVisibility(View.GONE);

		b = (ImageButton) findViewById(R.id.top_left_button);
		b.setVisibility(View.VISIBLE);

		// Padding is recomputed after the button changes, since the base onCreate computed it
		// before any of them.
		adjustLayout();
	}

	public void initialiseData() {
		Intent intent = getIntent();
		String path = intent.getExtras().getString("PATH");
		if (path != null)
			setPath(path);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
