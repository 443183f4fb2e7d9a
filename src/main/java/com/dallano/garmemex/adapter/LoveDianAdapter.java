/*
 * Adapts a list of JSONObject records to a ListView with one row per record. Each row's three text
 * views are filled from the record's time and points fields, plus either its description or its
 * beans field. getView inflates the layout only when it is given no view to recycle, and stores
 * the looked-up views in a LoveDianHolder tag. Recycled rows fetch that holder back instead of
 * searching the view tree again.
 */
package com.dallano.garmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmemex.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoveDianAdapter extends BaseAdapter {

	private ArrayList items = new ArrayList();
	private Context context;
	private boolean showDescription;

	public LoveDianAdapter(Context context, ArrayList items,
			boolean showDescription) {
		// The caller's list is stored by reference and replaces the empty list the field starts
		// with; every item is later cast to JSONObject.
		this.items = items;
		this.context = context;
		this.showDescription = showDescription;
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
		LoveDianHolder holder;
		if (null == convertView) {
			holder = new LoveDianHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.get_love_dianadapter, null);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.love_timer);
			holder.pointsView = (TextView) convertView
					.findViewById(R.id.love_number);
			holder.countView = (TextView) convertView
					.findViewById(R.id.love_num);
			convertView.setTag(holder);
		} else {
			holder = (LoveDianHolder) convertView.getTag();
		}
		// A missing key shows as empty text, so no view keeps text from a recycled row.
		try {
			holder.timeView.setText(((JSONObject) items.get(position))
					.optString("atime"));
			holder.pointsView.setText(((JSONObject) items.get(position))
					.optString("points"));
			// The flag is fixed at construction, so all rows of one adapter show the same third
			// field.
			if (showDescription) {
				holder.countView.setText(((JSONObject) items.get(position))
						.optString("descrip"));
			} else {
				holder.countView.setText(((JSONObject) items.get(position))
						.optString("beans"));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
