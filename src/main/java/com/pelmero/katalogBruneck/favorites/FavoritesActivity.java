/*
 * Shows the favorites list inside the shared catalog screen frame. onCreate places a
 * FavoritesFragment in the main content area, hides the bottom bar and its buttons, sets the title
 * and makes the top right button open ReisedatenActivity. onResume and onPause load and unload
 * that fragment, so it holds its grid adapter and store listener only while the screen is in the
 * foreground.
 */
package com.pelmero.katalogBruneck.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogBruneck.reisedaten.ReisedatenActivity;
import com.pelmero.katalogGroeden.R;

public class FavoritesActivity extends KatalogActivity{

	private static final long serialVersionUID = 3160247639831928852L;
	private FavoritesFragment favoriteFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//Switch the fragment container
		favoriteFragment = new FavoritesFragment();
		// replace swaps out whatever fragment the main_content container held. The fragment's grid
		// view is created only when this transaction runs, and loadFragment in onResume depends on
		// that view being there.
		transaction.replace(R.id.main_content, favoriteFragment );
		transaction.commit();
		
		//Hide Buttons
		final ImageButton bottomLeftButton = (ImageButton)findViewById(R.id.bottom_left_button);
		bottomLeftButton.setVisibility(View.GONE);
		final ImageButton bottomRigthButton = (ImageButton)findViewById(R.id.bottom_right_button);
		bottomRigthButton.setVisibility(View.GONE);
		
		TextView titleView = (TextView)findViewById(R.id.title_view);
		String menuItemTitle = this.getResources().getString(R.string.favorites);
		titleView.setText(menuItemTitle);
		
		final Activity activity = this;
		final ImageButton topRightButton = (ImageButton)findViewById(R.id.top_right_button);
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
	
	/**
	 * No super call is made, so the back key neither closes this screen nor returns to the
	 * previous one.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume builds a new adapter and registers the store listener again, undoing what
		// onPause removed.
		favoriteFragment.loadFragment();
		this.adjustLayout();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the adapter and the store listener, so price updates stop reaching the grid
		// while the screen is paused.
		favoriteFragment.unloadFragment();
	}
	
	
	
}
