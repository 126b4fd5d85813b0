/*
 * Activity that, after the base setup, puts the reload-data title string into title_view and then
 * calls adjustLayout from KatalogActivity.
 */
package com.pelmero.katalogBruneck.reloaddata;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogGroeden.R;

public class ReloadDataActivity extends KatalogActivity {

	private static final long serialVersionUID = -5494396821463660L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView textView = (TextView)this.findViewById(R.id.title_view);
		String title = this.getResources().getString(R.string.title_activity_reload_data);
		textView.setText(title);
		
		adjustLayout();
	}

}
