package com.pelmero.lib.web;

import android.graphics.Color;

/**
 * A WebFragment on an opaque white page.
 */
public class IntransparentWebFragment extends WebFragment {

	@Override
	protected int getBackgroundColor() {
		return Color.WHITE;
	}
}
