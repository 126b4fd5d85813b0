/*
 * Builds the sliding menu's list of four entries (start, favorites, history, imprint), each drawn
 * as white text with a density-scaled icon, and routes a tap to a listener. onActivityCreated
 * fills itemTitles and the adapter, and onListItemClick reads the same array by position, so the
 * titles and the icon array in getView must stay in matching order. A tap first closes the
 * slide-out menu of the hosting MenuActivity, then reports position and title to the set listener,
 * or to KatalogActivity.getInstance() when none is set.
 */
package com.pelmero.katalogBruneck.menu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogGroeden.R;

public class MenuFragment extends ListFragment {

	/**
	 * Optional callback; while it is null, clicks go to the KatalogActivity instance instead.
	 */
	protected OnMenuItemSelectedListener onMenuItemSelectedListener;
	/**
	 * Null until onActivityCreated runs; each title carries a leading space, which is also passed
	 * on to listeners.
	 */
	protected String[] itemTitles;

	/**
	 * Listener class for menu item entries
	 * 
	 */
	public interface OnMenuItemSelectedListener {
		public void menuItemSelected(int position, String title);
	}

	/**
	 * Initialize the list of possible menu items
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The host must be a MenuActivity or this cast fails; onListItemClick relies on the same
		// type for getSlideoutHelper.
		MenuActivity activity = (MenuActivity) getActivity();

		String startTitle = " " + activity.getString(R.string.title_activity_start);
		String favoriteTitle = " " + activity.getString(R.string.title_activity_favorites);
		String historyTitle = " " +activity.getString(R.string.title_activity_history);
		String imprint = " " + activity.getString(R.string.title_activity_impressum);

		itemTitles = new String[] { startTitle, favoriteTitle, historyTitle, imprint };

		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, itemTitles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(Color.WHITE);
				view.setTextSize(18);
				
				
				// Icons are sized in density-independent units: at a density of 2.0, 32dp becomes
				// 64 by 64 pixels and the 15dp text gap becomes 30 pixels.
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float logicalDensity = metrics.density;
				float px32 = 32 * logicalDensity;
				float px32y = 32 * logicalDensity;

				
				// Indexed by position, so this array needs one drawable per entry in itemTitles,
				// in the same order, and each must be a BitmapDrawable for the cast below.
				Drawable d = getResources().getDrawable(new int[] { R.drawable.picto_home,R.drawable.picto_favoriten,R.drawable.picto_verlauf, R.drawable.picto_impressum }[position]);
				Bitmap bitmap=((BitmapDrawable)d).getBitmap();
				Resources mResources = activity.getResources();
				Bitmap mNewDrawableBMP = Bitmap.createScaledBitmap(bitmap, (int)px32, (int)px32y, true);
				Drawable mNewDrawable = new BitmapDrawable(mResources,mNewDrawableBMP);
				
				view.setCompoundDrawablesWithIntrinsicBounds(mNewDrawable, null, null, null);
				view.setCompoundDrawablePadding((int)(15 * logicalDensity));
				return view;
			}
		});
		// A transparent cache hint keeps the list from painting a solid color behind the rows
		// while scrolling.
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);

		// Closes the sliding menu
		((MenuActivity) getActivity()).getSlideoutHelper().close();

		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		OnMenuItemSelectedListener onMenuItemSelectedListener = getOnMenuItemSelectedListener();
		if (onMenuItemSelectedListener != null)
			onMenuItemSelectedListener.menuItemSelected(position, itemTitles[position]);
		else {
			KatalogActivity activity = KatalogActivity.getInstance();
			activity.menuItemSelected(position, itemTitles[position]);
		}

	}

	public OnMenuItemSelectedListener getOnMenuItemSelectedListener() {
		return onMenuItemSelectedListener;
	}

	public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener onMenuItemSelectedListener) {
		this.onMenuItemSelectedListener = onMenuItemSelectedListener;
	}

}
