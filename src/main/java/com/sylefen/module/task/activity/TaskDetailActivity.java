/*
 * Shows one task's detail page (case introduction, title, content and image, the lesson list, and
 * either a start button or a passed panel) and hosts the quiz, result and analysis fragments in
 * the task_detail_home container. The Task arrives in the launch intent; when it has no case yet
 * it is fetched from the server with the user and task ids and replaces the field. Fragments go on
 * the back stack, and its size decides whether back and reload act on the page itself or on the
 * top fragment. The same Task object is handed to fragments, changed by onQuiz and onGetResult,
 * and returned to the caller with the group and task indices when the activity finishes.
 */
package com.sylefen.module.task.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.adapter.TaskLessonAdapter;
import com.sylefen.module.task.entity.JsonTaskDetail;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.RelTaskUser;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskNode;
import com.sylefen.module.task.entity.UserAnswer;
import com.sylefen.module.task.util.C;
import com.sylefen.module.task.view.TaskHeaderView;

import java.util.List;

public class TaskDetailActivity extends FragmentActivity {

    // --组件--
    private TaskHeaderView taskHeaderView;
    private ImageView taskImg;
    private TextView taskInfo;
    private TextView taskCaseTitle;
    private TextView taskCaseContent;
    private Button taskStartQuiz;
    private ListView lesson_list;
    private LinearLayout taskPass;
    private LinearLayout loadFailed;
    private SchoProgress progress;

