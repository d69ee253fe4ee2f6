/*
 * Loads the personal-options preference screen from the activity_personal_acc XML resource when
 * the fragment is created.
 */
package lct.vdispatch.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import lct.vdispatch.seamanrd.R;

@SuppressLint("NewApi")
public class OpcionesPersonalesFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.activity_personal_acc);
	}
}
