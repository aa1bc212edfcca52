/*
 * Binds each row map of a home-page list to a card showing tags, titles, text, an optional picture
 * or video icon, note and favourite counts, and a download button whose icon follows the course's
 * download state. Download state is cached in two course-ID lists, rebuilt from the download
 * manager at construction, on every filtered broadcast and after a resume; getView reads them to
 * choose the icon. A receiver, registered alongside the list's data-set observers, refreshes that
 * cache and redraws, first updating a row's note_count when a note broadcast names this adapter.
 * Per-row listeners capture the position to open notes, media or dialogs, or start downloads.
 */
package com.sylefen.manager.adapter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.DownlloadMainActivity;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Row data comes from the inherited listItems maps, keyed by strings such as maintitle,
 * module_content_ID and extraImgUrl; a key that is absent reads as null.
 */
public class ListBlockViewHomePageAdapter3 extends ListBlockViewAdapter {
	/**
	 * Holder for one row's views, filled once when a row view is inflated and stored as its tag,
	 * so a recycled view skips the findViewById lookups.
	 */
	static class ListItemView { // 自定义控件集合

		public View ModuleImg;

		public Button ModuleTitle;

		public TextView MainTitle;

		public TextView SubTitle;

		public TextView Realtitle;
		
		public TextView book_comment;
		
		public View book_comment_view;

		public TextView Content;

		public ImageView ContentImg;

		/**
		 * Copy of the row's extraImgUrl, overwritten each time the holder is bound to a row.
		 */
		public String ContentImg_url;

		public Button MoudleButton;

		public TextView Time;

		public TextView NoteText;

		public TextView FavoriteText;

		public View line;

		public TextView ModuleID;

		public TextView ModuleContent_ID;

		public TextView Content_url;

		public TextView ExtraImage;

		public TextView module_text;

		public TextView my_position;
		
		public ImageView showorhide;
		
		public ImageView video_play_icon;
		
		public ImageView download;
	}

	/**
	 * Shared by all rows: every start of a downloading animation overwrites it, so it only refers
	 * to the most recently started one.
	 */
	private AnimationDrawable animationDrawable;
	
	/**
	 * Holder of the row most recently bound; getView replaces it on every call, so it does not
	 * belong to any single row.
	 */
	private ListItemView listItemView = null;

	private int radioButtonPos = -1;
	
	/**
	 * Course IDs whose download reached SUCCESS; rows with a matching module_content_ID show the
	 * finished icon.
	 */
	private List<String> CourseHaveDownList = new ArrayList<String>();
	
	/**
	 * Course IDs that are waiting, started or loading; a row matching here shows the animated
	 * icon, checked before the finished list.
	 */
	private List<String> CourseDownloadingList = new ArrayList<String>();
	
	/**
	 * Counts adapters built in the process; each constructor increments it and copies the result
	 * into thisAdapterNum.
	 */
	private static int adapterNum = 0;
	/**
	 * Identity of this adapter, sent with a row's position to the note screen and compared in
	 * changeNoteNum, so a note broadcast carrying another adapter's number leaves these rows
	 * alone.
	 */
	private int thisAdapterNum = 0;
	private IntentFilter filter;
	private BroadcastReceiver br;

