/*
 * Shows a pull-to-refresh course list that starts on a paged all-content feed and can switch,
 * through a drop-down panel and a module dialog, to per-ability or per-module lists. Each of those
 * lists is held in memory, so switching back to one shows its loaded rows without a new request.
 * Network work runs on plain threads that call SendService and parse the JSON into maps with the
 * keys the list adapter reads. Threads hand changes to the list data to the UI thread with
 * handler.post, and hand repaints, toasts and course-count text to the handler through messages.
 * The fields abilityid, page and isRefresh are shared between the UI thread and the loader
 * threads, so a caller must set them before starting a thread that reads them.
 */
package com.sylefen.manager.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter3;
import com.sylefen.manager.data.DBNewCourseNumHelper;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.ModuleDialog;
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

public class HafoCourseActivity extends BaseActivity {
	/**
	 * Progress dialog shown before each first load of the feed, a module or an ability; handler
	 * messages 1 and 3 dismiss it.
	 */
	protected SchoProgress sp;
	private Button backToMain;
	private ImageButton clear;
	private EditText editText;
	/**
	 * Static so ListViewRefresh can reach it without an instance; each onCreate overwrites it with
	 * the newest activity's list view.
	 */
	private static PullListView listview;
	private String content;
	private Context context;
	private ListBlockViewHomePageAdapter3 listBlockViewAdapter;
	private ImageView title_search;

	private Button search;
	private ImageView title_icon;
	private View title_button;
	private String orderdiy;
	private View title_bar;
	private TextView couts_text;
	private TextView topic_text;
	// 能力地图专用
	private View abilityLayout;
	/**
	 * Ability id being loaded or paged. LoadAbilityContentThread, GetMoreAbilityContent and
	 * LoadAbilityContent read it when they run, so each click handler assigns it before starting
	 * any of them.
	 */
	private int abilityid;
	private TextView title_text;

	// 机会、价值、关系、资源、团队、练习
	private View opportunity, value, ralation, resource, team, practice;
	private View module_1, module_2, module_3, module_4, module_5, module_6;

	/**
	 * Category drop-down built by one of the init..._PopupWindow methods according to
	 * ConstValue.CHANNEL_ID; only channels "1", "2" and "8" create it.
	 */
	private PopupWindow popupWindow;

	private ImageView module_btn;

	// 模板切换按钮=========
	private ModuleDialog Module_Dlg;

	/**
	 * Page number sent by LoadContentThread. 0 asks for the first page; it is advanced once after
	 * that page and once after each later non-empty page (see RefreshView2).
	 */
	private int page = 0;
	// 数据源
	private List<Map<String, String>> all_content_list_hafo = new ArrayList<Map<String, String>>();// 全部内容
	private List<Map<String, String>> new_content_list = new ArrayList<Map<String, String>>();
	/**
	 * One list per ability id. The number in each name is the id used by the handler's case labels
	 * and the click handlers, so a non-empty list is shown again without a request.
	 */
	private List<Map<String, String>> ability_list_1 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_2 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_3 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_4 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_5 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_6 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_7 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_8 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_9 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_10 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_11 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_12 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_13 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_14 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_78 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_79 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_80 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_81 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_82 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> ability_list_83 = new ArrayList<Map<String, String>>();
	/**
	 * One list per module. Ids 41, 44, 42, 43, 45 and 46 fill lists 1 to 6 in that order, matching
	 * both the dialog listeners and handler message 3.
	 */
	private List<Map<String, String>> module_list_1 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> module_list_2 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> module_list_3 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> module_list_4 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> module_list_5 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> module_list_6 = new ArrayList<Map<String, String>>();
	// 能力模块课程数量
	private List<Map<String, String>> abilityNum_list = new ArrayList<Map<String, String>>();
	/**
	 * Count caches. Each entry is a one-key map from an ability id (abilityNum_list) or a module
	 * id (moduleNum_list) to the count text; lookups scan linearly and stop at the first match.
	 */
	private List<Map<String, String>> moduleNum_list = new ArrayList<Map<String, String>>();

