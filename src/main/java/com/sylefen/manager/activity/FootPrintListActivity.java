/*
 * Shows one of three lists for the signed-in user (study history, study comments or favorites),
 * chosen by the int "title" extra, and loads it a page at a time. Each loader (FillHistory,
 * FillNote, FillFavorit) opens the progress dialog and starts a worker thread. That thread posts
 * the channel and user ids plus a paging cursor to SendService.receiveData, turns the JSON array
 * it gets back into row maps and sends them to handler. The handler appends the rows to the shared
 * list, closes the dialog, shows the footer's more button only when the page held at least 10
 * rows, and then builds or refreshes the adapter. The more button reads the next cursor from the
 * last row in list, so each page must be appended before the next request starts.
 */
package com.sylefen.manager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter2;
import com.sylefen.manager.adapter.StudyCommentAdapter;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootPrintListActivity extends BaseActivity {
	/**
	 * Paging cursors sent with each request, where "0" asks for the first page. When more is
	 * tapped, they become the last row's last_time, notesId or favoriteid.
	 */
	private String									historyPage		= "0";
	private String									favoriteId		= "0";
	private String									notesId			= "0";
	/**
	 * These values are compared with the title extra in onCreate to pick the mode. They are not
	 * the message codes used by handler, which are 1 for history and favorites and 2 for comments.
	 */
	public static final int							HISTORY			= 0;
	public static final int							COMMENT			= 1;
	public static final int							FAVORIT			= 2;

	private Context									context;
	private TextView								title, noData;
	private ListView								listview;
	private ListBlockViewHomePageAdapter2			listBlockViewAdapter;
	private StudyCommentAdapter						studyCommentAdapter;
	/**
	 * hasMore is set per page from its row count. haveData becomes true when list already held
	 * rows before the current page was parsed, which tells the goto methods to refresh the
	 * existing adapter instead of building a new one.
	 */
	private boolean									hasMore, haveData = false;
	/**
	 * All rows loaded so far, in arrival order. It is appended to only in handler on the UI thread
	 * and is the list object handed to the adapter.
	 */
	private List<Map<String, String>>				list			= new ArrayList<Map<String, String>>();

	/**
	 * Footer holding the more button and a small progress bar. The handler sets the visibility of
	 * more_content and refresh_progress, so onCreate creates them before the first loader runs.
	 */
	private View									FooterView;
	private Button									more_content;
	private ProgressBar								refresh_progress;
	private SchoProgress							sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.footprint_list);
		context = this;
		// Created once; each loader shows it and handler dismisses it.
		sp = SchoProgress.createDialog(this);

		title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.listview);
		noData = (TextView) findViewById(R.id.noData);
		Intent intent = getIntent();

		// The title extra selects the mode and must be HISTORY, COMMENT or FAVORIT. Any other
		// value leaves the screen with no footer and no request.
		int foot_title = intent.getExtras().getInt("title");
		if (foot_title == HISTORY) {
			title.setText("学习历史");
			// 底部刷新栏
			FooterView = LayoutInflater.from(this)
					.inflate(R.layout.homepage_footer, null);
			more_content = (Button) FooterView.findViewById(R.id.more_content);
			refresh_progress = (ProgressBar) FooterView
					.findViewById(R.id.refresh_progress);
			// The footer is added before handler sets any adapter, which older ListView versions
			// require.
			listview.addFooterView(FooterView);
			more_content.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					refresh_progress.setVisibility(View.VISIBLE);
					// The next history cursor is the last row's last_time, which holds the JSON
					// "time" field, not "datetime".
					historyPage = list.get(list.size() - 1).get("last_time");
					System.out.println("historyPage==" + historyPage);
					FillHistory();
				}
			});

			FillHistory();// 加载历史记录
		} else if (foot_title == COMMENT) {
			// 底部刷新栏
			FooterView = LayoutInflater.from(this)
					.inflate(R.layout.homepage_footer, null);
			more_content = (Button) FooterView.findViewById(R.id.more_content);
			refresh_progress = (ProgressBar) FooterView
					.findViewById(R.id.refresh_progress);
			listview.addFooterView(FooterView);
			more_content.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					refresh_progress.setVisibility(View.VISIBLE);
					// 加载更多评论
					notesId = list.get(list.size() - 1).get("notesId");
					System.out.println("notesId==" + notesId);
					FillNote();
				}
			});
			title.setText("学习评论");
			// 加载评论
			FillNote();
		} else if (foot_title == FAVORIT) {
			// 底部刷新栏
			FooterView = LayoutInflater.from(this)
					.inflate(R.layout.homepage_footer, null);
			more_content = (Button) FooterView.findViewById(R.id.more_content);
			refresh_progress = (ProgressBar) FooterView
					.findViewById(R.id.refresh_progress);
			listview.addFooterView(FooterView);
			more_content.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					refresh_progress.setVisibility(View.VISIBLE);
					// Unlike the other two modes, this checks for an empty list; when list is
					// empty, favoriteId keeps its previous value instead of being read from a row.
					if (list.size() > 0) {
						favoriteId = list.get(list.size() - 1).get("favoriteid");
					}
					FillFavorit();
				}
			});

			title.setText("学习收藏");
			// 加载收藏
			FillFavorit();
		}
	}

	/**
	 * 加载历史记录
	 */
	private void FillHistory() {
		// The dialog opens on the UI thread. Each posted message, whether for success or failure,
		// closes it in handler.
		sp.show();
		new Thread() {
			// Holds the rows of this one page only. Each call starts a new thread, so pages never
			// share this list.
			private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			public void run() {
				// This local list shadows the activity's list field. Inside this thread, list
				// means the request parameters, and the page's rows go to rows, which the
				// handler adds to FootPrintListActivity.this.list.
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("history.channelid",
						ConstValue.CHANNEL_ID));
				list.add(new BasicNameValuePair("history.userid", UserInfo
						.getUserId()));
				// historyPage is "0" for the first page and the last row's last_time after that.
				list.add(new BasicNameValuePair("history.datetime",
						historyPage));
				list.add(new BasicNameValuePair("channelid",
						ConstValue.CHANNEL_ID));
				// receiveData returns null on failure. In that case the list is left unchanged and
				// the same message is posted, so the progress dialog still closes.
				String content = SendService.receiveData(context,
						"GetContentForHistory.action", list);
				try {
					if (content != null) {
						// An exception thrown from here on that jsonToList does not catch itself
						// is only printed. In that case no message is posted and the dialog is not
						// dismissed.
						String note_content = StringUtil.decodeUtf8(content);
						jsonToList(note_content);
						// Code 1 sends handler down the history branch, which binds
						// ListBlockViewHomePageAdapter2 through gotoStudyHistory.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						handler.sendMessage(msg);
					} else {// 失败
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Runs on the worker thread before the message is sent, so haveData reflects list as
			// it was before this page. On the first load list has 0 rows and haveData stays false;
			// on a later load after 10 rows it is set to true.
			private void jsonToList(String note_content) {
				if (FootPrintListActivity.this.list.size() > 0) {
					haveData = true;
				}
				try {
					System.out.println("note_content===" + note_content);
					JSONArray jsonArray = new JSONArray(note_content);
					// A page with fewer than 10 rows counts as the last one: 10 rows shows the
					// more button and 7 hides it. If the text does not parse as an array, this
					// test is never reached and hasMore keeps its earlier value.
					if (jsonArray.length() < 10) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					// Each object becomes a map with renamed keys, and a missing field is simply
					// absent from the map. If an element fails to parse, the loop stops and the
					// rows parsed so far are still sent.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						if (jsonObject.has("name")) {
							map.put("moduleTag", jsonObject.getString("name"));
						}
						if (jsonObject.has("abilityname")) {
							map.put("abilityTag",
									jsonObject.getString("abilityname"));
						}
						if (jsonObject.has("title1")) {
							map.put("maintitle", jsonObject.getString("title1"));
						}
						if (jsonObject.has("title2")) {
							map.put("subtitle", jsonObject.getString("title2"));
						}
						if (jsonObject.has("content")) {
							map.put("content", jsonObject.getString("content"));
						}
						if (jsonObject.has("imageUrl")) {
							map.put("extraImgUrl",
									jsonObject.getString("imageUrl"));
						}
						// "datetime" is stored as time, while the JSON "time" field goes to
						// last_time, which the more button uses as the history cursor.
						if (jsonObject.has("datetime")) {
							map.put("time", jsonObject.getString("datetime"));
						}
						if (jsonObject.has("time")) {
							map.put("last_time", jsonObject.getString("time"));
						}
						if (jsonObject.has("betweennow")) {
							map.put("betweennow",
									jsonObject.getString("betweennow"));
						}
						if (jsonObject.has("notes")) {
							map.put("note_count",
									jsonObject.getString("notes"));
						}
						if (jsonObject.has("favorite")) {
							map.put("favo_count",
									jsonObject.getString("favorite"));
						}
						if (jsonObject.has("tableId")) {
							map.put("module_id",
									jsonObject.getString("tableId"));
						}
						if (jsonObject.has("url")) {
							map.put("module_content_url",
									jsonObject.getString("url"));
						}
						if (jsonObject.has("id")) {
							map.put("module_content_ID",
									jsonObject.getString("id"));
						}
						if (jsonObject.has("favoriteid")) {
							map.put("favoriteid",
									jsonObject.getString("favoriteid"));
						}
						if (jsonObject.has("videourl")) {
							map.put("videourl",
									jsonObject.getString("videourl"));
						}
						if (jsonObject.has("maximageurl")) {
							map.put("maximageurl",
									jsonObject.getString("maximageurl"));
						}
						if (jsonObject.has("introduce")) {
							map.put("introduce",
									jsonObject.getString("introduce"));
						}
						rows.add(map);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 加载评论
	 */
	private void FillNote() {
		sp.show();
		// Follows the same flow as FillHistory, but uses the comments action, the notes.*
		// parameters and message code 2.
		new Thread() {
			private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("notes.channelid",
						ConstValue.CHANNEL_ID));
				list.add(new BasicNameValuePair("notes.userid", UserInfo
						.getUserId()));
				list.add(new BasicNameValuePair("channelid",
						ConstValue.CHANNEL_ID));
				// notesId is "0" for the first page and the notesId of the last row after that.
				list.add(new BasicNameValuePair("notes.id", notesId));
				String content = SendService.receiveData(context,
						"GetContentForNotes_1.action", list);
				System.out.println(content);
				try {
					if (content != null) {
						String note_content = StringUtil.decodeUtf8(content);
						System.out.println("note_content==" + note_content);
						jsonToList(note_content);
						Message msg = new Message();
						// Code 2 makes handler bind StudyCommentAdapter through gotoStudyNote.
						msg.what = 2;
						msg.obj = rows;
						handler.sendMessage(msg);
					} else {// 失败
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Applies the same haveData rule and 10-row hasMore test as the history parser, and
			// also copies the note id, note type, answer, note text and author fields.
			private void jsonToList(String note_content) {
				if (FootPrintListActivity.this.list.size() > 0) {
					haveData = true;
				}
				try {
					JSONArray jsonArray = new JSONArray(note_content);
					if (jsonArray.length() < 10) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						if (jsonObject.has("name")) {
							map.put("moduleTag", jsonObject.getString("name"));
						}
						if (jsonObject.has("abilityname")) {
							map.put("abilityTag",
									jsonObject.getString("abilityname"));
						}
						if (jsonObject.has("title1")) {
							map.put("maintitle", jsonObject.getString("title1"));
						}
						if (jsonObject.has("title2")) {
							map.put("subtitle", jsonObject.getString("title2"));
						}
						if (jsonObject.has("content")) {
							map.put("content", jsonObject.getString("content"));
						}
						if (jsonObject.has("imageUrl")) {
							map.put("extraImgUrl",
									jsonObject.getString("imageUrl"));
						}
						if (jsonObject.has("datetime")) {
							map.put("time", jsonObject.getString("datetime"));
						}
						if (jsonObject.has("betweennow")) {
							map.put("betweennow",
									jsonObject.getString("betweennow"));
						}
						// noteid is stored as notesId, the key the more button reads for the next
						// request.
						if (jsonObject.has("noteid")) {
							map.put("notesId", jsonObject.getString("noteid"));
						}
						if (jsonObject.has("notes")) {
							map.put("note_count",
									jsonObject.getString("notes"));
						}
						if (jsonObject.has("favorite")) {
							map.put("favo_count",
									jsonObject.getString("favorite"));
						}
						if (jsonObject.has("tableId")) {
							map.put("module_id",
									jsonObject.getString("tableId"));
						}
						if (jsonObject.has("url")) {
							map.put("module_content_url",
									jsonObject.getString("url"));
						}
						if (jsonObject.has("id")) {
							map.put("module_content_ID",
									jsonObject.getString("id"));
						}
						if (jsonObject.has("favoriteid")) {
							map.put("favoriteid",
									jsonObject.getString("favoriteid"));
						}
						if (jsonObject.has("videourl")) {
							map.put("videourl",
									jsonObject.getString("videourl"));
						}
						if (jsonObject.has("maximageurl")) {
							map.put("maximageurl",
									jsonObject.getString("maximageurl"));
						}
						if (jsonObject.has("noteType")) {
							map.put("noteType",
									jsonObject.getString("noteType"));
						}
						if (jsonObject.has("answername")) {
							map.put("answername",
									jsonObject.getString("answername"));
						}
						if (jsonObject.has("answerid")) {
							map.put("answerid",
									jsonObject.getString("answerid"));
						}
						if (jsonObject.has("answercontent")) {
							map.put("answercontent",
									jsonObject.getString("answercontent"));
						}
						if (jsonObject.has("answerimage")) {
							map.put("answerimage",
									jsonObject.getString("answerimage"));
						}
						if (jsonObject.has("notecontent")) {
							map.put("notecontent",
									jsonObject.getString("notecontent"));
						}
						if (jsonObject.has("notetime")) {
							map.put("notetime",
									jsonObject.getString("notetime"));
						}
						if (jsonObject.has("userheadimage")) {
							map.put("userheadimage",
									jsonObject.getString("userheadimage"));
						}
						if (jsonObject.has("noteuserid")) {
							map.put("noteuserid",
									jsonObject.getString("noteuserid"));
						}
						if (jsonObject.has("personname")) {
							map.put("personname",
									jsonObject.getString("personname"));
						}
						if (jsonObject.has("introduce")) {
							map.put("introduce",
									jsonObject.getString("introduce"));
						}
						rows.add(map);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 加载收藏
	 */
	private void FillFavorit() {
		sp.show();
		// Follows the same flow as FillHistory with the favorites action. It also posts code 1, so
		// favorites share the history branch and its adapter.
		new Thread() {
			private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("favorite.channelid",
						ConstValue.CHANNEL_ID));
				list.add(new BasicNameValuePair("favorite.userid", UserInfo
						.getUserId()));
				list.add(new BasicNameValuePair("channelid",
						ConstValue.CHANNEL_ID));
				// favoriteId is "0" for the first page and the favoriteid of the last row after
				// that.
				list.add(new BasicNameValuePair("favorite.id", favoriteId));
				String content = SendService.receiveData(context,
						"GetFavoriteForUser.action", list);
				try {
					if (content != null) {
						String note_content = StringUtil.decodeUtf8(content);
						jsonToList(note_content);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						handler.sendMessage(msg);
					} else {// 失败
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void jsonToList(String note_content) {
				if (FootPrintListActivity.this.list.size() > 0) {
					haveData = true;
				}
				try {
					JSONArray jsonArray = new JSONArray(note_content);
					if (jsonArray.length() < 10) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						if (jsonObject.has("name")) {
							map.put("moduleTag", jsonObject.getString("name"));
						}
						if (jsonObject.has("abilityname")) {
							map.put("abilityTag",
									jsonObject.getString("abilityname"));
						}
						if (jsonObject.has("title1")) {
							map.put("maintitle", jsonObject.getString("title1"));
						}
						if (jsonObject.has("title2")) {
							map.put("subtitle", jsonObject.getString("title2"));
						}
						if (jsonObject.has("content")) {
							map.put("content", jsonObject.getString("content"));
						}
						if (jsonObject.has("imageUrl")) {
							map.put("extraImgUrl",
									jsonObject.getString("imageUrl"));
						}
						if (jsonObject.has("datetime")) {
							map.put("time", jsonObject.getString("datetime"));
						}
						if (jsonObject.has("betweennow")) {
							map.put("betweennow",
									jsonObject.getString("betweennow"));
						}
						if (jsonObject.has("notes")) {
							map.put("note_count",
									jsonObject.getString("notes"));
						}
						if (jsonObject.has("favorite")) {
							map.put("favo_count",
									jsonObject.getString("favorite"));
						}
						if (jsonObject.has("tableId")) {
							map.put("module_id",
									jsonObject.getString("tableId"));
						}
						if (jsonObject.has("url")) {
							map.put("module_content_url",
									jsonObject.getString("url"));
						}
						if (jsonObject.has("id")) {
							map.put("module_content_ID",
									jsonObject.getString("id"));
						}
						if (jsonObject.has("favoriteid")) {
							map.put("favoriteid",
									jsonObject.getString("favoriteid"));
						}
						if (jsonObject.has("videourl")) {
							map.put("videourl",
									jsonObject.getString("videourl"));
						}
						if (jsonObject.has("maximageurl")) {
							map.put("maximageurl",
									jsonObject.getString("maximageurl"));
						}
						if (jsonObject.has("introduce")) {
							map.put("introduce",
									jsonObject.getString("introduce"));
						}
						// Added to every favorite row whatever the JSON holds, as a marker on the
						// map.
						map.put("from_favorite", "yes");
						rows.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The Handler is created on the UI thread, so handleMessage runs there. The worker threads
	 * only parse a page and set the flags; the page's rows (obj) join list here, where all view
	 * changes happen.
	 */
	private Handler	handler	= new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// obj is null after a failed request, so a failure adds no rows but still runs the
			// branch below.
			if (msg.obj != null) {
				list.addAll((List<Map<String, String>>) msg.obj);
			}
			switch (msg.what) {
				case 1:// 历史、收藏
					// Shared by history and favorites. After a failed request, hasMore still holds
					// the value from the last page that parsed.
					sp.dismiss();
					// 如果有更多数据
					if (hasMore) {
						more_content.setVisibility(View.VISIBLE);
					} else { // 没有的话
						more_content.setVisibility(View.GONE);
					}
					gotoStudyHistory();
					refresh_progress.setVisibility(View.INVISIBLE);
					break;
				case 2:// 评论
					sp.dismiss();
					// 如果有更多评论
					if (hasMore) {
						more_content.setVisibility(View.VISIBLE);
					} else {
						more_content.setVisibility(View.GONE);
					}
					refresh_progress.setVisibility(View.INVISIBLE);
					gotoStudyNote();
					break;
			}
		}
	};

	/**
	 * 加载数据
	 */
	public void gotoStudyHistory() {
		// An empty list, from an empty or failed first page, only shows noData and creates no
		// adapter.
		if (list.size() == 0) {
			noData.setVisibility(View.VISIBLE);
		} else {
			// On the first non-empty page haveData is false, so the adapter is built over list.
			// Later pages were appended to that same list object, so notifyDataSetChanged
			// refreshes it. haveData changes only when a reply reaches jsonToList, so after a
			// failed second request it is still false and a new adapter is built over the same
			// list.
			if (haveData) {
				listBlockViewAdapter.notifyDataSetChanged();
			} else {
				listBlockViewAdapter = new ListBlockViewHomePageAdapter2(this,
						list);
				listview.setAdapter(listBlockViewAdapter);
			}
		}
	}

	/**
	 * 加载评论
	 */
	public void gotoStudyNote() {
		// Comment counterpart of gotoStudyHistory, using StudyCommentAdapter. The same haveData
		// rule decides between building and refreshing the adapter.
		if (list.size() == 0) {
			noData.setVisibility(View.VISIBLE);
		} else {
			if (haveData) {
				studyCommentAdapter.notifyDataSetChanged();
			} else {
				studyCommentAdapter = new StudyCommentAdapter(this, list);
				listview.setAdapter(studyCommentAdapter);
			}
		}
	}

	/**
	 * Takes a View so it can act as a click handler; it only closes the screen.
	 */
	public void back(View v) {
		finish();
	}

}
