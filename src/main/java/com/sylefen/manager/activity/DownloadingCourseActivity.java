/*
 * Shows the courses that are still downloading inside a supplied view, rebuilding the list from
 * the download manager's records on Start, after a confirmed delete, and on either of two app
 * broadcasts. FillContent turns each record not in the SUCCESS state into a map row with a 0–100
 * percent string, then installs a fresh adapter and updates the title count. In each row, a holder
 * is attached as user tag to the download's callback, and its update rewrites the percent text,
 * which a text watcher turns into the progress bar value. Start must run before FillContent and
 * Stop, since it sets the views, title and receiver they use.
 */
package com.sylefen.manager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.adapter.MyBaseAdapter;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.view.SchoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not an Android Activity subclass: it drives an existing View through a Context given by the
 * caller.
 */
public class DownloadingCourseActivity {

	private Context context;
	private View view;
	/**
	 * Row maps shared by FillContent, the long-click handler and the adapter, so a list position
	 * is also an index into this list.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private DownLoadingAdapter adapter;
	private ListView course;
	private TextView noContent;
	private BroadcastReceiver br;
	public List<String> DownloadingtFileList = new ArrayList<String>();
	private TextView titleText;

	public DownloadingCourseActivity(View v, Context c) {
		this.context = c;
		this.view = v;
	}

	/**
	 * Looks up the list and empty-state views, fills them, then registers a long-press delete and
	 * a broadcast receiver; calling it twice would register a second receiver that Stop never
	 * removes.
	 */
	public void Start(TextView title) {
		this.titleText = title;
		course = (ListView) view.findViewById(R.id.course);
		noContent = (TextView) view.findViewById(R.id.noContent);
		
		this.FillContent();
		
		//为 listview添加长按事件;
		course.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because the adapter was built from listItems in the same order.
				final String courseID = (String)listItems.get(position).get("module_content_ID");
				final SchoDialog dlg = new SchoDialog(context, "删除正在下载的课程？");
				dlg.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						DownloadManager dm = DownloadService
								.getDownloadManager(context);
						try {
							DownloadInfo info = dm
									.getDownloadInfoByCourse(courseID);
							// The list is rebuilt only after removal succeeds; on DbException the
							// row stays on screen.
							dm.removeDownload(info);
							FillContent();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
				dlg.show();
				return false;
			}
		});
		//为APP注册自定义广播
		IntentFilter myIntentFilter = new IntentFilter();
		// Both actions lead to the same full refresh, whichever one arrives.
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME+ ".dowanloadCourseFinish");
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".newdowanloadCourse");
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				FillContent();
			}
		};
		context.registerReceiver(br, myIntentFilter);
	}

	/**
	 * Requires a prior Start, since br is only assigned there.
	 */
	public void Stop() {
		context.unregisterReceiver(br);
	}

	void FillContent() {

		// The list is reused across refreshes, so old rows must go before new ones are added.
		listItems.clear();

		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// Finished downloads are left out; every other state, including failed and stopped,
			// gets a row.
			switch (downloadInfo.getState()) {
			case SUCCESS:
				break;
			default:
				// 把 DownloadInfo 对象 转换为列表项;
				Course c = downloadInfo.getCourse();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("abilityTag", c.getAbilityname());// 能力Tag;
				map.put("moduleTag", c.getName());// 模块Tag;
				map.put("maintitle", c.getTitle1());// 大标题;
				map.put("subtitle", c.getTitle2());// 副标题;
				map.put("content", c.getContent());// 摘要;
				map.put("extraImgUrl", c.getImageUrl());// 缩略图;
				map.put("time", c.getDatetime());// 时间;
				map.put("note_count", c.getNotes());// 笔记数;
				map.put("favo_count", c.getFavorite());// 收藏人数;
				map.put("module_id", c.getTableId());// 频道ID;
				map.put("module_content_url", c.getUrl());// 课程地址;
				map.put("module_content_ID", c.getCourseId());// 课程ID;
				map.put("maximageurl", c.getMaximageurl());// 大图;
				map.put("videourl", c.getVideourl());// 音视频地址;
				map.put("remarks", c.getRemarks());// 备注;
				map.put("introduce", c.getIntroduce());// 简介;
				map.put("orderdiy", c.getOrderdiy());// 顺序;
				// Integer percent of bytes received, for example 2500 of 10000 gives 250000 /
				// 10000 = 25; a zero length shows 0 instead of dividing by zero.
				int p;
				if (downloadInfo.getFileLength() == 0) {
					p = 0;
				} else {
					p = (int) (downloadInfo.getProgress()
							* 100 / downloadInfo.getFileLength());
				}
				// Stored as a string because getView parses it back with Integer.valueOf.
				map.put("percent", p + "");// 下载百分比;

				listItems.add(map);
				break;
			}
		}
		
		// A new adapter is made on each refresh; an empty result hides the list, shows the
		// no-content text and puts a zero count in the title.
		if(listItems != null && listItems.size()>0){
			adapter = new DownLoadingAdapter(context, listItems);
			course.setAdapter(adapter);
			course.setVisibility(View.VISIBLE);
			noContent.setVisibility(View.GONE);
			titleText.setText("正在下载(" + Integer.toString(listItems.size()) + ")");
		}else{
			course.setVisibility(View.GONE);
			noContent.setVisibility(View.VISIBLE);
			titleText.setText("正在下载 " + "(0)");
		}
	}

	class DownLoadingAdapter extends MyBaseAdapter {
		/**
		 * Holder of the row being bound; getView reassigns it on every call and Setmodule_img
		 * reads it, so it only holds for the current position.
		 */
		ListItemView listItemView = null;

		public DownLoadingAdapter(Context context, List<Map<String, Object>> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.downloading_course_item, null);
				listItemView = new ListItemView();

				listItemView.module_img = (ImageView) convertView.findViewById(R.id.module_img);// 模块图片;
				listItemView.title = (TextView) convertView.findViewById(R.id.title);// 标题;
				listItemView.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				listItemView.percent = (TextView) convertView.findViewById(R.id.percent);
				listItemView.module = (TextView) convertView.findViewById(R.id.module);// 模块;
				listItemView.time = (TextView) convertView.findViewById(R.id.time);// 时间;
				listItemView.download = (Button) convertView.findViewById(R.id.download);// 下载;
				// Added only at inflation, so a recycled row keeps exactly one watcher tied to its
				// own progress bar.
				listItemView.percent.addTextChangedListener(new myTextWatcher(listItemView.progressBar));

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 设置图片;
			this.Setmodule_img(position);
			SetmoduleImage.setmoduleforDownLoad(position, listItems, context, listItemView.module_img);
			// 设置标题;
			listItemView.title.setText((String) listItems.get(position).get("maintitle"));
			// 设置模块;
			listItemView.module.setText((String) listItems.get(position).get("abilityTag"));
			// 设置时间;
			listItemView.time.setText((String) listItems.get(position).get("time"));
			
			final String courseID = (String)listItems.get(position).get("module_content_ID");
			// 获取下载对象;
			DownloadInfo info = DownloadService.getDownloadManager(context).getDownloadInfoByCourse(courseID);
			listItemView.progressBar.setMax(100);
			// Setting this text also fires the row's watcher, which sets the bar from the same
			// number.
			listItemView.percent.setText((String) listItems.get(position).get("percent") + "%");
			int progress = Integer.valueOf((String) listItems.get(position).get("percent"));
			listItemView.progressBar.setProgress(progress);
			
			//为项添加长按监听器
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
				
			// A recycled holder is rebound to this row's download so later updates write to the
			// right row.
			listItemView.setInfo(info);
			setUserTag(info, listItemView);

			// Active and finished states show the stop icon; failed and stopped show the start
			// icon that the click listener uses to resume.
			switch (info.getState()) {
			case WAITING:
			case STARTED:
			case LOADING:
			case SUCCESS:
				listItemView.download.setBackgroundResource(R.drawable.down_icon_stop);
				break;
			case FAILURE:
			case STOPPED:
				listItemView.download.setBackgroundResource(R.drawable.down_icon_star);
				break;
			default:
				break;
			}
			listItemView.download.setOnClickListener(new myClickListener(info, listItemView));
			return convertView;
		}

		/**
		 * Follows info, then handler, then request callback; only a ManagerCallBackByBroadcast is
		 * changed, getting a DownloadRequestCallBack if it has none, and the holder becomes that
		 * callback's user tag; a null info or handler changes nothing.
		 */
		protected void setUserTag(DownloadInfo downlaodInfo, DownloadManager.DownloadObserver viewHolder) {

			if (downlaodInfo != null) {
				HttpHandler<File> handler = downlaodInfo.getHandler();
				if (handler != null) {
					RequestCallBack<File> callback = handler.getRequestCallBack();
					if (callback instanceof DownloadManager.ManagerCallBackByBroadcast) {
						DownloadManager.ManagerCallBackByBroadcast mCallback = (DownloadManager.ManagerCallBackByBroadcast) callback;
						if (mCallback.getCallback() == null) {
							mCallback.setCallback(new DownloadManager.DownloadRequestCallBack());
						}
						mCallback.getCallback().setUserTag(viewHolder);
					}
				}
			}
		}

		/**
		 * Chooses the module drawable by exact module name; a missing name leaves the empty string
		 * and falls through to the default drawable.
		 */
		protected void Setmodule_img(int position) {

			String moduleName = "";
			try {
				moduleName = listItems.get(position).get("moduleTag").toString();
			} catch (Exception e) {
			}

			if (moduleName.equals("漫画秀")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_manhuaxiu));
			} else if (moduleName.equals("百宝箱")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zhutiku));
			} else if (moduleName.equals("映像馆")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_yingxiangguan));
			} else if (moduleName.equals("故事汇")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gushihui));
			} else if (moduleName.equals("悦读慧")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_ruiduhui));
			} else if (moduleName.equals("资讯台")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zixuntai));
			} else if (moduleName.equals("公开课")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gongkaike));
			} else if (moduleName.equals("企业课堂")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_qiye));
			} else if (moduleName.equals("校园资讯")) {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_xiaoyuan));
			} else {
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_default));
			}
		}

		/**
		 * Row holder that is also the download observer, so progress reported for its DownloadInfo
		 * can reach this row's widgets.
		 */
		class ListItemView implements DownloadManager.DownloadObserver {
			public ImageView module_img;// 模块图片;
			public TextView title;// 标题;
			public TextView module;// 模块;
			public TextView time;// 时间;
			public Button download;// 下载;
			public ProgressBar progressBar;
			public TextView percent;

			private DownloadInfo info;

			public void setInfo(DownloadInfo info) {
				this.info = info;
			}

			@Override
			public void update() {
				if (info != null && context != null) {
					int p;
					if (info.getFileLength() == 0) {
						p = 0;
					} else {
						p = (int) (info.getProgress()
								* 100 / info.getFileLength());
					}

					this.percent.setText(p + "%");
				}
			}
		}

		/**
		 * Toggles a row's download between stopped and running based on its state at click time,
		 * and swaps the button icon to match.
		 */
		class myClickListener implements View.OnClickListener {

			private DownloadInfo info;
			private ListItemView listItemView;

			public myClickListener(DownloadInfo info, ListItemView listItemView) {
				this.info = info;
				this.listItemView = listItemView;
			}

			@Override
			public void onClick(View v) {
				DownloadManager dm = DownloadService.getDownloadManager(context);
				switch (this.info.getState()) {
				case WAITING:
				case STARTED:
				case LOADING:
				case SUCCESS:
					try {
						// The icon is switched to start even when stopping throws DbException.
						dm.stopDownload(info);
					} catch (DbException e) {
						e.printStackTrace();
					}
					listItemView.download.setBackgroundResource(R.drawable.down_icon_star);
					break;
				case FAILURE:
				case STOPPED:
					dm.resumeDownload(info);
					// Attaches the holder again to whatever handler the info has after resuming,
					// so updates keep reaching this row.
					setUserTag(info, listItemView);
					listItemView.download.setBackgroundResource(R.drawable.down_icon_stop);
					break;
				default:
					break;
				}
			}
		}

		class myTextWatcher implements TextWatcher {

			private ProgressBar progressBar;

			public myTextWatcher(ProgressBar pg) {
				this.progressBar = pg;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				int progress = Integer.valueOf(str.substring(0, str.length() - 1));
				progressBar.setProgress(progress);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		}
	}

}
