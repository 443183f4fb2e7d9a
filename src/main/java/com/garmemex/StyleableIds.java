/*
 * Holds constant arrays of attribute ids, each named for a group of attributes. sliderAttrs and
 * frameAttrs share their first two entries, and checkedAttrs, pagerAttrs and listAttrs hold a
 * single id each. The arrays are public and their elements can be changed, and every user shares
 * the same instance, so code should only read them.
 */
package com.garmemex;

public final class StyleableIds {
    public static final int[] sliderAttrs = {
    2130771993,
    2130771994,
    2130771997,
    2130771998,
    2130771999
    };
    public static final int gridAttrs[] = {
    2130771991,
    2130771992
    };
    public static final int tabAttrs[] = {
    2130771971,
    2130771972,
    2130771973,
    2130771974,
    2130771975,
    2130771976
    };
    public static final int pagerAttrs[] = {
    2130771977
    };
    public static final int checkedAttrs[] = {
    16842828
    };
    public static final int progressAttrs[] = {
    2130771968,
    2130771969,
    2130771970
    };
    public static final int pullAttrs[] = {
    2130771980,
    2130771981,
    2130771982,
    2130771983,
    2130771984,
    2130771985,
    2130771986,
    2130771987,
    2130771988,
    2130771989,
    2130771990
    };
    public static final int indicatorAttrs[] = {
    2130771978,
    2130771979
    };
    public static final int listAttrs[] = {
    16842900
    };
    public static final int frameAttrs[] = {
    2130771993,
    2130771994,
    2130771995,
    2130771996
    };
}
