package com.dallano.garmemex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Finds the launcher activity of an installed app, so that it can be opened by component name.
 */
public class ActivityResolver {

	/**
	 * Class name of the package's first MAIN/LAUNCHER activity, or null when none is found.
	 */
	public static String getLaunchActivityName(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
		if (infos == null || infos.isEmpty()) {
			return null;
		}
		return infos.get(0).activityInfo.name;
	}
}
