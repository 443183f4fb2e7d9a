/*
 * Confirms the region dialog: it fills province, city and district on MyInformation from the two
 * spinners, then sends a "district" value to updateProfile built from the codes the selection
 * listeners stored.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;
import android.widget.Spinner;

class DistrictDialogClickListener implements DialogInterface.OnClickListener {

	final MyInformation information;
	DistrictDialogClickListener(MyInformation information, Spinner provinced,
			Spinner citysp) {
		this.information = information;
		provinceSpinner = provinced;
		citySpinner = citysp;
	}

	private final Spinner provinceSpinner;
	private final Spinner citySpinner;

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For another country only the first spinner's text is kept and city and district are
		// cleared; otherwise province is fixed to "中国".
		if (information.tempIsOtherCountry) {
			information.province = provinceSpinner.getSelectedItem().toString();
			information.city = "";
			information.district = "";
		} else {
			information.province = "中国";
			information.city = citySpinner.getSelectedItem().toString();
			information.district = provinceSpinner.getSelectedItem().toString();
		}

		information.pendingValue = "100";
		if ("10035".equals(information.provinceCode)) {
			information.pendingValue = information.cityCode;
		} else {
			information.defaultProvinceId = information.provinceCode;
			information.defaultCityId = information.cityCode;
		}
		if (information.tempIsOtherCountry) {
			information.updateProfile("district", information.pendingValue);
		} else {
			// Joined as pendingValue|defaultProvinceId|defaultCityId, e.g. "100|10012|20"; for
			// province code "10035" the first part is the city code and the stored ids are left as
			// before.
			StringBuilder sba = new StringBuilder();
			sba.append(information.pendingValue);
			sba.append("|");
			sba.append(information.defaultProvinceId);
			sba.append("|");
			sba.append(information.defaultCityId);
			information.updateProfile("district", sba.toString());
		}
	}

}
