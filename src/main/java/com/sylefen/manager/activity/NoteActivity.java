/*
 * Shows one course item as the header of a pull-to-refresh comment list, and lets the user comment
 * or reply, favorite the item, share it, queue it for offline download and change the text size.
 * Course fields come in as Intent extras, which initView and initCourseDetail read. Network work
 * runs in worker threads or in HTTP callbacks, and its results reach the UI as messages to the
 * single `handler`, keyed by `what` codes. onCreate must run initView before initData, because
 * initData, the broadcast receiver and the share-URL thread all use the views and the
 * module_content_ID that initView sets. onDestroy undoes what onCreate starts: it unregisters the
 * receiver and drops the pending study-history task.
 */
package com.sylefen.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.NoteListViewAdapter;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.PullListView.OnGetMoreListener;
import com.sylefen.manager.util.PullListView.OnRefreshListener;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.HeadStaticEditText;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends BaseActivity {
	/**
	 * Sent as notes.tonoteid in every publishMind request. It is public and static, so other
	 * classes can reach it; inside this class it is only read there and reset to "0" after a
	 * successful post or when showCommentArea gets an empty name.
	 */
	public static String comment_on_id = "0";//被回复的评论Id，默认为0，表示不回复任何人
	//被回复评论的用户id，默认0
	public static String comment_on_userid="0";
	/**
	 * Course body text from the "content" extra. initCourseDetail calls equals on it and showShare
	 * calls length on it, so the extra must be present.
	 */
	private String content;
	/**
	 * Message code that the handler treats as "comment list read": it marks the list as having no
	 * more pages when fewer than 10 comments are loaded.
	 */
	private static final int OK = 1;
	/**
	 * The four content sizes (sp) pair with the four title sizes below: small 13/18, middle 16/21,
	 * large 19/24, extra large 22/27.
	 */
	private static final int CONTENT_FONT_SIZE_SMALL = 13;
	private static final int CONTENT_FONT_SIZE_MIDDLE = 16;
	private static final int CONTENT_FONT_SIZE_LARGE = 19;
	private static final int CONTENT_FONT_SIZE_XLARGE = 22;
	/**
	 * Title sizes are also stored under "Realtitle_font_size", and initView switches on the stored
	 * value to decide which size button to highlight, so these four values must stay distinct.
	 */
	private static final int FONT_SIZE_SMALL = 18;
	private static final int FONT_SIZE_MIDDLE = 21;
	private static final int FONT_SIZE_LARGE = 24;
	private static final int FONT_SIZE_XLARGE = 27;
	/**
	 * Progress dialog created in submitComment; handler codes 2 and 11 dismiss it, and both are
	 * sent only by the thread that submitComment starts after assigning it.
	 */
	private SchoProgress sp;
	private Context context;
	private PullListView plvComment;
	private LinearLayout llComment, llFontSize;
	private Button btnBack, btnSubmit;
	private TextView tvFav, tvComment, tvShare, tvFontSizeSmall, tvFontSizeMiddle, tvFontSizeLarge, tvFontSizeXLarge, tvFontSizeSetting;
	private HeadStaticEditText hsetComment;
	private ImageButton btnChooseFace;
	/**
	 * Main-thread handler and task that submit study history once the delay set in onCreate has
	 * passed.
	 */
	private Handler submitHistoryHandler;
	private Runnable submitHistoryTask;
	//上次是否已经提交历史记录的标志
	private boolean hadSubmitHistoryFlag = false;

	/**
	 * The adapter is built over this same list object, so getCommentList changes it in place
	 * (clear/addAll) and then calls notifyDataSetChanged instead of replacing it.
	 */
	List<Map<String, String>> commentList;
	private NoteListViewAdapter noteContentAdapter;
	//课程详情界面开始-------------------
	ListItemView listItemView = null;
	private String abilityTag;// 能力标签
	private String moduleTag;// 模块标签
	private String maintitle;// 大标题
	private String subtitle;// 小标题
	private String time;
	private String betweennow;// 消息生成时间与现在间隔时间
	private String note_count;
	private String favo_count;// 收藏个数
	private String extraImgUrl;// 图片URL地址
	private String module_id;// 模块ID
	private String module_content_ID;// 课程内容ID
	private String introduce;// 书籍简介
	private String remarks;// 书籍简介短评

	private String maximageurl;// 大图url
	private String videourl;// 视频URL

	private View vCourseDetail;
	private TextView tvDownload;
	private String shareUrl = "";// 课程分享url
	/**
	 * Both lists are cleared and rebuilt from the DownloadManager each time refreshDownloadState
	 * runs; they hold course ids only.
	 */
	private List<String> courseHaveDownList = new ArrayList<String>(),courseDownloadingList = new ArrayList<String>();// 已下载、下载中的课程id
	/**
	 * "0" means the user has not favorited the item; any other value is the server's favorite
	 * record id, which DeleteFavorite.action needs to remove it.
	 */
	private String favoriteid = "0";// 课程收藏ID
	/**
	 * Parsed from the "note_count" extra, then incremented once per successful post; the header
	 * text and the noteNumChanged broadcast both show this counter.
	 */
	protected int note_counts = 0;
	//课程详情界面结束-------------------

	private int currentPage = 0;
	/**
	 * Registered in onCreate for six actions; every one of them, including the noteNumChanged
	 * action this activity sends itself, only triggers refreshDownloadState.
	 */
	private BroadcastReceiver br;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.note);

		context = this;
		// 去掉不需要显示的分享控件
		ShareNotDisplay();

		ShareSDK.initSDK(context);
		    
        // Download-related actions carry the package name as prefix, so only this app's own
        // broadcasts match.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstValue.PACKAGE_NAME + ".courseHaveDeleted");
        filter.addAction(ConstValue.PACKAGE_NAME + ".dowanloadCourseFinish");
        filter.addAction(ConstValue.PACKAGE_NAME + ".DeleteAllCourseFinish");
        filter.addAction(ConstValue.PACKAGE_NAME + ".pauseDownload");
        filter.addAction(ConstValue.PACKAGE_NAME + ".addNewDownloadInfo");
        filter.addAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");
        // One callback for every action: any change in the download queue or in the note count
        // recomputes the download button label.
        br = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				refreshDownloadState(context);
			}
		};
        // Paired with unregisterReceiver in onDestroy.
        context.registerReceiver(br, filter);
		
		// initView must come first: it reads module_content_ID and creates tvFav and tvDownload,
		// which initData uses for the favorite query and the download label.
		initView();
		initData();
		
		/**
		 * 获取课程分享地址
		 */
		new Thread() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();

				list.add(new BasicNameValuePair("contentId", module_content_ID));
				String receivedData = SendService.receiveData(context, "share/getShareUrl.action", list);
				if (receivedData != null) {
					try {
						String content = StringUtil.decodeUtf8(receivedData);
						JSONObject js = new JSONObject(content);
						// Written on this worker thread and read later on the main thread by
						// showShare when the user taps share.
						shareUrl = js.getString("shareUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

		// 历史纪录
		submitHistoryHandler = new Handler();
		// The flag is set before the id check, so exit() stops warning once the delay has passed
		// even if there was no content id to submit.
		submitHistoryTask = new Runnable() {
			@Override
			public void run() {
				hadSubmitHistoryFlag = true;
				if (!TextUtils.isEmpty(module_content_ID)) {
					CourseUtil.submitHistory(System.currentTimeMillis() + "", module_id,
							module_content_ID);
				}
			}
		};
		// The delay is 15000 ms. Leaving earlier is handled by onDestroy, which removes this task,
		// so no history is recorded.
		submitHistoryHandler.postDelayed(submitHistoryTask, CourseUtil.SUBMIT_HISTORY_DELAY);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == OK) {// 读取评论列表
				// Pages hold at most 10 comments, so fewer than 10 in total means only one short
				// page exists.
				if (commentList.size() < 10) {
					plvComment.setNoMore();
				}
			} else if (msg.what == 2) {
				// 发表成功
				hsetComment.clearHead();
				hsetComment.setText("");
				comment_on_id = "0";// 清除回复人
				comment_on_userid ="0";//清除回复人userid
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(hsetComment.getWindowToken(), 0); // 强制隐藏键盘
				// 刷新列表,新加评论
				getCommentList(true);
				hsetComment.setClickable(true);
				// The count is increased locally rather than read back from the server; the
				// broadcast and the header label both carry the new value.
				note_counts++;
				SendNoteNumChangedBroadcast();
				listItemView.NoteText.setText(" " + note_counts + " ");
				sp.dismiss();
				
			}else if(msg.what==5){
				// Same rendering as initData, with no toast: "0" shows the empty star and "收藏",
				// anything else shows the filled star in blue.
				if (favoriteid.equals("0")) {
					// 未收藏
					Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect);
					tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
					tvFav.setText("收藏");
					tvFav.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
				}else {
					// 已收藏
					Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect_f);
					tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
					tvFav.setText("已收藏");
					tvFav.setTextColor(Color.parseColor("#249ddd"));
				}
			}else if (msg.what == 7) {
				// The worker thread updates favoriteid before it sends 7, so this branch shows the
				// state after the toggle: "0" here means the favorite was just removed.
				if (favoriteid.equals("0")) {
					// 未收藏
					ToastUtil.show(getApplicationContext(), "取消收藏");
					Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect);
					tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
					tvFav.setText("收藏");
					tvFav.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
				} else {
					// 已收藏
					ToastUtil.show(getApplicationContext(), "收藏成功");
					Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect_f);
					tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
					tvFav.setText("已收藏");
					tvFav.setTextColor(Color.parseColor("#249ddd"));
				}
			} else if (msg.what == 6) {
				noteContentAdapter.notifyDataSetChanged();
				plvComment.setNoMore();
			} else if (msg.what == 3) {
				noteContentAdapter.notifyDataSetChanged();
				plvComment.getMoreComplete();
			} else if (msg.what == 8) {
				ToastUtil.show(getApplicationContext(), "取消收藏失败");
			} else if (msg.what == 9) {
				ToastUtil.show(getApplicationContext(), "收藏失败");
			} else if (msg.what == 11) {
				// 发表失败
				sp.dismiss();
				ToastUtil.show(getApplicationContext(), "发表失败");
			} else if (msg.what == 4) {
				plvComment.setHasMore();
				plvComment.refreshComplete();
			}else if (msg.what == 10) {
				// arg1 is set by the share callbacks in showShare: 1 complete, 2 error (obj holds
				// the Throwable), 3 cancelled.
				switch (msg.arg1) {
					case 1: {
						// 成功
							int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(), "share_completed");
							if (resId > 0) {
								showNotification(2000, getApplicationContext().getString(resId));
							}
						}
						break;
					case 2: {
						// 失败
							String expName = msg.obj.getClass().getSimpleName();
							if ("WechatClientNotExistException".equals(expName)
									|| "WechatTimelineNotSupportedException".equals(expName)
									|| "WechatFavoriteNotSupportedException".equals(expName)) {
								int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(), "wechat_client_inavailable");
								if (resId > 0) {
									showNotification(2000, getApplicationContext().getString(resId));
								}
							} else if ("GooglePlusClientNotExistException".equals(expName)) {
								int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(), "google_plus_client_inavailable");
								if (resId > 0) {
									showNotification(2000, getApplicationContext().getString(resId));
								}
							} else if ("QQClientNotExistException".equals(expName)) {
								int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(), "qq_client_inavailable");
								if (resId > 0) {
									showNotification(2000, getApplicationContext().getString(resId));
								}
							} else if ("YixinClientNotExistException".equals(expName)
									|| "YixinTimelineNotSupportedException".equals(expName)) {
								int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(), "yixin_client_inavailable");
								if (resId > 0) {
									showNotification(2000, getApplicationContext().getString(resId));
								}
							} else {
								int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(), "share_failed");
								if (resId > 0) {
									showNotification(2000, getApplicationContext().getString(resId));
								}
							}
						}
						break;
					case 3: {
						// 取消
							int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(), "share_canceled");
							if (resId > 0) {
								showNotification(2000, getApplicationContext().getString(resId));
							}
						}
						break;
				}
			}else if (msg.what == 12) {
				// Sent by showNotification after its delay, with the NotificationManager in obj
				// and the notification id in arg1.
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}
		}
	};

	/**
	 * Wires the footer buttons, the font-size panel and the comment input. It then inflates the
	 * course header, reads module_content_ID and starts the first comment load through
	 * initCommentList.
	 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through exit(), as onBackPressed does, so the back button also gets the
				// early-leave warning.
				exit();
			}
		});
		llFontSize = (LinearLayout) findViewById(R.id.ll_font_size);
		llComment = (LinearLayout) findViewById(R.id.ll_comment);
		
		tvFav = (TextView) findViewById(R.id.tv_fav);
		tvFav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setFav();
			}
		});
		tvComment = (TextView) findViewById(R.id.tv_comment);
		tvComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示、隐藏评论区
				if(llComment.getVisibility()==View.GONE) {
					showCommentArea();
				}else {
					hideCommentArea();
				}
			}
		});
		tvDownload = (TextView) findViewById(R.id.tv_download);
		tvDownload.setOnClickListener(new DownloadClickListner());
		tvShare = (TextView) findViewById(R.id.tv_share);
		tvShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		tvFontSizeSetting = (TextView) findViewById(R.id.tv_font_size_setting);
		tvFontSizeSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comment area is hidden first so the comment panel and the font panel are
				// never both open.
				hideCommentArea();
				// 显示、隐藏字体大小选择控件
				if(llFontSize.getVisibility() == View.GONE) {
					llFontSize.setVisibility(View.VISIBLE);
				}else {
					llFontSize.setVisibility(View.GONE);
				}
			}
		});
		tvFontSizeSmall = (TextView) findViewById(R.id.tv_font_size_small);
		tvFontSizeMiddle = (TextView) findViewById(R.id.tv_font_size_middle);
		tvFontSizeLarge = (TextView) findViewById(R.id.tv_font_size_large);
		tvFontSizeXLarge = (TextView) findViewById(R.id.tv_font_size_xlarge);
		tvFontSizeSmall.setOnClickListener(fontSizeClickListener);
		tvFontSizeMiddle.setOnClickListener(fontSizeClickListener);
		tvFontSizeLarge.setOnClickListener(fontSizeClickListener);
		tvFontSizeXLarge.setOnClickListener(fontSizeClickListener);
		
		int Realtitle_font_size = 0;
		try{
			// The stored title size picks the highlighted button; with no stored value the default
			// is middle, and an unknown value also falls back to middle. An exception leaves no
			// button highlighted.
			Realtitle_font_size = SchoSet.get(context, "Realtitle_font_size", FONT_SIZE_MIDDLE);
			switch(Realtitle_font_size){
				case FONT_SIZE_SMALL:
					tvFontSizeSmall.setBackgroundResource(R.drawable.details_bg_font_size);
					break;
				case FONT_SIZE_MIDDLE:
					tvFontSizeMiddle.setBackgroundResource(R.drawable.details_bg_font_size);
					break;
				case FONT_SIZE_LARGE:
					tvFontSizeLarge.setBackgroundResource(R.drawable.details_bg_font_size);
					break;
				case FONT_SIZE_XLARGE:
					tvFontSizeXLarge.setBackgroundResource(R.drawable.details_bg_font_size);
					break;
				default:
					tvFontSizeMiddle.setBackgroundResource(R.drawable.details_bg_font_size);
					break;
			}
		}catch(Exception e){}
		
		hsetComment = (HeadStaticEditText) findViewById(R.id.hset_comment);
		btnChooseFace = (ImageButton) findViewById(R.id.btn_choose_face);
		btnChooseFace.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is given the comment input so that a chosen face can be put into it.
				FaceDialog dialog=new FaceDialog(NoteActivity.this,R.style.ConfirmDialog,hsetComment);
				dialog.show();
			}
		});
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
		
		plvComment = (PullListView) findViewById(R.id.plv_comment);
		/**
		 * 课程详画面显示开始----------------------------------------------------
		 */
		vCourseDetail =LayoutInflater.from(this).inflate(R.layout.listblock_note, null);
		listItemView = new ListItemView();
		initCourseDetail();
		// Must follow initCourseDetail, which assigns listItemView.Content and Realtitle; the
		// stored sizes default to middle when nothing is saved.
		listItemView.Content.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)SchoSet.get(context, "Content_font_size", CONTENT_FONT_SIZE_MIDDLE));
		listItemView.Realtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)SchoSet.get(context, "Realtitle_font_size", FONT_SIZE_MIDDLE));
		
		// The header is added before initCommentList sets the adapter.
		plvComment.addHeaderView(vCourseDetail);
		
		// Re-reads the same extra that initCourseDetail already stored in this field.
		module_content_ID = getIntent().getStringExtra("module_content_ID");
		initCommentList();
		/**
		 * 课程详画面显示结束----------------------------------------------------
		 */
	}

	/**
	 * Does nothing when offline. Otherwise it asks the server whether the user has favorited this
	 * item and, on the main thread via the HTTP callback, sets favoriteid and the star label; then
	 * it computes the download label.
	 */
	private void initData() {
		// 网络处理
		boolean isConnect = new CheckNetwork(this).CheckNetworkAvailable();
		if (!isConnect) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
		params.addBodyParameter("maincontent.id", module_content_ID);
		HttpUtilsSingleton.getInstance().post("QueryFavoriteForUserid.action", params, new RequestCallbackEx<String>() {
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if(!TextUtils.isEmpty(result)) {
						result = StringUtil.decodeUtf8(result);
						JSONObject js = new JSONObject(result);
						// The server answers with favoriteid, "0" meaning not favorited; the value
						// is stored so that setFav knows which action to take.
						favoriteid = js.getString("favoriteid");
						if (favoriteid.equals("0")) {
							// 未收藏
							Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect);
							tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
							tvFav.setText("收藏");
							tvFav.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
						}else {
							// 已收藏
							Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect_f);
							tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
							tvFav.setText("已收藏");
							tvFav.setTextColor(Color.parseColor("#249ddd"));
						}
						
					}
				} catch (Exception e) { }
			}
			
			@Override
			public void onNo(HttpException error, String msg) { }
			
			@Override
			public void onFinish() { }
		});
		
		// Reached only when the network check passed, because the method returns early otherwise.
		refreshDownloadState(context);
	}

	/**
	 * 评论功能
	 * 获得评论列表
	 */
	private void initCommentList() {
		// 下拉刷新
		plvComment.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCommentList(true);
			}
		});
		// 加载更多
		plvComment.setOnGetMoreListener(new OnGetMoreListener() {
			@Override
			public void onGetMore() {
				getCommentList(false);
			}
		});
		// The list must exist before the adapter is built over it; the first load is a refresh, so
		// currentPage starts from 0.
		commentList = new ArrayList<Map<String, String>>();
		// 第一次加载数据
		noteContentAdapter = new NoteListViewAdapter(this,commentList,hsetComment);
		plvComment.setAdapter(noteContentAdapter);
		getCommentList(true);
	}

	/**
	 * refresh = true requests page 1 and replaces commentList; false requests page currentPage + 1
	 * and appends. When offline it shows a toast and ends both list spinners so the pull UI does
	 * not hang.
	 */
	private void getCommentList(final boolean refresh) {
		//网络处理
		boolean isConnect = new CheckNetwork(this).CheckNetworkAvailable();
		if (!isConnect) {
			ToastUtil.show(getApplicationContext(), "请检查网络连接");
			plvComment.getMoreComplete();
			plvComment.refreshComplete();
			return;
		}
		if(refresh){
			currentPage = 0;
		}
		Intent intent=getIntent();
		RequestParams params = new RequestParams();
		params.addBodyParameter("notes.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		// Reads the ids from the launch Intent directly; these are the same values that
		// initCourseDetail stored in module_id and module_content_ID.
		params.addBodyParameter("notes.tableId",intent.getStringExtra("module_id"));
		params.addBodyParameter("notes.fatherid",intent.getStringExtra("module_content_ID"));
		// Page numbers sent to the server start at 1: with currentPage 0 the request asks for page
		// "1".
		params.addBodyParameter("page", (currentPage + 1) + "");
		HttpUtilsSingleton.getInstance().post("QueryNotes_1.action", params, new RequestCallbackEx<String>() {
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					// Rows are parsed into a separate list first, so a JSON error partway through
					// leaves commentList as it was and only shows the failure toast.
					List<Map<String, String>> thisCommentList = new ArrayList<Map<String,String>>();
					String result = responseInfo.result;
					if(!TextUtils.isEmpty(result)) {
						result = StringUtil.decodeUtf8(result);
						JSONArray jsonArray = new JSONArray(result);
						// A page holds at most 10 comments. A shorter page means this was the last
						// one; a full first page offers more again.
						if (jsonArray.length() < 10) {
							plvComment.setNoMore();
						} else if (refresh) {
							// Message 4 turns "more" back on and ends the refresh spinner, which
							// matters after an earlier short page had called setNoMore.
							handler.sendEmptyMessage(4);
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// Several server fields are renamed in the row map: imageurl becomes
							// headurl, datetime becomes time, answername becomes comment_on_name
							// and answerid becomes comment_on_id.
							map.put("name", jsonObject.getString("name"));
							map.put("sex", jsonObject.getString("sex"));
							map.put("headurl", jsonObject.getString("imageurl"));
							map.put("content", jsonObject.getString("content"));
							map.put("time", jsonObject.getString("datetime"));
							map.put("userid", jsonObject.getString("userid"));
							map.put("company", jsonObject.getString("company"));
							map.put("id", jsonObject.getString("id"));
							map.put("expert", jsonObject.getString("expert"));
							map.put("noteType", jsonObject.getString("noteType"));
							map.put("comment_on_name", jsonObject.getString("answername"));
							map.put("comment_on_id", jsonObject.getString("answerid"));
							map.put("hit", jsonObject.getString("hit"));
							thisCommentList.add(map);
						}
						// The old rows are cleared only now, after the whole page has parsed, so a
						// failed refresh keeps the rows already shown.
						if(refresh) {
							commentList.clear();
						}
						commentList.addAll(thisCommentList);
						noteContentAdapter.notifyDataSetChanged();
						// The broadcast carries note_counts, which is not derived from this list,
						// so loading a page re-sends the same count.
						SendNoteNumChangedBroadcast();
						// Advances whenever a non-empty body parsed, even if it held zero
						// comments.
						currentPage++;
					}
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(), "获取评论失败");
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}
			
			@Override
			public void onFinish() {
				// Runs after success and failure alike, so both the refresh and the "more"
				// spinners always stop.
				plvComment.getMoreComplete();
				plvComment.refreshComplete();
			}
		});
	}

	/**
	 * 刷新下载按钮状态
	 * @param context
	 */
	private void refreshDownloadState(Context context) {
		courseHaveDownList.clear();
		courseDownloadingList.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			switch (downloadInfo.getState()) {
			case WAITING:
				// 排队中。作为下载中处理
				courseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case STARTED:
				// 开始。作为下载中处理
				courseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case LOADING:
				// 下载中。
				courseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case SUCCESS:
				// 下载完成。作为已下载处理
				courseHaveDownList.add(downloadInfo.getCourse().getCourseId());
				break;
			default:
				break;
			}
		}
		// Without a content id the download button keeps its current label.
		if (!TextUtils.isEmpty(module_content_ID)) {
		if (courseDownloadingList.contains(module_content_ID)) {
			//正在下载
			Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_downloaded);
			tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			tvDownload.setText("正在下载");
			tvDownload.setTextColor(Color.parseColor("#d8d8d8"));
		}else if (courseHaveDownList.contains(module_content_ID)) {
			// 已下载
			Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_downloaded);
			tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			tvDownload.setText("已下载");
			tvDownload.setTextColor(Color.parseColor("#d8d8d8"));
		} else {
			// 未下载
			Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_download_selector);
			tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			tvDownload.setText("下载");
			tvDownload.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
		}
	    }
	}

	/**
	 * Broadcasts the current note_counts together with the position and adapterNum extras from
	 * this activity's own launch Intent, both defaulting to 0. This activity's receiver also
	 * matches this action, so sending it also refreshes the download label.
	 */
	protected void SendNoteNumChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");
		intent.putExtra("noteNum", note_counts);
		intent.putExtra("position", getIntent().getIntExtra("position", 0));
		intent.putExtra("adapterNum", getIntent().getIntExtra("adapterNum", 0));
		sendBroadcast(intent);
	}
	
	
	
	
	/**
	 * 课程详情相关设置开始----------------------------------------------------
	 */
	private void initCourseDetail() {

		Intent intent = getIntent();
		abilityTag = intent.getStringExtra("abilityTag");
		moduleTag = intent.getStringExtra("moduleTag");
		maintitle = intent.getStringExtra("maintitle");
		subtitle = intent.getStringExtra("subtitle");
		content = intent.getStringExtra("content");
		time = intent.getStringExtra("time");
		betweennow = intent.getStringExtra("betweennow");
		// The extra must be a decimal integer string; if it is missing or not numeric, parseInt
		// throws.
		note_counts = Integer.parseInt(intent.getStringExtra("note_count"));//评论个数
		favo_count = intent.getStringExtra("favo_count");//收藏个数
		extraImgUrl = intent.getStringExtra("extraImgUrl");
		module_id = intent.getStringExtra("module_id");
		module_content_ID = intent.getStringExtra("module_content_ID");
		maximageurl = intent.getStringExtra("maximageurl");
		videourl = intent.getStringExtra("videourl");
		remarks = intent.getStringExtra("remarks");
		introduce = intent.getStringExtra("introduce");
		listItemView.module_img = vCourseDetail.findViewById(R.id.module_img);
		listItemView.ModuleTitle = (TextView) vCourseDetail.findViewById(R.id.module_title);
		listItemView.MainTitle = (TextView) vCourseDetail.findViewById(R.id.maintitle);
		listItemView.module_text = (TextView) vCourseDetail.findViewById(R.id.module_text);
		listItemView.SubTitle = (TextView) vCourseDetail.findViewById(R.id.subtitle);
		listItemView.Realtitle = (TextView) vCourseDetail.findViewById(R.id.realtitle);
		listItemView.Content = (TextView) vCourseDetail.findViewById(R.id.content);
		listItemView.ContentImg = (ImageView) vCourseDetail.findViewById(R.id.content_img);
		listItemView.book_comment_view = vCourseDetail.findViewById(R.id.book_comment_view);
		listItemView.book_comment = (TextView) vCourseDetail.findViewById(R.id.book_comment);
		listItemView.video_play_icon = (ImageView) vCourseDetail.findViewById(R.id.video_play_icon);
		listItemView.Time = (TextView) vCourseDetail.findViewById(R.id.time);
		listItemView.NoteText = (TextView) vCourseDetail.findViewById(R.id.note);
		listItemView.FavoriteText = (TextView) vCourseDetail.findViewById(R.id.favorite_text);
		listItemView.Favorite = vCourseDetail.findViewById(R.id.favorite);
		listItemView.line = vCourseDetail.findViewById(R.id.listblock_line);
		listItemView.ModuleID = (TextView) vCourseDetail.findViewById(R.id.module_id);
		listItemView.Content_url = (TextView) vCourseDetail.findViewById(R.id.module_content_url);
		listItemView.ModuleContent_ID = (TextView) vCourseDetail.findViewById(R.id.module_content_ID);
		listItemView.ExtraImage = (TextView) vCourseDetail.findViewById(R.id.extra_img_url);
		listItemView.my_position = (TextView) vCourseDetail.findViewById(R.id.my_position);
		listItemView.showorhide = (ImageView) vCourseDetail.findViewById(R.id.showdetail_icon);
		listItemView.download = (ImageView) vCourseDetail.findViewById(R.id.download);

		listItemView.module_text.setText(abilityTag);
		listItemView.ModuleTitle.setText(moduleTag);
		listItemView.MainTitle.setText(maintitle);
		listItemView.SubTitle.setText(subtitle);
		// Builds HTML with the main title in a dark color, two tabs, then the subtitle in a font
		// tag. For titles "A" and "B" this gives <font color= "#111111">A</font>\t\t<font
		// size="12">B</font>, which Html.fromHtml turns into styled text.
		String strs = "<font color= \"#111111\">" + listItemView.MainTitle.getText() + "</font>"
				+ "\t\t" + "<font size=" + "\"12\">"
				+ listItemView.SubTitle.getText() + "</font>";
		listItemView.Realtitle.setText(Html.fromHtml(strs));
		// An empty body hides the content view so no blank block shows; a missing "content" extra
		// would make this call throw.
		if (content.equals("")) {
			listItemView.Content.setVisibility(View.GONE);
		} else {
			listItemView.Content.setVisibility(View.VISIBLE);
			listItemView.Content.setText(content);
		}
		listItemView.Time.setText(betweennow);
		listItemView.NoteText.setText(" " + note_counts + " ");
		listItemView.ModuleID.setText(module_id);
		listItemView.ModuleContent_ID.setText(module_content_ID);
		listItemView.ExtraImage.setText(extraImgUrl);
		listItemView.my_position.setText(Integer.toString(0));
		// 为模块栏添加标识(先根据模块标题进行去图像有内容的话，就根据图像重新赋值)
		SetmoduleImage.setmodule(0, moduleTag, context, listItemView.ModuleTitle);
		// The play icon is shown only when both a video URL and a preview image URL are present,
		// since it sits on the preview image.
		if (videourl == null || videourl.equals("") || extraImgUrl == null
				|| extraImgUrl.equals("")) {
			listItemView.video_play_icon.setVisibility(View.GONE);
		} else
			listItemView.video_play_icon.setVisibility(View.VISIBLE);
		listItemView.ContentImg_url = extraImgUrl;
		//如果没有图片，不显示此控件
		if(!"".equals(listItemView.ContentImg_url)){
			listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(listItemView.ContentImg_url,listItemView.ContentImg);
		}else{
			listItemView.ContentImg.setVisibility(View.GONE);//设置图片控件为空
			}
		
		// The book short-comment block appears only for these two module tags and only when
		// remarks is non-empty; moduleTag must not be null here.
		if (moduleTag.equals("悦读慧") || moduleTag.equals("故事汇")) {
			if (remarks == null || remarks.equals("")) {
				listItemView.book_comment_view.setVisibility(View.GONE);
			} else {
				listItemView.book_comment_view.setVisibility(View.VISIBLE);
				listItemView.book_comment.setText(remarks);
			}
		} else {
			listItemView.book_comment_view.setVisibility(View.GONE);
		}

		// context is this activity, so the check holds only when the runtime class is exactly
		// NoteActivity and not a subclass.
		if (context.getClass() == NoteActivity.class) {
			// Normal state uses the list background color; pressed, focused and unavailable states
			// all use the same drawable.
			vCourseDetail.setBackgroundDrawable(newSelector(context,R.color.listblock_background, R.drawable.none, R.drawable.none,R.drawable.none));
		}

		listItemView.ContentImg.setOnClickListener(new ImageClickListner(0));
		listItemView.showorhide.setOnClickListener(new ShowOrHideOnClickListener(listItemView));
	}

	/**
	 * 提交评论
	 */
	public void submitComment(){
		//网络判断
		if (!CheckNetwork.IsNetworkAvailable(this)) {
							ToastUtil.show(this,"网络连接不可用！");
			return;
		}
		//验证
		if(hsetComment.isHaveHead()){//回复消息
			int wordNum = hsetComment.getText().toString().trim().length()-hsetComment.getHeadLength();
			if(wordNum==0){
				ToastUtil.show(this,"回复点什么吧");
				return;
			}
			if(wordNum>240){
				ToastUtil.show(this,"回复字数最多为240个");
				return;
			}
		}else{//评论文字
			if(hsetComment.getText().toString().trim().length() == 0) {
				ToastUtil.show(this,"评论不能为空");
				return;
			}
			if(hsetComment.getText().toString().trim().length() > 240) {
				ToastUtil.show(this,"评论字数最多为240个");
				return;
			}
		}
		// The dialog is shown before the thread starts; handler code 2 or 11 dismisses it when the
		// post ends.
		sp=SchoProgress.createDialog(this);
		sp.setMessage("正在发表！");
		sp.show();		
		btnSubmit.setClickable(false);
		// publishMind makes a blocking HTTP call. Any exception sends 11; otherwise 2 is sent,
		// which clears the input and reloads the comments.
		new Thread(){
			@Override
			public void run() {
				try {
					String mind_str=hsetComment.getText().toString();
					// Only the text after the reply head is sent; the reply target goes separately
					// as comment_on_userid and comment_on_id.
					publishMind(mind_str.substring(hsetComment.getHeadLength()));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(11);
					return;
				}
				Message msg = new Message();
				msg.what=2;
				handler.sendMessage(msg);
			}
		}.start();
		btnSubmit.setClickable(true);
		
	}

	/**
	 * Builds a multipart POST with the auth token and app info headers, with every text field
	 * encoded as UTF-8. notes.touserid is added only when replying, while notes.tonoteid is always
	 * sent ("0" for a plain comment). The caller counts any run that does not throw as success;
	 * the status and body are not checked here.
	 */
	private void publishMind(String mind) throws Exception{
		String url = UrlUtil.preUrl("SaveNote.action");

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		post.setHeader("X-Auth-Token", UserInfo.getEncode());
		post.setHeader("Scho-App-Info", AppUtil.getAppInfo());
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("notes.channelid", new StringBody(ConstValue.CHANNEL_ID, Charset.forName("UTF-8")));
		mpEntity.addPart("notes.tableId", new StringBody(getIntent().getStringExtra("module_id"), Charset.forName("UTF-8")));
		mpEntity.addPart("notes.userid", new StringBody(UserInfo.getUserId(), Charset.forName("UTF-8")));
		mpEntity.addPart("notes.content", new StringBody(mind, Charset.forName("UTF-8")));
		mpEntity.addPart("notes.fatherid", new StringBody(module_content_ID, Charset.forName("UTF-8")));
		if (hsetComment.isHaveHead()) {
			mpEntity.addPart("notes.touserid", new StringBody(comment_on_userid, Charset.forName("UTF-8")));
		}
		mpEntity.addPart("notes.tonoteid", new StringBody(comment_on_id, Charset.forName("UTF-8")));
		post.setEntity(mpEntity);
		HttpResponse response = httpclient.execute(post);
		HttpEntity entity = response.getEntity();
		entity.getContent();
		// Shutting down the manager releases this one-off client's connections.
		httpclient.getConnectionManager().shutdown();
	}
	

	/**
	 * 设置收藏
	 */
	public void setFav() {
		boolean isConnect = new CheckNetwork(this).CheckNetworkAvailable();
		if (!isConnect) {
			return;
		}
		System.out.println("=================");
		if (favoriteid.equals("0")) {
			//收藏
			new Thread() {
				public void run() {
					try {
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("favorite.userid", UserInfo.getUserId()));
						list.add(new BasicNameValuePair("favorite.channelid", ConstValue.CHANNEL_ID));
						list.add(new BasicNameValuePair("favorite.fatherid", module_content_ID));
						// The save reply is JSON with favoriteid: "0" means the save failed (code
						// 9); anything else is the new record id (code 7). A null reply sends no
						// message, so the label stays unchanged.
						String receivedData = SendService.receiveData(context, "SaveFavorite_1.action", list);
						if (receivedData != null) {
							try {
								String content = StringUtil.decodeUtf8(receivedData);
								System.out.println("content2===" + content);
								JSONObject js = new JSONObject(content);
								String newFavoriteid = js.getString("favoriteid");
								Message msg = new Message();
								if (newFavoriteid.equals("0")) {
									msg.what = 9;
								} else {
									// Stored before the message is sent, so handler code 7 reads
									// the new id and shows the favorited state.
									favoriteid = newFavoriteid;
									msg.what = 7;
								}
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			// 取消收藏
			System.out.println("444444444444");
			
			new Thread() {
				public void run() {
					try {
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						// Deleting needs the record id received from the query or from the earlier
						// save.
						list.add(new BasicNameValuePair("favorite.id", favoriteid));
						String receivedData = SendService.receiveData(context, "DeleteFavorite.action", list);
						if (receivedData != null) {
							String content = null;
							try {
								receivedData = StringUtil.decodeUtf8(receivedData);
								System.out.println("content2===" + content);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Message msg = new Message();
						// Only a decoded body equal to "ok" counts as removed; a null reply or any
						// other text sends 8 and keeps the current id.
						if ("ok".equals(receivedData)) {
							msg.what = 7;
							// Reset to "0" so that the next tap saves a new favorite.
							favoriteid = "0";
						} else {
							msg.what = 8;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	/**
	 * 将查询条目加入离线下载队列
	 */
	class DownloadClickListner implements OnClickListener {
		@Override
		public void onClick(View v) {
			boolean isConnect = new CheckNetwork(context).CheckNetworkAvailable();
			if (!isConnect) {
				ToastUtil.show(context, "请检查网络是否可用！");
				return;
			} else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//检测SD卡是否插入
				ToastUtil.show(context, "请检查sd卡是否可用！");
				return;
			}

			final DownloadManager dm = DownloadService.getDownloadManager(context);
			boolean full = dm.checkDownloadFull();

			if (full) {
				final SchoDialog dlg = new SchoDialog(context,"离线课程数已满，是否清空？");
				dlg.setOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
						Intent intent = new Intent(context,DownlloadMainActivity.class);
						context.startActivity(intent);
					}
				});
				dlg.show();
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("abilityTag", abilityTag);
				map.put("moduleTag", moduleTag);
				map.put("maintitle", maintitle);
				map.put("subtitle", subtitle);
				map.put("content", content);
				map.put("extraImgUrl", extraImgUrl);
				map.put("time", time);
				// Uses the live counter, so posts made on this screen are included.
				map.put("note_count", String.valueOf(note_counts));
				map.put("favo_count", favo_count);
				map.put("module_id", module_id);
				map.put("module_content_ID", module_content_ID);
				map.put("maximageurl", maximageurl);
				map.put("videourl", videourl);
				map.put("remarks", remarks);
				map.put("introduce", introduce);
				map.put("history", "no");
				// 去重
				Course course = DownloadUtil.getCourseFromMap(map);
				DownloadInfo downloadInfo = dm.getDownloadInfoByCourse(course);
				if (downloadInfo == null) {
					DownloadService.getDownloadManager(context).addNewDownload(map.get("maintitle"),true, false, course);
				} else {
					// Shown when a download for this course already exists, whatever its state.
					ToastUtil.show(context, "已添加到离线下载");
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result code of 1 from a started activity reloads the comments from page 1.
		if (resultCode == 1) {
			// 结果码为1时刷新评论列表
			getCommentList(true);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int DipToPixels(Context context, int dip) {

		float SCALE = context.getResources().getDisplayMetrics().density;

		float valueDips = dip;

		return (int) (valueDips * SCALE + 0.5f);

	}

	// 将输入流转成对应字符串
	public static String streamToString(InputStream inputStream) {
		String result = "";
		if (inputStream == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		byte[] buffer = new byte[1024];
		int len = 0;

		try {
			while ((len = inputStream.read(buffer)) != -1) {
				String str = new String(buffer, 0, len);
				sb.append(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		result = sb.toString();
		return result;
	}

	/**
	 * 设置listView中每一个项的背景选择器，当点击、非点击不同时背景不一样
	 * 
	 * @param context
	 *            上下文
	 * @param idNormal
	 *            正常背景id
	 * @param idPressed
	 *            点击时背景id
	 * @param idFocused
	 *            获得焦点时背景id
	 * @param idUnable
	 *            不可用时背景id
	 * @return 背景选择器
	 */
	protected StateListDrawable newSelector(Context context, int idNormal,
			int idPressed, int idFocused, int idUnable) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources()
				.getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources()
				.getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources()
				.getDrawable(idFocused);
		Drawable unable = idUnable == -1 ? null : context.getResources()
				.getDrawable(idUnable);
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
		bg.addState(new int[] {}, normal);
		return bg;
	}
	
	//评论功能
	/**
	 * 显示评论区，回复评论
	 * @param toUserStr 回复评论用户名
	 */
	public void showCommentArea(String toUserStr) {
		//输入框中添加回复用户
		if(!TextUtils.isEmpty(toUserStr)) {
			hsetComment.clearHead();
			hsetComment.setText(toUserStr);
			hsetComment.setSelection(toUserStr.length());
			// The head marks the prefix that submitComment leaves out of the word count and of the
			// posted text.
			hsetComment.setHead(toUserStr);
		} else {
			hsetComment.clearHead();
			hsetComment.setText("");
			comment_on_id = "0";// 清除回复人
			comment_on_userid ="0";//清除回复人userid
		}
		llFontSize.setVisibility(View.GONE);
		hsetComment.requestFocus();
		//显示键盘
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.showSoftInput(hsetComment, 0);
		llComment.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示评论区，发表评论
	 */
	public void showCommentArea() {
		// The no-argument form starts a plain comment, which also clears any earlier reply target.
		showCommentArea("");
	}
	
	/**
	 * 隐藏评论区
	 */
	private void hideCommentArea() {
		//隐藏键盘
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard closes whichever view has focus.
		inputmanger.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
		llComment.setVisibility(View.GONE);
	}
	
	/**
	 * Each size button highlights itself, resets the other three to the plain background, applies
	 * its content/title size pair to the header and saves both values. initView reads those saved
	 * values on the next opening.
	 */
	private OnClickListener fontSizeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.tv_font_size_small) {
				tvFontSizeSmall.setBackgroundResource(R.drawable.details_bg_font_size);
				tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);
				
				listItemView.Content.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONTENT_FONT_SIZE_SMALL);
				listItemView.Realtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_SMALL);
				SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_SMALL);
				SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_SMALL);
			}else if(v.getId() == R.id.tv_font_size_middle) {
				tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeMiddle.setBackgroundResource(R.drawable.details_bg_font_size);
				tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);
				
				listItemView.Content.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONTENT_FONT_SIZE_MIDDLE);
				listItemView.Realtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_MIDDLE);
				SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_MIDDLE);
				SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_MIDDLE);
			}else if(v.getId() == R.id.tv_font_size_large) {
				tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeLarge.setBackgroundResource(R.drawable.details_bg_font_size);
				tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);
				
				listItemView.Content.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONTENT_FONT_SIZE_LARGE);
				listItemView.Realtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_LARGE);
				SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_LARGE);
				SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_LARGE);
			}else if(v.getId() == R.id.tv_font_size_xlarge) {
				tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeXLarge.setBackgroundResource(R.drawable.details_bg_font_size);
				
				listItemView.Content.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONTENT_FONT_SIZE_XLARGE);
				listItemView.Realtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_XLARGE);
				SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_XLARGE);
				SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_XLARGE);
			}
		}

	};
	/**
	 * 显示分享页
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
		oks
		.setUrl(UrlUtil.preUrl(shareUrl));
		oks.setTitle(maintitle);
		oks.setText(((content.length() > 50) ? content.substring(0, 50) : content) + "..."+"课程详细请点击："
							+ UrlUtil.preUrl(shareUrl));
		oks.setImageUrl(UrlUtil.preUrl(listItemView.ContentImg_url));
		oks.setAddress(UrlUtil.preUrl("share/"));
		
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 设置分享事件回调
		oks.setCallback(new PlatformActionListener() {
			
			// Every share outcome is forwarded to handler as what 10 with arg1 2 (error), 1
			// (complete) or 3 (cancel), so the notification is raised from the handler.
			public void onError(Platform platform, int action, Throwable t) {
				Message msg = new Message();
				msg.what = 10;
				msg.arg1 = 2;
				msg.arg2 = action;
				msg.obj = t;
				handler.sendMessage(msg);
			}
			
			public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
				// The platform name is taken from the class's simple name; names containing
				// TencentWeibo become "tencentwb", names containing Wechat become "wx", and others
				// are sent unchanged to shareSuccess.action, whose result is ignored (null
				// callback).
				String platformName = platform.getClass().getSimpleName();
				System.out.println("platformName====" + platformName);
				if (platformName.contains("TencentWeibo")) {
					platformName = "tencentwb";
				} else if (platformName.contains("Wechat")) {
					platformName = "wx";
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("contentId", module_content_ID);
				params.addBodyParameter("userId", UserInfo.getUserId());
				params.addBodyParameter("platform", platformName);
				HttpUtilsSingleton.getInstance().post("shareSuccess.action", params, null);
				Message msg = new Message();
				msg.what = 10;
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = platform;
				handler.sendMessage(msg);
			}
			public void onCancel(Platform platform, int action) {
				Message msg = new Message();
				msg.what = 10;
				msg.arg1 = 3;
				msg.arg2 = action;
				msg.obj = platform;
				handler.sendMessage(msg);
			}
		});

		// 启动分享GUI
		oks.show(context);
	}
	/**
	 * 去掉某个控件
	 */
	private void ShareNotDisplay(){
		try{
			String cfg = CommonUtils.getFromRaw(this,R.raw.share_not_display);
			Resources res = getResources();
			String packageName = getPackageName();
			JSONArray cfgArray = new JSONArray(cfg);
			for (int i = 0; i < cfgArray.length(); i++) {
				String ctrlId = cfgArray.getJSONObject(i).getString("ctrlId");
				int id = res.getIdentifier(ctrlId, "id", packageName);
				if (id != 0) {
					View view = findViewById(id);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		}catch(Exception e){
			
		}
	}
	/**
	 * 分享结果提示
	 * @param cancelTime 通知显示时长，单位ms，小于等于0会一直显示
	 * @param text
	 */
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(165191050);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.icon, text, when);
			// An empty Intent is used, so tapping the notification only dismisses it
			// (FLAG_AUTO_CANCEL).
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, context.getString(R.string.app_name), text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(165191050, notification);
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = 12;
				msg.obj = nm;
				msg.arg1 = 165191050;
				handler.sendMessageDelayed(msg, cancelTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 课程详画面显示相关设置结束----------------------------------------------------
	 */
	
	
	/*
	 *历史记录相关
	 */
	@Override
	public void onBackPressed() {
		exit();
	}
	
	/**
	 * Warns before leaving only while the user's reminder setting is on and the history task has
	 * not yet run. OK finishes the activity, and the "不再提醒" checkbox saves the setting. When no
	 * warning is needed, it finishes at once.
	 */
	private void exit() {
		if(isSaveHistoryAlert() && !hadSubmitHistoryFlag) {
			final SchoDialog dialog = new SchoDialog(context, 2, "提示", "在15秒内退出不能算是已学的课程喔！您确认要退出吗？", "不再提醒");
			dialog.setOkListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					NoteActivity.this.finish();
				}
			});
			dialog.setCheckBoxListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked means "do not remind again", so the stored flag is the opposite of
					// the checkbox state.
					setSaveHistoryAlert(!isChecked);
				}
			});
			dialog.show();
		}else {
			NoteActivity.this.finish();
		}
	}
	/**
	 * 用户设置是否再提醒保存学习记录
	 * @param tag 是否再提醒
	 */
	private void setSaveHistoryAlert(boolean tag) {
		try {
			SharedPreferences sp = getSharedPreferences("user_save_history", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(UserInfo.getUserId(), tag);
			editor.commit();
		} catch (Exception e) { }
	}
	
	/**
	 * Defaults to true, so the warning shows until a user turns it off, and also when reading
	 * fails.
	 */
	private boolean isSaveHistoryAlert() {
		boolean tag = true;
		try {
			SharedPreferences sp = getSharedPreferences("user_save_history", Activity.MODE_PRIVATE);
			tag = sp.getBoolean(UserInfo.getUserId(), true);
		} catch (Exception e) { }
		return tag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, then drops the history task if it is
		// still pending.
		unregisterReceiver(br);
		if(submitHistoryHandler != null && submitHistoryTask != null) {
			submitHistoryHandler.removeCallbacks(submitHistoryTask);//记录历史相关
		}
	}
	
	/**
	 * "显示更多"等按钮的点击事件
	 * 隐藏、显示内容
	 */
	class ShowOrHideOnClickListener implements OnClickListener{
		boolean isShow = true;
		ListItemView listItemView;
		
		ShowOrHideOnClickListener(ListItemView listItemView) {
			this.listItemView = listItemView;
		}

		@Override
		public void onClick(View v) {
			if(isShow) {
				listItemView.showorhide.setImageResource(R.drawable.hide_selector);
				// getLineCount reflects the last layout, so expanding shows every line the text
				// had at that point.
				listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
				isShow = false;
			}else {
				listItemView.showorhide.setImageResource(R.drawable.show_selector);
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}
	}
	
	/**
	 * 设置 布局 值的类
	 */
	static class ListItemView {
		public ImageView ContentImg;
		public View module_img;
		public TextView Content;
		public TextView Content_url;
		public ImageView andone;
		public ImageView download;
		public TextView Realtitle;
		public TextView MainTitle;
		public TextView SubTitle;
		public TextView ModuleTitle;
		public TextView ModuleID;
		public TextView my_position;
		public TextView ModuleContent_ID;
		public TextView ExtraImage;
		public TextView Time;
		public View Favorite;
		public TextView NoteText;
		public TextView FavoriteText;
		public Button MoudleButton;
		public View FavoriteView;
		public TextView module_text;
		
		public TextView book_comment;
		public View book_comment_view;
		public View line;
		public String ContentImg_url;
		public ImageView showorhide;
		public ImageView video_play_icon;
	}
	/**
	 * A tap on the header image opens the book introduction dialog for the "悦读慧" module when
	 * introduce is non-empty. Otherwise it opens the video screen if there is a video URL, or else
	 * the large-image screen if there is a large image URL. With none of these, nothing happens.
	 */
	class ImageClickListner implements OnClickListener {

		public ImageClickListner(int pos) {
		}

		private String book_commnet;

		public void onClick(View v) {
			book_commnet = introduce;
			// introduce must not be null here, since equals is called on it whenever moduleTag is
			// "悦读慧".
			if (moduleTag.equals("悦读慧") && !book_commnet.equals("")) {
				ShowBookIntro_popwindow(v);
			} else if (videourl != null && !videourl.equals("")) {
				Intent intent = new Intent(context,
						ShowVideoActivity.class);
				intent.putExtra("videourl", videourl);
				intent.putExtra("module_content_ID", module_content_ID);

				context.startActivity(intent);
			} else if (maximageurl != null && !maximageurl.equals("")) {
				Intent intent = new Intent(context, ShowImgActivity.class);
				intent.putExtra("module_id", module_id);
				intent.putExtra("moduleTag", moduleTag);
				intent.putExtra("module_content_ID", module_content_ID);
				intent.putExtra("larg_img_url", maximageurl);

				context.startActivity(intent);
			}
		}

		/***
		 * （悦读慧）模块点击图片查看悦读慧的书籍介绍或短评
		 * 
		 * @param v
		 */
		private void ShowBookIntro_popwindow(View v) {
			final Dialog dialog = new Dialog(context,R.style.ConfirmDialog);
			dialog.setContentView(R.layout.book_introduce);
			dialog.setCanceledOnTouchOutside(true);
			TextView bookDetail = (TextView) dialog.findViewById(R.id.bookdetail);

			ImageButton btn_close = (ImageButton) dialog.findViewById(R.id.btn_close);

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

}
