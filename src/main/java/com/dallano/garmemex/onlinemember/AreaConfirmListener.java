package com.dallano.garmemex.onlinemember;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Spinner;

import com.garmemex.R;

/**
 * Builds the area text from the two spinners and derives tempCountry, tempProvince and tempCity from the
 * names and the stored codes.
 */
class AreaConfirmListener implements DialogInterface.OnClickListener {

    private final Spinner provinceSpinner;
    private final Spinner citySpinner;
    final AreaDialogClickListener parent;

    AreaConfirmListener(AreaDialogClickListener areadialogclicklistener, Spinner spinner,
                                        Spinner spinner1) {
        this.parent = areadialogclicklistener;
        provinceSpinner = spinner;
        citySpinner = spinner1;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        // province keeps the raw province name for the comparisons below, while provinceText is rewritten for
        // display.
        String province = provinceSpinner.getSelectedItem().toString();
        String provinceText = provinceSpinner.getSelectedItem().toString();
        String cityText = citySpinner.getSelectedItem().toString();

        // Display formats: other_country shows the city alone, bu_xian shows the province alone,
        // and anything else shows "province-city". AreaDialogClickListener splits on that "-".
        if(provinceText.equals(parent.activity.getText(R.string.other_country)))
        {
            provinceText = "";
        }

        else if(provinceText.equals(parent.activity.getText(R.string.bu_xian)))
        {
            cityText = "";
        }
        else
        {
            provinceText = (new StringBuilder(String.valueOf(provinceText))).append("-").toString();
        }
        // When the city is bu_xian, or the province is one of the listed names, the text is just
        // the province name.
        if(cityText.equals(parent.activity.getText(R.string.bu_xian)) || AllMemberActivity.appContext.getText(R.string.beijng).equals(province) || AllMemberActivity.appContext.getText(R.string.tianjng).equals(province) || AllMemberActivity.appContext.getText(R.string.shanghai).equals(province) || AllMemberActivity.appContext.getText(R.string.chongqingcity).equals(province) || AllMemberActivity.appContext.getText(R.string.taiwan).equals(province) || AllMemberActivity.appContext.getText(R.string.xianggang).equals(province) || AllMemberActivity.appContext.getText(R.string.ao_mn).equals(province))
        {
            cityText = "";
            provinceText = provinceSpinner.getSelectedItem().toString();
        }
        parent.activity.areaButtonText.setText(new StringBuilder(String.valueOf(provinceText)).append(cityText).toString());
        // tempCountry defaults to 100. Under province code "10035" it is parsed from cityCode,
        // which must then be an integer string.
        parent.activity.tempCountry = 100;


        if("10035".equals(parent.activity.provinceCode))
        {
            parent.activity.tempCountry = Integer.parseInt(parent.activity.cityCode);
        }

        // Province bu_xian resets all three to their no-area values.
        if (parent.activity.getString(R.string.bu_xian).equals(province)) {
            parent.activity.tempCountry = 100;
            parent.activity.tempProvince = "0";
            parent.activity.tempCity = 0;

        } else {
            // With no specific city, the selection is province-level and tempCity is 0. tempCountry
            // keeps the value set above.
            if (parent.activity.getString(R.string.bu_xian).equals(cityText) || TextUtils.isEmpty(cityText)) {
                parent.activity.tempProvince = parent.activity.provinceCode;
                parent.activity.tempCity = 0;
            } else {
                // With other_country and a city chosen, only tempCountry is set, and tempProvince
                // and tempCity keep their earlier values.
                if (!parent.activity.getString(R.string.other_country).equals(province)) {
                    parent.activity.tempCountry = 100;
                    parent.activity.tempProvince = parent.activity.provinceCode;
                    String cityCode = parent.activity.cityCode;
                    if(TextUtils.isEmpty(cityCode))
                        parent.activity.tempCity = 0;
                    else
                        parent.activity.tempCity = Integer.parseInt(cityCode);

                }
            }
        }

        System.out.println("newCountry = " + parent.activity.tempCountry + "  newProvince = " + parent.activity.tempProvince  +" newCity = " + parent.activity.tempCity);
    }
}
