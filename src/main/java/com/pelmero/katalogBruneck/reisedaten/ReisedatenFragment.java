/*
 * Builds the travel-data form: two date fields, a spinner for adults, a spinner for children, and
 * a button that moves on. Touching a date field marks it as the host activity's current element
 * and asks the activity to show its date dialog; the activity writes the picked date back and
 * calls saveData. Spinner selections reach saveData through onItemSelected. saveData stores only
 * changed values in the "Reisedaten" preferences and clears all prices through the category
 * datasource, while loadData fills the widgets back from the same keys.
 */
package com.pelmero.katalogBruneck.reisedaten;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenbetra.quick_response_code.CaptureActivity;
import com.pelmero.katalogBruneck.db.dao.CategoryDatasource;
import com.pelmero.katalogGroeden.R;

public class ReisedatenFragment extends Fragment implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Set in onCreateView. saveData tells which widget changed by comparing references with these
	 * fields, so they must hold the very widgets on screen.
	 */
	protected EditText anreiseInput;
	protected EditText abreiseInput;
	protected Spinner erwachseneInput;
	protected Spinner kinderInput;

	/**
	 * Same value as the activity's constant, which the activity's onCreateDialog switches on.
	 */
	static final int DATE_DIALOG_ID = 0;

	public ReisedatenFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_reisedaten_form,
				container, false);

		final FragmentActivity activity = getActivity();

		// Anreise Datum EditText Feld mit Event Handler
		final EditText anreise = (EditText) rootView
				.findViewById(R.id.ReiseDatenFormAnreise);
		setAnreiseInput(anreise);

		if (anreise != null) {
			anreise.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					// Marks this field before the dialog opens, so the picked date lands here and
					// not in the other date field.
					if (view == anreise) {
						if (activity instanceof ReisedatenActivity) {
							ReisedatenActivity myActivity = (ReisedatenActivity) activity;
							myActivity.setCurrentTextElement(anreise);
						}

						ReisedatenFragment.this.getActivity().showDialog(
								DATE_DIALOG_ID);
					}
					// Returning false lets the touch continue to the EditText's own handling.
					return false;
				}
			});

			// Event Handler zum Setzen des aktuellen Textfeldes
			anreise.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				// Also marks the field on any text change. After loadData sets both texts, the
				// departure field is therefore the current one.
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					if (activity instanceof ReisedatenActivity) {
						ReisedatenActivity myActivity = (ReisedatenActivity) activity;
						myActivity.setCurrentTextElement(anreise);
					}
				}

			});

			// Turns off the long-press text menu on this field.
			anreise.setLongClickable(false);
		}

		// Wegreisedatum EditText Feld mit Event Handler
		final EditText abreise = (EditText) rootView
				.findViewById(R.id.ReiseDatenFormAbreise);
		setAbreiseInput(abreise);

		if (abreise != null) {
			abreise.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (view == abreise) {
						if (activity instanceof ReisedatenActivity) {
							ReisedatenActivity myActivity = (ReisedatenActivity) activity;
							myActivity.setCurrentTextElement(abreise);
						}

						ReisedatenFragment.this.getActivity().showDialog(
								DATE_DIALOG_ID);
					}
					return false;
				}
			});

			// Event Handler zum Setzen des aktuellen Textfeldes
			abreise.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					if (activity instanceof ReisedatenActivity) {
						ReisedatenActivity myActivity = (ReisedatenActivity) activity;
						myActivity.setCurrentTextElement(abreise);
					}
				}

			});
			abreise.setLongClickable(false);
		}

		// Erwachsene Spinner Feld mit Event Handler
		Spinner eSpinner = (Spinner) rootView
				.findViewById(R.id.ReiseDatenErwachsene);
		// Both spinners share this fragment as their listener; onItemSelected tells them apart by
		// reference.
		eSpinner.setOnItemSelectedListener(this);

		String[] erwList = getResources().getStringArray(
				R.array.reise_daten_form_erwachsene_list);
		ArrayAdapter<String> e = new ArrayAdapter<String>(getActivity(),
				R.layout.spinnerview, R.id.spinnerText, erwList);

		eSpinner.setAdapter(e);
		setErwachseneInput(eSpinner);

		// Kinder Spinner Feld mit Event Handler
		Spinner kSpinner = (Spinner) rootView
				.findViewById(R.id.ReiseDatenKinder);
		kSpinner.setOnItemSelectedListener(this);

		String[] kList = getResources().getStringArray(
				R.array.reise_daten_form_kinder_list);
		ArrayAdapter<String> k = new ArrayAdapter<String>(getActivity(),
				R.layout.spinnerview, R.id.spinnerText, kList);

		kSpinner.setAdapter(k);
		setKinderInput(kSpinner);

		// Runs after all four setters, because loadData reads the widgets through the getters and
		// skips any that are null.
		loadData();

		// Assumes the host is ReisedatenActivity; otherwise the cast throws ClassCastException.
		final ReisedatenActivity myActivity = (ReisedatenActivity) getActivity();
		Button btnReiseDaten = (Button) rootView
				.findViewById(R.id.ReisedatenButton);
		Drawable[] drawables = btnReiseDaten.getCompoundDrawables();

		// The slots are left, top, right and bottom. Each non-null one is treated as a
		// BitmapDrawable and rescaled to a 20 dp square, so a density of 2.0 gives 40 by 40
		// pixels. Null slots stay null.
		for (int i = 0; i < drawables.length; i++) {
			Drawable d = drawables[i];
			if (d != null) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				float density = myActivity.getResources().getDisplayMetrics().density;
				int size = (int) (20 * density);
				Bitmap bitmapScaled = Bitmap.createScaledBitmap(b, size, size,
						true);
				d = new BitmapDrawable(myActivity.getResources(), bitmapScaled);
			}
			drawables[i] = d;
		}
		// With intrinsic bounds, each drawable is drawn at the scaled bitmap's size.
		btnReiseDaten.setCompoundDrawablesWithIntrinsicBounds(drawables[0],
				drawables[1], drawables[2], drawables[3]);

		if (btnReiseDaten != null) {
			btnReiseDaten.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = null;
					
					// Same routing as the activity's bottom-right button. With no children,
					// validation decides between the scanner and a toast; otherwise the children
					// page follows.
					SharedPreferences prefs = myActivity.getSharedPreferences("Reisedaten", Context.MODE_PRIVATE);
					long kinder = prefs.getLong("kinder", 0);
					if(kinder == 0){
						if(myActivity.checkReisedaten())
							intent = new Intent(myActivity, CaptureActivity.class);
						else
							Toast.makeText(myActivity.getApplicationContext(), getResources().getString(R.string.reise_daten_form_check_input), Toast.LENGTH_SHORT).show();
					}
					else
						intent = new Intent(myActivity, ReisedatenKinderActivity.class);
					
					if(intent != null)
						startActivity(intent);

				}
			});
		}

		return rootView;
	}

	public EditText getAnreiseInput() {
		return anreiseInput;
	}

	public void setAnreiseInput(EditText anreiseInput) {
		this.anreiseInput = anreiseInput;
	}

	public EditText getAbreiseInput() {
		return abreiseInput;
	}

	public void setAbreiseInput(EditText abreiseInput) {
		this.abreiseInput = abreiseInput;
	}

	public Spinner getErwachseneInput() {
		return erwachseneInput;
	}

	public void setErwachseneInput(Spinner erwachseneInput) {
		this.erwachseneInput = erwachseneInput;
	}

	public Spinner getKinderInput() {
		return kinderInput;
	}

	public void setKinderInput(Spinner kinderInput) {
		this.kinderInput = kinderInput;
	}

	/**
	 * Views other than the two spinners are ignored.
	 */
	public void onItemSelected(AdapterView<?> list, View row, int position,
			long id) {
		if (list == getErwachseneInput()) {
			saveData(list);
		} else if (list == getKinderInput()) {
			saveData(list);
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Writes one value, chosen by which widget element is, and only when it differs from the
	 * stored value; each such write also clears all prices. The datasource is opened on every call
	 * and closed before the single commit at the end, even when nothing changed.
	 */
	public void saveData(View element) {

		// Shared Preferences Erstellen
		SharedPreferences settings = getActivity().getSharedPreferences(
				"Reisedaten", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		CategoryDatasource dataSource = null;
		dataSource = new CategoryDatasource(getActivity());
		dataSource.open();

		if (element == getAnreiseInput()) {
			String anreise = settings.getString("anreise", "");
			String reisetext = getAnreiseInput().getText().toString();

			if (anreise != null) {
				if (!anreise.equals(reisetext)) {
					editor.putString("anreise", reisetext);

					dataSource.clearAllPrices();
				}
			}
		} else if (element == getAbreiseInput()) {
			String abreise = settings.getString("abreise", "");
			String reisetext = getAbreiseInput().getText().toString();

			if (abreise != null) {
				if (!abreise.equals(reisetext)) {
					editor.putString("abreise", reisetext);

					dataSource.clearAllPrices();
				}
			}

		} else if (element == getErwachseneInput()) {
			if (getErwachseneInput().getSelectedItem() != null) {
				long erwachseneold = settings.getLong("erwachsene", 1);
				// For an ArrayAdapter the item id is the zero-based position, so the first entry
				// means one adult. loadData undoes this by subtracting one, so a stored 3 selects
				// position 2.
				long erwachseneselect = getErwachseneInput()
						.getSelectedItemId() + 1;

				if (erwachseneold != erwachseneselect) {
					editor.putLong("erwachsene", erwachseneselect);

					dataSource.clearAllPrices();
				}
			}
		} else if (element == getKinderInput()) {
			if (getKinderInput().getSelectedItem() != null) {
				// The position maps straight to the count, so position 0 means no children, the
				// case that routes to the scanner.
				long kinderselect = getKinderInput().getSelectedItemId();

				long kinderold = settings.getLong("kinder", 0);

				if (kinderold != kinderselect) {
					editor.putLong("kinder", kinderselect);

					dataSource.clearAllPrices();
				}
			}
		}

		dataSource.close();
		// Shared Preferences Speichern
		editor.commit();
	}

	/**
	 * Missing keys fall back to empty dates, one adult and no children.
	 */
	public void loadData() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"Reisedaten", Context.MODE_PRIVATE);

		String anreisetext = prefs.getString("anreise", "");
		if (getAnreiseInput() != null) {
			getAnreiseInput().setText(anreisetext);
		}

		String abreisetext = prefs.getString("abreise", "");
		if (getAbreiseInput() != null) {
			getAbreiseInput().setText(abreisetext);
		}

		long erwachsenevalue = prefs.getLong("erwachsene", 1);
		if (getErwachseneInput() != null) {
			// Inverse of the +1 that saveData applies to the adult selection.
			getErwachseneInput().setSelection((int) erwachsenevalue - 1);
		}

		long kindervalue = prefs.getLong("kinder", 0);
		if (getKinderInput() != null) {
			getKinderInput().setSelection((int) kindervalue);
		}

	}
}
