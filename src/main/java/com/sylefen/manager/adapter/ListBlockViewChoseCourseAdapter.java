/*
 * Binds each course map into a listblock_chose_course row and keeps one row selected through a
 * radio-style button. getView fills a cached ListItemView holder and sets text, visibility and
 * images from the map's string values. It then attaches two listeners per row. MyClickListner
 * records the chosen position in radioButtonPos, which getView and GetCheckPos read back.
 * CourseClickListner opens NoteActivity with the row's fields unless the context is itself a
 * NoteActivity. ImageClickListner and ShowOrHideOnClickListener hold the image-tap and
 * expand/collapse behaviour for a row.
 */
package com.sylefen.manager.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.util.SetmoduleImage;

import java.util.List;
import java.util.Map;

/**
 * 笔记 模块adapter 笔记界面精选课程
 * 
 */
public class ListBlockViewChoseCourseAdapter extends ListBlockViewAdapter {

	/**
	 * Points at the holder of the row bound last; each getView call reassigns it before use.
	 */
	private ListBlockViewChoseCourseAdapter.ListItemView listItemView = null;
	
	//单选模式使用
	private int radioButtonPos=-1;
	/**
	 * Last radio button the user clicked, kept so its highlight can be cleared when another is
	 * chosen; radioButtonPos of -1 means nothing is chosen yet.
	 */
	private ImageButton selectedBtn;

