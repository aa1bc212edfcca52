/*
 * Draws each task group as its name above a curve view, placing task nodes in a snaking grid four
 * per line and joining each node to the one before it. The constructor stores a quarter of the
 * screen width in the static TASK_W and decodes the shared bitmaps once. getView clears the reused
 * curve view's cached shapes and recomputes each node's position, colour and star count. It then
 * sets the view's height from the number of lines and routes node taps to
 * TasksCustomsHome.openTask with the row's position.
 */
package com.sylefen.module.task.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.module.task.activity.TasksCustomsHome;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskGroup;
import com.sylefen.module.task.util.CommonUtils;
import com.sylefen.module.task.view.CubicBezierCurve;
import com.sylefen.module.task.view.CubicBezierCurve.Point;

import java.util.List;

/**
 * The rows of the level map: a group's name over its tasks, drawn by CubicBezierCurve as nodes
 * joined by curves, four to a line, each line running back the other way.
 */
public class TaskGroupAdapter extends BaseAdapter {
	/** The width of one task on the map, in px: a quarter of the screen. */
	public static int TASK_W;
	private static final int PER_LINE = 4;

	private final TasksCustomsHome home;
	private final List<TaskGroup> groups;
	private final Bitmap logo, starOn, starOff;

	public TaskGroupAdapter(TasksCustomsHome home, List<TaskGroup> groups) {
		this.home = home;
		this.groups = groups;
		// TASK_W is static, so every reader sees the width computed by the most recently built
		// adapter.
		TASK_W = home.getResources().getDisplayMetrics().widthPixels / PER_LINE;
		logo = BitmapFactory.decodeResource(home.getResources(), R.drawable.task_logo);
		starOn = BitmapFactory.decodeResource(home.getResources(), R.drawable.task_star_on);
		starOff = BitmapFactory.decodeResource(home.getResources(), R.drawable.task_star_off);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(home).inflate(R.layout.task_group_item, parent, false);
		}
		TaskGroup group = groups.get(position);
		((TextView) convertView.findViewById(R.id.task_group_name)).setText(group.getName());
		CubicBezierCurve curve = (CubicBezierCurve) convertView.findViewById(R.id.task_group_curve);
		// convertView may come back holding another group's shapes, so they are cleared before
		// this group's shapes are added.
		curve.clearCashs();

		int top = CommonUtils.dp2px(home, 30);
		int lineH = CommonUtils.dp2px(home, 100);
		int r = CommonUtils.dp2px(home, 18);
		List<Task> tasks = group.getTaskList();
		Point last = null;
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			int line = i / PER_LINE;
			int col = line % 2 == 0 ? i % PER_LINE : PER_LINE - 1 - i % PER_LINE;
			// x is the centre of the column, and odd indices sit 20dp lower than even ones, which
			// zigzags the path.
			Point p = new Point(col * TASK_W + TASK_W / 2, top + line * lineH + (i % 2) * CommonUtils.dp2px(home, 20));
			if (last != null) {
				// The middle point is halfway across and one radius above the higher node (the
				// smaller y); the first node has no predecessor and gets no curve.
				curve.setPoints(last, new Point((last.x + p.x) / 2, Math.min(last.y, p.y) - r), p);
			}
			last = p;
			// Task's locked values 3 and 2 each get their own colour, and any other value gets the
			// third.
			int color = task.getLocked() == 3 ? 0xff01ba3a : task.getLocked() == 2 ? 0xfff1a46b : 0xff82baf1;
			// A missing user record or a missing best rank both draw zero stars; the Integer is
			// unboxed only when it is non-null.
			int stars = task.getRelUser() == null || task.getRelUser().getBestStartRank() == null ? 0
					: task.getRelUser().getBestStartRank();
			curve.setTaskHolder(new CubicBezierCurve.TaskHolder(new CubicBezierCurve.Circle(p.x, p.y, r, color),
					new CubicBezierCurve.Img(logo, p.x, p.y, r, r), stars, starOff, starOn, task.getName(),
					0xff333333, CommonUtils.sp2px(home, 12), Typeface.DEFAULT));
		}
		// This rounds up: 5 tasks give 2 lines of 100dp, and 0 tasks give 0, leaving only the 30dp
		// top margin.
		int lines = (tasks.size() + PER_LINE - 1) / PER_LINE;
		curve.getLayoutParams().height = top + lines * lineH;
		curve.setOnTaskClickListener(new CubicBezierCurve.OnTaskClickListener() {
			@Override
			public void onTaskClick(int i) {
				// position is final, so each listener keeps its own row's group index; i is the
				// index of the tapped task within that group.
				home.openTask(position, i);
			}
		});
		curve.invalidate();
		return convertView;
	}
}
