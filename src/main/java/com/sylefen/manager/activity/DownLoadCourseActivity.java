/*
 * Shows the courses whose downloads have finished as a list inside a given view, with a title that
 * counts them. Start finds the list and empty-state views, fills the list from the download
 * manager, and registers a receiver that refills it when a download finishes or all courses are
 * deleted. Stop unregisters that receiver. FillContent turns each successful DownloadInfo into a
 * map of course fields, and the inner adapter binds those maps to rows. Each delete button needs
 * two taps before it removes a download, updates the count and broadcasts the deletion, while
 * tapping a row opens a detail screen with that course's fields.
 */
package com.sylefen.manager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.adapter.MyBaseAdapter;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadCourseActivity
{
	private TextView noContent;
	private ListView course;
	private View view;
	private Context context;
	private BroadcastReceiver br;
	private TextView titleText;
	
	/**
	 * One map per finished course, keyed by the names FillContent writes and the adapter and click
	 * listeners read back; cleared and rebuilt on each fill.
	 */
	private List<Map<String, Object>> content_list = new ArrayList<Map<String, Object>>();
	
	private DownLoadAdapter adapter;
	/**
	 * Only stores the view and context; no views are looked up until Start, so Start must run
	 * before FillContent or any broadcast can reach it.
	 */
	public DownLoadCourseActivity(View v ,Context context) {
		this.context = context;
		view = v;
	}
	
	/**
	 * title is the view whose text shows the downloaded count. The list is filled once here,
	 * then again on each finish or delete-all broadcast until Stop runs.
	 */
	protected void Start(TextView title){
		
		titleText = title;
		// The views are found before the first fill because FillContent shows or hides them and
		// would otherwise hit null fields.
		course = (ListView)view.findViewById(R.id.course);
		noContent = (TextView)view.findViewById(R.id.noContent);
		
		FillContent();
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConstValue.PACKAGE_NAME +".dowanloadCourseFinish");
        myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".DeleteAllCourseFinish");
  
        // Both actions trigger the same full refill; nothing in the intent is read.
        br = new BroadcastReceiver()
        {
	          public void onReceive(Context context, Intent intent)
	          {
	          	FillContent();
	          }
        };
        context.registerReceiver(br, myIntentFilter); 
	}

	public void Stop(){
		if(br != null){
			try {
				// Unregistering a receiver that is not registered throws, so the failure is only
				// logged; clearing br afterwards makes a repeated Stop do nothing.
				context.unregisterReceiver(br);
			} catch (Exception e) {
				e.printStackTrace();
			}
			br = null;
		}
	}
	
	/**
	 * 填充模块内容
	 */
	@SuppressWarnings("static-access")
	void FillContent()
	{
		// Clearing first keeps a refill from adding the same courses a second time.
		content_list.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		
		for (int i=0; i<downloadInfos.size(); i++)
		{
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// Only SUCCESS entries become rows; loading, stopped, waiting and failed downloads are
			// skipped, so the count covers finished downloads only.
			switch (downloadInfo.getState())
			{
				case LOADING:
					break;
				case STOPPED:
					break;
				case WAITING:
					break;
				case FAILURE: 
					break;
				case SUCCESS:
					Course c = downloadInfo.getCourse();
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("abilityTag", c.getAbilityname());
					map.put("moduleTag", c.getName());
					map.put("maintitle", c.getTitle1());
					map.put("subtitle", c.getTitle2());
					map.put("content", c.getContent());
					map.put("extraImgUrl", c.getImageUrl());
					map.put("time", c.getDatetime());
					map.put("note_count", c.getNotes());
					map.put("favo_count", c.getFavorite());
					map.put("module_id",c.getTableId());
					map.put("module_content_url", c.getUrl());
					map.put("module_content_ID", c.getCourseId());
					map.put("maximageurl", c.getMaximageurl());
					map.put("videourl", c.getVideourl());
					map.put("remarks", c.getRemarks());
					map.put("introduce", c.getIntroduce());
					map.put("orderdiy", c.getOrderdiy());
					content_list.add(map);
					break;
				default:
					break;
			}
		}
		if (content_list.size()>0)
		{
			noContent.setVisibility(View.GONE);
			course.setVisibility(View.VISIBLE);
			// A new adapter is built on every fill instead of notifying the old one, which also
			// drops any armed delete button along with the old adapter's state.
			adapter = new DownLoadAdapter(context,content_list);
			course.setAdapter(adapter);
			
			// A limit of -1 means only the count is shown; otherwise the limit is appended, e.g. 3
			// finished courses with a limit of 10 gives (3/10).
			if (dm.MAX_DOWNLOAD_COURSE_NUM == -1)
			{
				titleText.setText("已下载 (" + Integer.toString(content_list.size()) + ")");
			}
			else 
			{
				titleText.setText("已下载 (" + Integer.toString(content_list.size()) + 
										"/" + Integer.toString(dm.MAX_DOWNLOAD_COURSE_NUM) + ")");
			}
		}
		else 
		{
			course.setVisibility(View.GONE);
			noContent.setVisibility(View.VISIBLE);
			titleText.setText("已下载 (0)");
		}
	}
	
	class DownLoadAdapter extends MyBaseAdapter
	{
		/**
		 * Holder of the row being bound; getView sets it before calling Setmodule_img, which reads
		 * it instead of taking it as a parameter.
		 */
		ListItemView listItemView = null;
		/**
		 * The button currently showing the armed label, kept so that arming another row or
		 * deleting can reset its text and background.
		 */
		private Button selectToDeleteBtn;
		/**
		 * Position of the armed row, or -1 when none; getView uses it to restore the armed look
		 * when rows are rebound or recycled.
		 */
		private int seletePos = -1;
		public DownLoadAdapter(Context context, List<Map<String, Object>> listItems)
		{
			super(context, listItems);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Inflating only when there is no view to reuse, and caching the child views in
				// the tag, avoids repeated lookups while the list scrolls.
				convertView = listContainer.inflate(R.layout.download_course_item, null);
				listItemView = new ListItemView();
				listItemView.module_img = (ImageView) convertView.findViewById(R.id.module_img);
				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				listItemView.module = (TextView) convertView.findViewById(R.id.module);
				listItemView.time = (TextView) convertView.findViewById(R.id.time);
				listItemView.delete = (Button) convertView.findViewById(R.id.delete);
				convertView.setTag(listItemView);
			}
			else
			{
				listItemView = (ListItemView) convertView.getTag();
			}
			
			Setmodule_img(position);
			listItemView.title.setText((String) listItems.get(position).get("maintitle"));
			listItemView.module.setText((String) listItems.get(position).get("abilityTag"));
			listItemView.time.setText((String) listItems.get(position).get("time"));
			
			final String courseId = (String) content_list.get(position).get("module_content_ID");
			
			final DownloadInfo info = DownloadService.getDownloadManager(context).getDownloadInfoByCourse(courseId);
			
			// A fresh listener per bind captures this row's position and DownloadInfo, so a
			// recycled view acts on the entry it now shows, not the one it showed before.
			listItemView.delete.setOnClickListener(new DeleteClickListner(position,info));
			
			// The look is set in both branches because a recycled view may still carry the armed
			// label from another position.
			if (seletePos == position)
			{
				listItemView.delete.setText("确认删除");
				listItemView.delete.setBackgroundResource(R.drawable.delete_btn_selector);
			}
			else
			{
				listItemView.delete.setText("");
				listItemView.delete.setBackgroundResource(R.drawable.down_delete);
			}

			convertView.setOnClickListener(new MyClickListner(position));
			return convertView;
			
		}
		
		class DeleteClickListner implements View.OnClickListener
		{
			private int position;
			private DownloadInfo info;
			public DeleteClickListner(int pos,DownloadInfo info)
			{
				this.position = pos;
				this.info = info;
			}
			
			@SuppressWarnings("static-access")
			public void onClick(View v)
			{
				// A first tap arms the button, a second tap on the armed button deletes
				if (((Button)v).getText().toString().equals("确认删除"))
				{
					
					DownloadManager dm = DownloadService.getDownloadManager(context);
					try
					{
						// If the database removal fails the error is only logged, and the row is
						// still removed from the list below.
						dm.removeDownload(info);
					} catch (DbException e)
					{
						e.printStackTrace();
					}
					// position is the one captured at bind time; notifyDataSetChanged makes
					// getView rebind the visible rows with listeners for their new positions.
					listItems.remove(position);
					notifyDataSetChanged();
					
					if (dm.MAX_DOWNLOAD_COURSE_NUM == -1)
					{
						titleText.setText("已下载 (" + Integer.toString(content_list.size()) + ")");
					}
					else 
					{
						titleText.setText("已下载 (" + Integer.toString(content_list.size()) + 
												"/" + Integer.toString(dm.MAX_DOWNLOAD_COURSE_NUM) + ")");
					}
					
					if (selectToDeleteBtn != null)
					{
						selectToDeleteBtn.setText("");
						selectToDeleteBtn.setBackgroundResource(R.drawable.down_delete);
					}
					
					// This class's own receiver does not listen for this action, so sending it
					// does not trigger a refill here.
					Intent intent = new Intent();
					intent.setAction(ConstValue.PACKAGE_NAME + ".courseHaveDeleted");
					context.sendBroadcast(intent);
					
					// Resetting the position keeps any row that lands on the deleted position from
					// being rebound in the armed state.
					seletePos = -1;
				}
				else
				{
					// Arming a row first disarms the previously armed button, so at most one row
					// shows the armed label.
					if (selectToDeleteBtn != null)
					{
						selectToDeleteBtn.setText("");
						selectToDeleteBtn.setBackgroundResource(R.drawable.down_delete);
					}
					((Button)v).setText("确认删除");
					((Button)v).setBackgroundResource(R.drawable.delete_btn_selector);
					selectToDeleteBtn = (Button)v;
					seletePos = position;
					
					// Refreshing makes every rebound row follow seletePos rather than whatever its
					// recycled view last showed.
					notifyDataSetChanged();
				}
			}
		}
		
		class MyClickListner implements View.OnClickListener
		{
			private int position;
			public MyClickListner(int position)
			{
				this.position = position;
			}
			@Override
			public void onClick(View v)
			{
				// The type extra marks the detail screen as opened from the download list; the
				// other extras copy this row's map values under the same keys FillContent used.
				Intent i = new Intent(context, NoteNoCommentActivity.class);
				i.putExtra("type", "download");
				i.putExtra("abilityTag", (String) listItems.get(position).get("abilityTag"));
				i.putExtra("moduleTag", (String) listItems.get(position).get("moduleTag"));
				i.putExtra("maintitle", (String) listItems.get(position).get("maintitle"));
				i.putExtra("subtitle", (String) listItems.get(position).get("subtitle"));
				i.putExtra("content", (String) listItems.get(position).get("content"));
				i.putExtra("time", (String) listItems.get(position).get("time"));
				i.putExtra("note_count", (String) listItems.get(position).get("note_count"));
				i.putExtra("favo_count", (String) listItems.get(position).get("favo_count"));
				i.putExtra("extraImgUrl", (String) listItems.get(position).get("extraImgUrl"));
				i.putExtra("module_id", (String) listItems.get(position).get("module_id"));
				i.putExtra("module_content_ID", (String) listItems.get(position).get("module_content_ID"));
				i.putExtra("maximageurl",(String) listItems.get(position).get("maximageurl"));
				i.putExtra("videourl", (String) listItems.get(position).get("videourl"));
				i.putExtra("remarks", (String) listItems.get(position).get("remarks"));
				i.putExtra("introduce", (String) listItems.get(position).get("introduce"));
				context.startActivity(i);
			}
		}
		

		class ListItemView
		{ 
			public ImageView module_img; 
			public Button delete;
			public TextView time;
			public TextView title;
			public TextView module;
		}
		
		/**
		 * Sets the icon of the row held in listItemView, so it must be called only after getView
		 * has set that holder for this position.
		 */
		protected void Setmodule_img(int position){
			// moduleName stays empty if the tag is missing or reading it throws, and an empty name
			// falls through to the default icon.
			String moduleName = "";
			try {
				moduleName = listItems.get(position).get("moduleTag").toString();
			} catch (Exception e) {}
			
			// An exact match against each known module name picks the icon; any other name,
			// including the empty one, gets module_default.
			if(moduleName.equals("漫画秀"))			
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_manhuaxiu));
			}	
			else if(moduleName.equals("百宝箱"))
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zhutiku));
			}
			else if(moduleName.equals("映像馆"))
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_yingxiangguan));
			}
			else if(moduleName.equals("故事汇"))
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gushihui));
			}
			else if(moduleName.equals("悦读慧"))
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_ruiduhui));
			}
			else if(moduleName.equals("资讯台"))
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zixuntai));
			}
			else if(moduleName.equals("公开课"))
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gongkaike));
			}
			else if(moduleName.equals("企业课堂"))
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_qiye));
			}
			else if(moduleName.equals("校园资讯"))
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_xiaoyuan));
			}
			else 
			{
				listItemView.module_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_default));
			}
		}
	}
}
