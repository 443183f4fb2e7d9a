package com.dallano.garmemex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionUtil {
    
    /**
     * Seconds and milliseconds of the current time as one number, e.g. 12:30:42.123 gives 42123;
     * range 0 to 59999.
     */
    public static int getSecondsMillis() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("ssSSS");
        return Integer.parseInt(df.format(date));
    }

    /**
     * Each character after removing dots is read as one digit, so "1.10.2" becomes 1,1,0,2; a
     * non-digit throws NumberFormatException. Returns -1 when current is ahead on the first or
     * second digit, the third-digit difference when only that is ahead, otherwise 0, including
     * when either string has fewer than three digits.
     */
    public static int compareVersions(String lastVersionStr, String currentVersionStr) {
        String str = currentVersionStr.replace(".", "");
        Integer[] versions = new Integer[str.length()];
        for (int i = 0; i < str.length(); i++) {
            String k = "";
            k += str.charAt(i);
            versions[i] = Integer.parseInt(k);
        }
        String str2 = lastVersionStr.replace(".", "");
        Integer[] versions2 = new Integer[str2.length()];
        for (int i = 0; i < str2.length(); i++) {
            String k = "";
            k += str2.charAt(i);
            versions2[i] = Integer.parseInt(k);
        }

        if (versions.length < 3 || versions2.length < 3) {
            return 0;
        }

        if (versions[0] > versions2[0]) {
            return -1;
        } else if (versions[0] < versions2[0]) {
            return 0;
        } else {
            if (versions[1] > versions2[1]) {
                return -1;
            } else if (versions[1] < versions2[1]) {
                return 0;
            } else {
                if (versions[2] > versions2[2]) {
                    return versions[2] - versions2[2];
                }
            }
        }
        return 0;

    }
}