    /**
     * The task shown; replaced by the server copy after a successful fetch and returned to the
     * caller in goTaskGroupHome.
     */
    private Task task;
    private String groupName;
    /**
     * Registered by a fragment through setOnReload and called by onReload only while the back
     * stack is not empty.
     */
    IOnReload onReload;
    /**
     * Group and task positions read from the launch intent, -1 when absent, returned unchanged in
     * the result.
     */
    private int groupIndex;
    private int taskIndex;
    /**
     * Consulted by onBackPressed only while some fragment is on the back stack.
     */
    protected TaskDetailActivity.OnBackPressedListener onBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.activityInAnim(this);
        setContentView(R.layout.task_details);
        // init must run before setTitle, which writes to taskHeaderView, and progress must exist
        // before refreshTaskDetials, which shows or dismisses it.
        init();
        task = (Task) getIntent().getExtras().getSerializable("task");
        taskIndex = getIntent().getIntExtra("taskIndex", -1);
        groupIndex = getIntent().getIntExtra("groupIndex", -1);
        groupName = getIntent().getStringExtra("groupName");
        setTitle();
        progress = SchoProgress.createDialog(this);
        refreshTaskDetials();
    }

    private void init() {
        taskHeaderView = (TaskHeaderView) findViewById(R.id.task_header);
        taskInfo = (TextView) findViewById(R.id.task_info);
        taskImg = (ImageView) findViewById(R.id.task_img);
        taskCaseTitle = (TextView) findViewById(R.id.task_case_title);
        taskCaseContent = (TextView) findViewById(R.id.task_case_content);
        taskStartQuiz = (Button) findViewById(R.id.task_start_quiz);
        taskPass = (LinearLayout) findViewById(R.id.task_pass);
        lesson_list = (ListView) findViewById(R.id.lesson_list);
        loadFailed = (LinearLayout) findViewById(R.id.load_failed);

        // The header's back button finishes with a result and no action, as a back press with an
        // empty stack does.
        findViewById(R.id.task_back)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goTaskGroupHome(null);
                    }
                });
    }

    // 获取关卡详情
    private void refreshTaskDetials() {
        // The request is made only while the task has no case yet; a task that has its case is
        // shown as it is.
        if (task != null && task.getTaskCase() != null) {
            // A task that already has its case is shown without a request; onHttpEnd(true) still
            // runs to hide the load-failed panel. With a null task neither branch runs and the
            // page keeps its layout defaults.
            onHttpEnd(true);
            refreshView(task);
        } else if (task != null) {
            RequestParams params = new RequestParams();
            // The form body carries the current user id and the task id as strings.
            params.addBodyParameter("userId", "" + UserInfo.getUserId());
            params.addBodyParameter("taskId", "" + task.getId());
            HttpUtilsSingleton.getInstance().post(
                    C.TASK_INTERFACE_PRE + "getTaskDetail.action",
                    params, new RequestCallbackEx<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Passing null keeps the progress dialog's existing message.
                            onHttpStart(null);
                        }

                        @Override
                        public void onNo(HttpException error, String msg) {
                            super.onNo(error, msg);
                            // A failed request shows the load-failed panel, from which onReload
                            // can retry.
                            onHttpEnd(false);
                        }

                        @Override
                        public void onYes(
                                ResponseInfo<String> responseInfo) {
                            LogUtils.d("get task details onSuccess---"
                                    + responseInfo.result);
                            // The progress is dismissed before parsing, so it is also gone when
                            // the server reports failure.
                            onHttpEnd(true);
                            // Date fields in the response are parsed with this pattern.
                            Gson gson = new GsonBuilder().setDateFormat(
                                    "yyyy-MM-dd HH:mm:ss")
                                    .create();
                            final JsonTaskDetail tmpTaskDetails = gson
                                    .fromJson(
                                            responseInfo.result,
                                            JsonTaskDetail.class);
                            LogUtils.d(tmpTaskDetails.toString());

                            // Only a reply with flag set and a task present replaces the field;
                            // otherwise the server's msg, or the default text when msg is empty,
                            // appears in a dialog that only its OK button closes, and OK finishes
                            // the activity.
                            if (tmpTaskDetails.flag
                                    && tmpTaskDetails.task != null) {
                                task = tmpTaskDetails.task;
                                refreshView(task);
                            } else {
                                String msg = "获取关卡内容失败！";
                                if (!TextUtils
                                        .isEmpty(tmpTaskDetails.msg)) {
                                    msg = tmpTaskDetails.msg;
                                }
                                final SchoDialog sdError = new SchoDialog(
                                        TaskDetailActivity.this,
                                        1,
                                        msg);
                                sdError.setCancelable(false);
                                sdError.setCanceledOnTouchOutside(false);
                                sdError.setOkListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                        sdError.dismiss();
                                    }
                                });
                                sdError.show();
                            }
                        }

                        @Override
                        public void onFinish() {}
                    });
        }
    }

    /**
     * 刷新关卡详情
     * 
     * @param task 关卡信息
     */
    private void refreshView(Task task) {
        setTitle();
        // Requires task.getTaskCase() to be non-null, since it is read here and below without a
        // check.
        taskInfo.setText(task.getTaskCase().getIntroduce());
        taskInfo.setBackgroundResource(R.drawable.exam_bg_press);

        taskCaseTitle.setText(task.getTaskCase().getTitle());
        taskCaseContent.setText(task.getTaskCase().getContent());

        // 刷新listview内容
        List<TaskNode> tasknode = task.getNodeList();
        // The lesson list gets a new adapter, built on the application context, on every refresh.
        TaskLessonAdapter taskLessonAdapter = new TaskLessonAdapter(
                getApplicationContext(), tasknode);
        lesson_list.setAdapter(taskLessonAdapter);

        // 刷新案例图片
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_image_small)
                .showImageForEmptyUri(R.drawable.bg_image_small)
                .showImageOnFail(R.drawable.bg_image_small)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(
                        ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // The case image shows the same placeholder while loading, for an empty URL and on
        // failure, and is cached in memory and on disk.
        ImageLoaderUtil.displayImage(
                task.getTaskCase().getImgUrl(), taskImg, options);

        // Lock states 1 and 2 both show the start button; 3, which onGetResult sets after a
        // positive star rank, shows the passed panel; any other value leaves both views as they
        // were.
        switch (task.getLocked()) {
            case 1:
                // 开始答题
                taskStartQuiz.setVisibility(View.VISIBLE);
                taskPass.setVisibility(View.GONE);
                break;
            case 2:
                // 开始答题
                taskStartQuiz.setVisibility(View.VISIBLE);
                taskPass.setVisibility(View.GONE);
                break;
            case 3:
                // 已通过，查看结果，重新答题
                taskPass.setVisibility(View.VISIBLE);
                taskStartQuiz.setVisibility(View.GONE);
                break;
        }
    }

    public void onStartQuiz(View v) {
        LogUtils.d("onStartQuiz");
        onQuiz(false);
    }

    public void onRestartQuiz(View v) {
        LogUtils.d("onRestartQuiz");
        onQuiz(true);
    }

    /**
     * Opens the result fragment in view-only mode (selectResult true), passing the task, its id
     * and the group name.
     */
    public void onSelectResult(View v) {
        TaskResultFragment taskResultFragment = new TaskResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("taskId", task.getId());
        bundle.putSerializable("task", task);
        bundle.putString("groupName", groupName);
        bundle.putBoolean("selectResult", true);

        replaceFragment(bundle, taskResultFragment);
    }

    /**
     * The analysis fragment needs only the task and collects every node's questions from it.
     */
    public void onAnalysis(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        replaceFragment(bundle, new TaskResultAnalysisFragment());
    }

    @Override
    public void setTitle(int resId) {
        // Routes the activity's title setter to the custom header view.
        taskHeaderView.setTaskTitle(resId);
    }

    /**
     * Always opens the lesson fragment at lesson index 0 in exam mode. 重新答题 (reQuiz) starts
     * with no option chosen.
     */
    private void onQuiz(boolean reQuiz) {
        // The reQuiz test sits in the loop condition, so a first quiz touches no option; a requiz
        // clears the user choice of every option in every node's questions on the shared Task
        // before the fragment receives it.
        for (int i = 0; reQuiz && i < task.getNodeList().size(); i++) {
            for (Question q : task.getNodeList().get(i).getContent().getQuestionList()) {
                for (Option option : q.getOptions()) {
                    option.setUserSelected(false);
                }
            }
        }
        TaskLessonFragment taskLessonFragment = new TaskLessonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("taskId", task.getId());
        bundle.putSerializable("task", task);
        bundle.putInt("task_lesson_index", 0);
        bundle.putBoolean("exam", true);

        replaceFragment(bundle, taskLessonFragment);
    }

    /**
     * Each fragment replaces the container's content and is added to the back stack, so a back
     * press pops to the previous screen; a back stack count of 0 is later read as the detail page
     * itself showing.
     */
    public void replaceFragment(Bundle bundle, Fragment f) {
        if (bundle != null) {
            f.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.task_detail_home, f)
                .addToBackStack(null)
                .commit();
    }

    public void onBackTaskDetail() {
        // Restores the task name in the header when the detail page is showing again.
        setTitle();
    }

    public void setTitle() {
        taskHeaderView.setTaskTitle(task.getName());
    }

    public String getGroupName() {
        return groupName;
    }

    public void onHttpStart(String msg) {
        if (msg != null) {
            progress.setMessage(msg);
        }
        progress.show();
    }

    public void onHttpEnd(boolean success) {
        progress.dismiss();
        // Hides the progress and shows the load-failed panel only when success is false.
        loadFailed.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    public void onReload(View v) {
        LogUtils.d("Home ---onReload");
        // With an empty back stack the detail page itself is fetched again; otherwise the call
        // goes to the IOnReload most recently registered through setOnReload.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            refreshTaskDetials();
            ToastUtil.show(this, "reload 任务详情页面");
        } else {
            onReload.reload();
            ToastUtil.show(this, "reload fragment");
        }
    }

    public static interface IOnReload {

        public void reload();
    }

    public void setOnReload(IOnReload onReload) {
        this.onReload = onReload;
    }

    public void onTopFragmentBack() {
        // Hides the activity's load-failed panel without touching the back stack.
        loadFailed.setVisibility(View.GONE);
    }

    public void setOnBackPressedListener(
            TaskDetailActivity.OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    public static interface OnBackPressedListener {

        public void doBack();
    }

    @Override
    public void onBackPressed() {
        // With no fragment, back finishes to the group home; with a fragment, a registered
        // listener takes over entirely, and only without one does the default pop run.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            goTaskGroupHome(null);
        } else if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    public void requiz(boolean next) {
        // Finishes with the next-task requiz action when next is true, otherwise with the
        // current-task one.
        goTaskGroupHome(next ? TasksCustomsHome.action_requiz_next_task
                : TasksCustomsHome.action_requiz_current_task);
    }

    /**
     * Always returns RESULT_OK with the indices from the launch intent and the current task, which
     * may carry an updated score and lock state; the action is set only when non-empty.
     */
    void goTaskGroupHome(String action) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("groupIndex", groupIndex);
        bundle.putInt("taskIndex", taskIndex);
        bundle.putSerializable("task", task);

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSuperBackPressed() {
        // Gives callers the default back behaviour, bypassing the checks in the overridden
        // onBackPressed.
        super.onBackPressed();
    }

    public void onGetResult(UserAnswer userAnswer) {
        // Creates the task's RelTaskUser when missing, then copies best score and best star rank
        // from the answer; a star rank above 0 marks the task passed (locked 3), so the next
        // refreshView shows the passed panel.
        RelTaskUser relUser = task.getRelUser();
        if (relUser == null) {
            relUser = new RelTaskUser();
            task.setRelUser(relUser);
        }

        relUser.setBestScore(userAnswer.getBestScore());
        relUser.setBestStartRank(userAnswer.getBestStarRank());

        if (userAnswer.getBestStarRank() > 0) {
            task.setLocked(3);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after super.finish(), pairing with the enter animation set
        // in onCreate.
        BaseActivity.activityOutAnim(this);
    }
}
