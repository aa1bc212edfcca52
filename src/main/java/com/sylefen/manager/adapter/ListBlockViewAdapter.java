/*
 * Binds a list of string maps to "listblock" rows and handles taps on a row, its comment link, its
 * favorite button, its picture and its expand icon. getView inflates a row or reuses one, keeps
 * its child views in a ListItemView tag, fills them from the row's map, and writes the row's index
 * into a hidden my_position text view. getView also attaches fresh listeners built for that index.
 * The favorite listener sends a request on a background thread and reports back through handler
 * messages. Those messages update the tapped button, show a toast, drop a row after a delete, or
 * broadcast REFRESH_FAVORITE after a save.
 */
package com.sylefen.manager.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.NoteNoCommentActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.activity.SubmitMindInOneScrActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.PopWindowOfAndOne;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ListBlockViewAdapter extends BaseAdapter {
	/**
	 * Inflates the row layout named by layoutID.
	 */
	protected LayoutInflater listContainer; 
	/**
	 * The list passed to the constructor, kept by reference, so remove, clear and the delete
	 * message change the caller's list too.
	 */
	protected List<Map<String, String>> listItems; 
	protected int layoutID;

	protected Context context;
	/**
	 * Holder of the row bound most recently by getView; message 1 in the handler draws on this
	 * row's ContentImg.
	 */
	ListItemView listItemView = null;
	boolean isFocus = false;// 为true说明收藏了

	/**
	 * Listener for a row's favorite button. p is stored, but onClick takes the index from the
	 * row's my_position text view instead.
	 */
	class MyClickListner2 implements OnClickListener {
		private int p;

		public MyClickListner2(int position) {
			p = position;
		}

		@Override
		public void onClick(final View v) {
			int viewid = v.getId();
			switch (viewid) {
			case R.id.favorite: {
				// Walks three parents up from the favorite button to the row view holding the
				// hidden my_position, module_id and module_content_ID views, so the button must
				// sit exactly three levels inside the row layout.
				View v1 = (View) v.getParent();
				View v2 = (View) v1.getParent();
				View v3 = (View) v2.getParent();

				TextView my_position = (TextView) v3
						.findViewById(R.id.my_position);
				// getView always writes Integer.toString(position) into my_position, so the text
				// parses as the row's current index.
				int position = Integer
						.parseInt(my_position.getText().toString());
				// The tapped row's map goes with its requests and message 3, so each tap deletes and
				// drops its own row, whatever other rows are tapped meanwhile.
				favo_position = position;
				final Map<String, String> item = listItems.get(position);
				// A from_favorite value of "yes" makes the button delete the favorite; null or any
				// other value takes the save branch.
				if (listItems.get(position)
						.get("from_favorite") != null
						&& listItems.get(position)
								.get("from_favorite").equals("yes")) {
					// The request runs on its own thread so the tap does not block the UI thread;
					// results come back only through handler messages.
					new Thread() {
						@Override
						public void run() {
							DefaultHttpClient httpclient = new DefaultHttpClient();
							try {
								String url = UrlUtil
										.preUrl("DeleteFavorite.action");
								HttpPost post = new HttpPost(url);
								// Both favorite requests carry the same two headers: the user's
								// encoded token and the app info string.
								post.setHeader("X-Auth-Token",
										UserInfo.getEncode());
								post.setHeader("Scho-App-Info",
										AppUtil.getAppInfo());
								MultipartEntity mpEntity = new MultipartEntity();
								mpEntity.addPart("favorite.id", new StringBody(
										item.get("favoriteid"), Charset
												.forName("UTF-8")));
								post.setEntity(mpEntity);
								HttpResponse response = httpclient
										.execute(post);
								// A server error fails the request, as no connection does.
								if (response.getStatusLine().getStatusCode() != 200)
									throw new IOException(response.getStatusLine().toString());
								// The delete response body is never read; reaching this line after
								// a 200 is what counts as success.
								InputStream is = response.getEntity()
										.getContent();
								// The connection manager is shut down on both the success and the
								// exception path, so each tap's client is released.
								httpclient.getConnectionManager().shutdown();
								Message msg = new Message();
								msg.what = 3;
								msg.obj = item;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
								httpclient.getConnectionManager().shutdown();
								// Message 6 carries no row, so the handler only shows a toast and
								// the row stays listed.
								handler.sendEmptyMessage(6);
							}
						}
					}.start();

				} else {

					isFocus = true;
					// The new count is worked out now from the map. For example, "7" gives 8,
					// which is written back and shown only if the server does not answer "0".
					// favo_count must hold a decimal integer, or parseInt throws.
					final int favorite_counts = Integer
							.parseInt(listItems
									.get(position).get("favo_count")) + 1;

					TextView ModuleID = (TextView) v3
							.findViewById(R.id.module_id);
					TextView ModuleContentID = (TextView) v3
							.findViewById(R.id.module_content_ID);
					// These are copied into finals of this tap because the worker thread reads them
					// later, when another tap may have come.
					final String tableid = (String) ModuleID.getText();
					final String fatherid = (String) ModuleContentID.getText();

					// A spinner replaces the label while the request is out. Messages 2, 4 and 5
					// restore both, finding them through the button view they carry in msg.obj.
					ProgressBar pb = (ProgressBar) v
							.findViewById(R.id.refresh_progress);
					pb.setVisibility(View.VISIBLE);
					TextView ft = (TextView) v.findViewById(R.id.favorite_text);
					ft.setVisibility(View.INVISIBLE);
					v.setBackgroundResource(R.drawable.none);

					new Thread() {
						@Override
						public void run() {
							DefaultHttpClient httpclient = new DefaultHttpClient();
							try {

								String url = UrlUtil
										.preUrl("SaveFavorite.action");
								HttpPost post = new HttpPost(url);
								post.setHeader("X-Auth-Token",
										UserInfo.getEncode());
								post.setHeader("Scho-App-Info",
										AppUtil.getAppInfo());

								MultipartEntity mpEntity = new MultipartEntity();
								mpEntity.addPart("favorite.userid",
										new StringBody(UserInfo.getUserId(),
												Charset.forName("UTF-8")));
								mpEntity.addPart("favorite.tableId",
										new StringBody(tableid, Charset
												.forName("UTF-8")));
								mpEntity.addPart("favorite.fatherid",
										new StringBody(fatherid, Charset
												.forName("UTF-8")));
								mpEntity.addPart("favorite.channelid",
										new StringBody(ConstValue.CHANNEL_ID,
												Charset.forName("UTF-8")));
								post.setEntity(mpEntity);
								HttpResponse response = httpclient
										.execute(post);
								// A server error fails the request, as no connection does.
								if (response.getStatusLine().getStatusCode() != 200)
									throw new IOException(response.getStatusLine().toString());
								InputStream is = response.getEntity()
										.getContent();
								// The body is compared as plain text. "0" means the item was
								// already saved, and any other text counts as a new save.
								String returnCode = streamToString(is);
								httpclient.getConnectionManager().shutdown();
								if (!returnCode.equals("0")) {
									// The map is updated before the message is sent, so a later
									// rebind of this row shows the new count.
									item.put("favo_count", Integer.toString(favorite_counts));
									Message msg = new Message();
									msg.what = 2;
									// arg1 carries the new count for the label; obj carries the
									// tapped button.
									msg.arg1 = favorite_counts;
									msg.obj = v;
									handler.sendMessage(msg);
								} else {

									// 给收藏一个重复的返回 0
									Message msg = new Message();
									msg.what = 4;
									msg.obj = v;
									handler.sendMessage(msg);

								}

							} catch (Exception e) {
								e.printStackTrace();
								httpclient.getConnectionManager().shutdown();
								// obtainMessage(5, v) sets both what and obj, so the handler
								// resets the button the same way it does for code 4.
								handler.sendMessage(handler.obtainMessage(5, v));
							}
						}
					}.start();
				}
			}
				break;
			case R.id.pic:
				break;
			}
		}

	}
	/**
	 * Broadcasts action REFRESH_FAVORITE with extra needfresh "yes" through the context. It is
	 * called only after a successful save.
	 */
	private void SendRefreshFavoriteMsg(){
		Intent mIntent = new Intent("REFRESH_FAVORITE");
		mIntent.putExtra("needfresh", "yes");
		context.sendBroadcast(mIntent);
	}
	/**
	 * Reads 1024 bytes at a time until read returns -1, decoding each chunk separately with the
	 * platform default charset. A null stream gives "". An IOException mid-read returns whatever
	 * text was read before it.
	 */
	public static String streamToString(InputStream inputStream) {  
        if (inputStream == null) {  
            return "";  
        }  
        StringBuilder sb = new StringBuilder();  
        byte[] buffer = new byte[1024];  
        try {  
            while (true) {  
                int len = inputStream.read(buffer);  
                if (len == -1) {  
                    break;  
                }  
                sb.append(new String(buffer, 0, len));  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return sb.toString();  
    } 
	
	/**
	 * Row tap: opens NoteActivity with the row's fields as extras. The exact-class check means a
	 * NoteActivity or NoteNoCommentActivity context does nothing, while subclasses of those would
	 * still open a new screen.
	 */
	class MyClickListner implements OnClickListener {
		private int position;

		public MyClickListner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (context.getClass() == NoteActivity.class || context.getClass() ==NoteNoCommentActivity.class ) {
				return;
			}
			// Keys missing from the map are put as null extras.
			Intent intent = new Intent(context, NoteActivity.class);
			intent.putExtra("abilityTag", listItems.get(position).get(
					"abilityTag"));
			intent.putExtra("moduleTag", listItems.get(position)
					.get("moduleTag"));
			intent.putExtra("maintitle",
					listItems.get(position).get("maintitle"));
			intent.putExtra("subtitle", listItems.get(position).get("subtitle"));
			intent.putExtra("content", listItems.get(position).get("content"));
			intent.putExtra("time", listItems.get(position).get("time"));
			intent.putExtra("note_count",
					listItems.get(position).get("note_count"));
			intent.putExtra("favo_count",
					listItems.get(position).get("favo_count"));
			intent.putExtra("extraImgUrl",
					listItems.get(position).get("extraImgUrl"));
			intent.putExtra("module_id", listItems.get(position)
					.get("module_id"));
			intent.putExtra("module_content_ID", listItems.get(position).get(
					"module_content_ID"));
			intent.putExtra("maximageurl",
					listItems.get(position).get("maximageurl"));
			intent.putExtra("videourl", listItems.get(position).get("videourl"));
			intent.putExtra("remarks",
					listItems.get(position).get("remarks"));
			intent.putExtra("introduce",
					listItems.get(position).get("introduce"));
			context.startActivity(intent);
		}

	}

	/**
	 * Stores data by reference, fixes the row layout to listblock, and builds pandone, which the
	 * save message uses.
	 */
	public ListBlockViewAdapter(Context context, List<Map<String, String>> data) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		this.context = context;
		pandone = new PopWindowOfAndOne(context);
		this.layoutID = R.layout.listblock;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, which also makes getView return convertView unchanged.
		return (listItems != null) ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the list directly, so an index outside it throws IndexOutOfBoundsException.
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so ids shift when a row above is removed.
		return position;
	}

	/**
	 * Unlike remove, this does not call notifyDataSetChanged, so the caller must refresh the list
	 * view after clearing.
	 */
	public void clear() {
		if (listItems != null)
			listItems.clear();
	}

	/**
	 * Removes by index and redraws at once.
	 */
	public void remove(int position) {
		listItems.remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * Drawable that message 1 places on ContentImg of the row in listItemView.
	 */
	BitmapDrawable content_bg;

	/**
	 * Message codes: 1 puts content_bg on the row bound last, 2 means the favorite was saved, 3
	 * means it was removed, 4 means it was already saved, 5 that saving failed, 6 that removing
	 * failed. The no-argument constructor binds this handler to the looper of the thread that
	 * builds the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the looper that owns the handler, so the views changed here are touched only
			// from that thread.
			if (msg.what == 1) {

				listItemView.ContentImg.setBackgroundDrawable(content_bg);

			} else if (msg.what == 2) {

				ToastUtil.show(context, "收藏成功");

				View v = (View) msg.obj;
				// msg.obj is untyped, so the view's id is checked before its children are looked
				// up.
				if (v.getId() == R.id.favorite) {

					TextView tv = (TextView) v.findViewById(R.id.favorite_text);

					// For example, arg1 8 gives the label "收藏(8)".
					tv.setText("收藏(" + Integer.toString(msg.arg1) + ")");

					ProgressBar pb = (ProgressBar) v
							.findViewById(R.id.refresh_progress);
					TextView ft = (TextView) v.findViewById(R.id.favorite_text);
					pb.setVisibility(View.INVISIBLE);
					ft.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.listblock_btn_selector);

					pandone.addAndOneView(v);
				}
				
				// The refresh broadcast follows a save only; deletes do not send it.
				SendRefreshFavoriteMsg();

			} else if (msg.what == 3) {

				ToastUtil.show(context, "已取消收藏");

				// This removes the tapped row's map and redraws the list through
				// notifyDataSetChanged.
				listItems.remove(msg.obj);
				// msg.obj is typed Object, so the call above resolves to List.remove(Object) and
				// removes the first equal map rather than an index.
				notifyDataSetChanged();

			} else if (msg.what == 6) {

				ToastUtil.show(context, "取消收藏失败");

			} else if (msg.what == 4 || msg.what == 5) {

				// Codes 4 and 5 both restore the button without changing the count; only the toast
				// text differs.
				ToastUtil.show(context, msg.what == 4 ? "已收藏过" : "收藏失败");

				View v = (View) msg.obj;
				if (v.getId() == R.id.favorite) {

					ProgressBar pb = (ProgressBar) v
							.findViewById(R.id.refresh_progress);
					TextView ft = (TextView) v.findViewById(R.id.favorite_text);
					pb.setVisibility(View.INVISIBLE);
					ft.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.listblock_btn_selector);
				}

			}
		}
	};

	private PopWindowOfAndOne pandone;
	/**
	 * The favorite listener declares final locals with this name and the next two, so its worker
	 * thread reads those locals, not these fields.
	 */
	private int favorite_counts = 0;
	String tableid;
	String fatherid;
	/**
	 * Set by each favorite tap to the tapped row's index.
	 */
	int favo_position;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An index past the end returns convertView as given, which may be null.
		if (getCount() == 0 || position > getCount() - 1) {
			return convertView;
		}
		// A new holder is made on every call. For a reused row it is replaced by the tag's holder.
		// Either way, listItemView ends up pointing at this row.
		listItemView = new ListItemView();

		// 自定义视图
		if (convertView == null) {
			// Inflated with no parent, so the root's layout params come from the list view when it
			// attaches the row.
			convertView = listContainer.inflate(layoutID, null);
			// find img
			listItemView.module_img = convertView.findViewById(R.id.module_img);

			// find title
			listItemView.ModuleTitle = (TextView) convertView
					.findViewById(R.id.module_title);
			listItemView.MainTitle = (TextView) convertView
					.findViewById(R.id.maintitle);
			listItemView.SubTitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			listItemView.Realtitle = (TextView) convertView
					.findViewById(R.id.realtitle);
			listItemView.Content = (TextView) convertView
					.findViewById(R.id.content);
			listItemView.ContentImg = (ImageView) convertView
					.findViewById(R.id.content_img);

			listItemView.book_comment_view = convertView
					.findViewById(R.id.book_comment_view);
			listItemView.book_comment = (TextView) convertView
					.findViewById(R.id.book_comment);

			listItemView.video_play_icon = (ImageView) convertView
					.findViewById(R.id.video_play_icon);

			listItemView.Time = (TextView) convertView.findViewById(R.id.time);
			listItemView.MoudleButton = (Button) convertView
					.findViewById(R.id.module_button);
			listItemView.NoteText = (TextView) convertView
					.findViewById(R.id.note);

			listItemView.FavoriteText = (TextView) convertView
					.findViewById(R.id.favorite_text);
			listItemView.Favorite = convertView.findViewById(R.id.favorite);

			listItemView.line = convertView
					.findViewById(R.id.listblock_line);

			// 设置自己数据
			listItemView.ModuleID = (TextView) convertView
					.findViewById(R.id.module_id);
			listItemView.Content_url = (TextView) convertView
					.findViewById(R.id.module_content_url);
			listItemView.ModuleContent_ID = (TextView) convertView
					.findViewById(R.id.module_content_ID);
			listItemView.ExtraImage = (TextView) convertView
					.findViewById(R.id.extra_img_url);
			listItemView.my_position = (TextView) convertView
					.findViewById(R.id.my_position);
			listItemView.showorhide = (ImageView) convertView
					.findViewById(R.id.showdetail_icon);
			// Caching the holder in the tag lets reused rows skip every findViewById above.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// A row whose map has a companyid hides module_img.
		if ((listItems.get(position)
				.get("companyid")) != null) {
			listItemView.module_img.setVisibility(View.INVISIBLE);
		}

		listItemView.MoudleButton.setText(listItems
				.get(position).get("abilityTag"));
		listItemView.ModuleTitle.setText(listItems
				.get(position).get("moduleTag"));
		// 设置列表title

		listItemView.MainTitle.setText(listItems
				.get(position).get("maintitle"));

		listItemView.SubTitle.setText(listItems
				.get(position).get("subtitle"));

		// The combined title is built from the text just set on MainTitle and SubTitle, then
		// rendered through Html.fromHtml into Realtitle.
		String strs = "<font color= \"#0c79d2\"><b>"
				+ listItemView.MainTitle.getText()
				+ "</b></font>"
				+ "\t\t"
				+ "<font size=\"12\"><b>"
				+ listItemView.SubTitle.getText()
				+ "</b></font>";
		listItemView.Realtitle.setText(Html.fromHtml(strs));

		// Missing or empty content hides the Content view; otherwise it is shown with the text.
		if (listItems.get(position).get("content") != null
				&& !listItems.get(position)
						.get("content").equals("")) {

			listItemView.Content.setVisibility(View.VISIBLE);
			listItemView.Content.setText(listItems
					.get(position).get("content"));
		} else {

			listItemView.Content.setVisibility(View.GONE);

		}

		listItemView.Time.setText(listItems
				.get(position).get("time"));
		// A missing note_count prints as null inside the label, since string concatenation renders
		// null that way.
		listItemView.NoteText.setText("评论("
				+ listItems.get(position).get("note_count") + ")");

		// Rows listed from favorites show the delete label instead of the save count.
		if (listItems.get(position)
				.get("from_favorite") != null
				&& listItems.get(position)
						.get("from_favorite").equals("yes")) {
			listItemView.FavoriteText.setText("取消收藏");
		} else {
			listItemView.FavoriteText.setText("收藏("
					+ listItems.get(position)
							.get("favo_count") + ")");
		}

		listItemView.ModuleID.setText(listItems
				.get(position).get("module_id"));
		listItemView.Content_url.setText(listItems
				.get(position).get("module_content_url"));
		listItemView.ModuleContent_ID.setText(listItems
				.get(position).get("module_content_ID"));
		listItemView.ExtraImage.setText(listItems
				.get(position).get("extraImgUrl"));

		// Written on every bind, so a recycled row view always reports the index it is currently
		// showing to the favorite listener.
		listItemView.my_position.setText(Integer.toString(position));

		// 未要求展示详情时只显示三行
		if (listItems.get(position).get("showdetial") == null) {
			listItemView.Content.setMaxLines(3);
		}

		// 设置公司图标
		SetmoduleImage.setmoduleforDownLoadDetail(position, listItems, context,
				listItemView.module_img);

		// The play icon needs both a video URL and a preview image URL to be non-empty.
		if (listItems.get(position).get("videourl") != null
				&& !listItems.get(position)
						.get("videourl").equals("")
				&& listItems.get(position)
						.get("extraImgUrl") != null
				&& !listItems.get(position)
						.get("extraImgUrl").equals("")) {

			listItemView.video_play_icon.setVisibility(View.VISIBLE);

		} else {
			listItemView.video_play_icon.setVisibility(View.GONE);

		}

		listItemView.ContentImg_url = listItems
				.get(position).get("extraImgUrl");

		// 设置列表图标
		if (listItemView.ContentImg_url != null && !listItemView.ContentImg_url.equals("")) {

			listItemView.ContentImg.setVisibility(View.VISIBLE);
			// The placeholder is set before the loader starts, so a reused row does not show its
			// previous picture while the new one loads.
			listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(listItemView.ContentImg_url,
					listItemView.ContentImg);
		} else {
			listItemView.ContentImg.setVisibility(View.GONE);
		}

		// 悦读慧
		if (listItems.get(position).get("moduleTag") != null
				&& (listItems.get(position)
						.get("moduleTag").equals("悦读慧") || listItems
						.get(position).get("moduleTag").equals("故事汇"))
				&& listItems.get(position)
						.get("showdetial") != null
				&&listItems.get(position)
				.get("remarks") != null
				&& !listItems.get(position)
				.get("remarks").equals("")) {

			listItemView.book_comment_view.setVisibility(View.VISIBLE);
			listItemView.book_comment.setText(listItems
					.get(position).get("remarks"));

		} else {
			listItemView.book_comment_view.setVisibility(View.GONE);
		}
		
		
		// Only a context that is exactly NoteActivity gives the row this background. newSelector
		// uses the listblock background for the normal state and R.drawable.none for the pressed,
		// focused and window-focused states.
		if(context.getClass() == NoteActivity.class){
			convertView
					.setBackgroundDrawable(newSelector(
							context,
							R.color.listblock_background,
							R.drawable.none,
							R.drawable.none,
							R.drawable.none));
			
		}

		// 列表数据点击事件

		convertView.setOnClickListener(new MyClickListner(position));

		// Opens SubmitMindInOneScrActivity with the ids read from the row's hidden views, found
		// through the same three-parent walk as the favorite button.
		listItemView.NoteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View v1 = (View) v.getParent();
				View v2 = (View) v1.getParent();
				View v3 = (View) v2.getParent();

				TextView ModuleID = (TextView) v3
						.findViewById(R.id.module_id);
				TextView ModuleContentID = (TextView) v3
						.findViewById(R.id.module_content_ID);

				Intent intent = new Intent(context,
						SubmitMindInOneScrActivity.class);
				intent.putExtra("module_id", ModuleID.getText());
				intent.putExtra("module_content_ID", ModuleContentID.getText());
				context.startActivity(intent);
			}
		});

		// New listeners are set on every bind and replace the old ones, so each carries the index
		// of the data currently shown.
		listItemView.Favorite.setOnClickListener(new MyClickListner2(position));

		listItemView.ContentImg.setOnClickListener(new ImageClickListner(
				position));
		
		// A new toggle listener on each bind resets isShow to true, so the next tap on a rebound
		// row always expands it.
		listItemView.showorhide.setOnClickListener(new ShowOrHideOnClickListener(listItemView));

		return convertView;
	}

	/**
	 * Picks one action in priority order: a book intro dialog for 悦读慧 with a non-empty introduce,
	 * else the video, else the large image, else nothing.
	 */
	class ImageClickListner implements OnClickListener {

		private String book_commnet;
		private int position;

		public ImageClickListner(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Re-read on every click, so the dialog shows the map's current introduce text.
			book_commnet = listItems
					.get(position).get("introduce");
			if (listItems.get(position).get("moduleTag") != null
					&& listItems.get(position)
							.get("moduleTag").equals("悦读慧") && book_commnet!=null &&!book_commnet.equals("")) {
				
				ShowBookIntro_popwindow(v);
			} else if (listItems.get(position)
					.get("videourl") != null
					&& !listItems.get(position)
							.get("videourl").equals("")) {

				Intent intent = new Intent(context, ShowVideoActivity.class);
				intent.putExtra("videourl", listItems
						.get(position).get("videourl"));
				intent.putExtra("module_content_ID",
						listItems.get(position)
								.get("module_content_ID"));

				context.startActivity(intent);

			} else if (listItems.get(position)
					.get("maximageurl") != null
					&& !listItems.get(position)
							.get("maximageurl").equals("")) {

				Intent intent = new Intent(context, ShowImgActivity.class);
				intent.putExtra("module_id", listItems
						.get(position).get("module_id"));
				intent.putExtra("moduleTag", listItems
						.get(position).get("moduleTag"));
				intent.putExtra("module_content_ID",
						listItems.get(position)
								.get("module_content_ID"));
				intent.putExtra("larg_img_url",
						listItems.get(position)
								.get("maximageurl"));

				context.startActivity(intent);

			}
		}
		
		
		/**
		 * A dialog styled ConfirmDialog that closes on an outside touch or on the close button.
		 */
		private void ShowBookIntro_popwindow(View v) {
			
			
			final Dialog dialog = new Dialog(context, R.style.ConfirmDialog);
			dialog.setContentView(R.layout.book_introduce);
			dialog.setCanceledOnTouchOutside(true);
			TextView bookDetail = (TextView) dialog.findViewById(R.id.bookdetail);
			ImageButton btn_close = (ImageButton) dialog.findViewById(R.id.btn_close);

			// onClick only calls this with a non-empty introduce, so the empty-text branch is not
			// reached from there.
			if (book_commnet.equals("")) {
				bookDetail.setText("暂无评论！");
			} else {
				bookDetail.setText(book_commnet);
			}
			btn_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});


			dialog.show();
		}
	}

	/**
	 * Per-row view holder stored in the row's tag. ContentImg_url keeps the image URL last bound
	 * to that row.
	 */
	static class ListItemView {

		public View module_img;
		public View FavoriteView;

		public TextView ModuleTitle;
		public TextView MainTitle;
		public TextView SubTitle;
		public TextView Realtitle;
		public TextView Content;
		public ImageView ContentImg;
		public View book_comment_view;
		public TextView book_comment;
		public ImageView video_play_icon;
		public TextView Time;
		public Button MoudleButton;
		public TextView NoteText;
		public TextView FavoriteText;

		public TextView ModuleID;
		public TextView Content_url;
		public TextView ModuleContent_ID;
		public TextView ExtraImage;
		public TextView my_position;
		public String ContentImg_url;

		public ImageView showorhide;
		
		public ImageView andone;

		public View Favorite;
		public View line;
	}

	/**
	 * Multiplies by screen density and adds 0.5 before truncating, to round. For example, 3 dip at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels.
	 */
	public int DipToPixels(Context context, int dip) {
		float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		return (int) (valueDips * SCALE + 0.5f);
	}

	/**
	 * An id of -1 gives no drawable for that state.
	 */
	protected StateListDrawable newSelector(Context context, int idNormal,
			int idPressed, int idFocused, int idUnable) {
		// States are matched in the order they are added below, and the first match wins. So the
		// pressed and focused sets come before enabled alone, and the empty set last catches every
		// remaining state.
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources()
				.getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources()
				.getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources()
				.getDrawable(idFocused);
		Drawable unable = idUnable == -1 ? null : context.getResources()
				.getDrawable(idUnable);
		// View.PRESSED_ENABLED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		// View.ENABLED_FOCUSED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		// View.ENABLED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		// View.FOCUSED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		// View.WINDOW_FOCUSED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
		// View.EMPTY_STATE_SET
		bg.addState(new int[] {}, normal);
		return bg;
	}
	
	/**
	 * Toggles Content between its full line count and 5 lines. isShow true means the text is
	 * collapsed and the show icon is displayed.
	 */
	class ShowOrHideOnClickListener implements OnClickListener{
		ListItemView listItemView; 
		boolean isShow = true;
		ShowOrHideOnClickListener(ListItemView listItemView){
			this.listItemView = listItemView;
		}
		@Override
		public void onClick(View v) {
			if(isShow){

				listItemView.showorhide.setImageResource(R.drawable.hide_selector);
				// Raising maxLines to the current line count lets the whole text show.
				listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
				isShow = false;
			}
			else{
				listItemView.showorhide.setImageResource(R.drawable.show_selector);
				// Collapsing uses 5 lines, while getView's first limit is 3.
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}
		
	}
}
