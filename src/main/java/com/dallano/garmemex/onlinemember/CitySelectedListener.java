/*
 * Updates activity.cityCode each time a city is picked, looking codes up by the province spinner's
 * current name. Under provinceCode "10035" the position indexes cityCodes directly. Otherwise
 * position 0 yields "0" and position i yields cityCodes[i - 1], the same mapping
 * AreaDialogClickListener uses for the initial code.
 */
package com.dallano.garmemex.onlinemember;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dallano.garmemex.util.RegionHelper;

class CitySelectedListener 
        implements android.widget.AdapterView.OnItemSelectedListener {

    final AreaDialogClickListener parent;

    /**
     * Read on every selection, so the lookup follows the province shown at that moment.
     */
    private final Spinner provinceSpinner;

    CitySelectedListener(AreaDialogClickListener areadialogclicklistener, Spinner provinceSpinner)
    {
        this.parent = areadialogclicklistener;
        this.provinceSpinner = provinceSpinner;
    }

    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        String s = provinceSpinner.getSelectedItem().toString();
        if("10035".equals(parent.activity.provinceCode))
        {
            String cityCodes[] = RegionHelper.getCityNumbers(parent.activity, s);
            parent.activity.cityCode = cityCodes[i];
        }else if(i == 0)
        {
            parent.activity.cityCode = "0";
        } else
        {
            String cityCodes[] = RegionHelper.getCityNumbers(parent.activity, s);
            parent.activity.cityCode = cityCodes[i - 1];
        }
    }

    public void onNothingSelected(AdapterView adapterview) {
    }
}
