/*
 * Inflates the detail layout and fills it from the BookableElement passed to setObject, which has
 * to be called before the view is created; with no object the bare layout comes back. Images,
 * properties and the address are each skipped when null. Every address and website row goes
 * through showAddressRow, which hides empty values and wires a tap to an intent. The booking
 * button opens BookingActivity with the booking URL as the PATH extra.
 */
package com.pelmero.katalogBruneck.object;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmero.katalogBruneck.booking.BookingActivity;
import com.pelmero.katalogBruneck.db.model.Address;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.Image;
import com.pelmero.katalogBruneck.db.model.Property;
import com.pelmero.katalogBruneck.list.ObjectAdapter;
import com.pelmero.katalogGroeden.R;
import com.pelmero.lib.AsyncImageView;

/**
 * Shows one object or category: images, price, description, properties and address, and the
 * booking button when it can be booked online.
 */
public class ObjectDetailFragment extends Fragment {

	/**
	 * Read in onCreateView and again when the booking button is clicked, so a later setObject does
	 * not redraw the view but does change the URL that is sent.
	 */
	private BookableElement object;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_native_object_detail, container, false);
		// A fragment that the system recreates without a setObject call gets here and shows the
		// empty layout.
		if (object == null)
			return v;

		LinearLayout gallery = (LinearLayout) v.findViewById(R.id.imageGallery);
		if (object.getImages() != null) {
			for (Image image : object.getImages()) {
				AsyncImageView imageView = new AsyncImageView(getActivity());
				// Each image gets wrap-content width and the gallery's full height; its load
				// starts only after the view is added.
				gallery.addView(imageView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.loadUri(image.getPath());
			}
		}

		ObjectAdapter.showPrice((TextView) v.findViewById(R.id.object_price), object);
		((TextView) v.findViewById(R.id.object_description)).setText(object.getObjectDescription());

		LinearLayout propertyList = (LinearLayout) v.findViewById(R.id.object_property_list);
		if (object.getProperties() != null) {
			for (Property property : object.getProperties()) {
				View row = inflater.inflate(R.layout.layout_property_list_item, propertyList, false);
				((TextView) row.findViewById(R.id.property_name_view)).setText(property.getName());
				propertyList.addView(row);
			}
		}

		Address address = object.getAddress();
		if (address != null) {
			showAddressRow(v, R.id.object_address_street_layout, R.id.object_address_street_value, address.getStreet(), null, 0);
			// Zip and city share one row; trim drops the joining space when one is missing, so a
			// null zip with city Wolkenstein gives "Wolkenstein", and both missing give "", which
			// hides the row.
			showAddressRow(v, R.id.object_address_city_layout, R.id.object_address_city_value,
					(nonNull(address.getZip()) + " " + nonNull(address.getCity())).trim(), null, 0);
			// The dial intent is built even for a null telephone (tel:null), but showAddressRow
			// hides the row then, so it is never started.
			showAddressRow(v, R.id.object_address_telephone_layout, R.id.object_address_telephone_value,
					address.getTelephone(), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + address.getTelephone())),
					R.string.calling_telephone_number_error);
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("message/rfc822");
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { address.getEmail() });
			showAddressRow(v, R.id.object_address_email_layout, R.id.object_address_email_value,
					address.getEmail(), Intent.createChooser(mail, getString(R.string.send_mail)),
					R.string.no_email_client_installed);
		} else {
			// The website row is still handled below, since the webpage comes from the object and
			// not from the address.
			v.findViewById(R.id.object_address_list).setVisibility(View.GONE);
		}
		// nonNull keeps null away from Uri.parse; an empty webpage hides the row anyway, and error
		// message 0 means a missing browser fails without a toast.
		showAddressRow(v, R.id.object_address_website_layout, R.id.object_address_website_value,
				object.getWebpage(), new Intent(Intent.ACTION_VIEW, Uri.parse(nonNull(object.getWebpage()))), 0);

		// Unless both checks pass, the button keeps the visibility the layout gave it.
		if (object.isOnlineBookable() && object.getBookingUrl() != null) {
			View bookingButton = v.findViewById(R.id.button_buchen);
			bookingButton.setVisibility(View.VISIBLE);
			bookingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), BookingActivity.class);
					intent.putExtra("PATH", object.getBookingUrl());
					startActivity(intent);
				}
			});
		}
		return v;
	}

	/**
	 * Hides the row when value is empty; otherwise shows it, and a tap starts the intent, with the
	 * toast errorMessage (if not 0) when nothing can handle it.
	 */
	private void showAddressRow(View v, int layoutId, int valueId, String value, final Intent intent,
			final int errorMessage) {
		View layout = v.findViewById(layoutId);
		// Null and empty values both hide the row, and no text or listener is set then.
		if (value == null || value.length() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		((TextView) v.findViewById(valueId)).setText(value);
		// Without an intent the row shows its text but ignores taps; the street and city rows pass
		// null.
		if (intent != null) {
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// With errorMessage 0, as for the website row, the failure is swallowed
						// without a toast.
						if (errorMessage != 0)
							Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}

	public void setObject(BookableElement object) {
		this.object = object;
	}
}