	public ListBlockViewChoseCourseAdapter(Context context,
			List<Map<String, String>> listItems) {
		super(context, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no rows the given convertView is handed back unchanged, which may be null.
		if(getCount()==0) return convertView;

		// This new holder is only kept for a freshly inflated row; a recycled row swaps it for the
		// holder stored in its tag.
		listItemView = new ListBlockViewChoseCourseAdapter.ListItemView();
		if (convertView == null) {
			convertView = listContainer
					.inflate(R.layout.listblock_chose_course, null);
			listItemView.ModuleImg = convertView
					.findViewById(R.id.module_img);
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
			listItemView.book_comment_view = convertView.findViewById(R.id.book_comment_view);
			listItemView.book_comment = (TextView) convertView.findViewById(R.id.book_comment);
			listItemView.video_play_icon = (ImageView) convertView
					.findViewById(R.id.video_play_icon);
			
			listItemView.Time = (TextView) convertView.findViewById(R.id.time);
			listItemView.MoudleButton = (Button) convertView
					.findViewById(R.id.module_button);

			listItemView.NoteText = (TextView) convertView
					.findViewById(R.id.note);
			listItemView.FavoriteText = (TextView) convertView
					.findViewById(R.id.favorite);
			listItemView.line = convertView.findViewById(R.id.listblock_line);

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
			listItemView.showorhide=(ImageView)convertView.findViewById(R.id.showdetail_icon);
			listItemView.radioButton=(ImageButton)convertView.findViewById(R.id.selectButton);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListBlockViewChoseCourseAdapter.ListItemView) convertView.getTag();
		}

		// INVISIBLE rather than GONE keeps the image's space, so rows with and without "companyid"
		// stay aligned.
		if (listItems.get(position).get("companyid") != null) {
			listItemView.ModuleImg.setVisibility(View.INVISIBLE);
		} else {
			listItemView.ModuleImg.setVisibility(View.VISIBLE);
		}
		listItemView.MoudleButton.setText(listItems.get(position).get("abilityTag"));
		listItemView.ModuleTitle.setText(listItems.get(position).get("moduleTag"));
		listItemView.MainTitle.setText(listItems.get(position).get("maintitle"));
		listItemView.SubTitle.setText(listItems.get(position).get("subtitle"));
		// Reads back the two titles just set. For maintitle "Math" and subtitle "Unit 1", the line
		// shows "Math" bold in the given colour, a tab gap, then "Unit 1" in bold.
		String strs = "<font color= \"#0c79d2\"><b>"
				+ listItemView.MainTitle.getText()
				+ "</b></font>\t\t<font size=\"12\"><b>"
				+ listItemView.SubTitle.getText() + "</b></font>";

		listItemView.Realtitle.setText(Html.fromHtml(strs));

		// "content" must be present in every row map; a null value makes equals throw
		// NullPointerException.
		if (listItems.get(position).get("content").equals("")) {
			listItemView.Content.setVisibility(View.GONE);
		} else {
			listItemView.Content.setVisibility(View.VISIBLE);
			listItemView.Content.setText(listItems.get(position).get("content"));
		}
		listItemView.Time.setText(listItems.get(position).get("time"));
		// For a note_count of "4" the label reads "评论(4)".
		listItemView.NoteText
				.setText("评论(" + listItems.get(position).get("note_count") + ")");
		// Rows flagged "yes" under "from_favorite" show the cancel label instead of the favourite
		// count.
		if (listItems.get(position).get("from_favorite")!=null 
				&& listItems.get(position).get("from_favorite").equals("yes")) {
			listItemView.FavoriteText.setText("取消收藏");
		} else {
			listItemView.FavoriteText.setText("收藏("
					+ listItems.get(position).get("favo_count") + ")");
		}
		listItemView.ModuleID.setText(listItems.get(position).get("module_id"));
		listItemView.Content_url.setText(listItems.get(position).get("module_content_url"));		
		listItemView.ModuleContent_ID.setText(listItems.get(position).get("module_content_ID"));
		listItemView.ExtraImage.setText(listItems.get(position).get("extraImgUrl"));
     	listItemView.my_position.setText(Integer.toString(position));
     
		int th = DipToPixels(context,15);
    	int th_space=DipToPixels(context,10);
    	int aa=th+th_space;    	
    	
     	// Only the presence of "showdetial" matters, not its value. Both branches set the limit
     	// because a recycled row may carry the other row's setting.
     	if(listItems.get(position).get("showdetial") == null)
			listItemView.Content.setMaxLines(3);
		else
			listItemView.Content.setMaxLines(Integer.MAX_VALUE);

		SetmoduleImage.setmoduleString(position, listItems, context,
				listItemView.ModuleTitle);
		
		//判断是书籍还是视频
		if( (listItems.get(position).get("videourl") != null && !listItems.get(position).get("videourl").equals(""))&&
				(listItems.get(position).get("extraImgUrl") != null && !listItems.get(position).get("extraImgUrl").equals(""))
			)	
		{
			// The play icon appears only when both "videourl" and "extraImgUrl" are non-empty;
			// either one missing hides it.
			listItemView.video_play_icon.setVisibility(View.VISIBLE);
		}
		else
		{
			listItemView.video_play_icon.setVisibility(View.GONE);
		}

		// Only an empty string hides the image; a null value takes the loading branch.
		listItemView.ContentImg_url = listItems.get(position).get("extraImgUrl");
		if (!"".equals(listItemView.ContentImg_url)) {
			// The placeholder is shown first so a recycled row does not keep the previous row's
			// picture while the new one loads.
			listItemView.ContentImg
					.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(listItemView.ContentImg_url,
					listItemView.ContentImg);
			listItemView.ContentImg.setVisibility(View.VISIBLE);
		} else {
			listItemView.ContentImg.setVisibility(View.GONE);
		}
		
		 // The book comment appears only for these two tags and only when the detail flag is
		 // present; a recycled row's comment is hidden first.
		 listItemView.book_comment_view.setVisibility(View.GONE);
		 if(("悦读慧".equals(listItems.get(position).get("moduleTag"))
				 || "故事汇".equals(listItems.get(position).get("moduleTag"))) &&
				 listItems.get(position).get("showdetial") != null)
		 {
			 listItemView.book_comment_view.setVisibility(View.VISIBLE);
			 listItemView.book_comment.setText(listItems.get(position).get("remarks"));
		 }
		 
		// Uses an exact class match, so a subclass of NoteActivity is not treated as one here or
		// in CourseClickListner.
		if (context.getClass() == NoteActivity.class) {	
			convertView.setClickable(false);
			convertView.setFocusable(false);
			convertView.setFocusableInTouchMode(false);		
		}
		
		// Both branches set the background because a recycled row's button may still show another
		// row's selection.
		if(radioButtonPos==position)
			listItemView.radioButton.setBackgroundResource(R.drawable.search_btn_select_f);
		else
			listItemView.radioButton.setBackgroundResource(R.drawable.search_btn_select);
        
        // New listeners are made on every bind so each captures the position this view now shows,
        // not the one it showed before recycling.
        listItemView.radioButton.setOnClickListener(new MyClickListner(position));
		convertView.setOnClickListener(new CourseClickListner(position));
		return convertView;
	}


