/*
 * Binds string maps of articles under a special-topic column into note_of_special_topic_listview
 * rows: avatar, name, time, and emoticon-decoded content clipped to 5 lines. When state is not
 * "0", a host or winner badge is chosen by type. The comment image toggles the content between 5
 * and 200 lines, using its own selected state as the flag, and tapping the avatar opens another
 * user's profile. Each getView inflates a new row, and listItemView then refers to the last bound
 * row, which is the row the handler and setInvisible act on.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.GetDrawable;

import java.util.List;
import java.util.Map;

/** 功能： 期刊栏目下的相关文章适配器 */
public class NoteOfSpecialTopicListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Reset in every getView call, so it points at the holder of the last bound row only.
	 */
	private ListItemView listItemView = null;
	private NoteDetailListItemView noteDetailListItemView = null;
	private List<Map<String, String>> listItems;
	private List<Map<String, String>> listItems2;
	int favo_position;

	/**
	 * The expand flag of the unfold_image toggle. Each row's comment toggle keeps its own flag as
	 * its selected state.
	 */
	private boolean unfold = true;

	/**
	 * "0" skips all badge handling; any other value turns on the type-based badges.
	 */
	private String state = "0";

	/**
	 * Background applied by the handler to the last bound row's avatar when it receives message 1.
	 */
	private BitmapDrawable content_bg;

	public NoteOfSpecialTopicListViewAdapter(Context context,
			List<Map<String, String>> listItems, String state) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.context = context;
		this.state = state;
	}

	// 获取个数
	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	// 获取元素
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	public void clear() {
		if (listItems != null)
			listItems.clear();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Runs on the looper of the thread that creates the adapter. Message 1 sets content_bg on the
	 * pic of the most recently bound row, not on any particular row.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				listItemView.pic.setBackgroundDrawable(content_bg);
			}
			return;
		}
	};

	/**
	 * Always inflates a fresh row, so each row starts collapsed, with the toggle unselected and
	 * the badges at their layout defaults.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		listItemView = new ListItemView();// 重新建立ListItemView对象
		noteDetailListItemView = new NoteDetailListItemView();
		convertView = listContainer.inflate(
				R.layout.note_of_special_topic_listview, null);

		listItemView.pic = (ImageView) convertView.findViewById(R.id.pic);
		listItemView.mark = (ImageView) convertView.findViewById(R.id.mark);
		listItemView.mark_winner_and_host = (ImageView) convertView
				.findViewById(R.id.mark_winner_and_host);
		listItemView.comment = (ImageView) convertView
				.findViewById(R.id.comment);
		listItemView.name = (TextView) convertView.findViewById(R.id.name);
		listItemView.mind = (TextView) convertView.findViewById(R.id.mind);
		listItemView.time = (TextView) convertView.findViewById(R.id.time);
		listItemView.my_position = (TextView) convertView
				.findViewById(R.id.my_position);

		// Five lines is the collapsed height that the toggle in MyClickListner returns to.
		listItemView.mind.setMaxLines(5); // 设置默认行数，不展开

		// The avatar is set here through ImageLoaderUtil, then set again below: through
		// FillHeadImg when the url is non-empty, or as a head_small background when it is empty.
		ImageLoaderUtil.displayImage(listItems.get(position).get("headurl"), listItemView.pic, R.drawable.head_small);
		
		String type = listItems.get(position).get("type");

		// type must be non-null when state is not "0". "2" gives host icons, "1" gives winner
		// icons, "0" hides the second badge, and any other value leaves the layout defaults.
		if (!state.equals("0")) {
			listItemView.mark_winner_and_host.setVisibility(View.VISIBLE);
			if (type.equals("2")) { // 沙龙主持人标签显示
				listItemView.mark.setBackgroundResource(R.drawable.icon_host);
				listItemView.mark_winner_and_host.setBackgroundResource(R.drawable.icon_host02);
			} else if (type.equals("1")) {
				listItemView.mark.setBackgroundResource(R.drawable.icon_winner);
				listItemView.mark_winner_and_host.setBackgroundResource(R.drawable.icon_winner02);
			} else if (type.equals("0")) {
				listItemView.mark_winner_and_host.setVisibility(View.GONE);
			}
		}
		listItemView.name.setText(listItems.get(position).get("name"));
		if (listItems.get(position).get("content") != null) {

			String mindcontent = listItems.get(position).get("content");
			// The test counts characters, not lines: 84 characters hide the toggle, 85 keep it.
			// INVISIBLE keeps the toggle's space in the layout.
			if (mindcontent.length() < 85) {
				listItemView.comment.setVisibility(View.INVISIBLE);
			}

			// 解密表情，设置显示图像
			SpannableString sp = new SpannableString(listItems.get(position).get("content"));
			GetDrawable getDrawable = new GetDrawable();
			sp = getDrawable.getDrawable(context, sp);
			listItemView.mind.append(sp);
		}

		listItemView.mind.setClickable(true);
		listItemView.mind.setFocusable(true);

		listItemView.time.setText(listItems.get(position).get("time"));
		listItemView.head_img_url = listItems.get(position).get("headurl");

		if (!"".equals(listItemView.head_img_url)) {
			FillHeadImg fillHeadImg = new FillHeadImg(context);
			fillHeadImg.FillOtherHeadImg(listItemView.pic, listItemView.head_img_url, listItems.get(position).get("userid"));
		} else {
			listItemView.pic.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_small));
		}
		

		listItemView.my_position.setText(Integer.toString(position));

		// 设置监听器
		listItemView.comment.setOnClickListener(new MyClickListner(position));
		listItemView.pic.setOnClickListener(new MyClickListner(position));// pic响应事件，进入他人页面
		convertView.setTag(listItemView);
		return convertView;
	}

	class MyClickListner implements View.OnClickListener {
		private int position;

		public MyClickListner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Climbs three parents. The toggle case searches t1 for the mind text, and the
			// unfold_image case searches t2.
			View t = (View) view.getParent();
			View t1 = (View) t.getParent();
			View t2 = (View) t1.getParent();

			switch (view.getId()) {

			case R.id.comment: // 文章
				// The selected state acts as a per-row expand flag. Selecting expands to 200
				// lines; deselecting goes back to 5.
				if (!view.isSelected()) {
					view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_unfold02));
					view.setSelected(true);
					TextView tx = (TextView) t1.findViewById(R.id.mind);
					tx.setMaxLines(200); // 设置最大行数，展开
				} else {
					view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_unfold02_f));
					view.setSelected(false);
					TextView tx = (TextView) t1.findViewById(R.id.mind);
					tx.setMaxLines(5); // 设置默认行数是5，不展开
				}
				break;

			case R.id.pic: // 【小】头像
				// The row's userid must be non-null. Tapping your own avatar does nothing.
				if (!listItems.get(position).get("userid").equals(UserInfo.getUserId())) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userID", listItems.get(position).get("userid"));
					context.startActivity(intent);
				}
				break;
			case R.id.unfold_image:// 收藏细节
				noteDetailListItemView.unfold_image = (ImageView) t2.findViewById(R.id.unfold_image);
				noteDetailListItemView.content = (TextView) t2.findViewById(R.id.content);

				Drawable d = context.getResources().getDrawable(R.drawable.btn_unfold_f);

				// This case uses the adapter-wide unfold flag, so every row that reaches it shares
				// one state.
				if (unfold) {

					noteDetailListItemView.unfold_image.setBackgroundDrawable(d);
					unfold = false;
					noteDetailListItemView.content.setMaxLines(200); // 设置最大行数，展开

				} else {

					noteDetailListItemView.unfold_image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_unfold));
					unfold = true;
					noteDetailListItemView.content.setMaxLines(5);
				}
				break;

			}
		}
	}

	private class ListItemView { // 自定义控件集合
		public ImageView pic; // 头像
		public TextView name; // 用户姓名
		public TextView time; // 时间
		public TextView mind; // 内容
		public ImageView comment; // 展开和收缩按钮

		public ImageView mark; // 赢家或主持人标签
		public ImageView mark_winner_and_host;

		public TextView my_position;
		public String head_img_url;
	}

	public class NoteDetailListItemView { // 自定义控件集合

		public TextView realtitle;
		public TextView content;
		public ImageView unfold_image;
		public TextView time;
		public View line;
	}

	/**
	 * Converts dip to pixels by multiplying by the screen density and rounding to nearest: 3 dip
	 * at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px.
	 */
	public int DipToPixels(Context context, int dip) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		return (int) (valueDips * SCALE + 0.5f);
	}

	/**
	 * Broadcasts the REFRESH_FAVORITE action with needfresh set to "yes".
	 */
	private void SendRefreshFavoriteMsg() {
		Intent mIntent = new Intent("REFRESH_FAVORITE");
		mIntent.putExtra("needfresh", "yes");
		context.sendBroadcast(mIntent);
	}

	/**
	 * Finds mind among the given view's siblings. If it has fewer than 6 lines, the toggle of the
	 * last bound row is hidden. getLineCount only reflects text that has already been laid out.
	 */
	public void setInvisible(View view) {
		View t = (View) view.getParent();
		listItemView.mind = (TextView) t.findViewById(R.id.mind);
		if (listItemView.mind.getLineCount() < 6) {
			listItemView.comment.setVisibility(View.INVISIBLE);
		}

	}

	public class MyURLSpan extends ClickableSpan {
		private String userid;

		public MyURLSpan(String userid) {
			this.userid = userid;
		}

		@Override
		public void onClick(View widget) {
			// A null userid throws here.
			if (!userid.equals(UserInfo.getUserId())) { // 判断是不是点击自己，是则不发应
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("userID", userid);
				context.startActivity(intent);
			}

		}
	}

}
