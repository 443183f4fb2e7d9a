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
     * Each dot-separated part is read as one number, so "1.10.2" becomes 1,10,2; a non-number
     * throws NumberFormatException. Returns -1 when current is ahead on the first or second
     * number, the third-number difference when only that is ahead, otherwise 0, including when
     * either string has fewer than three numbers.
     */
    public static int compareVersions(String lastVersionStr, String currentVersionStr) {
        String[] currentDigits = currentVersionStr.split("\\.");
        Integer[] currentVersions = new Integer[currentDigits.length];
        for (int i = 0; i < currentDigits.length; i++) {
            String k = currentDigits[i];
            currentVersions[i] = Integer.parseInt(k);
        }
        String[] lastDigits = lastVersionStr.split("\\.");
        Integer[] lastVersions = new Integer[lastDigits.length];
        for (int i = 0; i < lastDigits.length; i++) {
            String k = lastDigits[i];
            lastVersions[i] = Integer.parseInt(k);
        }

        if (currentVersions.length < 3 || lastVersions.length < 3) {
            return 0;
        }

        if (currentVersions[0] > lastVersions[0]) {
            return -1;
        } else if (currentVersions[0] < lastVersions[0]) {
            return 0;
        } else {
            if (currentVersions[1] > lastVersions[1]) {
                return -1;
            } else if (currentVersions[1] < lastVersions[1]) {
                return 0;
            } else {
                if (currentVersions[2] > lastVersions[2]) {
                    return currentVersions[2] - lastVersions[2];
                }
            }
        }
        return 0;

    }
}
