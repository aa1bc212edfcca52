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
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListBlockViewHomePageAdapter extends ListBlockViewAdapter 
{
	private ListItemView listItemView = null;
	private int radioButtonPos = -1;
	public int layoutID;
	private static int adapterNum = 0;
	/**
	 * Course ids whose download finished, filled by refreshDownloadState.
	 */
	private List<String>  CourseHaveDownList= new ArrayList<String>();
	/**
	 * Course ids waiting, started or loading, filled by refreshDownloadState.
	 */
	private List<String>  CourseDownloadingList= new ArrayList<String>();
	private AnimationDrawable animationDrawable;
	private int thisAdapterNum = 0;
	private IntentFilter filter;
	private BroadcastReceiver br;
	
	public ListBlockViewHomePageAdapter(Context context, List<Map<String, String>> items)
	{
		// 调用父类的构造函数
		super(context, items);
		refreshDownloadState(context);
		filter = new IntentFilter();
		filter.addAction(ConstValue.PACKAGE_NAME +".courseHaveDeleted");
		filter.addAction(ConstValue.PACKAGE_NAME +".dowanloadCourseFinish");
		filter.addAction(ConstValue.PACKAGE_NAME +".DeleteAllCourseFinish");
		filter.addAction(ConstValue.PACKAGE_NAME +".pauseDownload");
		filter.addAction(ConstValue.PACKAGE_NAME +".noteNumChanged");
		// Any of the five actions above rebuilds the download lists and redraws the visible rows,
		// so download icons and note counts follow changes made on other screens.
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
		// Row layout inflated by getView for new row views.
		this.layoutID = R.layout.listblock_homepage;
		adapterNum++;
		// Each instance takes the next value of the static counter (1, 2, 3, ... in this process).
		// The value goes to NoteActivity as "adapterNum", so a note count change can be matched to
		// the adapter that opened the note.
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
	 * Rebuilds both course id lists from the download manager. The lists are cleared first so ids
	 * of deleted downloads do not linger. WAITING, STARTED and LOADING count as downloading and
	 * SUCCESS as downloaded. Any other state puts the id in neither list, so the row shows the
	 * plain download button.
	 */
	private void refreshDownloadState(Context context) {
		CourseHaveDownList.clear();
		CourseDownloadingList.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for(int i=0;i<downloadInfos.size();i++){
			DownloadInfo downloadInfo = downloadInfos.get(i);
			switch (downloadInfo.getState()) {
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
	 * Updates the row only when the caller passes this adapter's own number, because other
	 * adapters may hold different lists at the same position. It stores the count as a string,
	 * e.g. 7 becomes "7", and does not redraw; the noteNumChanged broadcast triggers the redraw.
	 */
	protected void changeNoteNum(int noteNum,int position,int adapterNum) {
		if(thisAdapterNum == adapterNum) {
			listItems.get(position).put("note_count", Integer.toString(noteNum));
		}
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Out-of-range or empty-list calls return convertView unchanged, which may be null.
		if(this.getCount() == 0 || position > this.getCount()-1)
			return convertView;
		        // The listItemView field always points at the holder of the row being bound;
		        // Setmodule_img relies on it.
		        listItemView = new ListItemView();
				if (convertView == null)
				{
					convertView = listContainer.inflate(layoutID, null);
					
					listItemView.ModuleImg = convertView.findViewById(R.id.module_img);
					listItemView.ModuleTitle = (TextView)convertView.findViewById(R.id.module_title);
					listItemView.MainTitle = (TextView)convertView.findViewById(R.id.maintitle);
					listItemView.SubTitle = (TextView)convertView.findViewById(R.id.subtitle);
					listItemView.Realtitle = (TextView)convertView.findViewById(R.id.realtitle);
					listItemView.Content = (TextView)convertView.findViewById(R.id.content);
					listItemView.ContentImg = (ImageView)convertView.findViewById(R.id.content_img);
					listItemView.book_comment_view = convertView.findViewById(R.id.book_comment_view);
					listItemView.book_comment =(TextView)convertView.findViewById(R.id.book_comment);
					listItemView.video_play_icon = (ImageView)convertView.findViewById(R.id.video_play_icon);
					listItemView.Time = (TextView)convertView.findViewById(R.id.time);
					listItemView.MoudleButton = (Button)convertView.findViewById(R.id.module_button);
					listItemView.NoteText = (TextView)convertView.findViewById(R.id.note);
					listItemView.FavoriteText = (TextView)convertView.findViewById(R.id.favorite);
					listItemView.line = convertView.findViewById(R.id.listblock_line);
					listItemView.ModuleID = (TextView)convertView.findViewById(R.id.module_id);
					listItemView.Content_url =(TextView)convertView.findViewById(R.id.module_content_url);
					listItemView.ModuleContent_ID =(TextView)convertView.findViewById(R.id.module_content_ID);
					listItemView.ExtraImage = (TextView)convertView.findViewById(R.id.extra_img_url);
					listItemView.my_position = (TextView)convertView.findViewById(R.id.my_position);
					listItemView.showorhide = (ImageView)convertView.findViewById(R.id.showdetail_icon);
					listItemView.download = (ImageView)convertView.findViewById(R.id.download);
					convertView.setTag(listItemView);
				}
				else
				{
					listItemView = (ListItemView)convertView.getTag();
				}
				// INVISIBLE keeps the icon's space so the row layout does not shift.
				if(listItems.get(position).get("companyid") != null){
					listItemView.ModuleImg.setVisibility(View.INVISIBLE);
				}else{
					listItemView.ModuleImg.setVisibility(View.VISIBLE);
				}
				listItemView.MoudleButton.setText(listItems.get(position).get("abilityTag"));
				listItemView.ModuleTitle.setText(listItems.get(position).get("moduleTag"));
				
				listItemView.MainTitle.setText(listItems.get(position).get("maintitle"));
				listItemView.SubTitle.setText(listItems.get(position).get("subtitle"));
				String strs="<font color= \"#0c79d2\"><b>"+listItemView.MainTitle.getText()+"</b></font>"
						+"\t\t"+"<font size=\"12\"><b>"+listItemView.SubTitle.getText()+"</b></font>";
				listItemView.Realtitle.setText(Html.fromHtml(strs));
				// Every item needs a "content" value, because equals is called on it. An empty
				// string hides the text but keeps its space.
				if(listItems.get(position).get("content").equals(""))
					listItemView.Content.setVisibility(View.INVISIBLE);
				else
				{
					listItemView.Content.setVisibility(View.VISIBLE);
					listItemView.Content.setText(listItems.get(position).get("content"));
				}
				listItemView.Time.setText(listItems.get(position).get("time"));
				
				listItemView.NoteText.setText(listItems.get(position).get("note_count"));
				if((listItems.get(position).get("from_favorite") != null) 
						&&  listItems.get(position).get("from_favorite").equals("yes")){
					listItemView.FavoriteText.setText("取消收藏");
				}else{
					listItemView.FavoriteText.setText(listItems.get(position).get("favo_count"));
				}
				listItemView.ModuleID.setText(listItems.get(position).get("module_id"));
				
				listItemView.Content_url.setText(listItems.get(position).get("module_content_url"));
				listItemView.ModuleContent_ID.setText(listItems.get(position).get("module_content_ID"));
				listItemView.ExtraImage.setText(listItems.get(position).get("extraImgUrl"));
				listItemView.my_position.setText(Integer.toString(position));
				
				// Rows without a "showdetial" entry clamp the content to three lines.
				if(listItems.get(position).get("showdetial")==null)
					listItemView.Content.setMaxLines(3);
				else
					listItemView.Content.setMaxLines(Integer.MAX_VALUE);
				
				Setmodule_img(position);
				
				// The play icon appears only when both the video url and the preview image url are
				// non-empty.
				if((listItems.get(position).get("videourl")!=null)
					&&!listItems.get(position).get("videourl").equals("")
					&&(listItems.get(position).get("extraImgUrl")!=null)
					&&!listItems.get(position).get("extraImgUrl").equals(""))
					listItemView.video_play_icon.setVisibility(View.VISIBLE);
				else
					listItemView.video_play_icon.setVisibility(View.GONE);
				
				listItemView.ContentImg_url = listItems.get(position).get("extraImgUrl");
				if(!"".equals(listItemView.ContentImg_url))
				{
					// The placeholder is set before the async load so a recycled view does not
					// briefly show the previous row's image.
					listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
					ImageLoaderUtil.displayImage(listItemView.ContentImg_url, listItemView.ContentImg);
					listItemView.ContentImg.setVisibility(View.VISIBLE);
				}
				else
					listItemView.ContentImg.setVisibility(View.GONE);
				
				// The comment block is shown only for the two reading modules, and only on detail
				// rows; a recycled row's block is hidden first.
				listItemView.book_comment_view.setVisibility(View.GONE);
				if(("悦读慧".equals(listItems.get(position).get("moduleTag"))||
						"故事汇".equals(listItems.get(position).get("moduleTag")))
						&&(listItems.get(position).get("showdetial")!=null))
				{	
					listItemView.book_comment_view.setVisibility(View.VISIBLE);
					listItemView.book_comment.setText(listItems.get(position).get("remarks"));
				}
					
				// Inside NoteActivity the row itself does not react to touch; MyClickListner makes
				// the same check.
				if(context.getClass() == NoteActivity.class)
				{
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setFocusableInTouchMode(false);
				}
				// A course id found in both lists shows as downloading, because this check comes
				// first. Rows match downloads by module_content_ID against the course id.
				if (CourseDownloadingList.contains(listItems.get(position).get("module_content_ID"))) {
					listItemView.download.setImageResource(R.drawable.downloading_anim);
					animationDrawable = (AnimationDrawable) listItemView.download.getDrawable();
					animationDrawable.start();
				}else if (CourseHaveDownList.contains(listItems.get(position).get("module_content_ID"))) {
					listItemView.download.setImageResource(R.drawable.btn_download_n);
				}else {
					listItemView.download.setImageResource(R.drawable.btn_download_selector);
				}
				// Listeners are replaced on every bind. A recycled row view then acts on its
				// current position, not the one it was first built for.
				listItemView.download.setOnClickListener(new DownloadClickListner(position));
				listItemView.ContentImg.setOnClickListener(new ImageClickListner(position));
				convertView.setOnClickListener(new MyClickListner(position));
		return convertView;
	}

	/**
	 * Writes into the listItemView field, so it must run after that field holds the holder of the
	 * row being bound. A missing moduleTag is caught and leaves moduleName empty, which selects
	 * the default icon.
	 */
	protected void Setmodule_img(int position) 
	{
		String moduleName = "";
		
		try{
		    moduleName = listItems.get(position).get("moduleTag").toString();
		}catch(Exception e){
			
		}
		
		if(moduleName.equals("漫画秀"))
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_manhuaxiu));
		}
		else if(moduleName.equals("百宝箱"))	
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zhutiku));
		}
		else if(moduleName.equals("映像馆"))
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_yingxiangguan));
		}
		else if(moduleName.equals("故事汇"))
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gushihui));
		}
		else if(moduleName.equals("悦读慧"))
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_ruiduhui));
		}
		else if(moduleName.equals("资讯台"))
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zixuntai));
		}
		else if(moduleName.equals("公开课"))
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gongkaike));
		}
		else if(moduleName.equals("企业课堂"))
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_qiye));
		}
		else if(moduleName.equals("校园资讯"))
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_xiaoyuan));
		}
		else
		{
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_default));
		}	
	}
	
	/**
	 * View holder stored as the row view's tag, so findViewById runs only when a row view is first
	 * inflated.
	 */
	static class ListItemView
	{
		public View ModuleImg;
		public TextView ModuleTitle;
		public TextView MainTitle;
		public TextView SubTitle;
		public TextView Realtitle;
		public TextView Content;
		public String ContentImg_url;
		public ImageView ContentImg;
		public ImageView video_play_icon;
		public View book_comment_view;
		public TextView book_comment;
		public Button MoudleButton;
		public TextView NoteText;
		public TextView FavoriteText;
		public TextView Time;
		public TextView ModuleID;
		public TextView Content_url; 
		public TextView ModuleContent_ID;
		public TextView ExtraImage;
		public View line;
		public TextView my_position;
		public ImageView showorhide;
		public ImageView download;
	}
	
	public int GetCheckPos()
	{
		return radioButtonPos;
	}
	
	/**
	 * Opens the note screen with every field of the row, plus its position and this adapter's
	 * number, so that changeNoteNum can be routed back. Does nothing when already in NoteActivity.
	 */
	class MyClickListner implements OnClickListener
	{
		private int position;
		
		public MyClickListner(int position)
		{
			this.position = position;
		}
		
		public void onClick(View v)
		{
			if(context.getClass() != NoteActivity.class)
			{
				Intent intent = new Intent(context,NoteActivity.class);
				intent.putExtra("abilityTag", listItems.get(position).get("abilityTag"));
				intent.putExtra("moduleTag", listItems.get(position).get("moduleTag"));
				intent.putExtra("maintitle", listItems.get(position).get("maintitle"));
				intent.putExtra("subtitle", listItems.get(position).get("subtitle"));
				intent.putExtra("content", listItems.get(position).get("content"));
				intent.putExtra("time", listItems.get(position).get("time"));
				intent.putExtra("note_count", listItems.get(position).get("note_count"));
				intent.putExtra("favo_count", listItems.get(position).get("favo_count"));
				intent.putExtra("betweennow", listItems.get(position).get("betweennow"));
				intent.putExtra("extraImgUrl", listItems.get(position).get("extraImgUrl"));
				intent.putExtra("module_id", listItems.get(position).get("module_id"));
				intent.putExtra("module_content_ID", listItems.get(position).get("module_content_ID"));
				intent.putExtra("maximageurl", listItems.get(position).get("maximageurl"));
				intent.putExtra("videourl", listItems.get(position).get("videourl"));
				intent.putExtra("remarks", listItems.get(position).get("remarks"));
				intent.putExtra("introduce", listItems.get(position).get("introduce"));
				intent.putExtra("position",  position);
				intent.putExtra("adapterNum",  thisAdapterNum);
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Checks in order: the book introduction for 悦读慧 rows with a non-empty "introduce", then the
	 * video, then the large image. If none applies, the click does nothing. A missing moduleTag or
	 * "introduce" counts as empty.
	 */
	class ImageClickListner implements OnClickListener
	{
		private int position;
		private String book_commnet;
		
		public ImageClickListner(int position)
		{
			this.position = position;
		}
		
		public void onClick(View v)
		{
			book_commnet = listItems.get(position).get("introduce");
			if("悦读慧".equals(listItems.get(position).get("moduleTag"))&&book_commnet!=null&&!book_commnet.equals("")){
				ShowBookIntro_popwindow(v);
			}
			else if((listItems.get(position).get("videourl")!=null)&&!listItems.get(position).get("videourl").equals(""))
			{
				Intent intent = new Intent(context,ShowVideoActivity.class);
				intent.putExtra("videourl", listItems.get(position).get("videourl"));
				intent.putExtra("module_content_ID", listItems.get(position).get("module_content_ID"));
				context.startActivity(intent);
			}
			else if((listItems.get(position).get("maximageurl")!=null)&&!listItems.get(position).get("maximageurl").equals(""))
			{
				Intent intent = new Intent(context,ShowImgActivity.class);
				intent.putExtra("module_id", listItems.get(position).get("module_id"));
				intent.putExtra("moduleTag", listItems.get(position).get("moduleTag"));
				intent.putExtra("module_content_ID", listItems.get(position).get("module_content_ID"));
				intent.putExtra("larg_img_url", listItems.get(position).get("maximageurl"));
				context.startActivity(intent);
			}
		}
		@SuppressWarnings("deprecation")
		private void ShowBookIntro_popwindow(View v) 
		{
			final Dialog dialog = new Dialog(context, R.style.ConfirmDialog);
			dialog.setContentView(R.layout.book_introduce);
			dialog.setCanceledOnTouchOutside(true);
			TextView bookDetail = (TextView)dialog.findViewById(R.id.bookdetail);
			ImageButton btn_close = (ImageButton)dialog.findViewById(R.id.btn_close);
			
			if(book_commnet.equals(""))
				bookDetail.setText("暂无评论！");
			else
				bookDetail.setText(book_commnet);
			btn_close.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
				}
				
			});
			dialog.show();  
		}
	}
	
	/**
	 * Toggles the content between its full line count and five lines; isShow true means the next
	 * click expands it.
	 */
	class ShowOrHideOnClickListener implements OnClickListener
	{
		boolean isShow = true;
		ListItemView listItemView;
		
		ShowOrHideOnClickListener(ListItemView listItemView)
		{
			this.listItemView = listItemView;
		}
		
		public void onClick(View v)
		{
			if(isShow)
			{
				listItemView.showorhide.setImageResource(R.drawable.hide_selector);
				listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
				isShow = false;
			}
			else
			{
				listItemView.showorhide.setImageResource(R.drawable.show_selector);
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}
	}
	/**
	 * Starts a download only with a network connection and mounted external storage. When the
	 * download manager reports it is full, it offers to open the download screen instead.
	 */
	class DownloadClickListner implements OnClickListener
	{
		private int position;

		public DownloadClickListner(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v) 
		{
			CheckNetwork checknet = new CheckNetwork(context);
			if(checknet.CheckNetworkAvailable())
			{
				if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
					ToastUtil.show(context, "请检查sd卡是否可用！");
				}else{
					DownloadManager dm = DownloadService.getDownloadManager(context);
					if(dm.checkDownloadFull())
					{
						final SchoDialog dlg = new SchoDialog(context, "离线课程数已满，是否清空？");
						dlg.setOkListener(new OnClickListener() {
	 						
	 						@Override
	 						public void onClick(View v) {
	 							dlg.dismiss();
	 							Intent intent = new Intent(context, DownlloadMainActivity.class);
	 		 					context.startActivity(intent);
	 						}
	 					});
						dlg.show();
					}
					else
					{
						Course course = DownloadUtil.getCourseFromMap(listItems.get(position));
						// A course that already has a download entry is not added again; a paused or
						// failed one, shown with the plain button, is resumed. For a new one the icon
						// switches to the animation at once, before any broadcast arrives.
						if(dm.getDownloadInfoByCourse(course) == null){
							((ImageView)v).setImageResource(R.drawable.downloading_anim);
							animationDrawable = (AnimationDrawable) ((ImageView)v).getDrawable();
							animationDrawable.start();
							DownloadService.getDownloadManager(context).addNewDownload(listItems.get(position).get("maintitle"), true, false, course);
						}else if(dm.getDownloadInfoByCourse(course).getState() == HttpHandler.State.FAILURE
								|| dm.getDownloadInfoByCourse(course).getState() == HttpHandler.State.STOPPED){
							dm.resumeDownload(dm.getDownloadInfoByCourse(course));
							refreshDownloadState(context);
							notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
