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
        // s keeps the raw province name for the comparisons below, while s1 is rewritten for
        // display.
        String s = provinceSpinner.getSelectedItem().toString();
        String s1 = provinceSpinner.getSelectedItem().toString();
        String s2 = citySpinner.getSelectedItem().toString();

        // Display formats: other_country shows the city alone, bu_xian shows the province alone,
        // and anything else shows "province-city". AreaDialogClickListener splits on that "-".
        if(s1.equals(parent.activity.getText(R.string.other_country)))
        {
            s1 = "";
        }

        else if(s1.equals(parent.activity.getText(R.string.bu_xian)))
        {
            s2 = "";
        }
        else
        {
            s1 = (new StringBuilder(String.valueOf(s1))).append("-").toString();
        }
        // When the city is bu_xian, or the province is one of the listed names, the text is just
        // the province name.
        if(s2.equals(parent.activity.getText(R.string.bu_xian)) || AllMemberActivity.appContext.getText(R.string.beijng).equals(s) || AllMemberActivity.appContext.getText(R.string.tianjng).equals(s) || AllMemberActivity.appContext.getText(R.string.shanghai).equals(s) || AllMemberActivity.appContext.getText(R.string.chongqingcity).equals(s) || AllMemberActivity.appContext.getText(R.string.taiwan).equals(s) || AllMemberActivity.appContext.getText(R.string.xianggang).equals(s) || AllMemberActivity.appContext.getText(R.string.ao_mn).equals(s))
        {
            s2 = "";
            s1 = provinceSpinner.getSelectedItem().toString();
        }
        parent.activity.areaButtonText.setText(new StringBuilder(String.valueOf(s1)).append(s2).toString());
        // tempCountry defaults to 100. Under province code "10035" it is parsed from cityCode,
        // which must then be an integer string.
        parent.activity.tempCountry = 100;


        if("10035".equals(parent.activity.provinceCode))
        {
            parent.activity.tempCountry = Integer.parseInt(parent.activity.cityCode);
        }

        // Province bu_xian resets all three to their no-area values.
        if (parent.activity.getString(R.string.bu_xian).equals(s)) {
            parent.activity.tempCountry = 100;
            parent.activity.tempProvince = "0";
            parent.activity.tempCity = 0;

        } else {
            // With no specific city, the selection is province-level and tempCity is 0. tempCountry
            // keeps the value set above.
            if (parent.activity.getString(R.string.bu_xian).equals(s2) || TextUtils.isEmpty(s2)) {
                parent.activity.tempProvince = parent.activity.provinceCode;
                parent.activity.tempCity = 0;
            } else {
                // With other_country and a city chosen, only tempCountry is set, and tempProvince
                // and tempCity keep their earlier values.
                if (!parent.activity.getString(R.string.other_country).equals(s)) {
                    parent.activity.tempCountry = 100;
                    parent.activity.tempProvince = parent.activity.provinceCode;
                    String s3 = parent.activity.cityCode;
                    if(TextUtils.isEmpty(s3))
                        parent.activity.tempCity = 0;
                    else
                        parent.activity.tempCity = Integer.parseInt(s3);

                }
            }
        }

        System.out.println("newCountry = " + parent.activity.tempCountry + "  newProvince = " + parent.activity.tempProvince  +" newCity = " + parent.activity.tempCity);
    }
}
