/*
 * Stores a numeric code for the city picked in a spinner as the activity's defaultCodeB, which
 * LocationConfirmListener later copies into countryCode or cityCode.
 */
package com.garmemex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dallano.garmemex.util.RegionHelper;

class CitySelectedListener implements AdapterView.OnItemSelectedListener {

    final RegisteSecondActivity registeSecondActivity;

    private final Spinner citySpinner;

    CitySelectedListener(RegisteSecondActivity registeSecondActivity,
                         Spinner citySpinner) {
        this.registeSecondActivity = registeSecondActivity;
        this.citySpinner = citySpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        String defaultCityName = citySpinner.getSelectedItem().toString();
        // Asks RegionHelper for a code array using the selected item's text and takes the entry at
        // the selected position, so that array needs an entry for every spinner position.
        String tempNums[] = RegionHelper.getCityNumbers(registeSecondActivity,
                defaultCityName);
        registeSecondActivity.defaultCodeB = tempNums[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
