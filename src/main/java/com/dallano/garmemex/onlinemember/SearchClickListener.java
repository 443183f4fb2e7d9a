/*
 * Applies the filter chosen in AllMemberActivity's popup and reloads the member list. It closes
 * the popup, commits the pending temp values as the active filter and stores them in the
 * "allmember" preferences. It then updates the title, resets a load still marked as running and
 * requests page 1.
 */
package com.dallano.garmemex.onlinemember;

import android.view.View;

import com.garmemex.R;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.util.ApiConstants;

import java.util.HashMap;
import java.util.Map;

class SearchClickListener implements View.OnClickListener {
    final AllMemberActivity activity;

    SearchClickListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dismissing the popup triggers FilterDismissListener, which also shows the search button;
        // setting it below covers the case where no popup was showing.
        if (activity.filterPopup != null
                && activity.filterPopup.isShowing()) {
            activity.filterPopup.dismiss();
        }
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.forceRefresh = true;

        // Pending temp values become the active filter only here. Choices made in the popup
        // have no effect until Search is pressed.
        activity.sex = activity.tempSex;
        activity.minAge = activity.tempMinAge;
        activity.maxAge = activity.tempMaxAge;
        activity.country = activity.tempCountry;
        activity.province = activity.tempProvince;
        activity.city = activity.tempCity;
        activity.sort = activity.tempSort;
        activity.education = activity.tempEducation;

        Map<String, Object> params = new HashMap<String, Object>();
        // Numeric fields are stored as strings, while city, sort and education are put as they
        // are.
        params.put("sex", String.valueOf(activity.sex));
        params.put("minage", String.valueOf(activity.minAge));
        params.put("maxage", String.valueOf(activity.maxAge));
        params.put("country", String.valueOf(activity.country));
        params.put("province", String.valueOf(activity.province));
        params.put("city", activity.city);
        params.put("sort", activity.sort);
        params.put("education", activity.education);
        NamedPrefs.getInstance("allmember").putAll(params);

        activity.getSexText(activity.sex);
        String ageText;
        // Age label: equal non-zero bounds give one age, so 25 and 25 give "25" plus app_age. Both
        // 0 give bu_xian. Min 0 gives max plus yi_xia. Max 0 gives min plus yi_shang. Otherwise 20
        // and 30 give "20~30" plus app_age. The both-zero case is tested first, so the min-0
        // branch runs only when max is non-zero.
        if (activity.minAge == activity.maxAge
                && activity.minAge != 0) {
            ageText = String.valueOf(activity.minAge)
                    + activity.getString(R.string.app_age);
        } else if (activity.minAge == activity.maxAge
                && activity.minAge == 0) {
            ageText = activity.getString(R.string.bu_xian);
        } else if (activity.minAge != activity.maxAge
                && activity.minAge == 0) {
            ageText = String.valueOf(activity.maxAge)
                    + activity.getString(R.string.yi_xia);
        } else if (activity.minAge != activity.maxAge
                && activity.maxAge == 0) {
            ageText = String.valueOf(activity.minAge)
                    + activity.getString(R.string.yi_shang);
        } else {
            ageText = String.valueOf(activity.minAge) + "~"
                    + String.valueOf(activity.maxAge)
                    + activity.getString(R.string.app_age);
        }

        activity.updateTitle();

        // A load still running has its request uuid saved under unloginInitAction, and loading is
        // cleared before the new load starts.
        if (activity.loading) {
            RequestManager.getInstance().saveUuid(
                    ApiConstants.unloginInitAction);
            activity.loading = false;
        }

        NamedPrefs.getInstance("userinformation").putBoolean("memory", false);
        activity.loadMembers(1, false);
    }
}