	public int layoutID;
	
	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 */
	public ListBlockViewHomePageAdapter3(Context context,
			List<Map<String, String>> data) {
		super(context, data);
		// Fills both state lists before the first getView so the initial icons are right.
		refreshDownloadState(context);
		
		// Only these six actions reach the receiver, and every one of them triggers a refresh and
		// a redraw.
		filter = new IntentFilter();
		filter.addAction(ConstValue.PACKAGE_NAME+".courseHaveDeleted");
		filter.addAction(ConstValue.PACKAGE_NAME+".dowanloadCourseFinish");
		filter.addAction(ConstValue.PACKAGE_NAME+".DeleteAllCourseFinish");
		filter.addAction(ConstValue.PACKAGE_NAME+".pauseDownload");
		filter.addAction(ConstValue.PACKAGE_NAME+".noteNumChanged");
		filter.addAction(ConstValue.PACKAGE_NAME+".addNewDownloadInfo");
		// A noteNumChanged intent lacking its extras falls back to 0 for each, targeting position
		// 0 of adapter 0; numbering starts at 1, so no adapter matches and only the refresh
		// happens.
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ConstValue.PACKAGE_NAME + ".noteNumChanged")) {
					changeNoteNum(intent.getIntExtra("noteNum", 0), intent.getIntExtra("position", 0), intent.getIntExtra("adapterNum", 0));
				}
				refreshDownloadState(context);
				notifyDataSetChanged();
			}
		};

		layoutID = R.layout.listblock_homepage3; // 对应listview所加载的item
		// Incremented before copying, so the first adapter is 1, the second 2, and so on.
		adapterNum++;
		thisAdapterNum =adapterNum;
	}
	
	/**
	 * The receiver is registered while a list shows this adapter, from the list taking it (or coming
	 * back to its window) until the list takes another adapter or its screen closes.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		context.registerReceiver(br, filter);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		context.unregisterReceiver(br);
	}

	/**
	 * 获取目前已经下载到本地的课程、下载过程中的课程（包括等待下载的和正在下载的）信息
	 * @param context
	 */
	private void refreshDownloadState(Context context){
		// Clearing first makes the lists a fresh snapshot: a course deleted since the last refresh
		// drops out of both.
		CourseHaveDownList.clear();
		CourseDownloadingList.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for(int i=0;i<downloadInfos.size();i++){
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// WAITING, STARTED or LOADING put the ID in the downloading list and SUCCESS in the
			// finished list; any other state, such as a failure or stop, adds it to neither, so
			// the row shows the plain button.
			switch(downloadInfo.getState()){
				case WAITING:{
					CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
					break;
				}
				case STARTED:{
					CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
					break;
				}
				case LOADING:{
					CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
					break;
				}
				case SUCCESS:{
					CourseHaveDownList.add(downloadInfo.getCourse().getCourseId());
					break;
				}
				default:{
					
				}
			}
		}
		
	}

	protected void changeNoteNum(int noteNum,int position,int adapterNum) {
		
		// Example: adapter 2 receiving adapterNum 2, position 4 and noteNum 7 stores "7" as row
		// 4's note_count; the receiver's notifyDataSetChanged that follows shows it.
		if(thisAdapterNum==adapterNum) {
			listItems.get(position).put("note_count",
					Integer.toString(noteNum));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position at or beyond getCount gets convertView back unchanged, with nothing bound.
		if(this.getCount()!=0 && position <= this.getCount()-1) { // 如果数据中有数据才进行转换
		listItemView = new ListItemView(); // 创建控件集合
		// Because row views are recycled, every value below is set or reset on each bind; a value
		// set for only some rows would otherwise carry over to later rows.
		if (convertView == null) { // 如果当前项没有使用过
			convertView = listContainer.inflate(layoutID, null); // 加载控件布局

			listItemView.ModuleImg = convertView
					.findViewById(R.id.module_img);
			listItemView.ModuleTitle = (Button) convertView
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
			listItemView.video_play_icon = (ImageView)convertView
					.findViewById(R.id.video_play_icon);
			listItemView.Time = (TextView) convertView.findViewById(R.id.time);
			listItemView.NoteText = (TextView) convertView
					.findViewById(R.id.note);
			listItemView.FavoriteText = (TextView) convertView
					.findViewById(R.id.favorite);

			listItemView.line = convertView
					.findViewById(R.id.listblock_line);
			// 隐藏的正文映像数据
			listItemView.ModuleID = (TextView) convertView
					.findViewById(R.id.module_id);
			listItemView.module_text = (TextView) convertView
					.findViewById(R.id.module_text);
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
			listItemView.download = (ImageView) convertView.findViewById(R.id.download);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Rows with a companyid hide the module image but keep its space.
		if (listItems.get(position).get("companyid") != null) {
			listItemView.ModuleImg.setVisibility(View.INVISIBLE);
		} else {
			listItemView.ModuleImg.setVisibility(View.VISIBLE);
		}

		listItemView.module_text.setText(listItems.get(position)
				.get("abilityTag")); // 能力标签
		listItemView.ModuleTitle.setText(listItems.get(position).get(
				"moduleTag")); // 模块标签
		listItemView.MainTitle.setText(listItems.get(position).get("maintitle")); // 模块的title
		listItemView.SubTitle.setText(listItems.get(position).get("subtitle")); // 模块的副title

		// Joins title and subtitle into one line: the title in a dark colour, then two tabs and
		// the subtitle. Example: maintitle "A" and subtitle "B" render as a coloured A followed by
		// B.
		String strs = "<font color= \"#111111\">"
				+ listItemView.MainTitle.getText()
				+ "</font>" + "\t\t<font size=\"12\">"
				+ listItemView.SubTitle.getText() + "</font>";
		listItemView.Realtitle.setText(Html.fromHtml(strs)); // 模块的真正的统一title

		// ---------------控制显示
		if (listItems.get(position).get("content").equals("")) {
			// INVISIBLE rather than GONE keeps the text area's height, so rows with empty content
			// keep the same layout.
			listItemView.Content.setVisibility(View.INVISIBLE);
		} else {
			listItemView.Content.setVisibility(View.VISIBLE);
			listItemView.Content.setText(listItems.get(position)
					.get("content"));
		}

		listItemView.Time.setText(listItems.get(position).get("betweennow"));
		listItemView.NoteText.setText(listItems.get(position)
				.get("note_count"));

		// A row from favourites shows the cancel-favourite label instead of its count; any other
		// from_favorite value than "yes", or none, shows favo_count.
		if (listItems.get(position).get("from_favorite") != null
				&& listItems.get(position).get("from_favorite")
						.equals("yes")) {
			listItemView.FavoriteText.setText("取消收藏");
		} else {
			listItemView.FavoriteText.setText(listItems.get(position)
					.get("favo_count"));
		}

		// ====隐藏的正文映像
		listItemView.ModuleID.setText(listItems.get(position).get(
				"module_id"));
		listItemView.Content_url.setText(listItems.get(position).get(
				"module_content_url"));

		listItemView.ModuleContent_ID.setText(listItems.get(position).get(
				"module_content_ID"));
		listItemView.ExtraImage.setText(listItems.get(position).get(
				"extraImgUrl"));
		// The position is kept as text in a hidden field, e.g. row 7 holds "7".
		listItemView.my_position.setText(Integer.toString(position));

		int textSize = DipToPixels(context, 15); // 模块描述的字体大小
		int linesplace = DipToPixels(context, 10); // 行间距

		int i = textSize + linesplace;
		// Rows without showdetial are capped at three lines. Rows with it show every line.
		if (listItems.get(position).get("showdetial") == null) {
			listItemView.Content.setMaxLines(3);
		} else {
			listItemView.Content.setMaxLines(Integer.MAX_VALUE);
		}
		SetmoduleImage.setmoduleString(position, listItems, context,
				listItemView.ModuleTitle); // 设置模块标签

		// 有视频且有配图时显示播放图标
		if (listItems.get(position).get("videourl") != null
				&& !listItems.get(position).get("videourl").equals("")
				&& listItems.get(position).get("extraImgUrl") != null
				&& !listItems.get(position).get("extraImgUrl").equals("")) {
			// The play icon needs both a non-empty video URL and a non-empty picture URL; a video
			// without a picture shows no icon.
			listItemView.video_play_icon.setVisibility(View.VISIBLE);
		} else {
			listItemView.video_play_icon.setVisibility(View.GONE);
		}
		
		listItemView.ContentImg_url = listItems.get(position).get(
				"extraImgUrl");
		if (listItemView.ContentImg_url != null && !listItemView.ContentImg_url.equals("")) {
			 // The placeholder is set first so a recycled view does not keep the previous row's
			 // picture while the new one loads.
			 listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(listItemView.ContentImg_url,
					listItemView.ContentImg);
			listItemView.ContentImg.setVisibility(View.VISIBLE);
		} else {
			listItemView.ContentImg.setVisibility(View.GONE);
		}

		// 读书的
		listItemView.book_comment_view.setVisibility(View.GONE);
		// The remark panel was hidden just above and shows only for the two reading module tags on
		// rows carrying showdetial, so recycled views never keep it by mistake.
		if (("悦读慧".equals(listItems.get(position).get("moduleTag"))
				|| "故事汇".equals(listItems.get(position)
				.get("moduleTag")))
				&& listItems.get(position).get("showdetial") != null) {
			listItemView.book_comment_view.setVisibility(View.VISIBLE);
			listItemView.book_comment.setText(listItems.get(
					position).get("remarks"));
		}

		// 来自笔记页面，就不需要点击了
		if (context.getClass() == NoteActivity.class) {
			// Inside the note screen the row is made non-clickable and unfocusable; MyClickListner
			// checks the same screen class and skips opening it.
			convertView.setClickable(false);
			convertView.setFocusable(false);
			convertView.setFocusableInTouchMode(false);
		}
		
		// 根据下载状态来相应设置下载按钮图标
		if(CourseDownloadingList.contains(listItems.get(position).get("module_content_ID"))){
			// The downloading check comes first, so a course found in both lists shows the
			// animation; the AnimationDrawable is started here to make it run.
			listItemView.download.setImageResource(R.drawable.downloading_anim);  
			animationDrawable = (AnimationDrawable)listItemView.download.getDrawable();  
			animationDrawable.start();  
		}else if(CourseHaveDownList.contains(listItems.get(position).get("module_content_ID"))){
			listItemView.download.setImageResource(R.drawable.btn_download_n);
		}else{
			listItemView.download.setImageResource(R.drawable.btn_download_selector);
		}
			
		// Listeners are replaced on every bind so they capture this row's position, not the one
		// the recycled view held before.
		listItemView.download.setOnClickListener(new DownloadClickListner(position));
		listItemView.ContentImg.setOnClickListener(new ImageClickListner(
				position));
		convertView.setOnClickListener(new MyClickListner(position));
		}

		return convertView;
	}

	/**
	 * Handles taps on a row's content picture only.
	 */
	class ImageClickListner implements View.OnClickListener {
		private int position;
		private String book_commnet;
		
		public ImageClickListner(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			// A missing tag or introduce counts as empty. Order matters: a book introduction wins
			// over a video, and a video wins over a large image. With none of them the tap does
			// nothing.
			book_commnet = listItems.get(position).get("introduce");
			if ("悦读慧".equals(listItems.get(position).get("moduleTag"))
					&& book_commnet != null && !book_commnet.equals("")) {
				ShowBookIntro_popwindow(v);
			} else if (listItems.get(position).get("videourl") != null
					&& !listItems.get(position).get("videourl")
							.equals("")) {
				// The video screen gets the video URL and the content ID.
				Intent intent = new Intent(context,
						ShowVideoActivity.class);
				intent.putExtra("videourl", listItems.get(position).get("videourl"));
				intent.putExtra("module_content_ID", listItems.get(position)
						.get("module_content_ID"));
				context.startActivity(intent);
			} else if (listItems.get(position).get("maximageurl") != null
					&& !listItems.get(position).get("maximageurl")
							.equals("")) {
				// The large image screen gets the module id, tag, content ID and the large image
				// URL under the key larg_img_url.
				Intent intent = new Intent(context, ShowImgActivity.class);
				intent.putExtra("module_id", listItems.get(position)
						.get("module_id"));
				intent.putExtra("moduleTag", listItems.get(position)
						.get("moduleTag"));
				intent.putExtra("module_content_ID", listItems.get(position)
						.get("module_content_ID"));
				intent.putExtra("larg_img_url", listItems.get(position).get(
						"maximageurl"));
				context.startActivity(intent);
			}
		}
		
		/**
		 * Reads book_commnet, which onClick sets just before calling this, so it must only be
		 * called from there.
		 */
		private void ShowBookIntro_popwindow(View v) {
			// The dialog closes on a tap outside it or on the close button.
			final Dialog dialog = new Dialog(context, R.style.ConfirmDialog);
			dialog.setContentView(R.layout.book_introduce);
			dialog.setCanceledOnTouchOutside(true);
			TextView bookDetail = (TextView) dialog.findViewById(R.id.bookdetail);
			ImageButton btn_close = (ImageButton) dialog.findViewById(R.id.btn_close);
			if(book_commnet.equals("")) {
				bookDetail.setText("暂无评论！");
			} else {
				bookDetail.setText(book_commnet);
			}
			
			btn_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			

		}

	}

	/**
	 * Row tap: opens the note screen with the row's fields plus its position and this adapter's
	 * number, the pair changeNoteNum matches when a note count comes back.
	 */
	class MyClickListner implements View.OnClickListener {

		private int position;

		public MyClickListner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 如果是从笔记页面点击的，就不跳到笔记页面
			if(context.getClass() != NoteActivity.class) {
				Intent intent = new Intent(context, NoteActivity.class);
				intent.putExtra("abilityTag", listItems.get(position)
						.get("abilityTag"));
				intent.putExtra("moduleTag", listItems.get(position).get(
						"moduleTag"));
				intent.putExtra("maintitle", listItems.get(position).get(
						"maintitle"));
				intent.putExtra("subtitle", listItems.get(position).get(
						"subtitle"));
				intent.putExtra("content", listItems.get(position)
						.get("content"));
				intent.putExtra("time", listItems.get(position).get("time"));
				intent.putExtra("note_count", listItems.get(position).get(
						"note_count"));
				intent.putExtra("favo_count", listItems.get(position).get(
						"favo_count"));
				intent.putExtra("extraImgUrl", listItems.get(position).get(
						"extraImgUrl"));
				intent.putExtra("betweennow", listItems.get(position).get(
						"betweennow"));

				intent.putExtra("module_id", listItems.get(position).get(
						"module_id"));
				intent.putExtra("module_content_ID", listItems.get(position)
						.get("module_content_ID"));
				intent.putExtra("maximageurl", listItems.get(position).get(
						"maximageurl"));
				intent.putExtra("videourl", listItems.get(position)
						.get("videourl"));

				intent.putExtra("remarks", listItems.get(position)
						.get("remarks"));
				intent.putExtra("introduce", listItems.get(position).get(
						"introduce"));
				intent.putExtra("position", position);
				intent.putExtra("adapterNum", thisAdapterNum);
				
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Toggles a row's content between its current line count and five lines, swapping the icon;
	 * each listener holds its own isShow starting true, so its first tap expands.
	 */
	class ShowOrHideOnClickListener implements View.OnClickListener {

		boolean isShow = true;
		ListItemView listItemView;

		ShowOrHideOnClickListener(ListItemView listItemView) {
			this.listItemView = listItemView;
		}

		@Override
		public void onClick(View v) {
			if (isShow) {
				listItemView.showorhide.setImageResource(R.drawable.hide_selector);
				listItemView.Content.setMaxLines(listItemView.Content
						.getLineCount());
				isShow = false;
			} else {
				listItemView.showorhide.setImageResource(R.drawable.show_selector);
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}
	}

	/**
	 * Returns radioButtonPos, which starts at -1.
	 */
	public int GetCheckPos() {
		return radioButtonPos;
	}
	
	//点击后开始下载
	class DownloadClickListner implements View.OnClickListener {

		private int position;

		public DownloadClickListner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a network the tap does nothing and shows no message; with a network but no
			// mounted external storage a toast asks to check the SD card.
			CheckNetwork cn = new CheckNetwork(context);
			boolean isNetworkAvailable = cn.CheckNetworkAvailable();
			if(isNetworkAvailable ){
				String status = Environment.getExternalStorageState();
				if(status.equals(Environment.MEDIA_MOUNTED)){
					// 离线课程数已满时提示用户清空，点击进入已下载页面
					DownloadManager dm = DownloadService.getDownloadManager(context);
					// When the manager reports the offline limit reached, no download starts; the
					// dialog's OK opens the downloads screen so courses can be cleared.
					boolean isFull = dm.checkDownloadFull();
					if(isFull){
						final SchoDialog dlg = new SchoDialog(context, "离线课程数已满，是否清空？");
				        dlg.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								Intent intent = new Intent(context,DownlloadMainActivity.class);
								context.startActivity(intent);
								
							}
						});
				        dlg.show();
					}else{
						// The course is built from the row map, and the manager is asked for any
						// download already recorded for it.
						Course course = DownloadUtil.getCourseFromMap(listItems.get(position));
						
						DownloadInfo downloadInfo = dm.getDownloadInfoByCourse(course);
						// Start only when the manager has no entry for this course, so repeated
						// taps do not queue it twice; a paused or failed one, shown with the plain
						// button, is resumed. The icon switches at once, before any broadcast arrives.
						if(downloadInfo == null){
							((ImageView)v).setImageResource(R.drawable.downloading_anim);
							animationDrawable = (AnimationDrawable)((ImageView)v).getDrawable();  
							animationDrawable.start(); 
							
							// Passes the row's maintitle along with the course to the download
							// manager.
							DownloadService.getDownloadManager(context).addNewDownload(listItems.get(position).get("maintitle"), true, false, course);
						}else if(downloadInfo.getState() == HttpHandler.State.FAILURE || downloadInfo.getState() == HttpHandler.State.STOPPED){
							// Only failed or stopped entries resume; an entry in any other state
							// leaves the tap without effect. The lists are rebuilt at once so the
							// row's icon follows the new state on redraw.
							dm.resumeDownload(downloadInfo);
							refreshDownloadState(context);
							notifyDataSetChanged();
						}
					}
				}else{
					ToastUtil.show(context, "请检查sd卡是否可用！");
				}  
		    }
		}
	}
}
