/*
 * When a province is picked, stores its code as defaultCodeA and fills the city spinner with that
 * province's cities, so the city list matches the chosen province.
 */
package com.garmemex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dallano.garmemex.util.RegionHelper;

/**
 * 省份选择侦听
 */
class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {

    final RegisteSecondActivity registeSecondActivity;

    private final Spinner provinceSpinner;

    private final Spinner citySpinner;

    ProvinceSelectedListener(RegisteSecondActivity registeSecondActivity,
                             Spinner provinceSpinner, Spinner citySpinner) {
        this.registeSecondActivity = registeSecondActivity;
        this.provinceSpinner = provinceSpinner;
        this.citySpinner = citySpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // The code array is indexed by spinner position, so register_province_temp_num must list
        // codes in the same order as the province entries; a shorter array throws.
        String tempNums[] = registeSecondActivity.getResources()
                .getStringArray(R.array.register_province_temp_num);
        registeSecondActivity.defaultCodeA = tempNums[position];
        String defaultProvicneName = provinceSpinner.getSelectedItem()
                .toString();
        ArrayAdapter arrayAdapter = RegionHelper.createCityAdapter(
                registeSecondActivity, defaultProvicneName);
        // Swapping the adapter replaces the city list; defaultCodeB is set separately by
        // CitySelectedListener when a city is selected.
        citySpinner.setAdapter(arrayAdapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
