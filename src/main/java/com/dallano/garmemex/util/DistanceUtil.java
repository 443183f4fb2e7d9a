/*
 * Computes the straight-line distance between two coordinates with the AMap SDK and turns a
 * distance in metres into a short Chinese display label. The two static methods are independent;
 * formatDistance reads its input as metres, as its band labels show.
 */
package com.dallano.garmemex.util;

import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistanceUtil
{
    
    
    /**
     * 计算经纬度的距离
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2)
    {
        LatLng from = new LatLng(lat1, lng1);
        LatLng to = new LatLng(lat2, lng2);
        float fDis = com.amap.api.maps.AMapUtils.calculateLineDistance(from, to);
        // US symbols force '.' as the decimal separator with no grouping, so parseDouble can read
        // the result; e.g. 1234.567 becomes "1234.57", since DecimalFormat rounds half-even by
        // default.
        DecimalFormat df0 = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
        double dis = Double.parseDouble(df0.format(fDis));
        return dis;
    }
    
    
    /**
     * A null argument fails on unboxing, and the general catch then returns "未知". NaN fails every
     * comparison and lands in the last band, and negative values fall in the first band.
     */
    public static String formatDistance(Float loc_distance) {
    	String distanceNew = "未知";
        try
        {
            if (loc_distance < 100f)
            {
                distanceNew = "100米内";
            }
            else if (loc_distance < 1000f)
            {
                if (loc_distance.toString().contains("."))
                {
                    // Drops the fraction without rounding, e.g. 523.7 gives "523米".
                    String[] floatstrs = loc_distance.toString().split("\\.");
                    distanceNew = floatstrs[0].toString() + "米";
                }
                else
                {
                    distanceNew = loc_distance + "米";
                }
            }
            // 大于1000米
            else if (loc_distance < 10000f)
            {
                Double newDis = loc_distance.floatValue() / 1000.0;
                if (newDis.toString().contains("."))
                {
                    int pos = newDis.toString().indexOf(".");
                    // Keeps one decimal digit, truncated: 2567 becomes 2.567 and then "2.5公里".
                    distanceNew = newDis.toString().substring(0, pos + 2)
                            + "公里";
                }
                else
                {
                    distanceNew = loc_distance + "公里";
                }
            }
            // 大于10000米
            else if (loc_distance < 9900000f)
            {
                Double newDis = loc_distance.floatValue() / 1000.0;
                if (newDis.toString().contains("."))
                {
                    // Keeps whole kilometres only, e.g. 45678 gives "45公里".
                    String disIndex = newDis.toString().split("\\.")[0];
                    distanceNew = disIndex + "公里";
                }
                else
                {
                    distanceNew = newDis + "公里";
                }
            }
            // 大于9900000米
            else
            {
                distanceNew = "1万公里外";
            }
        }
        catch (NumberFormatException e)
        {
            distanceNew = "未知";
        }
        catch (Exception e)
        {
        }
        return distanceNew;
    }
}
