/*
 * Shows one row per past special-topic issue from a list of maps: a cover image, up to three
 * winner names and the issue number. Tapping a row opens SpecialTopicDetailActivity with that
 * issue's title, content, datetime and id, plus a history extra of "1". getCount and getItem treat
 * a null list as empty, while getView reads the list directly.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SpecialTopicDetailActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;

import java.util.List;
import java.util.Map;

public class HistorySpecialTopicAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Holds the "winnerList" value of the row currently being bound; it is overwritten on every
	 * getView call.
	 */
	private List<Map<String, Object>> userlist = null;
	private String gameNum = null;
	/**
	 * Replaced on each getView call, so it only ever refers to the holder of the most recently
	 * bound row.
	 */
	private SpecialTopicItem specialTopicItem = null;
	public HistorySpecialTopicAdapter(Context context,List<Map<String, Object>> list){
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(this.context);
	}
	
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never asks getView for a position.
		return list!=null ? list.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null? list.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and a fresh holder; convertView is not reused, so no
		// earlier row's text carries over.
		specialTopicItem = new SpecialTopicItem();
		View view = mInflater.inflate(R.layout.history_special_item, null);
		specialTopicItem.topic_image = (ImageView)view.findViewById(R.id.topic_image);
		specialTopicItem.winner_list = (TextView)view.findViewById(R.id.winner_list);
		specialTopicItem.topic_num = (TextView)view.findViewById(R.id.topic_num);
		userlist = null;
		// Unchecked cast: "winnerList" must be a List of maps or null, otherwise this throws
		// ClassCastException.
		userlist = (List<Map<String, Object>>) list.get(position).get("winnerList");
		ImageLoaderUtil.displayImage((String)list.get(position).get("imageurl"), specialTopicItem.topic_image);
		if(userlist!=null && userlist.size()>0){
			String winner_list = "获奖：" + userlist.get(0).get("name");
			// Caps the names at three. For winners A, B, C, D, E the text is "获奖：A、B、C"; a single
			// winner gives "获奖：A". An empty list leaves the layout's own text.
			for (int i = 1; i < Math.min(3, userlist.size()); i++)
				winner_list += "、" + userlist.get(i).get("name");
			System.out.println("winner_list=="+winner_list);
			specialTopicItem.winner_list.setText(winner_list);
		}
		// For a "number" of 12 the label reads "第12期".
		specialTopicItem.topic_num.setText("第" +list.get(position).get("number")+"期");
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SpecialTopicDetailActivity.class);
				// Each value is cast to String when the row is tapped, so a non-String value
				// throws at click time rather than while binding.
				intent.putExtra("title", (String)list.get(position).get("title"));
				intent.putExtra("content", (String)list.get(position).get("content"));
				intent.putExtra("datetime", (String)list.get(position).get("datetime"));
				intent.putExtra("id", (String)list.get(position).get("id"));
				intent.putExtra("history", "1");
				context.startActivity(intent);
			}
		});
		view.setTag(specialTopicItem);
		return view;
	}
	
	public final class SpecialTopicItem{
		public ImageView topic_image;
		public TextView winner_list;
		public TextView topic_num;
	}

}
