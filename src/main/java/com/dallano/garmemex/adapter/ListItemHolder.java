/*
 * Holds the views of one list row: two public image views, an info block with badge, name, time,
 * photo and content, an action area with count, action and status texts, a more section with text
 * and count, a share area with icon and badge, a button, a footer, an arrow, a status icon and a
 * divider.
 */
package com.dallano.garmemex.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The item holder class
 *
 */
class ListItemHolder {
		        public ImageView image;
		        public ImageView thumbnail;
		        LinearLayout infoLayout;
		        ImageView badge;
		        TextView nameText;
		        TextView timeText;
		        ImageView photo;
		        TextView contentText;
		        RelativeLayout actionLayout;
		        TextView countText;
		        TextView actionText;
		        TextView statusText;
		        RelativeLayout moreLayout;
		        TextView moreText;
		        TextView moreCount;
		        View divider;
		        LinearLayout shareLayout;
		        Button actionButton;
		        LinearLayout footerLayout;
		        ImageView shareIcon;
		        ImageView arrowIcon;
		        TextView shareBadge;
		        ImageView statusIcon;
}
