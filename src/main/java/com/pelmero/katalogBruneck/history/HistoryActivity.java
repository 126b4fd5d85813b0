/*
 * Shows the recently viewed objects in the catalog frame. onCreate places a HistoryFragment in the
 * main content area, hides the bottom bar and its buttons, and makes the top right button open
 * ReisedatenActivity. The fragment is loaded on every resume and unloaded on every pause, so its
 * store listener and grid adapter exist only while the screen is in the foreground.
 */
package com.pelmero.katalogBruneck.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogBruneck.reisedaten.ReisedatenActivity;
import com.pelmero.katalogGroeden.R;

public class HistoryActivity extends KatalogActivity {

	private static final long serialVersionUID = -4080460101359173931L;
	private HistoryFragment historyFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//Switch the fragment container
		historyFragment = new HistoryFragment();
		transaction.replace(R.id.main_content, historyFragment );
		transaction.commit();
		
		final ImageButton topRightButton = (ImageButton)findViewById(R.id.top_right_button);
		topRightButton.setVisibility(View.GONE);
		//Hide Bottom Bar Buttons
		final ImageButton bottomLeftButton = (ImageButton)findViewById(R.id.bottom_left_button);
		bottomLeftButton.setVisibility(View.GONE);
		final ImageButton bottomRigthButton = (ImageButton)findViewById(R.id.bottom_right_button);
		bottomRigthButton.setVisibility(View.GONE);
		
		final Activity activity = this;
		topRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReisedatenActivity.class);
				activity.startActivity(intent);
				
			}
		});
		
		topRightButton.setVisibility(View.VISIBLE);
		
		RelativeLayout bottomBar = (RelativeLayout)findViewById(R.id.bottom_menu_bar);
		bottomBar.setVisibility(View.GONE);
		//adjust menu Layout
		this.adjustLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relies on the fragment's view having been created from the transaction committed in
		// onCreate, because loadFragment reads the fragment's grid view.
		historyFragment.loadFragment();
		this.adjustLayout();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with loadFragment in onResume, since each resume registers the fragment with the
		// store again.
		historyFragment.unloadFragment();
	}
	
	/**
	 * No super call is made, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}
	
}
