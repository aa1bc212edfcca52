/*
 * Binds a list of string maps, one per home-page item, to recycled rows and sends row taps to the
 * note screen, the video or large-image screen, a book-intro dialog or the download manager. Each
 * row's download icon comes from two course-id lists, which are rebuilt from the download
 * manager's state when the adapter is built, on each broadcast the receiver gets, and after a
 * resume. Each instance takes a number from a static counter. The note screen is started with that
 * number and the row position, so a note-count broadcast carrying them updates only the adapter
 * that opened it. Listeners keep the row position from bind time and read the item map only when
 * tapped.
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
import android.view.View.OnClickListener;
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

public class ListBlockViewHomePageAdapter2 extends ListBlockViewAdapter {

	/**
	 * Holder of the row most recently bound; getView overwrites it on every call, so it is only
	 * meaningful inside that call.
	 */
	private ListItemView listItemView = null;
	private int radioButtonPos = -1;
	/**
	 * Course ids whose download reached SUCCESS, matched against each item's "module_content_ID"
	 * to pick the finished-download icon.
	 */
	private List<String> CourseHaveDownList = new ArrayList<String>();
	/**
	 * Course ids that are WAITING, STARTED or LOADING; these rows get the animated icon, which
	 * takes precedence over the finished one.
	 */
	private List<String> CourseDownloadingList = new ArrayList<String>();
	/**
	 * Last animation started, either in getView or in a download tap; each start replaces it.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Per-instance number taken from the static counter; it starts at 1, so 0 never matches an
	 * adapter.
	 */
	private int thisAdapterNum  = 0;
	/**
	 * Shared across all instances and only ever incremented, once per constructor call.
	 */
	private static int adapterNum = 0;
	private IntentFilter filter;
	private BroadcastReceiver br;
	
	public int layoutID;

	/**
	 * Download state is read before any row is bound, so the first getView already shows correct
	 * icons; the receiver is only built here, and registering it is left to
	 * registerDataSetObserver.
	 */
	public ListBlockViewHomePageAdapter2(Context context,
			List<Map<String, String>> listItems) {

		super(context, listItems);
		refreshDownloadState(context);
		filter = new IntentFilter();
		// Only noteNumChanged carries data; every action in this filter leads to a full
		// download-state refresh and a redraw.
		filter.addAction(ConstValue.PACKAGE_NAME + ".courseHaveDeleted");
		filter.addAction(ConstValue.PACKAGE_NAME + ".dowanloadCourseFinish");
		filter.addAction(ConstValue.PACKAGE_NAME + ".DeleteAllCourseFinish");
		filter.addAction(ConstValue.PACKAGE_NAME + ".pauseDownload");
		filter.addAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");
		filter.addAction(ConstValue.PACKAGE_NAME + ".addNewDownloadInfo");

		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras default to 0: adapter number 0 matches no instance, so no note
				// count changes, yet the refresh below still runs.
				if (intent.getAction().equals(ConstValue.PACKAGE_NAME + ".noteNumChanged")) {
					changeNoteNum(intent.getIntExtra("noteNum", 0), intent.getIntExtra("position", 0), intent.getIntExtra("adapterNum", 0));
				}
				refreshDownloadState(context);
				notifyDataSetChanged();
			}

		};
		// Public so a caller can swap the row layout before rows are inflated; the layout must
		// contain every id that getView looks up.
		layoutID = R.layout.listblock_homepage2;
		// Pre-increment then copy: e.g. the third adapter built in the process gets thisAdapterNum
		// 3.
		adapterNum++;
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
		context.unregisterReceiver(br);
	}

	/**
	 * Both lists are cleared and then refilled from the manager's list. States other than the four
	 * listed go into neither list, so such a course shows the plain download button. Duplicate ids
	 * are harmless because only contains() reads the lists.
	 */
	private void refreshDownloadState(Context context){
		CourseHaveDownList.clear();
		CourseDownloadingList.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		
		for(int i = 0; i < downloadInfos.size(); i++){
			DownloadInfo downloadInfo = downloadInfos.get(i);
			switch(downloadInfo.getState()){
				case WAITING:
					CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
					break;
				case STARTED:
					CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
					break;
				case LOADING:
					CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
					break;
				case SUCCESS:
					CourseHaveDownList.add(downloadInfo.getCourse().getCourseId());
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Stores the count as a string in the item map; the caller redraws afterwards. The position
	 * must be a valid index for this adapter's list.
	 */
	protected void changeNoteNum(int noteNum , int position, int adapterNum){
		if(thisAdapterNum == adapterNum)
			listItems.get(position).put("note_count", Integer.toString(noteNum));
	}
	/**
	 * Asking for a position past the end returns the given convertView unchanged, which may be
	 * null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() == 0 || position > getCount() - 1) {
			return convertView;
		}
		// A fresh holder is made on every call but is dropped in favour of the tag when a row is
		// recycled.
		listItemView = new ListItemView();
		// Views are looked up only once per inflated row and kept in the holder set as the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(layoutID, null);
			
			listItemView.ModuleImg = convertView.findViewById(R.id.module_img);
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

			listItemView.video_play_icon = (ImageView) convertView
					.findViewById(R.id.video_play_icon);
			listItemView.Time = (TextView) convertView
					.findViewById(R.id.time);
			listItemView.NoteText = (TextView) convertView
					.findViewById(R.id.note);
			listItemView.FavoriteText = (TextView) convertView
					.findViewById(R.id.favorite);
			listItemView.line = convertView
					.findViewById(R.id.listblock_line);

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
			listItemView.download = (ImageView) convertView
					.findViewById(R.id.download);
			

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// INVISIBLE keeps the image's space, so rows with and without "companyid" stay aligned.
		if (listItems.get(position).get("companyid") != null)
			listItemView.ModuleImg.setVisibility(View.INVISIBLE);
		else
			listItemView.ModuleImg.setVisibility(View.VISIBLE);

		listItemView.module_text.setText(listItems.get(position).get("abilityTag"));

		listItemView.ModuleTitle.setText(listItems.get(position).get("moduleTag"));
		
		
		
		listItemView.MainTitle.setText(listItems.get(position).get("maintitle"));
		
		listItemView.SubTitle.setText(listItems.get(position).get("subtitle"));
		
		// Built from the two TextViews just filled: main title "A" and subtitle "B" give a dark
		// "A", two tabs, then "B" in a font tag with size 12.
		String strs = "<font color= \"#111111\">" + listItemView.MainTitle.getText() + "</font>" 
		
					+ "\t\t" + "<font size=\"12\">" + listItemView.SubTitle.getText() + "</font>";
				
		listItemView.Realtitle.setText(Html.fromHtml(strs));

		// "content" must be present in every map. An empty value hides the view but keeps its
		// space, and the text of a recycled row stays in it while hidden.
		if (listItems.get(position).get("content").equals("")) {
			listItemView.Content.setVisibility(View.INVISIBLE);
		} else {
			listItemView.Content.setVisibility(View.VISIBLE);
			listItemView.Content.setText(listItems.get(position).get("content"));
		}
		
		listItemView.Time.setText(listItems.get(position).get("betweennow"));

		listItemView.NoteText
				.setText(listItems.get(position).get("note_count"));

		// Favourites lists mark items with "yes". Those rows show the cancel-favourite label with
		// its own listener, while other rows show the favourite count.
		if (listItems.get(position).get("from_favorite") != null
				&& listItems.get(position).get("from_favorite").equals("yes")) {
			listItemView.FavoriteText.setText("取消收藏");
			listItemView.FavoriteText.setOnClickListener(new MyClickListner2(position));
		} else
			listItemView.FavoriteText.setText(listItems.get(position).get(
					"favo_count"));

		
		listItemView.ModuleID.setText(listItems.get(position).get("module_id"));
		
		listItemView.Content_url.setText(listItems.get(position).get(
				"module_content_url"));
		listItemView.ModuleContent_ID.setText(listItems.get(position).get(
				"module_content_ID"));
		listItemView.ExtraImage.setText(listItems.get(position).get(
				"extraImgUrl"));
		// The row's own position is kept as text inside the row.
		listItemView.my_position.setText(Integer.toString(position));
		
		int textSize = DipToPixels(context, 15);
		int linesplace = DipToPixels(context, 10);
		int i = textSize + linesplace;
		
		// Any value under "showdetial" marks an expanded item: an item without it shows at most 4
		// content lines, one with it shows all of them.
		if (listItems.get(position).get("showdetial") == null) {
			listItemView.Content.setMaxLines(4);
		} else {
			listItemView.Content.setMaxLines(Integer.MAX_VALUE);
		}

		SetmoduleImage.setmoduleString(position, listItems, context,
				listItemView.ModuleTitle);

		// The play overlay needs both a video url and a preview image url; a video without a
		// preview shows no icon.
		if (listItems.get(position).get("videourl") != null
				&& !listItems.get(position).get("videourl").equals("")
				&& listItems.get(position).get("extraImgUrl") != null
				&& !listItems.get(position).get("extraImgUrl").equals("")) {
			listItemView.video_play_icon.setVisibility(View.VISIBLE);
		} else {
			listItemView.video_play_icon.setVisibility(View.GONE);
		}

		listItemView.ContentImg_url = listItems.get(position).get("extraImgUrl");

		// The placeholder is set before ImageLoaderUtil is given the url, so a recycled row does
		// not keep showing the previous item's picture.
		if (listItemView.ContentImg_url != null && !listItemView.ContentImg_url.equals("")) {
			listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(listItemView.ContentImg_url, listItemView.ContentImg);
			listItemView.ContentImg.setVisibility(View.VISIBLE);
		} else {
			listItemView.ContentImg.setVisibility(View.GONE);
		}

		// A recycled row's comment is hidden first.
		listItemView.book_comment_view.setVisibility(View.GONE);
		// The remark panel appears only for expanded items tagged with one of these two module
		// names.
		if ((("悦读慧".equals(listItems.get(position).get("moduleTag"))) || ("故事汇"
				.equals(listItems.get(position).get("moduleTag")))))
			if (listItems.get(position).get("showdetial") != null) {
				listItemView.book_comment_view.setVisibility(View.VISIBLE);
				listItemView.book_comment.setText(listItems.get(position).get(
						"remarks"));
			}
		
		// Rows shown inside NoteActivity are made non-clickable and non-focusable, and
		// MyClickListner also does nothing there.
		if(context.getClass() == NoteActivity.class){
			convertView.setClickable(false);
			convertView.setFocusable(false);
			convertView.setFocusableInTouchMode(false);
		}

		// Matching uses "module_content_ID" as the course id. A course that is downloading wins
		// over one already downloaded, and neither gives the selectable button.
		if(CourseDownloadingList.contains(listItems.get(position).get("module_content_ID"))){
			listItemView.download.setImageResource(R.drawable.downloading_anim);
			animationDrawable = (AnimationDrawable) listItemView.download.getDrawable();
			animationDrawable.start();
		}else if(CourseHaveDownList.contains(listItems.get(position).get("module_content_ID"))){
			listItemView.download.setImageResource(R.drawable.btn_download_n);
		}else{
			listItemView.download.setImageResource(R.drawable.btn_download_selector);
		}
		// New listeners are made on every bind so a recycled row acts for its current position,
		// not the one it was first inflated for.
		listItemView.download.setOnClickListener(new DownloadClickListner(position));
		listItemView.ContentImg.setOnClickListener(new ImageClickListner(position));
		convertView.setOnClickListener(new MyClickListner(position));
		

		return convertView;
	}

	public int GetCheckPos() {
		return radioButtonPos;
	}

	/**
	 * Row view holder kept as the row's tag; fields filled in getView are reused when the row is
	 * recycled.
	 */
	static class ListItemView { // 自定义控件集合
		public Button ModuleTitle;
		public View ModuleImg;
		public TextView MainTitle;
		public TextView SubTitle;
		public TextView Realtitle;
		public TextView Content;
		public ImageView ContentImg;

		public TextView book_comment;
		public TextView Time;
		public TextView NoteText;
		public TextView FavoriteText;
		public View line;
		public TextView ModuleID;
		public TextView Content_url;
		public TextView ModuleContent_ID;
		public TextView ExtraImage;
		public TextView module_text;
		public TextView my_position;
		public ImageView showorhide;
		public Button MoudleButton;
		public ImageView video_play_icon;
		public String ContentImg_url;
		public View book_comment_view;
		public ImageView download;
	}

	/**
	 * Opens the note screen with a copy of the item's fields. "position" and "adapterNum" carry
	 * the same keys that the noteNumChanged handler reads back.
	 */
	class MyClickListner implements OnClickListener {

		private int position;

		public MyClickListner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(context.getClass() != NoteActivity.class){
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
				intent.putExtra("remarks", listItems.get(position).get("remarks"));
				intent.putExtra("introduce", listItems.get(position).get("introduce"));
				intent.putExtra("position", position);
				intent.putExtra("adapterNum", thisAdapterNum);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Priority order: the book-intro dialog for the first module tag when "introduce" is
	 * non-empty, then video, then the large image. Otherwise the tap does nothing. A missing tag or
	 * "introduce" counts as empty.
	 */
	class ImageClickListner implements OnClickListener {

		private int position;
		private String book_commnet;

		public ImageClickListner(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// The intro text is kept in a field so ShowBookIntro_popwindow can read it.
			Intent intent = null;
			book_commnet = listItems.get(position).get("introduce");
			if ("悦读慧".equals(listItems.get(position).get("moduleTag"))
					&& book_commnet != null && !book_commnet.equals("")) {
				ShowBookIntro_popwindow(v);
			} else {
				// A video url takes precedence over a large image, and "module_content_ID" is
				// passed along with either.
				if (listItems.get(position).get("videourl") != null
						&& !listItems.get(position).get("videourl").equals("")) { 
					intent = new Intent(context, ShowVideoActivity.class);
					intent.putExtra("videourl", listItems.get(position).get("videourl"));
					intent.putExtra("module_content_ID", listItems.get(position).get("module_content_ID"));
					context.startActivity(intent);
				}else if (listItems.get(position).get("maximageurl") != null
						&& !listItems.get(position).get("maximageurl").equals("")) { 
					intent = new Intent(context, ShowImgActivity.class);
					intent.putExtra("module_id",listItems.get(position).get("module_id"));
					intent.putExtra("moduleTag",listItems.get(position).get("moduleTag"));
					intent.putExtra("module_content_ID",listItems.get(position).get("module_content_ID"));
					intent.putExtra("larg_img_url", listItems.get(position).get("maximageurl"));
					context.startActivity(intent);
				}
			}
		}

		private void ShowBookIntro_popwindow(View vit) {

			// The dialog closes on a tap outside or on the close button.
			final Dialog dialog = new Dialog(context, R.style.ConfirmDialog);
			dialog.setContentView(R.layout.book_introduce);
			dialog.setCanceledOnTouchOutside(true);
			TextView bookDetail = (TextView) dialog
					.findViewById(R.id.bookdetail);
			ImageButton btn_close = (ImageButton) dialog
					.findViewById(R.id.btn_close);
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
	 * Queues or resumes the course for this row. With no network the tap does nothing at all, and
	 * without mounted external storage it only shows a toast.
	 */
	class DownloadClickListner implements OnClickListener {

		private int position;

		public DownloadClickListner(int pos) {
			position = pos; 
		}

		@Override
		public void onClick(View v) {
			if(new CheckNetwork(context).CheckNetworkAvailable()){
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					
					DownloadManager dm = DownloadService.getDownloadManager(context);
					
					// When the manager reports it is full, nothing is queued; confirming the
					// dialog opens the download management screen instead.
					if(dm.checkDownloadFull()){
						final SchoDialog dlg = new SchoDialog(context, "离线课程数已满，是否清空？");
						dlg.setOkListener(new OnClickListener() {
							public void onClick(View v) {
								dlg.dismiss();
								Intent intent = new Intent(context,
										DownlloadMainActivity.class);
								context.startActivity(intent);
							}
						});
						dlg.show();
					}else{
						// The course is built from the item map, and the manager is then asked for
						// it on each check below.
						Course course = DownloadUtil.getCourseFromMap(listItems.get(position));
						// A course already known to the manager is not queued again, so repeated
						// taps add nothing; a paused or failed one, shown with the plain button, is
						// resumed. The icon animates at once, before any broadcast refreshes the list.
						if(dm.getDownloadInfoByCourse(course) == null){
							((ImageView)v).setImageResource(R.drawable.downloading_anim);
							animationDrawable = (AnimationDrawable) ((ImageView)v).getDrawable();
							animationDrawable.start();
							DownloadService.getDownloadManager(context).addNewDownload(listItems.get(position).get("maintitle"), true, false, course);
						}else if(dm.getDownloadInfoByCourse(course).getState() == HttpHandler.State.FAILURE
								|| dm.getDownloadInfoByCourse(course).getState() == HttpHandler.State.STOPPED){
							// After a resume the lists are rebuilt and the rows redrawn, so this
							// row switches to the animated icon.
							dm.resumeDownload(dm.getDownloadInfoByCourse(course));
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
	/**
	 * Toggles a row's content between its full length and 5 lines. The state lives in the
	 * listener, so each listener instance must stay with one row.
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
				// Uses the number of lines in the current layout: content laid out in 9 lines gets
				// a limit of 9. The first tap expands and the next one collapses.
				listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
				isShow = false;
			}else{
				listItemView.showorhide.setImageResource(R.drawable.show_selector);
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}
		
	}
}
