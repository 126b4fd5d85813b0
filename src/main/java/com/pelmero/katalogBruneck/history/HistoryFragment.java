/*
 * Lists bookable objects from the application's store in a grid and opens a detail or category
 * screen when one is tapped. The fragment is its own ObjectAdapterDelegate, so the adapter asks
 * getObjects for the list on every count and row, and a subclass changes the list by overriding
 * that one method. loadFragment and unloadFragment attach and detach the adapter and the store
 * listener; while both are attached, objectPricesChanged redraws the grid.
 */
package com.pelmero.katalogBruneck.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmero.katalogBruneck.KatalogApplication;
import com.pelmero.katalogBruneck.categories.CategoryActivity;
import com.pelmero.katalogBruneck.db.GetObjectsAsyncTask;
import com.pelmero.katalogBruneck.db.ObjectStoreListener;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.list.ObjectAdapter;
import com.pelmero.katalogBruneck.list.ObjectAdapterDelegate;
import com.pelmero.katalogBruneck.object.NativeObjectDetailActivity;
import com.pelmero.katalogGroeden.R;

import java.util.List;

public class HistoryFragment extends Fragment implements ObjectAdapterDelegate, ObjectStoreListener {
	
	private GridView gridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.layout_list, container, false);
		
		// Kept in a field because loadFragment, unloadFragment and objectPricesChanged reach the
		// grid after this method returns.
		final GridView gridView = (GridView)layout.findViewById(R.id.object_list);
		setGridView(gridView);
		

		final HistoryFragment fragment = this;
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The list is read again at click time, so position indexes the same list the
				// adapter drew. Each element must be a HolidayObject for the cast below.
				List <BookableElement>objectArray = getObjects();
				
				HolidayObject object = (HolidayObject)objectArray.get(position);

				Intent intent = null;
			
				// objects with at most one category open the detail view, others the category view
				if(object.getCategories()!= null && object.getCategories().length <=1){
					intent = new Intent(fragment.getActivity(),NativeObjectDetailActivity.class);
				}else if (object.getCategories()!= null){
					intent = new Intent(fragment.getActivity(),CategoryActivity.class);
				}
			
				
				if(intent!=null){
				
					String path = object.getDetailUrl();
					
					// Either screen receives the object's detail URL as "PATH" and its external id
					// as "OBJECTID".
					intent.putExtra("PATH",path);
					intent.putExtra("OBJECTID",object.getExternalId());
				
					
					startActivity(intent); 
				}
			}  
		});
		
		return layout;
	}
	
	public void loadFragment(){
		
		TextView titleView = (TextView)getActivity().findViewById(R.id.title_view);
		titleView.setText(getActivity().getResources().getString(R.string.history));
		titleView.setVisibility(View.VISIBLE);
		
		// A new adapter is needed each time, because unloadFragment set the adapter to null.
		getGridView().setAdapter(new ObjectAdapter(getActivity(), this));
		KatalogApplication app = (KatalogApplication)getActivity().getApplication();
		// Registered here and removed in unloadFragment, so price callbacks arrive only between
		// the two calls.
		app.getStore().addListener(this);
			
		this.reloadObjectData();
	}
	
	public void unloadFragment(){
		getGridView().setAdapter(null);
		KatalogApplication app = (KatalogApplication)getActivity().getApplication();
		app.getStore().removeListener(this);
		
		
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	@Override
	public List<BookableElement> getObjects() {
		KatalogApplication app = (KatalogApplication)getActivity().getApplication();
		return app.getStore().getHistory();
	}

	/**
	 * Refreshes the shown objects that were not updated for five minutes, then their prices.
	 */
	public void reloadObjectData() {
		List<BookableElement> objects = getObjects();
		GetObjectsAsyncTask task = new GetObjectsAsyncTask(getActivity());
		// toArray into a HolidayObject array throws ArrayStoreException if any element is of
		// another type.
		task.setObjects(objects.toArray(new HolidayObject[objects.size()]));
		task.execute("");
	}
	
	@Override
	public void objectPricesChanged(String [] changedCategoryIds){
		// The changed category ids are not used; the whole grid is redrawn. Once unloadFragment
		// has cleared the adapter, nothing happens.
		if(this.getGridView()!=null && this.getGridView().getAdapter()!=null){
			ObjectAdapter adapter = (ObjectAdapter)this.getGridView().getAdapter();
			adapter.notifyDataSetChanged();
			this.getGridView().invalidateViews();
			
		}
	}
	
	
}
