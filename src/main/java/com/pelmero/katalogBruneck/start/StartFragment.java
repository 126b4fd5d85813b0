/*
 * Inflates the start layout, keeps a reference to its start button, and makes that button open
 * ReisedatenActivity. openReisedaten is public so StartActivity's corner buttons launch the same
 * screen.
 */
package com.pelmero.katalogBruneck.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelmero.katalogBruneck.reisedaten.ReisedatenActivity;
import com.pelmero.katalogGroeden.R;

public class StartFragment extends Fragment {

    protected ImageButton startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	View v = inflater.inflate(R.layout.layout_start, container, false);
	// This local variable shadows the field; setStartButton stores it so getStartButton returns it
	// later.
	ImageButton startButton = (ImageButton) v.findViewById(R.id.startButton);
	setStartButton(startButton);

	final StartFragment fragment = this;

	// If the layout has no start button, the view is still returned, just without a click
	// listener.
	if (startButton != null) {
	    startButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    fragment.openReisedaten();
		}
	    });
	}

	return v;
    }

    public ImageButton getStartButton() {
	return startButton;
    }

    public void setStartButton(ImageButton startButton) {
	this.startButton = startButton;
    }

    public void openReisedaten() {
	// getActivity() is null while the fragment is detached, so this must only run while it is
	// attached.
	Intent intent = new Intent(this.getActivity(),
		ReisedatenActivity.class);
	getActivity().startActivity(intent);
    }

}
