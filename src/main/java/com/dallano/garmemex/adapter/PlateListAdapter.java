/*
 * Binds each DrawableLabel in the supplied list to a plat_adapter row, showing its icon and its
 * label text. Rows are recycled through a holder stored in the view's tag.
 */
package com.dallano.garmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.dallano.garmemex.bean.DrawableLabel;

import java.util.ArrayList;

/**
 * Adapter for a list of DrawableLabel rows, each showing an icon and a name.
 */
public class PlateListAdapter extends BaseAdapter {
	private ArrayList<DrawableLabel> plates = new ArrayList<DrawableLabel>();
	private Context context;
	private LayoutInflater inflater;

	public PlateListAdapter(Context context, ArrayList<DrawableLabel> plates) {
		this.context = context;
		// Keeps the caller's list reference, so the rows follow that list.
		this.plates = plates;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return plates.size();
	}

	@Override
	public Object getItem(int position) {
		return plates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	static class PlateViewHolder {
		android.widget.ImageView plateIcon;
		TextView plateName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PlateViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new PlateViewHolder();
			convertView = inflater.inflate(R.layout.plat_adapter, null);
			viewHolder.plateIcon = (android.widget.ImageView) convertView
					.findViewById(R.id.plate_menuimage);
			viewHolder.plateName = (TextView) convertView
					.findViewById(R.id.plat_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PlateViewHolder) convertView.getTag();
		}
		// The icon is set as the view's background rather than its image, so it is drawn stretched
		// to the view's bounds.
		viewHolder.plateIcon
				.setBackgroundDrawable(plates.get(position).getIcon());
		viewHolder.plateName.setText(plates.get(position).getLabel());
		return convertView;
	}

}