	/**
	 * When true, the next posted Runnable from jsonToList or jsonToList3 empties its target list
	 * before appending and then resets the flag; GetNewContent sets it.
	 */
	private boolean isRefresh = false;
	/**
	 * The handler is created on the UI thread, so every message and posted Runnable runs there in
	 * the order sent. Message codes: 1 first load done, 2 feed page appended, 3 module load done,
	 * 4 repaint after paging, 5 nothing more, 6 count text, 7 feed exhausted.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 主动刷新
			if (msg.what == 1) {
				// 全部
				if (msg.obj.equals("all_content")) {
					// Re-arms paging after a first load or a refresh. An empty result keeps
					// whatever rows were there and only reports failure.
					listview.setHasMore();
					if (all_content_list_hafo.size() > 0) {
						// Builds a new adapter over the full list, which by now holds the rows
						// filled by jsonToList2 or posted by jsonToList.
						getView(all_content_list_hafo);
						listview.refreshComplete();
						// Only the feed branch clears the new-course counter, the stored
						// new-course rows and the notification.
						ClearNewCourseInfo();
					} else {
						ToastUtil.show(HafoCourseActivity.this, "更新失败!");
						listview.refreshComplete();
					}
				}
				// 能力模块
				else {

					System.out
							.println("=================================================");

					// obj is the boxed abilityid sent by LoadAbilityContentThread. toString and
					// valueOf turn it back into the int case label, so 78 shows ability_list_78.
					int key = Integer.valueOf(msg.obj.toString());
					switch (key) {
					case 1:
						getView(ability_list_1);
						break;
					case 2:
						getView(ability_list_2);
						break;
					case 3:
						getView(ability_list_3);
						break;
					case 4:
						getView(ability_list_4);
						break;
					case 5:
						getView(ability_list_5);
						break;
					case 6:
						getView(ability_list_6);
						break;
					case 7:
						getView(ability_list_7);
						break;
					case 8:
						getView(ability_list_8);
						break;
					case 9:
						getView(ability_list_9);
						break;
					case 10:
						getView(ability_list_10);
						break;
					case 11:
						getView(ability_list_11);
						break;
					case 12:
						getView(ability_list_12);
						break;
					case 13:
						getView(ability_list_13);
						break;
					case 14:
						getView(ability_list_14);
						break;
					case 78:
						getView(ability_list_78);
						break;
					case 79:
						getView(ability_list_79);
						break;
					case 80:
						getView(ability_list_80);
						break;
					case 81:
						getView(ability_list_81);
						break;
					case 82:
						getView(ability_list_82);
						break;
					case 83:
						getView(ability_list_83);
						break;

					default:
						break;
					}

				}

				// Dismissed for the feed and ability branches alike, including empty or failed
				// loads, because their loader threads send this message after catching any
				// exception.
				sp.dismiss();
			}
			else if (msg.what == 7) {
				// Sent when a later feed page returned "[]": repaints and marks the list as having
				// no more pages.
				listBlockViewAdapter.notifyDataSetChanged();
				listview.setNoMore();
			}

			// 自动刷新
			else if (msg.what == 2) {
				if (msg.obj.equals("add_new_content")) {
					// 添加新内容
					if (new_content_list.size() > 0) {
						// 如果能刷出10条以上则清空以前所有
						if (new_content_list.size() >= 10)
							all_content_list_hafo.clear();
						all_content_list_hafo.addAll(0, new_content_list);
					}
					RefreshView();
					listview.refreshComplete();
					Intent intent = new Intent();
					CheckNewMsg.newCourseCounts = 0;
					intent.setAction(ConstValue.PACKAGE_NAME + ".newCourse");
					sendBroadcast(intent);
				} else if (msg.obj.equals("add_content")) {
					// A later feed page was appended; RefreshView2 also advances page for the next
					// request.
					RefreshView2();
				} else {
					RefreshView();
				}

			} else if (msg.what == 3) {
				// obj is the module id string from FillModuleContent, so "44" shows module_list_2.
				// The cases for 41 to 46 match the ids that the module dialog and setHafo pass.
				int key = Integer.valueOf(msg.obj.toString());
				switch (key) {
				case 1:
					getView(module_list_6);
					break;
				case 2:
					getView(module_list_2);
					break;
				case 4:
					getView(module_list_4);
					break;
				case 7:
					getView(module_list_5);
					break;
				case 8:
					getView(module_list_3);
					break;
				case 9:
					getView(module_list_1);
					break;
				case 10:
					getView(module_list_6);
					break;
				case 11:
					getView(module_list_2);
					break;
				case 15:
					getView(module_list_4);
					break;
				case 16:
					getView(module_list_5);
					break;
				case 17:
					getView(module_list_3);
					break;
				case 18:
					getView(module_list_1);

					break;
				case 35:
					getView(module_list_4);
					break;
				case 36:
					getView(module_list_2);
					break;
				case 37:
					getView(module_list_6);
					break;
				case 38:
					getView(module_list_5);
					break;
				case 39:
					getView(module_list_3);
					break;
				case 40:
					getView(module_list_1);
					break;
				case 41:
					getView(module_list_1);
					break;
				case 42:
					getView(module_list_3);
					break;
				case 43:
					getView(module_list_4);
					break;
				case 44:
					getView(module_list_2);
					break;
				case 45:
					getView(module_list_5);
					break;
				case 46:
					getView(module_list_6);
					break;

				default:
					break;
				}

				// FillModuleContent sends this message even after an exception, so the progress
				// dialog closes when the load fails too.
				sp.dismiss();
			} else if (msg.what == 4) {
				// Used after an ability or module page. The Runnable that appended the rows was
				// posted before this message, so the current adapter already sees them.
				RefreshView();
			} else if (msg.what == 5) {
				ToastUtil.show(HafoCourseActivity.this, "已没有更多内容！");
			} else if (msg.what == 6) {
				// Course count text from LoadAbilityCourseNum or LoadModuleCourseNum; both map a
				// connection failure to "0" before sending it.
				couts_text.setText((String) msg.obj);
			}
			// Runs for every message code, so a pending get-more spinner stops even when the
			// message did not come from paging.
			listview.getMoreComplete();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up first because every listener and init method below dereferences
		// them.
		setContentView(R.layout.homepage2);

		context = this;
		sp = SchoProgress.createDialog(this);

		title_search = (ImageView) findViewById(R.id.title_search);
		search = (Button) findViewById(R.id.search_btn);
		title_bar = findViewById(R.id.title_bar);
		// The title bar stays hidden on the feed; ChangeView shows it for ability and module
		// lists.
		title_bar.setVisibility(View.GONE);
		// 课程数量
		couts_text = (TextView) findViewById(R.id.couts_text);
		// 能力模块专用/模板说明
		topic_text = (TextView) findViewById(R.id.topic_text);
		// 模块切换按钮
		title_button = findViewById(R.id.title_button);
		title_icon = (ImageView) findViewById(R.id.title_icon);
		editText = (EditText) findViewById(R.id.search);
		clear = (ImageButton) findViewById(R.id.clear);
		listview = (PullListView) findViewById(R.id.listview);
		abilityLayout = findViewById(R.id.abilitylayout);
		title_text = (TextView) findViewById(R.id.title_text);

		backToMain = (Button) findViewById(R.id.backToMain);

		// 模块切换按钮===========
		module_btn = (ImageView) findViewById(R.id.module_btn);
		// The module button starts hidden. The dialog is still created here because
		// GaoGuan_AbilityBarOnClick attaches its entry listeners.
		module_btn.setVisibility(View.GONE);
		Module_Dlg = new ModuleDialog(this);
		module_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Module_Dlg.show();
			}
		});

		backToMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackToAllCourse();
			}
		});
		// 使用自定义的Listview
		listview.setOnRefreshListener(new PullListView.OnRefreshListener() {
			public void onRefresh() {
				GetNewContent();
			}
		});
		// Initial paging listener for the feed. Ability and module handlers replace it, and
		// BackToAllCourse restores it.
		listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				GetMoreContent();

			}
		});
		// Search icon opens the search screen with the extra "from" set to "homepage".
		title_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HafoCourseActivity.this,
						HomePageSearchCourseActivity.class);
				intent.putExtra("from", "homepage");
				startActivity(intent);
			}
		});

		// 隐藏能力地图
		abilityLayout.setVisibility(View.GONE);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();

			}
		});

		// Toggles the category panel and swaps the button and arrow images to match. The panel's
		// dismiss listener restores the closed images when an outside touch closes it.
		title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					title_button.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.title_btn_top));
					title_icon.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.home_icon_down));

				} else {

					popupWindow.showAsDropDown(title_button, 0, 0);
					title_button.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.title_btn_top_f));
					title_icon.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.home_icon_up));

				}
			}
		});

		SearchBar();

		// 构建课程分类popwindow
		if (ConstValue.CHANNEL_ID.equals("1")) {
			// Channel "1" gets both ability and module views, "2" only module views and "8" only
			// ability views; only channel "8" attaches click handlers here.
			initXiaoShouBao_PopupWindow();
		} else if (ConstValue.CHANNEL_ID.equals("2")) {
			initJinLiHui_PopupWindow();
		}
		else if (ConstValue.CHANNEL_ID.equals("8")) {
			initGaoGuan_PopupWindow();
			// 高管事件绑定
			GaoGuan_AbilityBarOnClick();
		}

		// Starts the first feed load last, after every view and listener it uses exists.
		fillContent();
	}

	// 模板切换相关
	public void setHafo() {

		// Reuses module 41 rows when they are already loaded and shows the cached count. Otherwise
		// FillModuleContent loads the rows and fills in the count asynchronously.
		if (module_list_1.size() > 0) {
			setModuleCourseNum("41");
			getView(module_list_1);
		} else
			FillModuleContent("41", module_list_1);

		title_button.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.title_btn_top));
		title_icon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_icon_down));
		title_text.setText("哈佛视角");
		topic_text.setVisibility(View.GONE);
		popupWindow.dismiss();
		ChangeView();
		// Pages module 41 from the orderdiy of its last row; nothing happens while the list is
		// empty.
		listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				if (module_list_1.size() > 0) {
					String orderdiy = module_list_1.get(module_list_1.size() - 1)
							.get("orderdiy");
					GetMoreModuleContent("41", module_list_1, orderdiy);
				}
			}
		});
	}

	// 当全部课程的时候，更新课程完之后清零
	protected void ClearNewCourseInfo() {
		// Resets the in-memory new-course count, calls deleteAll on DBNewCourseNumHelper and
		// broadcasts PACKAGE_NAME + ".newCourse" so receivers can update their badge. It then
		// cancels notification id 0.
		CheckNewMsg.newCourseCounts = 0;
		DBNewCourseNumHelper dbc = new DBNewCourseNumHelper(this);
		dbc.deleteAll();
		Intent intent = new Intent();
		intent.setAction(ConstValue.PACKAGE_NAME + ".newCourse");
		sendBroadcast(intent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	protected void BackToAllCourse() {
		// Switches back to the feed. Pull-to-refresh is turned on again, and all_content_list_hafo
		// is wrapped in a fresh adapter, so rows loaded earlier reappear without a request.
		listview.setCanRefresh(true);
		listBlockViewAdapter = new ListBlockViewHomePageAdapter3(
				this, all_content_list_hafo);
		listview.setAdapter(listBlockViewAdapter);

		abilityLayout.setVisibility(View.GONE);

		title_button.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.title_btn_top));
		title_icon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_icon_down));
		title_text.setText("哈佛视角");
		NotAtModuleCanClickTitle();
		// Restores feed paging, which the ability or module handlers had replaced.
		listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				GetMoreContent();
			}
		});
		popupWindow.dismiss();
		title_bar.setVisibility(View.GONE);
		title_search.setVisibility(View.VISIBLE);
		backToMain.setVisibility(View.INVISIBLE);
		// Removes the highlight left on whichever ability button was chosen.
		opportunity
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
		value.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hafoability_table_bg_selector));
		ralation.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hafoability_table_bg_selector));
		resource.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hafoability_table_bg_selector));
		team.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hafoability_table_bg_selector));
		practice.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hafoability_table_bg_selector));

	}

	private void GaoGuan_AbilityBarOnClick() {
		// Each of the six ability buttons follows the same steps with its own id (78 to 83) and
		// list. It shows the cached list with its cached count, or sets abilityid and loads the
		// list.
		opportunity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ability_list_78.size() > 0) {
					setAbilityCourseNum(78);
					getView(ability_list_78);
				} else {
					// abilityid must be assigned before LoadAbilityContent, because both its
					// thread and its count lookup read the field.
					abilityid = 78;
					LoadAbilityContent(ability_list_78);
				}

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("战略罗盘");
				topic_text.setText("具备战略思维，制定战略计划和策略、应对企业战略转型");
				// Highlights this button and resets the other five.
				opportunity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_touch01));
				value.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				ralation.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				resource.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				team.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				practice.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				popupWindow.dismiss();
				ChangeView();
				NotAtModuleCanClickTitle();
				// Paging for this ability continues from the orderdiy of its last row. abilityid
				// is assigned again because another ability may have been opened since this
				// listener was installed.
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (ability_list_78.size() > 0) {
							String orderdiy = ability_list_78.get(
									ability_list_78.size() - 1).get("orderdiy");
							abilityid = 78;
							GetMoreAbilityContent(ability_list_78, orderdiy);
						}
					}
				});

			}
		});
		// Same steps as the first button, for id 79 and ability_list_79.
		value.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ability_list_79.size() > 0) {
					setAbilityCourseNum(79);
					getView(ability_list_79);
				} else {
					abilityid = 79;
					LoadAbilityContent(ability_list_79);
				}

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("商业模式");
				topic_text.setText("具备商业敏感度，掌握商业决策模式、塑造及管理企业品牌");
				opportunity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				value.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_touch01));
				ralation.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				resource.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				team.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				practice.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				popupWindow.dismiss();
				ChangeView();
				NotAtModuleCanClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (ability_list_79.size() > 0) {
							String orderdiy = ability_list_79.get(
									ability_list_79.size() - 1).get("orderdiy");
							abilityid = 79;
							GetMoreAbilityContent(ability_list_79, orderdiy);
						}
					}
				});

			}
		});
		// Same steps for id 80 and ability_list_80.
		ralation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ability_list_80.size() > 0) {
					setAbilityCourseNum(80);
					getView(ability_list_80);
				} else {
					abilityid = 80;
					LoadAbilityContent(ability_list_80);
				}

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("创新密码");
				topic_text.setText("具备创新思维，解读创新方向，推动企业业务及管理创新");
				opportunity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				value.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				ralation.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_touch01));
				resource.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				team.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				practice.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				popupWindow.dismiss();
				ChangeView();
				NotAtModuleCanClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (ability_list_80.size() > 0) {
							String orderdiy = ability_list_80.get(
									ability_list_80.size() - 1).get("orderdiy");
							abilityid = 80;
							GetMoreAbilityContent(ability_list_80, orderdiy);
						}
					}
				});
			}
		});
		// Same steps for id 81 and ability_list_81.
		resource.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ability_list_81.size() > 0) {
					setAbilityCourseNum(81);
					getView(ability_list_81);
				} else {
					abilityid = 81;
					LoadAbilityContent(ability_list_81);
				}

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("变革影响");
				topic_text.setText("打造影响力，推进组织变革，胜任公司内部治理与控制，构建现代企业制度");
				opportunity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				value.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				ralation.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				resource.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_touch01));
				team.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				practice.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				popupWindow.dismiss();
				ChangeView();
				NotAtModuleCanClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (ability_list_81.size() > 0) {
							String orderdiy = ability_list_81.get(
									ability_list_81.size() - 1).get("orderdiy");
							abilityid = 81;
							GetMoreAbilityContent(ability_list_81, orderdiy);
						}
					}
				});
			}
		});
		// Same steps for id 82 and ability_list_82.
		team.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ability_list_82.size() > 0) {
					setAbilityCourseNum(82);
					getView(ability_list_82);
				} else {
					abilityid = 82;
					LoadAbilityContent(ability_list_82);
				}

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("领导智慧");
				topic_text.setText("提升领导智慧，打造企业经营文化，驱动人力及资本的良好运作");
				opportunity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				value.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				ralation.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				resource.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				team.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_touch01));
				practice.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				popupWindow.dismiss();
				ChangeView();
				NotAtModuleCanClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (ability_list_82.size() > 0) {
							String orderdiy = ability_list_82.get(
									ability_list_82.size() - 1).get("orderdiy");
							abilityid = 82;
							GetMoreAbilityContent(ability_list_82, orderdiy);
						}
					}
				});
			}
		});
		// Same steps for id 83 and ability_list_83.
		practice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ability_list_83.size() > 0) {
					setAbilityCourseNum(83);
					getView(ability_list_83);
				} else {
					abilityid = 83;
					LoadAbilityContent(ability_list_83);
				}
				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));

				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("关键对话");
				topic_text.setText("通过关键对话，提升沟通和决策效果，修炼个人素养");
				opportunity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				value.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				ralation.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				resource.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				team.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hafoability_table_bg_selector));
				practice.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_touch01));
				popupWindow.dismiss();
				ChangeView();
				NotAtModuleCanClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (ability_list_83.size() > 0) {
							String orderdiy = ability_list_83.get(
									ability_list_83.size() - 1).get("orderdiy");
							abilityid = 83;
							GetMoreAbilityContent(ability_list_83, orderdiy);
						}
					}
				});
			}
		});
		// Module dialog entries 1 to 6 load module ids 41, 44, 42, 43, 45 and 46. Each entry hides
		// the dialog first, then shows its cached rows or loads them.
		Module_Dlg.SetModuleClickListener_1(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Module_Dlg.dismiss();
				if (module_list_1.size() > 0) {
					setModuleCourseNum("41");
					getView(module_list_1);
				} else
					FillModuleContent("41", module_list_1);

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("百宝箱");
				topic_text.setText("资讯数据、实战技巧、实操工具、实用tips。");
				module_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ability_bg_top_f));
				module_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				popupWindow.dismiss();
				ChangeView();
				// On a module list the title button is made unclickable and its arrow hidden, so
				// the category panel cannot open until BackToAllCourse.
				AtModuleCanotClickTitle();
				// Module paging passes the module id and the orderdiy of the last row. Unlike the
				// ability handlers, which depend on the shared abilityid field, each closure here
				// holds its id as a constant.
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (module_list_1.size() > 0) {
							String orderdiy = module_list_1.get(
									module_list_1.size() - 1).get("orderdiy");
							GetMoreModuleContent("41", module_list_1, orderdiy);
						}
					}
				});
			}
		});
		// Entry 2 uses id 44 and module_list_2.
		Module_Dlg.SetModuleClickListener_2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Module_Dlg.dismiss();
				if (module_list_2.size() > 0) {
					setModuleCourseNum("44");
					getView(module_list_2);
				} else
					FillModuleContent("44", module_list_2);

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("悦读慧");
				topic_text.setText("让专家为你甄选好书，让朋友陪你读薄这本书。");
				module_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ability_bg_top_f));
				module_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				popupWindow.dismiss();
				ChangeView();
				AtModuleCanotClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (module_list_2.size() > 0) {
							String orderdiy = module_list_2.get(
									module_list_2.size() - 1).get("orderdiy");
							GetMoreModuleContent("44", module_list_2, orderdiy);
						}
					}
				});
			}
		});
		// Entry 3 uses id 42 and module_list_3.
		Module_Dlg.SetModuleClickListener_3(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Module_Dlg.dismiss();
				if (module_list_3.size() > 0) {
					setModuleCourseNum("42");
					getView(module_list_3);
				} else
					FillModuleContent("42", module_list_3);

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("公开课");
				topic_text.setText("碎片化的课件，浓缩的都是精华。不惟全，不惟上，只惟实。");
				module_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ability_bg_top_f));
				module_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				popupWindow.dismiss();
				ChangeView();
				AtModuleCanotClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (module_list_3.size() > 0) {
							String orderdiy = module_list_3.get(
									module_list_3.size() - 1).get("orderdiy");
							GetMoreModuleContent("42", module_list_3, orderdiy);
						}
					}
				});
			}
		});
		// Entry 4 uses id 43 and module_list_4.
		Module_Dlg.SetModuleClickListener_4(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Module_Dlg.dismiss();
				if (module_list_4.size() > 0) {
					setModuleCourseNum("43");
					getView(module_list_4);
				} else
					FillModuleContent("43", module_list_4);

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("故事汇");
				topic_text.setText("专题分析、以史为鉴。复盘经典案例，品味精彩话题。");
				module_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ability_bg_top_f));
				module_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				popupWindow.dismiss();
				ChangeView();
				AtModuleCanotClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (module_list_4.size() > 0) {
							String orderdiy = module_list_4.get(
									module_list_4.size() - 1).get("orderdiy");
							GetMoreModuleContent("43", module_list_4, orderdiy);
						}
					}
				});
			}
		});
		// Entry 5 uses id 45 and module_list_5.
		Module_Dlg.SetModuleClickListener_5(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Module_Dlg.dismiss();
				if (module_list_5.size() > 0) {
					setModuleCourseNum("45");
					getView(module_list_5);
				} else
					FillModuleContent("45", module_list_5);

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("映像馆");
				topic_text.setText("发人深省的影像。瞬间感性冲击，寓意深远。");
				module_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ability_bg_top_f));
				module_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				popupWindow.dismiss();
				ChangeView();
				AtModuleCanotClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (module_list_5.size() > 0) {
							String orderdiy = module_list_5.get(
									module_list_5.size() - 1).get("orderdiy");
							GetMoreModuleContent("45", module_list_5, orderdiy);
						}
					}
				});
			}
		});
		// Entry 6 uses id 46 and module_list_6.
		Module_Dlg.SetModuleClickListener_6(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Module_Dlg.dismiss();
				if (module_list_6.size() > 0) {
					setModuleCourseNum("46");
					getView(module_list_6);
				} else
					FillModuleContent("46", module_list_6);

				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
				title_text.setText("漫画秀");
				topic_text.setText("耐人寻味的漫画。映射职场百态，忍俊不禁。");
				module_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.none));
				module_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ability_bg_top_f));
				popupWindow.dismiss();
				ChangeView();
				AtModuleCanotClickTitle();
				listview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
					@Override
					public void onGetMore() {
						if (module_list_6.size() > 0) {
							String orderdiy = module_list_6.get(
									module_list_6.size() - 1).get("orderdiy");
							GetMoreModuleContent("46", module_list_6, orderdiy);
						}
					}
				});
			}
		});

	}

	/**
	 * Loads the first page of one module. With no network it returns before the progress dialog is
	 * shown. Otherwise a thread requests QueryContentForOne, posts the parsed rows into
	 * module_list and sends message 3 with the module id, which shows the list and dismisses the
	 * dialog. The count comes from moduleNum_list when cached, or from a new LoadModuleCourseNum
	 * thread.
	 */
	protected void FillModuleContent(final String moduleId,
			final List<Map<String, String>> module_list) {
		CheckNetwork check_netconnect = new CheckNetwork(HafoCourseActivity.this);
		if (!check_netconnect.CheckNetworkAvailable()) {
			return;
		}
		sp.show();

		new Thread() {
			public void run() {
				try {
					List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

					requestParams.add(new BasicNameValuePair("version",
							ConstValue.VERSION));
					// The channel id is sent under both parameter names.
					requestParams.add(new BasicNameValuePair(
							"maincontent.channelid", ConstValue.CHANNEL_ID));
					requestParams.add(new BasicNameValuePair("channelid",
							ConstValue.CHANNEL_ID));
					requestParams.add(new BasicNameValuePair("tableId",
							moduleId));
					// orderdiy "-1" asks for the first page of the module.
					requestParams.add(new BasicNameValuePair("orderdiy", "-1"));
					String receive_str = SendService.receiveData(context,
							"QueryContentForOne.action", requestParams);
					String content = StringUtil.decodeUtf8(receive_str);
					// jsonToList posts the append before message 3 is sent, so the handler's
					// getView sees the filled list.
					jsonToList(content, module_list);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent even after an exception, so the progress dialog is dismissed.
				Message msg = new Message();

				msg.what = 3;
				msg.obj = moduleId;
				handler.sendMessage(msg);
			}
		}.start();
		// Runs on the UI thread right after the thread starts, so showing the count does not wait
		// for the rows.
		boolean isHave = false;
		for (int i = 0; i < moduleNum_list.size(); i++) {
			if (moduleNum_list.get(i).containsKey(moduleId)) {
				couts_text.setText(moduleNum_list.get(i).get(moduleId));
				isHave = true;
				break;
			}
		}
		if (!isHave) {
			LoadModuleCourseNum moudleNum = new LoadModuleCourseNum(moduleId);
			moudleNum.start();
		}
	}

	/**
	 * Shows the cached count for the given ability id; when no entry is cached, the previous text
	 * stays. The parameter shadows the field of the same name.
	 */
	private void setAbilityCourseNum(int abilityid) {
		for (int i = 0; i < abilityNum_list.size(); i++) {
			if (abilityNum_list.get(i).containsKey(
					Integer.toString(abilityid))) {
				couts_text.setText(abilityNum_list.get(i).get(
						Integer.toString(abilityid)));
				break;
			}
		}

	}

	/**
	 * Same lookup for module ids; a cached entry {"41": "12"} shows 12.
	 */
	private void setModuleCourseNum(String moduleid) {
		for (int i = 0; i < moduleNum_list.size(); i++) {
			if (moduleNum_list.get(i).containsKey(moduleid)) {
				couts_text.setText(moduleNum_list.get(i).get(moduleid));
				break;
			}
		}
	}

	private void AtModuleCanotClickTitle() {
		title_button.setClickable(false);
		title_icon.setVisibility(View.GONE);
	}

	private void NotAtModuleCanClickTitle() {
		title_button.setClickable(true);
		title_icon.setVisibility(View.VISIBLE);
	}

	/**
	 * Enters a sub-list view: pull-to-refresh is turned off, the title bar and back button are
	 * shown and the search icon is hidden. BackToAllCourse reverses each step.
	 */
	private void ChangeView() {
		listview.setCanRefresh(false);
		title_bar.setVisibility(View.VISIBLE);
		title_search.setVisibility(View.GONE);
		backToMain.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts LoadAbilityContentThread for the given list, then shows the count for the current
	 * abilityid from abilityNum_list or from a new LoadAbilityCourseNum thread. The caller must
	 * set abilityid first.
	 */
	protected void LoadAbilityContent(List<Map<String, String>> ability_list) {
		sp.show();
		LoadAbilityContentThread t = new LoadAbilityContentThread(ability_list);
		t.start();

		boolean isHave = false;
		for (int i = 0; i < abilityNum_list.size(); i++) {
			// abilityid is the id of this load; with 80 the lookup matches an entry keyed "80".
			if (abilityNum_list.get(i).containsKey(Integer.toString(abilityid))) {
				couts_text.setText(abilityNum_list.get(i).get(
						Integer.toString(abilityid)));
				isHave = true;
				break;
			}
		}
		if (!isHave) {
			LoadAbilityCourseNum Abilitynumthread = new LoadAbilityCourseNum(
					abilityid);
			Abilitynumthread.start();
		}
	}

	private void SearchBar() {
		// Enter on key-down starts search; returning false also lets the EditText handle the key.
		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
				}
				return false;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Switches the clear button image between the empty and non-empty states.
				if (editText.getText().toString().equals("")) {
					clear.setBackgroundResource(R.drawable.ssk3_normal);
				} else {
					clear.setBackgroundResource(R.drawable.ssk3);

				}
			}
		});
	}

	/**
	 * Shows the progress dialog for the first load; handler message 1 dismisses it.
	 */
	private void fillContent() {
		LoadContentThread t = new LoadContentThread();
		sp.show();
		t.start();
	}

	/**
	 * Builds a new adapter each time, so listBlockViewAdapter always wraps the list shown most
	 * recently, and RefreshView repaints that list.
	 */
	public void getView(List<Map<String, String>> content_list) {
		// 创建ListBlockViewAdapter并给Listview填充数据
		System.out.println("content_list===" + content_list);
		listBlockViewAdapter = new ListBlockViewHomePageAdapter3(this,
				content_list);
		listview.setAdapter(listBlockViewAdapter);
		listview.setOnItemClickListener(new OnItemListener());
	}

	public void RefreshView() {
		listBlockViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Used after a later feed page is appended. Incrementing page makes the next LoadContentThread
	 * ask for the following page, so page 1 becomes 2.
	 */
	public void RefreshView2() {
		listBlockViewAdapter.notifyDataSetChanged();
		page++;
	}

	/**
	 * Loads the next feed page only when the list already holds rows; without network it stops the
	 * get-more spinner at once.
	 */
	protected void GetMoreContent() {
		CheckNetwork check_netconnect = new CheckNetwork(HafoCourseActivity.this);
		if (!check_netconnect.CheckNetworkAvailable()) {
			listview.getMoreComplete();
			return;
		}
		if (all_content_list_hafo.size() != 0) {
			orderdiy = all_content_list_hafo.get(all_content_list_hafo.size() - 1)
					.get("orderdiy");
			LoadContentThread t = new LoadContentThread();
			t.start();
		}
	}

	/**
	 * Pull-to-refresh for the feed. page is reset to 0 so that LoadContentThread reports message
	 * 1. An empty list takes the full first-load path; otherwise isRefresh makes jsonToList
	 * replace the rows instead of appending them.
	 */
	protected void GetNewContent() {
		CheckNetwork check_netconnect = new CheckNetwork(HafoCourseActivity.this);
		if (!check_netconnect.CheckNetworkAvailable()) {
			listview.refreshComplete();
			return;
		}
		// Asks for the first page again.
		page = 0;
		if (all_content_list_hafo.size() == 0)
			fillContent();
		else {
			orderdiy = "";
			isRefresh = true;
			LoadContentThread t = new LoadContentThread();
			t.start();
		}
	}

	/**
	 * Loads a later page of one module, starting after moduleOrderdiy, the orderdiy of its last
	 * row. A "[]" reply sends message 5 to report that nothing is left; otherwise the rows are
	 * appended before message 4 repaints.
	 */
	private void GetMoreModuleContent(final String moduleId,
			final List<Map<String, String>> module_list,
			final String moduleOrderdiy) {
		CheckNetwork check_netconnect = new CheckNetwork(HafoCourseActivity.this);
		if (!check_netconnect.CheckNetworkAvailable()) {
			listview.getMoreComplete();
			return;
		}
		new Thread() {
			public void run() {
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

				// Only module paging sends the user id.
				requestParams.add(new BasicNameValuePair("userid", UserInfo
						.getUserId()));
				requestParams.add(new BasicNameValuePair("version",
						ConstValue.VERSION));
				requestParams.add(new BasicNameValuePair("maincontent.channelid",
						ConstValue.CHANNEL_ID));
				requestParams.add(new BasicNameValuePair("tableId", moduleId));
				requestParams.add(new BasicNameValuePair("orderdiy",
						moduleOrderdiy));

				String receive_str = SendService.receiveData(context,
						"QueryContentForOne.action", requestParams);
				String content = StringUtil.decodeUtf8(receive_str);
				if (content.equals("[]")) {
					handler.sendEmptyMessage(5);
					return;
				}
				// jsonToList appends to module_list on the UI thread, before the handler repaints
				// on message 4.
				jsonToList(content, module_list);
				handler.sendEmptyMessage(4);

			}
		}.start();
	}

	/**
	 * Same as GetMoreModuleContent for the current abilityid, using QueryContentForNenglimokuai
	 * and parsing with jsonToList3. The thread reads abilityid when it runs, so callers set the
	 * field first.
	 */
	public void GetMoreAbilityContent(final List<Map<String, String>> ability_list,
			final String abilityOrderdiy) {
		CheckNetwork check_netconnect = new CheckNetwork(HafoCourseActivity.this);
		if (!check_netconnect.CheckNetworkAvailable()) {
			listview.getMoreComplete();
			return;
		}
		new Thread() {
			public void run() {
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

				requestParams.add(new BasicNameValuePair(
						"maincontent.channelid", ConstValue.CHANNEL_ID));

				requestParams.add(new BasicNameValuePair(
						"maincontent.abilityid", Integer.toString(abilityid)));
				requestParams
						.add(new BasicNameValuePair("maincontent.hafo", "1"));
				requestParams.add(new BasicNameValuePair("orderdiy",
						abilityOrderdiy));

				String receive_str = SendService.receiveData(context,
						"QueryContentForNenglimokuai.action", requestParams);
				String content = StringUtil.decodeUtf8(receive_str);
				if (content.equals("[]")) {
					handler.sendEmptyMessage(5);
					return;
				}
				jsonToList3(content, ability_list);
				handler.sendEmptyMessage(4);

			}
		}.start();
	}

	/**
	 * Turns each "\r\n" into "\n", so "a\r\nb" becomes "a\nb". A null input is caught and yields
	 * an empty string.
	 */
	public static String Html2Text(String inputString) {
		String htmlStr = ""; // 含html标签的字符串
		String textStr = "";
		htmlStr = inputString;
		try {
			textStr = htmlStr.replaceAll("\r\n", "\n");// 回车符过滤，保持段落
		} catch (NullPointerException e) {
		}
		return textStr;// 返回文本字符串
	}

	/**
	 * Fills all_content_list_hafo directly on the calling loader thread; LoadContentThread uses
	 * this only while the list is empty. Each JSON object becomes one map keyed by the adapter's
	 * names, so topic becomes maintitle and tableId becomes module_id. Missing fields are left out
	 * of the map, and on a JSONException the rows parsed before it remain.
	 */
	@SuppressWarnings("unchecked")
	public void jsonToList2(String content) {
		all_content_list_hafo.clear();
		try {
			JSONArray json_array = new JSONArray(content);
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_obj = json_array.getJSONObject(i);
				Map<String, String> map_news = new HashMap<String, String>();

				// 模块标签
				if (json_obj.has("tablename"))
					map_news.put("moduleTag", json_obj.getString("tablename"));
				// 能力标签
				if (json_obj.has("abilityname"))
					map_news.put("abilityTag", json_obj.getString("abilityname"));

				if (json_obj.has("topic"))
					map_news.put("maintitle", json_obj.getString("topic"));

				if (json_obj.has("title2"))
					map_news.put("subtitle", json_obj.getString("title2"));

				if (json_obj.has("content"))
					map_news.put("content", json_obj.getString("content"));

				if (json_obj.has("imageUrl"))
					map_news.put("extraImgUrl", json_obj.getString("imageUrl"));

				if (json_obj.has("datetime"))
					map_news.put("time", json_obj.getString("datetime"));

				// 根据orderdiy来翻页
				if (json_obj.has("orderdiy")) {
					map_news.put("orderdiy", json_obj.getString("orderdiy"));
				}

				if (json_obj.has("notes")) {
					map_news.put("note_count", json_obj.getString("notes"));
				}
				if (json_obj.has("favorites")) {
					map_news.put("favo_count", json_obj.getString("favorites"));
				}

				if (json_obj.has("tableId")) {
					map_news.put("module_id", json_obj.getString("tableId"));
				}
				if (json_obj.has("betweennow")) {
					map_news.put("betweennow", json_obj.getString("betweennow"));
				}
				if (json_obj.has("url")) {
					map_news.put("module_content_url", json_obj.getString("url"));
				}

				if (json_obj.has("courseid")) {
					map_news.put("module_content_ID",
							json_obj.getString("courseid"));
				}
				// 实战图片
				if (json_obj.has("maximageurl")) {
					map_news.put("maximageurl",
							json_obj.getString("maximageurl"));
				}

				// 视频
				if (json_obj.has("videourl")) {
					map_news.put("videourl", json_obj.getString("videourl"));
				}

				// 语音备注
				if (json_obj.has("remarks")) {
					map_news.put("remarks", json_obj.getString("remarks"));
				}

				// 专家介绍
				if (json_obj.has("introduce")) {
					map_news.put("introduce", json_obj.getString("introduce"));
				}

				// 全部内容加入到allcontentlist
				all_content_list_hafo.add(map_news);
			}
			System.out.println("all_content_list_hafo===" + all_content_list_hafo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (isRefresh) {
			all_content_list_hafo.clear();
			isRefresh = false;
		}

	}

	/**
	 * Parses the rows into a temporary list on the calling thread, then posts one Runnable that
	 * appends them to content_list. Callers send their handler message after calling this method,
	 * so the rows are in place when the handler reads the list.
	 */
	@SuppressWarnings("unchecked")
	public void jsonToList(String content, final List<Map<String, String>> content_list) {
		System.out.println(content_list);
		// Rows parsed before a JSONException are still appended.
		final List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
		try {
			JSONArray json_array = new JSONArray(content);
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_obj = json_array.getJSONObject(i);
				Map<String, String> map_news = new HashMap<String, String>();

				// 模块标签
				if (json_obj.has("tablename"))
					map_news.put("moduleTag", json_obj.getString("tablename"));
				// 能力标签
				if (json_obj.has("abilityname"))
					map_news.put("abilityTag", json_obj.getString("abilityname"));

				if (json_obj.has("topic"))
					map_news.put("maintitle", json_obj.getString("topic"));

				if (json_obj.has("title2"))
					map_news.put("subtitle", json_obj.getString("title2"));

				if (json_obj.has("betweennow"))
					map_news.put("betweennow", json_obj.getString("betweennow"));

				if (json_obj.has("content"))
					map_news.put("content", json_obj.getString("content"));

				if (json_obj.has("imageUrl"))
					map_news.put("extraImgUrl", json_obj.getString("imageUrl"));

				if (json_obj.has("datetime"))
					map_news.put("time", json_obj.getString("datetime"));

				// 根据orderdiy来翻页
				if (json_obj.has("orderdiy")) {
					map_news.put("orderdiy", json_obj.getString("orderdiy"));
				}

				if (json_obj.has("notes")) {
					map_news.put("note_count", json_obj.getString("notes"));
				}
				if (json_obj.has("favorites")) {
					map_news.put("favo_count", json_obj.getString("favorites"));
				}

				if (json_obj.has("tableId")) {
					map_news.put("module_id", json_obj.getString("tableId"));
				}

				if (json_obj.has("url")) {
					map_news.put("module_content_url", json_obj.getString("url"));
				}

				if (json_obj.has("courseid")) {
					map_news.put("module_content_ID",
							json_obj.getString("courseid"));
				}
				// 实战图片
				if (json_obj.has("maximageurl")) {
					map_news.put("maximageurl",
							json_obj.getString("maximageurl"));
				}

				// 视频
				if (json_obj.has("videourl")) {
					map_news.put("videourl", json_obj.getString("videourl"));
				}

				// 语音备注
				if (json_obj.has("remarks")) {
					map_news.put("remarks", json_obj.getString("remarks"));
				}

				// 专家介绍
				if (json_obj.has("introduce")) {
					map_news.put("introduce", json_obj.getString("introduce"));
				}
				tempList.add(map_news);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The list is cleared only after parsing, so in refresh mode it is never left half-filled.
		// Both run on the UI thread, ahead of the message the loader sends next, as the list
		// may be on screen.
		handler.post(new Runnable() {
			public void run() {
				if (isRefresh) {
					content_list.clear();
					isRefresh = false;
				}
				content_list.addAll(tempList);
			}
		});
	}

	/**
	 * Same as jsonToList for ability responses, whose field names differ: name, title1, favorite
	 * and id fill moduleTag, maintitle, favo_count and module_content_ID.
	 */
	@SuppressWarnings("unchecked")
	public void jsonToList3(String content, final List<Map<String, String>> content_list) {
		final List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();

		try {
			JSONArray json_array = new JSONArray(content);
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_obj = json_array.getJSONObject(i);
				Map<String, String> map_news = new HashMap<String, String>();

				// 模块标签
				if (json_obj.has("name"))
					map_news.put("moduleTag", json_obj.getString("name"));
				// 能力标签
				if (json_obj.has("abilityname"))
					map_news.put("abilityTag", json_obj.getString("abilityname"));
				if (json_obj.has("title1"))
					map_news.put("maintitle", json_obj.getString("title1"));

				if (json_obj.has("betweennow"))
					map_news.put("betweennow", json_obj.getString("betweennow"));
				if (json_obj.has("title2"))
					map_news.put("subtitle", json_obj.getString("title2"));
				if (json_obj.has("content"))
					map_news.put("content", json_obj.getString("content"));

				if (json_obj.has("imageUrl"))
					map_news.put("extraImgUrl", json_obj.getString("imageUrl"));

				if (json_obj.has("datetime"))
					map_news.put("time", json_obj.getString("datetime"));

				// 根据orderdiy来翻页
				if (json_obj.has("orderdiy")) {
					map_news.put("orderdiy", json_obj.getString("orderdiy"));
				}

				if (json_obj.has("notes")) {
					map_news.put("note_count", json_obj.getString("notes"));
				}
				if (json_obj.has("favorite")) {
					map_news.put("favo_count", json_obj.getString("favorite"));
				}

				if (json_obj.has("tableId")) {
					map_news.put("module_id", json_obj.getString("tableId"));
				}

				if (json_obj.has("url")) {
					map_news.put("module_content_url", json_obj.getString("url"));
				}

				if (json_obj.has("id")) {
					map_news.put("module_content_ID", json_obj.getString("id"));
				}
				// 实战图片
				if (json_obj.has("maximageurl")) {
					map_news.put("maximageurl",
							json_obj.getString("maximageurl"));
				}

				// 视频
				if (json_obj.has("videourl")) {
					map_news.put("videourl", json_obj.getString("videourl"));
				}

				// 语音备注
				if (json_obj.has("remarks")) {
					map_news.put("remarks", json_obj.getString("remarks"));
				}

				// 专家介绍
				if (json_obj.has("introduce")) {
					map_news.put("introduce", json_obj.getString("introduce"));
				}

				tempList.add(map_news);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		handler.post(new Runnable() {
			public void run() {
				if (isRefresh) {
					content_list.clear();
					isRefresh = false;
				}
				content_list.addAll(tempList);
			}
		});
	}

	// 上方搜索---打开搜索界面
	public void search() {

		// An empty box only shows a toast; otherwise the text goes to SearchResultActivity as the
		// "keyword" extra.
		if (!editText.getText().toString().equals("")) {
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("keyword", editText.getText().toString());
			startActivity(intent);
		} else {
			ToastUtil.show(this, "请输入要搜索的关键字");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Empties the search box whenever the activity leaves the foreground.
		editText.setText("");
	}

	// 清空按钮
	public void clear(View v) {
		if (editText.getText().toString() != null) {
			editText.setText("");
		}

	}

	class OnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

	/**
	 * Opens the download screen; the public (View) signature is the form that a layout
	 * android:onClick attribute calls.
	 */
	public void down(View v) {
		startActivity(new Intent(this, DownlloadMainActivity.class));
	}

	/**
	 * Loads one feed page for the current value of page. Page 0 always reports message 1, which
	 * shows the full list; a later page reports 7 when the body is "[]" and 2 otherwise. A null
	 * response skips parsing but still sends a message.
	 */
	class LoadContentThread extends Thread {
		public void run() {
			String content = "";
			try {
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("maincontent.channelid",
						ConstValue.CHANNEL_ID));
				requestParams.add(new BasicNameValuePair("page", String
						.valueOf(page)));
				String receive_str = SendService.receiveData(context,
						"GetHaFoMainContent.action", requestParams);
				if (receive_str != null) {
					content = StringUtil.decodeUtf8(receive_str);
					System.out.println("content" + content);
					// An empty list is filled synchronously by jsonToList2. Otherwise the rows go
					// through jsonToList, which appends them or, when isRefresh is set, replaces
					// the old rows.
					if (all_content_list_hafo.size() <= 0) {
						jsonToList2(content);
					} else {
						jsonToList(content, all_content_list_hafo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			if (page == 0) {
				msg.obj = "all_content";
				msg.what = 1;
				// Advanced here so that the first get-more request asks for page 1.
				page++;
			} else if (content.equals("[]")) {
				msg.what = 7;
			} else {
				msg.obj = "add_content";
				msg.what = 2;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Channel "2" panel: full width, holding only the six module views.
	 */
	private void initJinLiHui_PopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.ability_jinlihui_popwindow, null, false);

		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// A focusable popup with a background drawable is closed by outside touches and Back;
		// ColorDrawable(0) is transparent.
		popupWindow.setFocusable(true);// 可获焦点
		popupWindow.setOutsideTouchable(true);// 触摸外部可取消popwindow
		// 设置PopupWindow的背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		module_1 = popupWindow_view.findViewById(R.id.module_1);
		module_2 = popupWindow_view.findViewById(R.id.module_2);
		module_3 = popupWindow_view.findViewById(R.id.module_3);
		module_4 = popupWindow_view.findViewById(R.id.module_4);
		module_5 = popupWindow_view.findViewById(R.id.module_5);
		module_6 = popupWindow_view.findViewById(R.id.module_6);

		// Restores the closed look of the title button whenever the panel closes, however it was
		// dismissed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
			}
		});

	}

	/**
	 * Channel "1" panel: wraps its content width and holds both the six ability views and the six
	 * module views.
	 */
	private void initXiaoShouBao_PopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.ability_xiaoshoubao_popwindow, null, false);

		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);// 可获焦点
		popupWindow.setOutsideTouchable(true);// 触摸外部可取消popwindow
		// 设置PopupWindow的背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		opportunity = popupWindow_view.findViewById(R.id.opportunity);
		value = popupWindow_view.findViewById(R.id.value);
		ralation = popupWindow_view.findViewById(R.id.ralation);
		resource = popupWindow_view.findViewById(R.id.resource);
		team = popupWindow_view.findViewById(R.id.team);
		practice = popupWindow_view.findViewById(R.id.practice);

		module_1 = popupWindow_view.findViewById(R.id.module_1);
		module_2 = popupWindow_view.findViewById(R.id.module_2);
		module_3 = popupWindow_view.findViewById(R.id.module_3);
		module_4 = popupWindow_view.findViewById(R.id.module_4);
		module_5 = popupWindow_view.findViewById(R.id.module_5);
		module_6 = popupWindow_view.findViewById(R.id.module_6);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
			}
		});

	}

	// 高管
	private void initGaoGuan_PopupWindow() {
		// Channel "8" panel: full width, holding only the ability views that
		// GaoGuan_AbilityBarOnClick wires.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.ability_gaoguan_popwindow2, null, false);

		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);// 可获焦点
		popupWindow.setOutsideTouchable(true);// 触摸外部可取消popwindow
		// 设置PopupWindow的背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		opportunity = popupWindow_view.findViewById(R.id.opportunity);
		value = popupWindow_view.findViewById(R.id.value);
		ralation = popupWindow_view.findViewById(R.id.ralation);
		resource = popupWindow_view.findViewById(R.id.resource);
		team = popupWindow_view.findViewById(R.id.team);
		practice = popupWindow_view.findViewById(R.id.practice);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				title_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_btn_top));
				title_icon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_icon_down));
			}
		});

	}

	/**
	 * Loads the first page (orderdiy "-1") of the ability whose id is in abilityid when run
	 * executes. The rows are posted into the list given at construction; message 1, with abilityid
	 * as obj, then shows that list and dismisses the progress dialog.
	 */
	class LoadAbilityContentThread extends Thread {
		private List<Map<String, String>> m_list;

		public LoadAbilityContentThread(List<Map<String, String>> list) {
			m_list = list;
		}

		public void run() {
			try {
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

				requestParams.add(new BasicNameValuePair(
						"maincontent.channelid", ConstValue.CHANNEL_ID));
				// maincontent.abilityid=abilityid
				requestParams.add(new BasicNameValuePair(
						"maincontent.abilityid", Integer.toString(abilityid)));
				requestParams
						.add(new BasicNameValuePair("maincontent.hafo", "1"));
				requestParams.add(new BasicNameValuePair("orderdiy", "-1"));
				String receive_str = SendService.receiveData(context,
						"QueryContentForNenglimokuai.action", requestParams);
				if (receive_str != null) {
					String content = StringUtil.decodeUtf8(receive_str);
					jsonToList3(content, m_list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.obj = abilityid;
			msg.what = 1;
			handler.sendMessage(msg);
		}

	}

	class LoadAbilityCourseNum extends Thread {
		/**
		 * A copy of the id taken at construction, so the count is cached under the requested
		 * ability even if the field changes meanwhile.
		 */
		private int abilityid;

		public LoadAbilityCourseNum(int abilityid) {
			this.abilityid = abilityid;
		}

		@Override
		public void run() {
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("maincontent.channelid",
					ConstValue.CHANNEL_ID));
			// Both count loaders send state "8" and hafo "1"; this one sets tableId to "-1" and
			// filters by ability instead.
			requestParams.add(new BasicNameValuePair("maincontent.state", "8"));

			// maincontent.abilityid=abilityid
			requestParams.add(new BasicNameValuePair("maincontent.abilityid",
					Integer.toString(abilityid)));

			requestParams.add(new BasicNameValuePair("maincontent.tableId", "-1"));
			requestParams
					.add(new BasicNameValuePair("maincontent.hafo", "1"));

			String receive_str = SendService.receiveData(context,
					"GetMainCounts.action", requestParams);
			// The response is cached under the ability id unless it is "connection interruption",
			// which only the displayed text maps to "0", so the next load asks again.
			Map<String, String> map = new HashMap<String, String>();
			map.put(Integer.toString(abilityid), receive_str);
			if (!receive_str.equals("connection interruption"))
				abilityNum_list.add(map);

			Message msg = new Message();
			if (receive_str.equals("connection interruption"))
				msg.obj = "0";
			else
				msg.obj = receive_str;
			msg.what = 6;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Fetches one module's course count from GetMainCounts.action with abilityid "-1" and the
	 * module id as tableId. Unlike LoadAbilityCourseNum, a "connection interruption" reply is
	 * replaced by "0" before caching, so FillModuleContent finds "0" and does not ask for that
	 * module's count again.
	 */
	class LoadModuleCourseNum extends Thread {
		private String moduleId;

		public LoadModuleCourseNum(String moduleId) {
			this.moduleId = moduleId;
		}

		@Override
		public void run() {
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("maincontent.channelid",
					ConstValue.CHANNEL_ID));
			requestParams.add(new BasicNameValuePair("maincontent.state", "8"));

			requestParams.add(new BasicNameValuePair("maincontent.abilityid",
					"-1"));

			requestParams.add(new BasicNameValuePair("maincontent.tableId",
					moduleId));
			requestParams
					.add(new BasicNameValuePair("maincontent.hafo", "1"));

			String receive_str = SendService.receiveData(context,
					"GetMainCounts.action", requestParams);
			Map<String, String> map = new HashMap<String, String>();
			if (receive_str.equals("connection interruption"))
				receive_str = "0";
			map.put(moduleId, receive_str);
			moduleNum_list.add(map);

			Message msg = new Message();
			if (receive_str.equals("connection interruption"))
				msg.obj = "0";
			else
				msg.obj = receive_str;
			msg.what = 6;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Lets code without an instance trigger a pull refresh on the list view stored by the latest
	 * onCreate.
	 */
	public static void ListViewRefresh() {
		listview.performRefresh();

	}
}
