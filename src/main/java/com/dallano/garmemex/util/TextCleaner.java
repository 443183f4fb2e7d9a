/*
 * Filters strings down to the characters allowed in XML 1.0 text. stripInvalidChars calls
 * hasValidChars first, then copies only the allowed chars.
 */
package com.dallano.garmemex.util;

import android.text.TextUtils;

public class TextCleaner {

    /**
     * A Java char is 16 bits, so the 0x10000 range never matches; surrogate halves (0xD800 to
     * 0xDFFF) fall outside every range and are rejected, as is 0x0.
     */
    private static boolean isValidXmlChar(char c) {
        return 
        c == 0x9 ||    
        c == 0xA ||    
        c == 0xD ||    
        (c >= 0x20 && c <= 0xD7FF) ||  
        (c >= 0xE000 && c <= 0xFFFD) || 
        (c >= 0x10000 && c <= 0x10FFFF);  
    }

    /**
     * Returns true as soon as one allowed char is found; null and empty strings give false.
     */
    public static boolean hasValidChars(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (isValidXmlChar(str.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    public static String stripInvalidChars(String str) {
        if (hasValidChars(str)) {
            StringBuilder sb = null;
            int len = str.length();
            for (int i = 0; i < len; i++) {
                char c = str.charAt(i);
                if (isValidXmlChar(c)) {
                    if (sb == null) {
                        sb = new StringBuilder(str.length());
                    }
                    sb.append(c);
                }
            }
            if (sb != null && sb.length() != len) {
                str = sb.toString();
            }

        }
        return str;
    }

}
