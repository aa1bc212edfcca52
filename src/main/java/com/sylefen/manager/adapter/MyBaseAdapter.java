/*
 * Abstract list adapter over rows of maps: it keeps the context, the row list and an inflater for
 * subclasses, answers count and item straight from the list and leaves getView to subclasses.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/** A list adapter over rows of named values; subclasses draw the rows. */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Context context;
	protected List<Map<String, Object>> listItems;
	protected LayoutInflater listContainer;

	public MyBaseAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so they are not stable when rows are inserted or removed.
		return position;
	}
}
