/*
 * Adapter that shows a list of DrawableLabel entries, each as an icon and a text label from the
 * plat_adapter layout. getView inflates a row once and keeps its views in a PlatViewHolder stored
 * as the view tag, so recycled rows only rebind icon and label.
 */
package com.dallano.garmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmemex.R;
import com.dallano.garmemex.bean.DrawableLabel;

import java.util.ArrayList;

public class PlatAdapter extends BaseAdapter{
	/**
	 * The raw list is cast to DrawableLabel when read, so any other element type throws
	 * ClassCastException in getView.
	 */
	private ArrayList items = new ArrayList();
	private Context context;
	private LayoutInflater inflater;

	public  PlatAdapter(Context context, ArrayList items) {
		this.context=context;
		this.items=items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlatViewHolder holder;
		if (convertView == null) {
			holder = new PlatViewHolder();

			convertView = inflater.inflate(R.layout.plat_adapter, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.plate_menuimage);
			holder.label = (TextView) convertView.findViewById(R.id.plat_tv);
			convertView.setTag(holder);
		} else {
			holder = (PlatViewHolder) convertView.getTag();

		}
		holder.icon.setBackgroundDrawable(((DrawableLabel) items.get(position))
				.getIcon());
        holder.label.setText(((DrawableLabel) items.get(position))
        		.getLabel());
		return convertView;
	}

}
