/*
 * Shows the analysis of every question in a task: the task comes from the "task" argument, the
 * questions of all its nodes are joined in node order into one list, and TaskExamAnalysisAdapter
 * renders them. The root view consumes all touches, and the header's back button hands off to the
 * activity's back handling. On detach with an empty back stack it asks TaskDetailActivity to
 * restore the task title.
 */
package com.sylefen.module.task.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.manager.activity.R;
import com.sylefen.module.task.adapter.TaskExamAnalysisAdapter;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskNode;
import com.sylefen.module.task.entity.TaskNodeExam;
import com.sylefen.module.task.view.TaskHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答Result界面
 * 
 */
public class TaskResultAnalysisFragment extends ReloadFragment implements
        OnTouchListener {

    // --组件--
    private TaskHeaderView taskHeaderView;
    private LinearLayout loadFailed;
    private ListView examAnalysis;

    // --业务数据--
    private List<TaskNodeExam> userExam;
    private List<Question> datas;
    private TaskExamAnalysisAdapter examAdapter;

    private Task task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView needs a task, so the arguments must carry "task", as
        // TaskDetailActivity.onAnalysis provides.
        task = (Task) ((getArguments() != null) ? getArguments().getSerializable("task")
                : null);
        // The list is created once per fragment instance and filled in onCreateView.
        datas = new ArrayList<Question>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.task_exam_analysis, container, false);
        v.setOnTouchListener(this);
        ViewUtils.inject(this, v);
        initView(v);

        // Appends each node's questions in node order, so the analysis reads as one continuous
        // exam.
        for (int i = 0; i < task.getNodeList().size(); i ++) {
            TaskNode node = task.getNodeList().get(i);
            List<Question> questions = node.getContent().getQuestionList();
            datas.addAll(questions);
        }
        examAdapter = new TaskExamAnalysisAdapter(getActivity(),
                datas, false, null);
        examAnalysis.setAdapter(examAdapter);

        return v;
    }

    private void initView(View v) {
        taskHeaderView = (TaskHeaderView) v.findViewById(R.id.task_header);
        loadFailed = (LinearLayout) v.findViewById(R.id.load_failed);
        examAnalysis = (ListView) v.findViewById(R.id.exam_analysis);

        v.findViewById(R.id.task_back)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Goes through the activity's onBackPressed, which lets a registered
                        // OnBackPressedListener act first.
                        getActivity().onBackPressed();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void reload() {}

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.d("onDetach--getBackStackEntryCount="
                + getFragmentManager().getBackStackEntryCount());
        // A count of 0 means the detail page is showing again, so the host activity restores its
        // title; the cast requires TaskDetailActivity as host.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            ((TaskDetailActivity) getActivity())
                    .onBackTaskDetail();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view, so none passes to views behind the
        // fragment.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header title is set again each time the fragment resumes.
        taskHeaderView.setTaskTitle(R.string.task_text_exam_analysis);
    }
}
