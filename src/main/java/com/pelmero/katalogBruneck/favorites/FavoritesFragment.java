/*
 * Reuses the history grid, click handling and price refresh, but supplies the store's favorites
 * instead of the history, and retitles the screen after the superclass sets the history title.
 */
package com.pelmero.katalogBruneck.favorites;

import android.view.View;
import android.widget.TextView;

import com.pelmero.katalogBruneck.KatalogApplication;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.history.HistoryFragment;
import com.pelmero.katalogGroeden.R;

import java.util.List;

public class FavoritesFragment extends HistoryFragment {

	@Override
	public void loadFragment() {
		super.loadFragment();
		TextView titleView = (TextView)getActivity().findViewById(R.id.title_view);
		titleView.setText(getResources().getString(R.string.favorites));
		titleView.setVisibility(View.VISIBLE);
	} 

	@Override
	public List<BookableElement> getObjects() {
			
		KatalogApplication app = (KatalogApplication)getActivity().getApplication();
		// The adapter and item clicks also read this list, so the whole screen shows favorites.
		return app.getStore().getFavorites();
		 
	}
	
}
