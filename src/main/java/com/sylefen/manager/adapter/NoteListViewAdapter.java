/*
 * Binds a list of string maps, the comments on a note, into note_listview rows showing name, an
 * optional clickable "回复@name:" prefix, content with decoded emoticons, an expert badge, time,
 * avatar and an up-vote count. Tapping the up area raises the count on screen and in the map,
 * records the item id in a static list shared by every instance, and then posts the hit request
 * through noteNumberUp. Tapping the reply view reads the row index back from the hidden
 * my_position text, then passes the reply text and the target ids to NoteActivity. Tapping the
 * avatar opens UserInfoActivity.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.GetDrawable;
import com.sylefen.manager.util.IfMatched;
import com.sylefen.manager.util.PopWindowOfAndOne;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.HeadStaticEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能： NoteActivity 置顶和详细文章 评论adapter
 */
public class NoteListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Reassigned on every getView call, so between calls it holds only the holder of the most
	 * recently bound row.
	 */
	private ListItemView listItemView = null;
	private List<Map<String, String>> listItems;
	private HeadStaticEditText mind;
	private static final String GET_NOTE_HIT = "AddNoteHit.action";
	/**
	 * Static, so it is shared by all instances of this adapter for as long as the class stays
	 * loaded. It holds the ids of items already voted up, and contains() matches them by String
	 * equality.
	 */
	private static List<Object> haveUPAnswerIdList = new ArrayList<Object>();

	/**
	 * listItems is kept as the caller's own list object, so clear() and the hit updates change the
	 * caller's data too.
	 */
	public NoteListViewAdapter(Context context,
			List<Map<String, String>> listItems, HeadStaticEditText mind) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.context = context;
		this.mind = mind;
	}

	// 获取个数
	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return listItems != null ? listItems.size() : 0;
	}

	// 获取元素
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * Empties the list but does not call notifyDataSetChanged; callers must refresh the view
	 * themselves.
	 */
	public void clear() {
		if (listItems != null)
			listItems.clear();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call and ignores convertView. Because nothing is recycled, state
	 * such as expert visibility (only ever set to VISIBLE) or appended mind text cannot leak in
	 * from another row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		listItemView = new ListItemView();// 重新建立ListItemView对象
		convertView = listContainer.inflate(R.layout.note_listview, null);
		listItemView.up = (TextView) convertView
				.findViewById(R.id.note_comment_up);
		listItemView.up_view = (RelativeLayout) convertView
				.findViewById(R.id.note_comment_up_view);
		listItemView.pic = (ImageView) convertView.findViewById(R.id.pic);
		listItemView.expert = (ImageView) convertView
				.findViewById(R.id.expert);
		listItemView.name = (TextView) convertView.findViewById(R.id.name);
		listItemView.mind = (TextView) convertView.findViewById(R.id.mind);
		listItemView.time = (TextView) convertView.findViewById(R.id.time);
		listItemView.my_position = (TextView) convertView
				.findViewById(R.id.my_position);
		listItemView.comment = (TextView) convertView
				.findViewById(R.id.note_comment_response);

		convertView.setTag(listItemView);

		listItemView = (ListItemView) convertView.getTag();// 从ListItemView对象中获取tag

		listItemView.name.setText(listItems.get(position).get("name"));
		if (listItems.get(position).get("content") != null) {
			// noteType is read only when content is present, and then it must be present too.
			if(listItems.get(position).get("noteType").equals("1")){
				String replyText = "回复@" + listItems.get(position).get("comment_on_name") + ":";
				SpannableStringBuilder ss = new SpannableStringBuilder(
						replyText);
				// The span runs from index 2 to length-1, so it covers "@name" but not the two
				// leading characters or the trailing colon. For name "Li" the text "回复@Li:" has
				// length 6, and the span covers indexes 2–5, that is "@Li".
				ss.setSpan(
						new MyURLSpan(listItems.get(position).get("comment_on_id")),
						2, replyText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				listItemView.mind.setText(ss);
			}
			// 解密表情，设置显示图像
			SpannableString sp = new SpannableString(listItems.get(position).get("content"));
			GetDrawable getDrawable = new GetDrawable();
			sp = getDrawable.getDrawable(context, sp);
			// append puts the content after the prefix. When noteType is not "1", the freshly
			// inflated mind view starts empty, so the row shows only the content.
			listItemView.mind.append(sp);
		}
		
		// The expert key must be present in every item, since equals is called on it.
		if (listItems.get(position).get("expert").equals("1")) {
			listItemView.expert.setVisibility(View.VISIBLE);
		}
		
		listItemView.mind.setClickable(true);
		listItemView.mind.setFocusable(true);
		listItemView.time.setText(listItems.get(position).get("time"));
		listItemView.head_img_url = listItems.get(position).get("headurl");

		// An image-loading exception is printed and ignored so the rest of the row still binds.
		try {
			ImageLoaderUtil.displayImage(listItemView.head_img_url, listItemView.pic, R.drawable.head_small);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {// 有可能为空
			final String upNum = listItems.get(position).get("hit");
			// A missing or non-numeric hit leaves the up view with its layout text.
			if (IfMatched.isNumeric(upNum))
				listItemView.up.setText(upNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stores the row index as text. The reply listener reads it back to find which item was
		// tapped.
		listItemView.my_position.setText(Integer.toString(position));

		// 设置监听器
		listItemView.up_view.setOnClickListener(new ClickListener(position));
		listItemView.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("tag", "click success");
				// 调出回复输入框
				View t = (View) v.getParent();
				// Climbs two parents from the reply view to reach the row, so this depends on the
				// nesting in note_listview.
				View t1 = (View) t.getParent();
				TextView my_position = (TextView) t1
						.findViewById(R.id.my_position);
				int position = Integer.parseInt(my_position.getText()
						.toString());
				String replyText = "回复@"
						+ listItems.get(position).get("name") + ":";
				// If context is not a NoteActivity, the cast fails and the exception is swallowed,
				// but the two static reply targets below are still set.
				try {
					((NoteActivity)context).showCommentArea(replyText);
				} catch (Exception e) {
				}

				NoteActivity.comment_on_id = listItems.get(position)
						.get("id");

				NoteActivity.comment_on_userid = listItems
						.get(position).get("userid");
			}
		});

		final String userid = listItems.get(position).get("userid"); // 提取出来，防止数组位置移动
		listItemView.pic.setOnClickListener(new View.OnClickListener() {// 点击头像，进入个人信息
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UserInfoActivity.class);
						intent.putExtra("userID", userid);
						context.startActivity(intent);
					}
				});

		// The row itself takes no click or focus, so taps go to the child views that have
		// listeners.
		convertView.setClickable(false);
		convertView.setFocusable(false);

		return convertView;
	}

	/**
	 * position is fixed when the row is bound. isUp is recomputed from the shared static list on
	 * each click, not kept across clicks.
	 */
	class ClickListener implements View.OnClickListener {
		private boolean isUp = false;
		private int position;

		ClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.note_comment_up_view:
				if (haveUPAnswerIdList.contains(listItems.get(position).get(
						"id"))) {
					isUp = true;
				} else {
					isUp = false;
				}

				if (!isUp) {
					TextView upNumView = (TextView) v
							.findViewById(R.id.note_comment_up);
					String num = (String) upNumView.getText();
					if (IfMatched.isNumeric(num)) {
						// For example, "12" becomes 13; the view shows "13" and the map's hit
						// becomes "13".
						int i_num = Integer.valueOf(num);
						i_num++;
						upNumView.setText(Integer.toString(i_num));
						listItems.get(position).put("hit",
								Integer.toString((i_num)));
						// The id is recorded before the request. A failed request takes back both the
						// count and the recorded id, so the vote can be given again.
						haveUPAnswerIdList.add(listItems.get(position)
								.get("id"));
						noteNumberUp(position);
						// Shows the +1 popup anchored on the tapped up area.
						PopWindowOfAndOne pao = new PopWindowOfAndOne(context);
						pao.addAndOneView(v);// popwindow，+1

					}
				} else {
					// Shown when the id is already in the shared list, so an item is counted once
					// per process.
					ToastUtil.show(context, "已顶！");
				}

				break;

			}

		}

	}

	// 评论点赞
	public void noteNumberUp(int position) {
		// Posts notes.id to AddNoteHit.action. Success and finish do nothing; a failure, after the
		// base callback's message, takes the vote back.
		final Map<String, String> item = listItems.get(position);
		RequestParams params = new RequestParams();
		// item holds the same map, so the rollback below changes that item even if the list is
		// reordered before the request finishes.
		params.addBodyParameter("notes.id", listItems.get(position).get("id"));
		// 点赞
		HttpUtilsSingleton.getInstance().post(
				GET_NOTE_HIT,
				params,
				new RequestCallbackEx<String>() {
					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
						haveUPAnswerIdList.remove(item.get("id"));
						// Undoes the local increment, e.g. "13" back to "12". notifyDataSetChanged
						// rebinds the rows so the list shows the restored count.
						item.put("hit", Integer.toString(Integer.parseInt(item.get("hit")) - 1));
						notifyDataSetChanged();
					}

					@Override
					public void onFinish() {
					}
				});
	}

	// 缓存类，每个view中的子view提出来
	private class ListItemView {
		public ImageView pic;
		public ImageView expert;
		public TextView name;
		public TextView mind;
		public TextView time;
		public TextView comment;
		public TextView up;
		public TextView my_position;
		public RelativeLayout up_view;
		public String head_img_url;
	}

	public class MyURLSpan extends ClickableSpan {
		private String userid;

		public MyURLSpan(String userid) {
			this.userid = userid;
		}

		@Override
		public void onClick(View widget) {
			// userid must be non-null; a tap on the current user's own name does nothing.
			if (!userid.equals(UserInfo.getUserId())) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("userID", userid);
				context.startActivity(intent);
			}
		}
	}
}
