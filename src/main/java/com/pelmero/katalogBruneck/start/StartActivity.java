/*
 * Sets up the start screen: onCreate puts a StartFragment into the main content area, makes the
 * top-right and bottom-right buttons call that fragment's openReisedaten, and hides the
 * bottom-left button and the bottom menu bar. getObjects checks the local holiday-object database
 * and, only when it holds no rows, starts GetObjectsAsyncTask. That task opens its own datasource
 * on a background thread, stores it in the activity's datasource field, hands it to a USSOPAdapter
 * to fetch objects, and closes it afterwards. When the task finishes, it hides and dismisses the
 * activity's progress dialog if one has been set.
 */
package com.pelmero.katalogBruneck.start;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.soap.USSOPAdapter;
import com.pelmero.katalogBruneck.soap.USSOPRequestFailedException;
import com.pelmero.katalogGroeden.R;

public class StartActivity extends KatalogActivity {

    private static final long serialVersionUID = 500753695598310917L;
    private HolidayObjectDatasource datasource;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	FragmentManager fragmentManager = getSupportFragmentManager();

	FragmentTransaction fragmentTransaction = fragmentManager
		.beginTransaction();

	// Declared final so the anonymous click listeners below can capture the same fragment instance
	// that the transaction shows.
	final StartFragment startFragment = new StartFragment();

	// add a fragment
	fragmentTransaction.replace(R.id.main_content, startFragment);

	// The commit is carried out later by the fragment manager, not at once, but the listeners only
	// use the fragment when a button is clicked.
	fragmentTransaction.commit();

	ImageButton topRightButton = (ImageButton) findViewById(R.id.top_right_button);
	topRightButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		startFragment.openReisedaten();
	    }

	});

	topRightButton.setVisibility(View.VISIBLE);

	ImageButton bottomRightButton = (ImageButton) findViewById(R.id.bottom_right_button);
	bottomRightButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		startFragment.openReisedaten();
	    }
	});

	bottomRightButton.setVisibility(View.VISIBLE);

	ImageButton bottomLeftButton = (ImageButton) findViewById(R.id.bottom_left_button);
	bottomLeftButton.setVisibility(View.GONE);

	RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_menu_bar);
	bottomBar.setVisibility(View.GONE);

	// Also called from onResume, so the layout is adjusted again whenever the screen returns to
	// the foreground.
	adjustLayout();
    }

    public void getObjects() {
	// Load objects only if the database is empty
	HolidayObjectDatasource myDatasource = new HolidayObjectDatasource(this);
	myDatasource.open();
	// A single stored row is enough to skip the download, so a partly filled database is never
	// reloaded here.
	if (myDatasource.getAll().size() < 1) {
	    GetObjectsAsyncTask task = new GetObjectsAsyncTask(this);
	    task.execute("");

	}
	// This connection is only used for the emptiness check; the task opens a separate datasource,
	// so closing this one right after execute does not affect the background work.
	myDatasource.close();
    }

    private class GetObjectsAsyncTask extends AsyncTask<String, Void, String> {

	KatalogActivity parentActivity;

	public GetObjectsAsyncTask(KatalogActivity parentActivity) {
	    this.parentActivity = parentActivity;
	}

	@Override
	protected String doInBackground(String... urls) {
	    String response = "";
	    USSOPAdapter adapter = new USSOPAdapter(this.parentActivity);
	    adapter.setPelmeroToId("YOUR_PELMERO_TO_ID");
	    adapter.setUsername("YOUR_USERNAME");
	    adapter.setPassword("YOUR_PASSWORD");
	    // The new datasource replaces the activity's field, and the adapter reads it back through
	    // getDatasource, so both use the same open instance until the close after the request.
	    datasource = new HolidayObjectDatasource(this.parentActivity);
	    datasource.open();
	    adapter.setDatasource(getDatasource());
	    // Request failures are only printed, so the datasource is still closed and onPostExecute
	    // still runs to remove the dialog.
	    try {
		adapter.getObjects(null);
	    } catch (USSOPRequestFailedException e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    getDatasource().close();
	    return response;
	}

	// Hides the progress dialog once loading has finished.
	@Override
	protected void onPostExecute(String result) {
	    if (getProgressDialog() != null)
		getProgressDialog().hide();
	    // hide() alone keeps the dialog's window, so it is dismissed as well.
	    if (getProgressDialog() != null) {
		getProgressDialog().dismiss();
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	adjustLayout();
    }

    public HolidayObjectDatasource getDatasource() {
	return datasource;
    }

    public void setDatasource(HolidayObjectDatasource datasource) {
	this.datasource = datasource;
    }

    protected ProgressDialog getProgressDialog() {
	return progressDialog;
    }

    protected void setProgressDialog(ProgressDialog progressDialog) {
	this.progressDialog = progressDialog;
    }

    @Override
    public void onBackPressed() {
	// Sends the whole task to the background instead of finishing this activity, so returning to
	// the app shows this screen again.
	moveTaskToBack(true);
    }
}
