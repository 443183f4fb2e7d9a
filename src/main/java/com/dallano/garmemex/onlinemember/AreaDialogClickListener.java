/*
 * Parses the shown area text back into a province and a town name. It selects the province by a
 * linear scan of all_province_temp and copies the code at the same index from
 * all_province_temp_num. It then fills the city spinner from RegionHelper and selects the town.
 * Listeners are attached only after these initial selections. ProvinceSelectedListener and
 * CitySelectedListener then track later choices, and AreaConfirmListener turns the codes into the
 * temp area fields.
 */
package com.dallano.garmemex.onlinemember;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garmemex.R;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.RegionHelper;

/**
 * Opens the province and city dialog. It preselects both spinners from the current areaButtonText and
 * keeps provinceCode and cityCode in step with the selections.
 */
class AreaDialogClickListener implements View.OnClickListener {

    final AllMemberActivity activity;

    AreaDialogClickListener(AllMemberActivity allmemberactivity) {
        this.activity = allmemberactivity;
    }

    public void onClick(View view) {
        int i = 0;
        View dialogView = LayoutInflater.from(activity.getParent()).inflate(R.layout.search_allarea_item, null);
        Spinner spAllProvince = (Spinner) dialogView.findViewById(R.id.spinner1_area);
        Spinner spAllTown = (Spinner) dialogView.findViewById(R.id.spinner2_area);
        ArrayAdapter arrayadapter = ArrayAdapter.createFromResource(activity, R.array.all_province_temp, android.R.layout.simple_spinner_item);
        arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAllProvince.setAdapter(arrayadapter);
        spAllProvince.setPrompt(activity.getString(R.string.select_province));
        String shownArea = activity.areaButtonText.getText().toString();
        // Spaces are removed before splitting, so "A - B" becomes "A-B".
        shownArea = shownArea.replace(" ", "");
        String province;
        String town;
        Logger.info("TAG", "province ..... " + shownArea);
        // This default province applies when areaButtonText equals register_qxz or splits into more than
        // two parts.
        province = "北京";
        town = "";
        // Splitting on "-" undoes the "province-" prefix that AreaConfirmListener writes. One part
        // means a bare province, a bu_xian entry or an overseas name.
        String parts[] = shownArea.split("-");
        if (!activity.getResources().getString(R.string.register_qxz).equals(shownArea)) {
            if (parts.length == 1) {
                if (activity.getResources().getString(R.string.bu_xian).equals(shownArea)) {
                    province = activity.getString(R.string.bu_xian);
                    town = parts[0];
                    // The city spinner is hidden and takes no space.
                    spAllTown.setVisibility(View.GONE);
                } else if (RegionHelper.isOverseasRegion(activity, shownArea)) {
                    // An overseas name is shown without a province prefix, so it becomes the town
                    // under the other_country province.
                    province = activity.getString(R.string.other_country);
                    town = parts[0];
                } else {
                    province = parts[0];
                    // A bare province name means no city was chosen, so the town is bu_xian.
                    town = activity.getString(R.string.bu_xian);
                }

                // These seven regions have no city level, so their city spinner is hidden as for
                // bu_xian.
                if (AllMemberActivity.appContext.getText(R.string.beijng).equals(shownArea) || AllMemberActivity.appContext.getText(R.string.tianjng).equals(shownArea) || AllMemberActivity.appContext.getText(R.string.shanghai).equals(shownArea) || AllMemberActivity.appContext.getText(R.string.chongqingcity).equals(shownArea) || AllMemberActivity.appContext.getText(R.string.taiwan).equals(shownArea) || AllMemberActivity.appContext.getText(R.string.xianggang).equals(shownArea) || AllMemberActivity.appContext.getText(R.string.ao_mn).equals(shownArea)) {
                    spAllTown.setVisibility(View.GONE);
                }
            } else if (parts.length == 2) {
                // A two-part text whose first part is bu_xian is treated like bu_xian alone.
                if (activity.getResources().getString(R.string.bu_xian).equals(parts[0])) {
                    province = activity.getString(R.string.bu_xian);
                    town = activity.getString(R.string.bu_xian);
                    spAllTown.setVisibility(View.GONE);
                } else {
                    province = parts[0];
                    town = parts[1];
                }
            }
        }

        // Index-aligned with all_province_temp: spinner position i maps to code i.
        String provinceCodes[] = activity.getResources().getStringArray(R.array.all_province_temp_num);
        // Stops at the first name match. If nothing matches, provinceCode keeps its previous value
        // and the spinner stays at its default position.
        do {
            if (i >= spAllProvince.getCount())
                break;
            if (province.trim().equals(spAllProvince.getItemAtPosition(i).toString())) {
                spAllProvince.setSelection(i, true);
                activity.provinceCode = provinceCodes[i];
                break;
            }
            i++;
        } while (true);

        String cityCodes[];
        // Position 0 of this adapter has no code of its own; the loop below maps it to "0" and
        // position i to cityCodes[i - 1].
        ArrayAdapter cityAdapter = RegionHelper.createCityAdapterWithDefault(activity, province.trim());
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAllTown.setAdapter(cityAdapter);
        spAllTown.setPrompt(activity.getString(R.string.select_town));
        cityCodes = RegionHelper.getCityNumbers(activity, province);
        // Stops at the first matching town. If none matches, cityCode keeps its previous value.
        for(i = 0; i < spAllTown.getCount(); i++)
        {
            String selectedProvince = spAllProvince.getSelectedItem().toString();
            if(town.trim().equals(spAllTown.getItemAtPosition(i).toString()))
            {
                spAllTown.setSelection(i, true);
                if(activity.getString(R.string.bu_xian).equals(selectedProvince) || AllMemberActivity.appContext.getText(R.string.beijng).equals(selectedProvince) || AllMemberActivity.appContext.getText(R.string.tianjng).equals(selectedProvince) || AllMemberActivity.appContext.getText(R.string.shanghai).equals(selectedProvince) || AllMemberActivity.appContext.getText(R.string.chongqingcity).equals(selectedProvince) || AllMemberActivity.appContext.getText(R.string.taiwan).equals(selectedProvince) || AllMemberActivity.appContext.getText(R.string.xianggang).equals(selectedProvince) || AllMemberActivity.appContext.getText(R.string.ao_mn).equals(selectedProvince))
                {
                    // Regions without a city level always use city code "0".
                    activity.cityCode = "0";
                } else
                if(activity.getResources().getString(R.string.other_country).equals(selectedProvince))
                {
                    // Under other_country the code array lines up with the spinner directly, so
                    // the town at position 2 takes cityCodes[2].
                    activity.cityCode = cityCodes[i];
                } else
                if(i == 0)
                {
                    activity.cityCode = "0";
                } else
                {
                    // A town at position 3 takes cityCodes[2].
                    activity.cityCode = cityCodes[i - 1];
                }
                break;
            }
        }

        spAllProvince.setOnItemSelectedListener(new ProvinceSelectedListener(this, spAllProvince, spAllTown));
        spAllTown.setOnItemSelectedListener(new CitySelectedListener(this, spAllProvince));
        // The dialog is kept in activity.areaDialog before show(). Its buttons get this listener
        // and both spinners.
        activity.areaDialog = (new AlertDialog.Builder(activity)).setTitle(activity.getText(R.string.register_selsect_area)).setView(dialogView).setPositiveButton(activity.getText(R.string.trues), new AreaConfirmListener(this, spAllProvince, spAllTown)).setNeutralButton(activity.getText(R.string.falses), new AreaCancelListener(this)).create();
        activity.areaDialog.show();
    }

}
