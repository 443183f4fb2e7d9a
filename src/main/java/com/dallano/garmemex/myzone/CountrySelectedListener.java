/*
 * Reacts to a choice in the country/province spinner: it flags whether the "other country" entry
 * was picked and stores the matching code in provinceCode. It then fills the second spinner with
 * that entry's cities from RegionHelper.
 */
package com.dallano.garmemex.myzone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garmemex.R;
import com.dallano.garmemex.util.RegionHelper;

class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

	final MyInformation information;
	CountrySelectedListener(MyInformation information, Spinner countryd, Spinner citysp) {
		this.information = information;
		spinner = countryd;
		spinnertwo = citysp;
	}

	private final Spinner spinner;
	private final Spinner spinnertwo;

	@SuppressWarnings("synthetic-access")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String name = spinner.getSelectedItem().toString();

		if (name.equals(information.getString(R.string.other_country))) {
			information.tempIsOtherCountry = true;
		} else {
			information.tempIsOtherCountry = false;
		}

		String[] codes = information.getResources().getStringArray(R.array.register_province_temp_num);
		// register_province_temp_num must list codes in the same order as the spinner entries,
		// because the position indexes it directly.
		information.provinceCode = codes[position];

		ArrayAdapter<String> adapter = RegionHelper.createCityAdapter(information, name);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnertwo.setAdapter(adapter);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
