/*
 * Shows course rows from string maps in a list, marks each row's download state and routes taps to
 * the download, media and note screens. refreshDownloadState rebuilds two id lists (finished and
 * in-progress downloads) from the download manager, and refresh reads them when it binds a row.
 * The broadcast receiver rebuilds those lists and redraws on download and note events. It is live
 * only between registerDataSetObserver and unregisterDataSetObserver. A static counter gives each
 * adapter a number, so a note-count broadcast changes only the adapter whose rows opened the note
 * screen.
 */
package com.sylefen.manager.study;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseAdapter extends BaseAdapter {
	private List<Map<String,String> > listItems;
	private LayoutInflater inflater;
	private Context context;
	private AnimationDrawable animationDrawable;
	/**
	 * Course ids whose download record is in SUCCESS state; refreshDownloadState clears and
	 * refills it along with CourseDownloadingList.
	 */
	private List<String> CourseHaveDownList = new ArrayList<String>();
	private List<String> CourseDownloadingList = new ArrayList<String>();
	/**
	 * Counts adapters created in this process. The constructor increments it before copying it to
	 * thisAdapterNum, so the first adapter gets 1 and no adapter gets 0.
	 */
	private static int adapterNum = 0;
	private int thisAdapterNum = 0;
	private IntentFilter filter;
	private BroadcastReceiver br;
	
	public CourseAdapter(Context ctx,List<Map<String,String>> listItems){
		this.context = ctx;
		this.listItems = listItems;
		inflater = LayoutInflater.from(ctx);

		// Filled before the first getView so rows already show the right download icon.
		refreshDownloadState(context);
		
		filter = new IntentFilter();  
        filter.addAction(ConstValue.PACKAGE_NAME+".courseHaveDeleted");  
        filter.addAction(ConstValue.PACKAGE_NAME+".dowanloadCourseFinish");  
        filter.addAction(ConstValue.PACKAGE_NAME+".DeleteAllCourseFinish");  
        filter.addAction(ConstValue.PACKAGE_NAME+".pauseDownload");  
        filter.addAction(ConstValue.PACKAGE_NAME+".addNewDownloadInfo");  
        filter.addAction(ConstValue.PACKAGE_NAME+".noteNumChanged");  
  
        //广播接收器  
        br = new BroadcastReceiver(){  
  
            @Override  
            public void onReceive(Context context, Intent intent) {  
            	// For a note-count change, the row's stored count is updated first so that the
            	// redraw below shows it. Every listed action then rebuilds the download lists.
            	if (intent.getAction().equals(ConstValue.PACKAGE_NAME + ".noteNumChanged")) {
            		// Missing extras read as 0. An adapterNum of 0 matches no adapter, because
            		// every adapter number starts at 1.
            		changeNoteNum(intent.getIntExtra("noteNum", 0), intent.getIntExtra("position", 0), intent.getIntExtra("adapterNum", 0));
            	}
            	refreshDownloadState(context);
            	notifyDataSetChanged();
            }  
              
        };  
        
        adapterNum++;
        // Each adapter is numbered in creation order, e.g. a second adapter gets 2. MyClickListner
        // passes this number on, and changeNoteNum compares against it.
        thisAdapterNum = adapterNum;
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
		// Pairs with the registration above, so the receiver stops once the list drops this
		// adapter.
		context.unregisterReceiver(br);
	}

	/**
	 * Maps download states to row icons: SUCCESS goes to the finished list and WAITING, STARTED or
	 * LOADING to the in-progress list. Any other state, such as FAILURE or STOPPED, goes into
	 * neither, so the row shows the plain download button again. Both lists are cleared first, so
	 * records removed from the manager disappear from them.
	 */
	private void refreshDownloadState(Context context){
		CourseHaveDownList.clear();
		CourseDownloadingList.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for(int i = 0;i < downloadInfos.size();i++){
			DownloadInfo downloadInfo = downloadInfos.get(i);
			switch (downloadInfo.getState()) {
			case SUCCESS:
				CourseHaveDownList.add(downloadInfo.getCourse().getCourseId());
				break;
			case WAITING:
				CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case STARTED:
				CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case LOADING:
				CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only the adapter whose number matches changes anything. For example, a broadcast with
	 * adapterNum 2 and position 3 sets note_count on row 3 of adapter 2 only. The new value
	 * appears on the next notifyDataSetChanged.
	 */
	protected void changeNoteNum(int noteNum, int position, int adapterNum) {
		if(thisAdapterNum == adapterNum){
			listItems.get(position).put("note_count", Integer.toString(noteNum));
		}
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
		// Ids are positions, so they shift when listItems changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView ;
		// A new row view is inflated only when there is no recycled one. Its child views are
		// looked up once and kept in the tag, so later binds skip findViewById.
		if (convertView == null) {
			listItemView = new ListItemView();
			//获取course_item布局文件的视图
			convertView = inflater.inflate(R.layout.course_item, null);
			
			listItemView.ModuleTitle = (Button) convertView.findViewById(R.id.module_title);
			listItemView.Realtitle = (TextView) convertView.findViewById(R.id.realtitle);
			listItemView.Content = (TextView) convertView.findViewById(R.id.content);
			listItemView.ContentImg = (ImageView) convertView.findViewById(R.id.content_img);
			listItemView.video_play_icon = (ImageView) convertView.findViewById(R.id.video_play_icon);
			listItemView.Time = (TextView) convertView.findViewById(R.id.time);
			listItemView.NoteText = (TextView) convertView.findViewById(R.id.note);
			listItemView.module_text = (TextView) convertView.findViewById(R.id.module_text);
			listItemView.download = (ImageView) convertView.findViewById(R.id.download);
			convertView.setTag(listItemView);
		}else
			listItemView = (ListItemView) convertView.getTag();
		
		refresh(listItemView,listItems.get(position),position);
		// The listener is rebuilt on each bind because a recycled view may now stand for a
		// different position.
		convertView.setOnClickListener(new MyClickListner(position));
		return convertView;
	}

	/**
	 * 
	 * 刷新..
	 * @param listItemView
	 * @param map
	 * @param position
	 */
	private void refresh(ListItemView listItemView,
			Map<String, String> map,int position) {

		String mainTitle = map.get("maintitle");
		String subtitle = map.get("subtitle");
		// Main title and subtitle share one TextView, styled through simple HTML font tags and
		// split by two tabs.
		String html = "<font color= \"#111111\">" + mainTitle
				+ "</font>" + "\t\t" + "<font size=\"12\">"
				+ subtitle + "</font>";
		listItemView.Realtitle.setText(Html.fromHtml(html));
		
		listItemView.Content.setText(map.get("content"));
		listItemView.ModuleTitle.setText(map.get("moduleTag"));

		String imgUrl = map.get("extraImgUrl");
		// The placeholder is set before the async load so a recycled row never briefly shows the
		// previous row's picture. An empty URL hides the image but keeps its space (INVISIBLE).
		if(!TextUtils.isEmpty(imgUrl)){
			listItemView.ContentImg.setVisibility(View.VISIBLE);
			listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(imgUrl, listItemView.ContentImg);
		}else{
			listItemView.ContentImg.setVisibility(View.INVISIBLE);
		}
		// The play icon shows only when the row has both a video URL and a cover image. The map
		// here is the same object as listItems.get(position). The icon is GONE otherwise, unlike
		// the image, which keeps its space.
		if(map.get("videourl")!=null&&!map.get("videourl").equals("")
				&&map.get("extraImgUrl")!=null&&!listItems.get(position).get("extraImgUrl").equals("")){
			listItemView.video_play_icon.setVisibility(View.VISIBLE);
		}else{
			listItemView.video_play_icon.setVisibility(View.GONE);
		}
		listItemView.Time.setText(map.get("betweennow"));

		listItemView.NoteText.setText(map.get("note_count"));

		listItemView.module_text.setText(map.get("abilityTag"));
		
		// In-progress is checked before finished, so the animated icon wins. The animationDrawable
		// field keeps only the most recently started animation.
		if(CourseDownloadingList.contains(map.get("module_content_ID"))){
			listItemView.download.setImageResource(R.drawable.downloading_anim);
			animationDrawable = (AnimationDrawable) listItemView.download
					.getDrawable();
			animationDrawable.start();
		}else if(CourseHaveDownList.contains(map.get("module_content_ID"))){
			listItemView.download.setImageResource(R.drawable.btn_download_n);
		}else{
			listItemView.download.setImageResource(R.drawable.btn_download_selector);
		}
		
		//show different color for different type of module
		setmodule_img(listItemView,position);
		
		listItemView.download.setOnClickListener(new DownloadClickListner(position));
		listItemView.ContentImg.setOnClickListener(new ImageClickListner(position));
	}
	
	/**
	 * Download tap handler for one row. It does nothing when the network check fails. It stops
	 * with a toast when external storage is not mounted, and with a dialog when the manager
	 * reports the download limit is reached.
	 */
	class DownloadClickListner implements OnClickListener{

		private int position;
		
		public DownloadClickListner(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			CheckNetwork checkNetwork = new CheckNetwork(context);
			if(checkNetwork.CheckNetworkAvailable()){
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					ToastUtil.show(context, "请检查sd卡是否可用！");
					return;
				}
				
				DownloadManager dm = DownloadService.getDownloadManager(context);
				
				// When the limit is reached, nothing is queued; confirming only opens the download
				// management screen so the user can clear space.
				if(dm.checkDownloadFull()){
					final SchoDialog dlg = new SchoDialog(context, "离线课程数已满，是否清空？");
					dlg.setOkListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
	
							Intent intent = new Intent(context,
									DownlloadMainActivity.class);
							context.startActivity(intent);
						}
					});
					dlg.show();
					return;
				}
				
				// The Course built from the row's map is the key for finding an existing download
				// record.
				Course course = DownloadUtil.getCourseFromMap(listItems
						.get(position));
				// A course that already has a download record is left alone, so repeated taps
				// never queue a duplicate, unless it is paused or failed (shown with the plain
				// button): then it is resumed. The icon is switched at once instead of waiting for the
				// addNewDownloadInfo broadcast.
				if (dm.getDownloadInfoByCourse(course) == null) {
					((ImageView) v).setImageResource(R.drawable.downloading_anim);
					animationDrawable = (AnimationDrawable) ((ImageView) v).getDrawable();
					animationDrawable.start();
					DownloadService
						.getDownloadManager(context)
						.addNewDownload(
								listItems.get(position).get("maintitle"),
								true, false,
								course);
				} else if (dm.getDownloadInfoByCourse(course).getState() == HttpHandler.State.FAILURE
						|| dm.getDownloadInfoByCourse(course).getState() == HttpHandler.State.STOPPED) {
					// The lists are rebuilt at once so the row moves out of the plain-button state
					// without waiting for a broadcast.
					dm.resumeDownload(dm.getDownloadInfoByCourse(course));
					refreshDownloadState(context);
					notifyDataSetChanged();
				}
			}
		}
		
	}
	
	/**
	 * Cover-image tap handler. The first match wins: a book introduction dialog for that module
	 * tag when introduce is non-empty, then the video player when videourl is set, then the
	 * large-image viewer when maximageurl is set. Otherwise the tap does nothing.
	 */
	class ImageClickListner implements OnClickListener{

		private int position;
		private String book_commnet;
		
		public ImageClickListner(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			// Stored in a field so ShowBookIntro_popwindow can read the same text without another
			// lookup.
			book_commnet = listItems.get(position).get("introduce");
			if ("悦读慧".equals(listItems.get(position).get("moduleTag")) && book_commnet != null && !book_commnet.equals("")) {
				// 读书需要弹出介绍内容
				ShowBookIntro_popwindow(v);
			} else if (listItems.get(position).get("videourl") != null
					&& !listItems.get(position).get("videourl")
							.equals("")) {
				// 视频
				Intent intent = new Intent(context,
						ShowVideoActivity.class);
				intent.putExtra("videourl",
						listItems.get(position).get("videourl"));
				intent.putExtra("module_content_ID",
						listItems.get(position).get("module_content_ID"));
				context.startActivity(intent);
			} else if (listItems.get(position).get(
					"maximageurl") != null
					&& !listItems.get(position).get("maximageurl")
							.equals("")) {
				Intent intent = new Intent(context,
						ShowImgActivity.class);
				intent.putExtra(
						"module_id",
						listItems.get(position).get(
								"module_id"));
				intent.putExtra(
						"moduleTag",
						listItems.get(position).get(
								"moduleTag"));
				intent.putExtra(
						"module_content_ID",
						listItems.get(position).get(
								"module_content_ID"));
				intent.putExtra("larg_img_url",
						listItems.get(position).get(
								"maximageurl"));
				context.startActivity(intent);
			}
		}
		
		private void ShowBookIntro_popwindow(View v) {
			// Closes on an outside touch or on the close button; nothing else is returned to the
			// row.
			final Dialog dialog = new Dialog(context, R.style.ConfirmDialog);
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
	/**
	 * 
	 * 显示通栏颜色
	 * 
	 * @param listItemView
	 * @param position
	 */
	protected void setmodule_img(ListItemView listItemView, int position) {
		String moduleName = "";
		// A null moduleTag throws here; the catch leaves moduleName as the empty string, which
		// falls through to the default branch.
		try {
			moduleName = listItems.get(position).get("moduleTag")
					.toString();
		} catch (Exception e) {
		}
		
		if (moduleName.equals("漫画秀")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_mhx));
		} else if (moduleName.equals("百宝箱")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_bbx));
		} else if (moduleName.equals("映像馆")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_yxg));
		} else if (moduleName.equals("故事汇")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_gsh));
		} else if (moduleName.equals("悦读慧")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_ydh));
		} else if (moduleName.equals("资讯台")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_zxt));
		} else if (moduleName.equals("公开课")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_gkk));
		} else if (moduleName.equals("企业课堂")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_qy));
		} else if (moduleName.equals("校园资讯")) {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_xy));
		} else {
			listItemView.ModuleTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_default));
			listItemView.ModuleTitle.setText(context.getResources().getString(R.string.course_module_default_text));
		}
	}

	/**
	 * View holder kept in each row's tag. getView fills only the first nine views plus download
	 * and module_text; the other fields stay null.
	 */
	class ListItemView {
		public Button ModuleTitle;
		public TextView Realtitle;
		public TextView Content;
		public ImageView ContentImg;
		public ImageView video_play_icon;
		public TextView Time;
		public TextView NoteText;
		public Button MoudleButton;
		public String ContentImg_url;
		public TextView FavoriteText;
		public ImageView download;

		public View line;
		public TextView MainTitle;
		public TextView SubTitle;
		public TextView module_text;
		public TextView Content_url;
		public TextView ExtraImage;
		public TextView ModuleID;
		public TextView ModuleContent_ID;
		public View ModuleImg;
		public TextView my_position;
		public View book_comment_view;
		public TextView book_comment;
		public ImageView showorhide;
	}
	
	/**
	 * Row tap handler that opens the note screen with every field of the row's map, plus its
	 * position and adapter number. These are the same pair changeNoteNum matches on.
	 */
	class MyClickListner implements OnClickListener{
		
		private int position;
		
		public MyClickListner(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Rows shown inside the note screen itself do not open another note screen.
			if (context.getClass() != NoteActivity.class) {
				Intent intent = new Intent(context, NoteActivity.class);
				intent.putExtra("abilityTag", listItems.get(position).get("abilityTag"));
				intent.putExtra("moduleTag", listItems.get(position).get("moduleTag"));
				intent.putExtra("maintitle", listItems.get(position).get("maintitle"));
				intent.putExtra("subtitle", listItems.get(position).get("subtitle"));
				intent.putExtra("content", listItems.get(position).get("content"));
				intent.putExtra("time", listItems.get(position).get("time"));
				intent.putExtra("betweennow", listItems.get(position).get("betweennow"));
				intent.putExtra("note_count", listItems.get(position).get("note_count"));
				intent.putExtra("favo_count", listItems.get(position).get("favo_count"));
				intent.putExtra("extraImgUrl", listItems.get(position).get("extraImgUrl"));
				intent.putExtra("module_id", listItems.get(position).get("module_id"));
				intent.putExtra("module_content_ID", listItems.get(position).get("module_content_ID"));
				intent.putExtra("maximageurl", listItems.get(position).get("maximageurl"));
				intent.putExtra("videourl", listItems.get(position).get("videourl"));
				intent.putExtra("remarks",listItems.get(position).get("remarks"));
				intent.putExtra("introduce", listItems.get(position).get("introduce"));
				intent.putExtra("position", position);
				intent.putExtra("adapterNum", thisAdapterNum);
				context.startActivity(intent);
			}
		}	
		
	}

	public List<Map<String, String>> getListItems() {
		return listItems;
	}

	/**
	 * Replaces the backing list without notifying; callers must call notifyDataSetChanged.
	 * Positions held by listeners and note broadcasts then index the new list.
	 */
	public void setListItems(List<Map<String, String>> listItems) {
		this.listItems = listItems;
	}
}
