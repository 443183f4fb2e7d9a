/*
 * Reacts to a newly chosen province by storing the code at the same index of all_province_temp_num
 * in provinceCode. For bu_xian and the seven regions without a city level, it hides the city
 * spinner. Otherwise it shows the spinner and reloads its cities from RegionHelper.
 */
package com.dallano.garmemex.onlinemember;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garmemex.R;
import com.dallano.garmemex.util.RegionHelper;

class ProvinceSelectedListener
        implements android.widget.AdapterView.OnItemSelectedListener {
    final AreaDialogClickListener parent;

    private final Spinner provinceSpinner;

    private final Spinner citySpinner;

    ProvinceSelectedListener(AreaDialogClickListener areadialogclicklistener, Spinner provinceSpinner, Spinner citySpinner)
    {
        this.parent = areadialogclicklistener;
        this.provinceSpinner = provinceSpinner;
        this.citySpinner = citySpinner;
    }

    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        // The code array must stay index-aligned with the province spinner's items; position 5
        // takes code 5.
        String provinceCodes[] = parent.activity.getResources().getStringArray(R.array.all_province_temp_num);
        parent.activity.provinceCode = provinceCodes[i];
        String province = provinceSpinner.getSelectedItem().toString();

        if( parent.activity.getString(R.string.bu_xian).equals(province) ||
                AllMemberActivity.appContext.getText(R.string.beijng).equals(province) ||
                AllMemberActivity.appContext.getText(R.string.tianjng).equals(province) ||
                AllMemberActivity.appContext.getText(R.string.shanghai).equals(province) ||
                AllMemberActivity.appContext.getText(R.string.chongqingcity).equals(province) ||
                AllMemberActivity.appContext.getText(R.string.taiwan).equals(province) ||
                AllMemberActivity.appContext.getText(R.string.xianggang).equals(province) ||
                AllMemberActivity.appContext.getText(R.string.ao_mn).equals(province))
        {
            citySpinner.setVisibility(View.GONE);
            // The hidden spinner is reset to its first entry because AreaConfirmListener still
            // reads its selected item.
            citySpinner.setSelection(0);
        }
        else
        {
            citySpinner.setVisibility(View.VISIBLE);
            // Cities are always looked up by the province name, not by provinceCode.
            String s = provinceSpinner.getSelectedItem().toString();
            ArrayAdapter arrayadapter = RegionHelper.createCityAdapterWithDefault(parent.activity, s);
            // A null adapter leaves the previous city list in place.
            if(arrayadapter != null)
            {
                citySpinner.setAdapter(arrayadapter);
            }
        }
    }

    public void onNothingSelected(AdapterView adapterview) {
    }
}
