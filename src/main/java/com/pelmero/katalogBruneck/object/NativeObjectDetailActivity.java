/*
 * Object detail screen that shows the bottom menu bar and puts a native ObjectDetailFragment into
 * main_content instead of a web page. The fragment gets the resolved category, or else the object,
 * and the title bar text matches it; the content background is made transparent.
 */
package com.pelmero.katalogBruneck.object;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmero.katalogGroeden.R;

public class NativeObjectDetailActivity extends ObjectDetailActivity {

	private static final long serialVersionUID = 4848330943414604489L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout topBarLayout = (RelativeLayout) findViewById(R.id.bottom_menu_bar);
		topBarLayout.setVisibility(View.VISIBLE);
		
		// Second layout pass: the base onCreate already called adjustLayout, but before the bar
		// became visible.
		adjustLayout();
	}

	@Override
	public void initialiseFragment() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		ObjectDetailFragment page = new ObjectDetailFragment();
		
		// The category wins when both are known; with neither, the fragment is added with nothing
		// set.
		if (getObject() != null && getCategory() != null) {
			page.setObject(getCategory());
			TextView textView = (TextView) findViewById(R.id.title_view);
			textView.setText(getCategory().getName());
		} else if (getObject() != null) {
			page.setObject(getObject().getObject());
			TextView textView = (TextView) findViewById(R.id.title_view);
			textView.setText(getObject().getName());
		}

		fragmentTransaction.replace(R.id.main_content, page);
		fragmentTransaction.commit();

	}
	
	@Override
	public void initialiseNavigationAndMenu() {
		super.initialiseNavigationAndMenu();
		
		View view = findViewById(R.id.main_content);
		// Runs after super so the transparent color replaces the white one set there.
		view.setBackgroundColor(getResources().getColor(R.color.transparent));
		
	}

}