	/**
	 * Returns the position last chosen with a radio button, or -1 if none has been chosen.
	 */
	public int GetCheckPos()
	{
		return radioButtonPos;
	};
	
	/**
	 * 点击监听器并跳转到课程评论界面
	 * 
	 */	
	class CourseClickListner implements View.OnClickListener 
	{
		/**
		 * Fixed when the listener is created in getView; it indexes listItems when the row is
		 * tapped.
		 */
		private int position;

		public CourseClickListner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Inside NoteActivity a tap does nothing, so the note screen does not open another
			// copy of itself. Otherwise each row field is passed under its own map key.
			if (context.getClass() != NoteActivity.class) {			
				Intent intent = new Intent(context, NoteActivity.class);
				intent.putExtra("abilityTag",
						listItems.get(position).get("abilityTag"));
				intent.putExtra("moduleTag",
						listItems.get(position).get("moduleTag"));
				intent.putExtra("maintitle",
						listItems.get(position).get("maintitle"));
				intent.putExtra("subtitle",
						listItems.get(position).get("subtitle"));
				intent.putExtra("content",
						listItems.get(position).get("content"));
				intent.putExtra("time", listItems.get(position).get("time"));
				intent.putExtra("note_count",
						listItems.get(position).get("note_count"));
				intent.putExtra("favo_count",
						listItems.get(position).get("favo_count"));

				intent.putExtra("betweennow",
						listItems.get(position).get("betweennow"));
				intent.putExtra("extraImgUrl",
						listItems.get(position).get("extraImgUrl"));
				
				intent.putExtra("module_id",
						listItems.get(position).get("module_id"));
				intent.putExtra("module_content_ID",
						listItems.get(position).get("module_content_ID"));
				intent.putExtra("maximageurl", listItems.get(position).get("maximageurl"));
				intent.putExtra("videourl", listItems.get(position).get("videourl"));
				intent.putExtra("remarks", listItems.get(position).get("remarks"));
				intent.putExtra("introduce", listItems.get(position).get("introduce"));
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Chooses one action in this order: the intro dialog for "悦读慧" rows with a non-empty
	 * "introduce", else the video player when "videourl" is non-empty, else the large image when
	 * "maximageurl" is non-empty. Otherwise the tap does nothing.
	 */
	class ImageClickListner implements View.OnClickListener 
	{
		private int position;
		private String book_commnet;

		public ImageClickListner(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			book_commnet = listItems.get(position).get("introduce");
			// "moduleTag" and "introduce" must be non-null for this row, or equals throws
			// NullPointerException.
			if(listItems.get(position).get("moduleTag").equals("悦读慧") && !book_commnet.equals(""))
				ShowBookIntro_popwindow(v);
			else if(listItems.get(position).get("videourl") != null && !listItems.get(position).get("videourl").equals("")){
				
				 Intent intent = new Intent(context, ShowVideoActivity.class);
				 intent.putExtra("videourl", listItems.get(position).get("videourl"));
				 intent.putExtra("module_content_ID",
							listItems.get(position).get("module_content_ID"));
				 context.startActivity(intent);
			}
			else if(listItems.get(position).get("maximageurl") != null && !listItems.get(position).get("maximageurl").equals("")){
				Intent intent = new Intent(context, ShowImgActivity.class);
				intent.putExtra("module_id",
						listItems.get(position).get("module_id"));
				intent.putExtra("moduleTag",
						listItems.get(position).get("moduleTag"));
				intent.putExtra("module_content_ID",
						listItems.get(position).get("module_content_ID"));
				intent.putExtra("larg_img_url", listItems.get(position).get("maximageurl"));
				context.startActivity(intent);
			}
		}

		private void ShowBookIntro_popwindow(View v) {
			
			final Dialog dialog = new Dialog(context, R.style.ConfirmDialog);
			dialog.setContentView(R.layout.book_introduce);
			// A tap outside the dialog closes it, as does the close button below.
			dialog.setCanceledOnTouchOutside(true);  
			
			TextView bookDetail = (TextView) dialog.findViewById(R.id.bookdetail); 
			ImageButton btn_close = (ImageButton) dialog.findViewById(R.id.btn_close);
			
			// An empty comment shows the placeholder text instead of a blank dialog.
			if(book_commnet.equals(""))
				bookDetail.setText("暂无评论！");
			else
		        bookDetail.setText(book_commnet);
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
   * Stored as the row view's tag so a recycled row skips the findViewById lookups.
   */
  static class ListItemView { // 自定义控件集合
		public View ModuleImg; 
		public TextView ModuleTitle; 
		public TextView MainTitle; 
		public TextView SubTitle; 
		public TextView Realtitle; 
		public TextView Content; 	
		public String ContentImg_url; 	
		public ImageView ContentImg; 
		public View book_comment_view;
		public TextView book_comment;
		public ImageView video_play_icon;

		public TextView Time; 
		public Button MoudleButton; 
		public TextView NoteText; //评论
		public TextView FavoriteText;//收藏
		public View line; 

		public TextView ModuleID;
		public TextView Content_url;
		public TextView ModuleContent_ID;
		public TextView ExtraImage; // URL
		public TextView my_position;
		public ImageView showorhide;
		public ImageButton radioButton;

	}
  /**
   * Toggles one row's text between its full line count and five lines. isShow starts true, so the
   * first tap expands. The flag lives in the listener, not in the row data.
   */
  class ShowOrHideOnClickListener implements View.OnClickListener{
	    ListItemView listItemView;
	    boolean isShow = true;
	   
	    ShowOrHideOnClickListener(ListItemView listItemView){
	    	this.listItemView = listItemView;
	    }
	    
	    @Override
		public void onClick(View v) {
	    	if(isShow){
	    		listItemView.showorhide.setImageResource(R.drawable.hide_selector);
	    		// getLineCount is the laid-out line count, so this removes the cap only as far as
	    		// the text already measured.
	    		listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
	    		isShow = false;
	    	}else{
	    		listItemView.showorhide.setImageResource(R.drawable.show_selector);
	    		listItemView.Content.setMaxLines(5);
	    		isShow =true;
	    	}

	    }
  }
  
	//单选监听事件
		class MyClickListner implements View.OnClickListener 
		{
			private int position;
			public MyClickListner(int position) {
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				// The previous button is reset before this one is highlighted. Clicking the same
				// button twice therefore leaves it highlighted. The shown rows are then bound again
				// from radioButtonPos, since a recycled view may now show the previous row.
				radioButtonPos=position;
				if(selectedBtn!=null)
					selectedBtn.setBackgroundResource(R.drawable.search_btn_select);
				notifyDataSetChanged();
				
				// The clicked button is highlighted at once and remembered in selectedBtn for the
				// next selection.
				v.setBackgroundResource(R.drawable.search_btn_select_f);
				selectedBtn=(ImageButton)v;
				
			}			
		}
}
