/*
 * Stores the code of the chosen city: on each selection it asks RegionHelper for the code list
 * matching the selected item's text and saves the entry at the selected position in
 * information.cityCode.
 */
package com.dallano.garmemex.myzone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dallano.garmemex.util.RegionHelper;

class CitySelectedListener implements AdapterView.OnItemSelectedListener {

	final MyInformation information;
	CitySelectedListener(MyInformation information, Spinner spinnerd) {
		this.information = information;
		spinner = spinnerd;
	}

	private final Spinner spinner;

	@SuppressWarnings("synthetic-access")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		String name = spinner.getSelectedItem().toString();

		String[] codes = RegionHelper.getCityNumbers(information, name);

		information.cityCode = codes[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
