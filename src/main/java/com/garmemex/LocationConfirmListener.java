/*
 * When the location dialog is confirmed, builds the area label from the province and city spinners
 * and sets the activity's region codes from the codes the spinner listeners stored earlier.
 */
package com.garmemex;

import android.content.DialogInterface;
import android.widget.Spinner;

/**
 * 用于确认按钮点击侦听
 */
class LocationConfirmListener implements DialogInterface.OnClickListener {

    final RegisteSecondActivity registeSecondActivity;

    private final Spinner provinceSpinner;

    private final Spinner citySpinner;

    LocationConfirmListener(RegisteSecondActivity registeSecondActivity,
                            Spinner provinceSpinner, Spinner citySpinner) {
        this.registeSecondActivity = registeSecondActivity;
        this.provinceSpinner = provinceSpinner;
        this.citySpinner = citySpinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        provinceSpinner.getSelectedItem().toString();
        String province = provinceSpinner.getSelectedItem().toString();
        String areaName;
        // Choosing other_country drops the province prefix; otherwise province "P" and city "C"
        // give "P-C". Commas are removed from the city name.
        if (province.equals(registeSecondActivity
                .getText(R.string.other_country))) {
            areaName = "";
        } else {
            registeSecondActivity.getString(R.string.china);
            areaName = province + "-";
        }
        String city = citySpinner.getSelectedItem().toString().replace(",", "");
        areaName += city;
        registeSecondActivity.areaText.setText(areaName);
        // When defaultCodeA is "10035", only countryCode changes and takes defaultCodeB; otherwise
        // countryCode becomes "100", and areaCode and cityCode take the province and city codes.
        if ("10035".equals(registeSecondActivity.defaultCodeA)) {
            registeSecondActivity.countryCode = registeSecondActivity.defaultCodeB;
        } else {
            registeSecondActivity.countryCode = "100";
            registeSecondActivity.areaCode = registeSecondActivity.defaultCodeA;
            registeSecondActivity.cityCode = registeSecondActivity.defaultCodeB;
        }
    }
}
