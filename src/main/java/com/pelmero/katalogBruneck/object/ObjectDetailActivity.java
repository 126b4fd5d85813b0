/*
 * Detail screen for one catalog object, identified by the OBJECTID and CATEGORYID intent extras.
 * onCreate first resolves the object and category through lazy getters, which look them up in the
 * application store and add the object to the history. It then installs the content fragment and
 * wires the back, QR and favorite buttons. objectIsFavorite mirrors the object's favorite flag;
 * the favorite button toggles both, redraws its image and writes the new state to the store.
 */
package com.pelmero.katalogBruneck.object;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenbetra.quick_response_code.CaptureActivity;
import com.pelmero.katalogBruneck.KatalogActivity;
import com.pelmero.katalogBruneck.KatalogApplication;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogGroeden.R;
import com.pelmero.lib.web.IntransparentWebFragment;
import com.pelmero.lib.web.WebFragment;

/**
 * Activity to show details of an object inside of the holiday object catalog
 */
public class ObjectDetailActivity extends KatalogActivity {

	private static final long serialVersionUID = -1854363420466721203L;

	/**
	 * Loaded lazily by getObject, which returns element.getObject() rather than this field itself.
	 */
	private BookableElement element;
	private Category category;
	/**
	 * Drives the favorite button image; getObject, setObject and the toggle handler keep it in
	 * step with the object.
	 */
	private boolean objectIsFavorite;

	/**
	 * Set only through setPath; while it is null, initialiseFragment loads no file.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Data comes first because subclass fragments read the object and category, and the
		// favorite button wired afterwards depends on objectIsFavorite set while loading.
		initialiseData();
		initialiseFragment();
		initialiseNavigationAndMenu();

		adjustLayout();
	}

	public void updateFavouriteButton() {

		ImageButton favoriteButton = (ImageButton) findViewById(R.id.first_button);
		if (objectIsFavorite)
			favoriteButton.setImageResource(R.drawable.but_favorit);
		else
			favoriteButton.setImageResource(R.drawable.but_nofavorit);
	}

	public void initialiseFragment() {

		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		WebFragment page = new IntransparentWebFragment();
		fragmentTransaction.replace(R.id.main_content, page);
		fragmentTransaction.commit();

		// A file is loaded only if setPath was called before onCreate reached this step.
		if (getPath() != null)
			page.loadFileFromPath(getPath());

		View loadingDialog = findViewById(R.id.loading);
		loadingDialog.setVisibility(View.GONE);
	}

	/**
	 * Called for its side effects: both getters cache their result and record the object in the
	 * history.
	 */
	public void initialiseData() {
		getObject();
		getCategory();
	}

	public void initialiseNavigationAndMenu() {
		final ObjectDetailActivity activity = this;

		// Standard Navigation
		ImageButton backButton = (ImageButton) findViewById(R.id.bottom_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageButton menuButton = (ImageButton) findViewById(R.id.top_right_button);
		menuButton.setVisibility(View.GONE);

		// Hidden, though its listener still opens CaptureActivity if the button is shown and
		// clicked.
		ImageButton qrButton = (ImageButton) findViewById(R.id.bottom_right_button);
		qrButton.setVisibility(View.GONE);
		qrButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ObjectDetailActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});

		// Background Color
		View view = findViewById(R.id.main_content);
		view.setBackgroundColor(Color.WHITE);

		// Menu
		LinearLayout bottomNavigation = (LinearLayout) findViewById(R.id.bottom_menu);
		bottomNavigation.setVisibility(View.VISIBLE);

		ImageButton favoriteButton = (ImageButton) findViewById(R.id.first_button);
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When no object is resolved, neither flag changes and the store is not written,
				// but the button is still redrawn.
				BookableElement object = getObject();

				if (object != null && activity.objectIsFavorite) {
					object.setFavorite(false);
					activity.objectIsFavorite = false;

				} else if (object != null) {
					object.setFavorite(true);
					activity.objectIsFavorite = true;

				}
				updateFavouriteButton();

				if (object != null) {
					KatalogApplication app = (KatalogApplication) activity.getApplication();
					// Persists the flag just set on the object, so the store and the button image
					// agree.
					app.getStore().setObjectAsFavorite(object, object.isFavorite());
				}
			}
		});

		// Sets the initial image from the state loaded with the object.
		updateFavouriteButton();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public BookableElement getObject() {
		if (this.element == null) {
			Intent intent = getIntent();
			// Requires the intent to carry extras; without an OBJECTID, the field stays null and
			// the lookup repeats on the next call.
			String objectId = intent.getExtras().getString("OBJECTID");

			if (objectId != null) {

				KatalogApplication app = (KatalogApplication) getApplication();
				HolidayObject object = (HolidayObject) app.getStore().getObject(objectId);
				app.getStore().addObjectToHistory(object);
				this.element = object;
				// The favourite button starts from the stored state, as setObject keeps it.
				this.objectIsFavorite = object != null && object.isFavorite();
			}
		}
		return this.element != null ? this.element.getObject() : null;
	}

	public void setObject(BookableElement object) {
		this.element = object;
		// The argument must not be null; unlike getObject, this path adds nothing to the history.
		this.objectIsFavorite = object.isFavorite();
	}

	public Category getCategory() {

		// Needs a resolved object; the category is the first of the object's categories whose
		// external id equals the CATEGORYID extra.
		if (this.category == null && getObject() != null) {

			Intent intent = getIntent();
			String categoryId = intent.getExtras().getString("CATEGORYID");

			KatalogApplication app = (KatalogApplication) getApplication();
			HolidayObject object = (HolidayObject) getObject();
			app.getStore().addObjectToHistory(object);

			for (Category category : object.getCategories()) {
				String externalId = category.getExternalId();

				// With no match, or no CATEGORYID extra, the field stays null and the search runs
				// again on the next call.
				if (externalId.equals(categoryId)) {
					this.setCategory(category);
					break;
				}
			}
		}
		return this.category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

}
