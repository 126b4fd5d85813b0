/*
 * Lists the categories of a HolidayObject in a grid and opens a category's detail screen on tap.
 * The grid's ObjectAdapter gets its items through getObjects, which copies the object's category
 * array into a new list on each call. The host activity calls loadFragment on resume and
 * unloadFragment on pause, attaching a fresh adapter and then removing it. The object comes from
 * setObject or, if that was not called, from CategoryActivity.
 */
package com.pelmero.katalogBruneck.categories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.list.ObjectAdapter;
import com.pelmero.katalogBruneck.list.ObjectAdapterDelegate;
import com.pelmero.katalogBruneck.object.NativeObjectDetailActivity;
import com.pelmero.katalogGroeden.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryFragment extends Fragment implements ObjectAdapterDelegate {

    /**
     * Stored in onCreateView and null before it. loadFragment and unloadFragment dereference it.
     */
    private GridView gridView;

    private HolidayObject object;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_list, container, false);

        GridView gv = (GridView) v.findViewById(R.id.object_list);
        setGridView(gv);

		final CategoryFragment fragment = this;
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				// Find out which category with "position" (this refers to
				// hopefully always the same category)
				List<BookableElement> categoryArray = fragment
						.getCategories();

				// The grid position indexes a fresh copy of the category array, which matches the
				// tapped item while the adapter lists the same array in the same order. The cast
				// requires every entry to be a Category.
				Category category = (Category) categoryArray.get(pos);

				// Store objID, categoryID and push to next activity
                Intent intent = new Intent(getActivity(),
                        NativeObjectDetailActivity.class);
				// The detail screen receives the category's detail URL as PATH, the owning
				// object's external id as OBJECTID, and the category's external id as CATEGORYID.
				String path = category.getDetailUrl();
                intent.putExtra("PATH", path);
                intent.putExtra("OBJECTID", category.getObject().getExternalId());
                intent.putExtra("CATEGORYID", category.getExternalId());

                startActivity(intent);
            }
        });

        // Called here so the first display gets an adapter; the activity's onResume call then
        // replaces it with another.
        loadFragment();

        return v;
    }

    public void loadFragment() {
        // Does nothing while the fragment is detached. The title is set only when an object is
        // known, but the adapter is set either way.
        if (getActivity() != null) {
            if (getObject() != null) {
                TextView v = (TextView) getActivity().findViewById(R.id.title_view);
                v.setText(this.getObject().getName());
                v.setVisibility(View.VISIBLE);
            }

            getGridView().setAdapter(new ObjectAdapter(getActivity(), this));
        }
    }

    public void unloadFragment() {
        getGridView().setAdapter(null);
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public List<BookableElement> getCategories() {
        List<BookableElement> result;

        // Copying into an ArrayList keeps changes to the returned list from reaching the object's
        // array.
        result = new ArrayList<BookableElement>(Arrays.asList(getObject().getCategories()));
        return result;
    }

    @Override
    public List<BookableElement> getObjects() {
        return this.getCategories();
    }

    public HolidayObject getObject() {
        // A fragment that the framework restores takes the object from its activity
        if (object == null) object = ((CategoryActivity) getActivity()).getObject();
        return object;
    }

    public void setObject(HolidayObject object) {
        this.object = object;
    }
}
