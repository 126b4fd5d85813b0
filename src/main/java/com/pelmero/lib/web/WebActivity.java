package com.pelmero.lib.web;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the page named by the "PATH" extra in a WebFragment.
 */
public class WebActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebFragment webFragment = new IntransparentWebFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, webFragment).commit();
		webFragment.loadFileFromPath(getIntent().getStringExtra("PATH"));
	}
}
