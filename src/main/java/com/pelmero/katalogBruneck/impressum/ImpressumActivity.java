/*
 * Shows the legal notice page from the app's assets in a WebFragment inside the catalog frame,
 * picking the HTML file by the device language. onCreate places the fragment, loads the file, sets
 * the title and hides the bottom bar. Each onResume sets the visibility of the top and bottom
 * buttons again and attaches the top right button's handler, which opens ReisedatenActivity.
 */
package com.pelmero.katalogBruneck.impressum;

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
import com.pelmero.lib.web.WebFragment;

import java.util.Locale;

public class ImpressumActivity extends KatalogActivity {

	private static final long serialVersionUID = 6965583324516394760L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//Switch the fragment container
		WebFragment wf =  new WebFragment();
		transaction.replace(R.id.main_content, wf);
		transaction.commit();
		//load Impressum file from assets
		String lang = Locale.getDefault().getISO3Language();
		if(lang.equals("ita")){
			lang = "it";
		}else if(lang.equals("deu")){
			lang = "de";
		}else if(lang.equals("eng")){
			lang = "en";
		}else{
			lang = "de";
		}
		
		// The path is handed over right after commit, before the transaction has run and the
		// fragment's view exists.
		wf.loadFileFromPath("file:///android_asset/impressum_"+lang+".html");
		
		TextView titleView = (TextView)findViewById(R.id.title_view);
		String menuItemTitle = this.getResources().getString(R.string.impressum);
		titleView.setText(menuItemTitle);
		
		RelativeLayout bottomBar = (RelativeLayout)findViewById(R.id.bottom_menu_bar);
		bottomBar.setVisibility(View.GONE);
		//adjust menu Layout
		this.adjustLayout(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Always hide Bottom Bar Buttons
		final ImageButton bottomLeftButton = (ImageButton)findViewById(R.id.bottom_left_button);
		bottomLeftButton.setVisibility(View.GONE);
		final ImageButton bottomRigthButton = (ImageButton)findViewById(R.id.bottom_right_button);
		bottomRigthButton.setVisibility(View.GONE);
		final ImageButton topRightButton = (ImageButton)findViewById(R.id.top_right_button);
		topRightButton.setVisibility(View.GONE);
		
		final ImageButton topLeftButton = (ImageButton)findViewById(R.id.top_left_button);
		topLeftButton.setVisibility(View.VISIBLE);
		
		final Activity activity = this;
		topRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReisedatenActivity.class);
				activity.startActivity(intent);
				
			}
		});
		
		topRightButton.setVisibility(View.VISIBLE);
		
		
		//adjust menu Layout
		this.adjustLayout();
	
		
	}
	
	/**
	 * No super call is made, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}
}
