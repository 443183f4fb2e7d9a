package com.dallano.garmemex.bean;

import android.app.Activity;

/**
 * An open screen and the key it was opened for (the member uid), so that ChatActivity can close
 * photo screens stacked for the same member.
 */
public class ActivityTarget {
    private String key;
    private Activity activity;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
