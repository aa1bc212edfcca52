/*
 * Binds a list of TaskNode records to rows of the task_lesson_item layout, one row per node, for a
 * list view host. getView fills each row's two TextViews from the node's content, then
 * Setmodule_img picks the first TextView's background from the module name that the same getView
 * call just stored in module_name. The listItemView and module_name fields are overwritten on
 * every getView, so Setmodule_img must run right after them and only ever acts on the row
 * currently being bound.
 */
package com.sylefen.module.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.module.task.entity.TaskNode;

import java.util.List;

public class TaskLessonAdapter  extends  BaseAdapter{
	protected Context context;
	protected LayoutInflater listContainer; // 视图容器
	/**
	 * Held by reference, so clear and remove change the caller's list itself.
	 */
	protected List<TaskNode> tasknode;
	/**
	 * Shared by all rows and replaced on every getView call, so it is not a per-row holder.
	 */
	private ListItemView listItemView = null;
	/**
	 * Public and read on each inflate, so changing it affects only rows created afterwards.
	 */
	public int layoutID;
	public String module_id;
	public String module_name;

	public TaskLessonAdapter(Context context, List<TaskNode> tasknode) {
		listContainer = LayoutInflater.from(context);
		this.tasknode = tasknode;
		this.context = context;
		this.layoutID=R.layout.task_lesson_item;
	}

	@Override
	public int getCount() {
		return tasknode != null ? tasknode.size()-1 : 0;
	}

	@Override
	public Object getItem(int position) {

		return tasknode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Empties the backing list without calling notifyDataSetChanged, so the host view refreshes
	 * only when that is called separately.
	 */
	public void clear() {
		if (tasknode != null) {
			tasknode.clear();
		}
	}
	
	public void remove(int i) {
		tasknode.remove(i);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// No holder is attached as a tag, so recycled rows still look up both TextViews again
		// below.
		listItemView = new ListItemView(); // 显示某一项的详细内容
		if (convertView == null) {
			convertView = listContainer.inflate(layoutID, null);
		}

			listItemView.textview = (TextView) convertView.findViewById(R.id.textview);
			listItemView.textview1 = (TextView) convertView.findViewById(R.id.textView1);

			TaskNode  taskNode = tasknode.get(position);
			 module_id = String.valueOf(taskNode.getContent().getTableId());
			 // Setmodule_img reads this field instead of taking a parameter, so it must be set
			 // first.
			 module_name= taskNode.getContent().getTableName();
			listItemView.textview.setText(taskNode.getContent().getTableName());
			Setmodule_img();
			listItemView.textview1.setText(taskNode.getContent().getTitle());
	
		return convertView;
	}
	
	/**
	 * Matches the module name against nine fixed titles. For example, a node whose table name is
	 * 百宝箱 gets bg_study_bbx. Any other name gets the default background, and the text set moments
	 * earlier in getView is replaced by course_module_default_text.
	 */
	protected void Setmodule_img(){
		if (this.module_name.equals("漫画秀")) {// 漫画秀
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_mhx));
		} else if (this.module_name.equals("百宝箱")) {// 百宝箱
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_bbx));
		} else if (this.module_name.equals("映像馆")) {// 映像馆
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_yxg));
		} else if (this.module_name.equals("故事汇")) {// 故事汇
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_gsh));
		} else if (this.module_name.equals("悦读慧")) {// 悦读慧
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_ydh));
		} else if (this.module_name.equals("资讯台")) {// 资讯台
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_zxt));
		} else if (this.module_name.equals("公开课")) {// 公开课
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_gkk));
		} else if (this.module_name.equals("企业课堂")) {// 企业课堂
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_qy));
		} else if (this.module_name.equals("校园资讯")) {// 校园资讯
			listItemView.textview.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_study_xy));
		} else {
			listItemView.textview
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.bg_study_default));
			listItemView.textview.setText(context.getResources().getString(
					R.string.course_module_default_text));
		}
	}
	

	/**
	 * Holds the two TextViews of the row being bound, for getView and Setmodule_img.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView textview;
		public TextView textview1;
	}
	
}
