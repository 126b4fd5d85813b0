/*
 * Base screen for the catalog. It lays out activity_main, and both the top-left button and the
 * options-menu key open the slide-out menu. Menu selections are routed to four screens by
 * position, and the main content is padded so it clears the bottom bar. Subclasses call
 * super.onCreate first, then change which buttons are visible and call adjustLayout again, because
 * the padding depends on whether the bottom bar is shown. A static field keeps the most recently
 * constructed instance for getInstance.
 */
package com.pelmero.katalogBruneck;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;

import com.pelmero.katalogBruneck.favorites.FavoritesActivity;
import com.pelmero.katalogBruneck.history.HistoryActivity;
import com.pelmero.katalogBruneck.impressum.ImpressumActivity;
import com.pelmero.katalogBruneck.menu.MenuActivity;
import com.pelmero.katalogBruneck.menu.MenuFragment;
import com.pelmero.katalogBruneck.slideout.SlideoutActivity;
import com.pelmero.katalogBruneck.start.StartActivity;
import com.pelmero.katalogGroeden.R;

import java.io.Serializable;

public class KatalogActivity extends FragmentActivity implements Serializable, MenuFragment.OnMenuItemSelectedListener {

    private static final long serialVersionUID = 6230489743397157272L;
    public final static String EXTRA_MESSAGE = "com.pelmero.SEKatalog.MESSAGE";

    /**
     * Set in the constructor, so it refers to the most recently constructed instance of this class
     * or a subclass, not necessarily the screen in front; it is null until one is built.
     */
    protected static KatalogActivity instance = null;

    public static KatalogActivity getInstance() {
        return instance;
    }

    public KatalogActivity() {
        instance = this;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.top_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Converts 40dp to pixels for the current density, e.g. 80px at density 2.0. It is
				// passed to SlideoutActivity.prepare with content_wrapper before MenuActivity is
				// started.
				int slideoutWidth = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
								.getDisplayMetrics());
				SlideoutActivity.prepare(KatalogActivity.this,
						R.id.content_wrapper, slideoutWidth);
				Intent intent = new Intent(KatalogActivity.this,
						MenuActivity.class);
				KatalogActivity.this.startActivity(intent);
				// Passing zero for both animations suppresses the platform's default transition
				// for the menu screen.
				KatalogActivity.this.overridePendingTransition(0, 0);
            }
        });

        adjustLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

		// Each time the framework asks for the options menu, this repeats the top-left button's
		// path, so the menu key opens the slide-out menu instead.
		int slideoutWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		SlideoutActivity.prepare(KatalogActivity.this, R.id.content_wrapper,
				slideoutWidth);
		Intent intent = new Intent(KatalogActivity.this, MenuActivity.class);
		KatalogActivity.this.startActivity(intent);
		KatalogActivity.this.overridePendingTransition(0, 0);

        return true;
    }

    @Override
    public void menuItemSelected(int position, String itemKey) {
		Intent intent = null;
		// Positions 0 to 3 map to the start, favorites, history and impressum screens. Any other
		// position leaves intent null and nothing starts. itemKey is not used.
		if (position == 0) {
			intent = new Intent(KatalogActivity.this, StartActivity.class);
		} else if (position == 1) {
			intent = new Intent(KatalogActivity.this, FavoritesActivity.class);
		} else if (position == 2) {
			intent = new Intent(KatalogActivity.this, HistoryActivity.class);
		} else if (position == 3) {
			intent = new Intent(KatalogActivity.this, ImpressumActivity.class);
		}

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Keeps the left, top and right padding and sets only the bottom: 0 when bottom_menu_bar is
     * GONE, otherwise 52dp, e.g. 104px at density 2.0, so the content ends above the bar.
     * INVISIBLE counts as shown.
     */
    public void adjustLayout() {
        View v = findViewById(R.id.bottom_menu_bar);
        View content = findViewById(R.id.main_content);
        if (v.getVisibility() == View.GONE) {
            int left = content.getPaddingLeft();
            int right = content.getPaddingRight();
            int top = content.getPaddingTop();

            content.setPadding(left, top, right, 0);
        } else {
            int left = content.getPaddingLeft();
            int right = content.getPaddingRight();
            int top = content.getPaddingTop();
            int bottom = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 52, getResources()
                            .getDisplayMetrics());

            content.setPadding(left, top, right, bottom);
        }
    }
}
