package com.dallano.garmemex.bean;

import android.graphics.drawable.Drawable;

/**
 * One entry of the chat attachment menu: its icon and its label.
 */
public class DrawableLabel {
    private Drawable icon;
    private String label;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
