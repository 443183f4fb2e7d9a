/*
 * Resolves Html image sources for comment text: the source string is parsed as an integer resource
 * id, and the drawable is loaded through the adapter's activity and sized to a 17dp square. A
 * non-numeric source throws NumberFormatException.
 */
package com.dallano.garmemex.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.dallano.garmemex.util.DensityUtil;

class CommentImageGetter implements Html.ImageGetter {
    final CommentAdapter adapter;

    CommentImageGetter(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        int resId = Integer.parseInt(source);
        drawable = adapter.activity.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, DensityUtil.dpToPx(adapter.activity, 17.0F), DensityUtil.dpToPx(adapter.activity, 17.0F));

        return drawable;
    }
}
