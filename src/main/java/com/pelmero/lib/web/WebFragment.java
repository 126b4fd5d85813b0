package com.pelmero.lib.web;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmero.katalogGroeden.R;

/**
 * Shows a page or file in a WebView on a transparent background. A path given before the view
 * exists is loaded as soon as it does.
 */
public class WebFragment extends Fragment {

	private WebView webView;
	private String path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_web, container, false);
		webView = (WebView) v.findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.setBackgroundColor(getBackgroundColor());
		if (path != null)
			webView.loadUrl(path);
		return v;
	}

	protected int getBackgroundColor() {
		return Color.TRANSPARENT;
	}

	public void loadFileFromPath(String path) {
		this.path = path;
		if (webView != null)
			webView.loadUrl(path);
	}
}
