/*
 * Adapter for the register form's school picker: each JSONObject of the array is one
 * simple_list_item_1 row showing its "name", and getItem returns the whole object so the picker
 * can read its other fields.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

/** The schools of the register form's picker, one name a row; an item is the school's JSONObject. */
public class RegisterUniversityListViewAdapter extends BaseAdapter {
	private Context context;
	private JSONArray universities;

	public RegisterUniversityListViewAdapter(Context context, JSONArray universities) {
		this.context = context;
		this.universities = universities;
	}

	@Override
	public int getCount() {
		return universities.size();
	}

	@Override
	public Object getItem(int position) {
		return universities.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the row the parent's layout
			// params; recycled rows skip this step.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(universities.getJSONObject(position).getString("name"));
		return convertView;
	}
}
