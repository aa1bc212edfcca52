/*
 * Shows one numbered cell per question in a result grid, colored by a per-question boolean, and
 * opens the matching lesson when a cell is tapped. Tapping is gated on the user's best star rank.
 * Once at least one star is reached, a TaskLessonFragment receives the task and a lesson position
 * derived from the cell index, and it replaces the task_detail_home container with a back-stack
 * entry.
 */
package com.sylefen.module.task.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.module.task.activity.TaskLessonFragment;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.UserAnswer;

/**
 * 考试结果对应的题库展示
 */
public class TaskResultAdapter extends BaseAdapter{

    /**
     * One entry per cell. Its length sets getCount; true picks rush_bg_07 and false picks
     * rush_bg_08.
     */
    boolean[] datas;// 每题的状态，决定背景图
    Context ctx;
    LayoutInflater inflater;
    Task task;
    UserAnswer userAnswer;

    public TaskResultAdapter(boolean[] datas, Context ctx, Task task, UserAnswer userAnswer) {
        this.datas = datas;
        this.ctx = ctx;
        this.task = task;
        this.userAnswer = userAnswer;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: the TextView lookup happens once per inflated row and is reused through
        // the view tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_result_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Labels are one-based, so position 0 shows 1.
        holder.textView.setText(""+(position+1));
        holder.textView.setBackgroundResource(datas[position]?R.drawable.rush_bg_07:R.drawable.rush_bg_08);
        // A new listener is attached on each bind so it captures this position, not the one a
        // recycled view held before.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userAnswer.getBestStarRank() < 1) {
                    ToastUtil.show(ctx, "需要成绩达到一星之后才能查看哦，继续加油吧！");
                } else {
                    TaskLessonFragment taskLessonFragment = new TaskLessonFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("taskId", task.getId());
                    bundle.putBoolean("exam", false);
                    bundle.putSerializable("task", task);
                    // Two cells map to one lesson. Position 5 gives lesson index 2 with bottom
                    // true; position 4 gives lesson index 2 with bottom false.
                    bundle.putInt("task_lesson_index", position / 2);
                    bundle.putBoolean("bottom", position % 2 == 1);
                    // ctx must be a FragmentActivity for the cast that follows to succeed.
                    taskLessonFragment.setArguments(bundle);
                    ((FragmentActivity) ctx).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.task_detail_home, taskLessonFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
        return convertView;
    }
    class ViewHolder{
        public TextView textView;
    }
}
