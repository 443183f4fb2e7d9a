/*
 * Static wrappers around android.util.Log that forward a message only when its level number is
 * below levelThreshold.
 */
package com.dallano.garmemex.logs;

import android.util.Log;

/**
 * Logging facility. A wrapper for {@link Log} which controls whether logs are
 * actually written.
 */
public class Logger {
    private static int levelVerbose = 0;
    private static int levelDebug = 1;
    private static int levelInfo = 2;
    private static int levelWarn = 3;
    private static int levelError = 4;
    /**
     * With -1, none of the levels 0 to 4 is below the threshold, so every call here writes
     * nothing; raising it to 5 lets every level through.
     */
    private static int levelThreshold = -1;

    
    public static void log(String tag,String msg) {
    	if (levelVerbose < levelThreshold) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag,String msg) {
    	if (levelDebug < levelThreshold) {
            Log.d(tag, msg);
        }
    	
    	
    }
    
    public static void info(String tag,String msg) {
    	if (levelInfo < levelThreshold) {
            Log.i(tag, msg);
        }
    	
    	
    }
    public static void error(String tag,String msg) {
    	if (levelError < levelThreshold) {
            Log.e(tag, msg);
        }
    	
    	
    	
    }



}
