/*
 * Shows the graded result of one quiz task inside TaskDetailActivity. onCreate reads the arguments
 * and onCreateView binds the views, then calls refrashTaskResult. That method either submits the
 * answers or fetches the stored result, and it also fetches the discussion count. A parsed result
 * goes to refreshView, which fills the score, star and text views and builds the right/wrong grid
 * through setExamGridView. The result is then marked back onto the task's options. The userAnswer
 * field is shared state: once it is set, later refreshes only read the result, and it decides
 * whether the next-level button works.
 */
package com.sylefen.module.task.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.module.task.adapter.TaskResultAdapter;
import com.sylefen.module.task.entity.JsonUserAnswer;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.UserAnswer;
import com.sylefen.module.task.util.C;
import com.sylefen.module.task.view.DisableScrollGridView;

import java.util.List;

public class TaskResultFragment extends Fragment implements View.OnTouchListener,
		TaskDetailActivity.OnBackPressedListener {

	private int taskId;
	private Task task; // task对象
	private String groupName;
	private UserAnswer userAnswer;
	/**
	 * True when the fragment only shows an existing result. In that case no answers are posted,
	 * the answer strings are never read, and the best score is highlighted instead of the current
	 * one.
	 */
	private boolean selectResult;
	private TaskDetailActivity activity;
	/**
	 * Answers posted as the answerarray query parameter; read only when selectResult is false.
	 */
	private String answerArray;
	/**
	 * Right answers from the caller, used by setExamGridView only when the server returns none.
	 */
	private String rightAnswerArray;
	private TextView title;
	private TextView backTaskList;
	private LinearLayout loadFailed;
	private TextView taskGroupName;
	private TextView declareRightOrError;
	private RatingBar taskStar;
	private TextView taskResultInfo;
	private TextView taskScore;
	private TextView taskBestSocre;
	private TextView taskRightCounts;
	private TextView taskBestRightCounts;
	private TextView tvTaskDiscussNum;
	private ImageView star_bg;
	private DisableScrollGridView gridView;

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("onCreate");
		// Without arguments every field gets its default, but task must be supplied:
		// refrashTaskResult and refreshView call its methods directly.
		taskId = getArguments() != null ? getArguments().getInt("taskId") : -1;
		task = (Task) (getArguments() != null ? getArguments().getSerializable("task") : null);
		groupName = getArguments() != null ? getArguments().getString("groupName") : "";
		selectResult = getArguments() != null ? getArguments().getBoolean("selectResult") : false;
		if (!selectResult) {
			answerArray = getArguments() != null ? getArguments().getString("answerArray") : "";
			rightAnswerArray = getArguments() != null ? getArguments().getString("relAnswerArray") : "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d("onCreateView");
		View v;
		v = inflater.inflate(R.layout.task_result, container, false);
		v.setOnTouchListener(this);
		initView(v);
		refrashTaskResult();
		// activity is already set here, because onAttach runs before onCreateView; the
		// registration is cleared again in onDestroyView.
		activity.setOnBackPressedListener(this);
		return v;
	}

	private void initView(View v) {
		title = (TextView) v.findViewById(R.id.task_title);
		backTaskList = (TextView) v.findViewById(R.id.back2tasklist);
		loadFailed = (LinearLayout) v.findViewById(R.id.load_failed);
		taskGroupName = (TextView) v.findViewById(R.id.task_result_quiz_group);
		declareRightOrError = (TextView) v.findViewById(R.id.declare_right_or_error);
		taskStar = (RatingBar) v.findViewById(R.id.task_result_star);
		taskResultInfo = (TextView) v.findViewById(R.id.task_result_quiz_success);
		taskScore = (TextView) v.findViewById(R.id.task_result_quiz_score);
		taskBestSocre = (TextView) v.findViewById(R.id.task_result_quiz_score_best);
		taskRightCounts = (TextView) v.findViewById(R.id.task_result_quiz_right_counts);
		taskBestRightCounts = (TextView) v.findViewById(R.id.task_result_quiz_best_right_counts);
		star_bg = (ImageView) v.findViewById(R.id.task_result_star_bg);
		gridView = (DisableScrollGridView) v.findViewById(R.id.gridview);
		tvTaskDiscussNum = (TextView) v.findViewById(R.id.tv_task_discuss_num);
		tvTaskDiscussNum.setText("0");
		backTaskList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.goTaskGroupHome(null);
			}
		});
		v.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refrashTaskResult();
			}
		});

		v.findViewById(R.id.btn_task_discuss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskDiscussFragment taskDiscussFragment = new TaskDiscussFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("task", task);
				taskDiscussFragment.setArguments(bundle);
				// The discussion replaces this fragment in task_detail_home and is put on the back
				// stack, so Back rebuilds this view while userAnswer keeps its value.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.task_detail_home, taskDiscussFragment)
						.addToBackStack(null).commit();
			}
		});

		//重新答题
		v.findViewById(R.id.task_result_requiz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.requiz(false);
			}
		});

		//进入下一关
		v.findViewById(R.id.task_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the best score counts here, not this attempt. A missing result, for example
				// after a failed load, also blocks moving on.
				if (userAnswer != null && userAnswer.getBestScore() >= 50) {
					activity.requiz(true);
				} else {
					ToastUtil.show(getActivity(), "请先通过本关~");
				}
			}
		});
	}

	private void refrashTaskResult() {
		String url;
		// When selectResult is true, or the answers have been graded already (the view is
		// rebuilt, e.g. back from the discussion), the stored result is read. Otherwise the
		// answers are submitted and the graded result comes back.
		if (selectResult || userAnswer != null) {
			url = C.TASK_INTERFACE_PRE + "getTaskResult.action" + "?userId=" + UserInfo.getUserId() + "&taskId="
					+ task.getId();
		} else {
			url = C.TASK_INTERFACE_PRE + "postAnswer.action" + "?userId=" + UserInfo.getUserId() + "&taskId="
					+ task.getId() + "&answerarray=" + answerArray;
		}

		LogUtils.d("url=" + url);
		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (activity != null) {
					activity.onHttpStart(null);
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				if (activity != null) {
					activity.onHttpEnd(false);
					loadFailed.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				LogUtils.d("getTaskResult.action--onSuccess" + responseInfo.result);
				// The failure panel is hidden before the activity check, so a retry that succeeds
				// always clears it.
				loadFailed.setVisibility(View.GONE);
				if (activity != null) {
					activity.onHttpEnd(true);
					Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					try {
						JsonUserAnswer jsonUserAnswer = mGson.fromJson(responseInfo.result, JsonUserAnswer.class);
						// If flag is false or userAnswer is missing, the views stay as they were
						// and no failure panel appears.
						if (jsonUserAnswer.flag && jsonUserAnswer.userAnswer != null) {
							refreshView(jsonUserAnswer.userAnswer);
							activity.onGetResult(jsonUserAnswer.userAnswer);
							// Each comma entry belongs to one question, counted across all nodes
							// in order, and each entry holds underscore-separated option indexes.
							// For example, "0_2,1" marks options 0 and 2 of the first question and
							// option 1 of the second.
							String[] array = jsonUserAnswer.userAnswer.getAnswerarray().split(",");
							//按照服务器返回的answerarray标记task中每道题用户选中的选项
							int index = 0;
							for (int i = 0; i < task.getNodeList().size(); i++) {
								List<Question> questions = task.getNodeList().get(i).getContent().getQuestionList();
								for (int j = 0; j < questions.size(); j++) {//第i步的第j个题
									Question q = questions.get(j);
									// Every option is cleared first so marks from an earlier
									// attempt don't remain, even for questions that have no entry.
									for (int k = 0; k < q.getOptions().size(); k++) {
										q.getOptions().get(k).setUserSelected(false);
									}
									// When the server sends fewer entries than there are
									// questions, the remaining questions stay unselected.
									if (index >= array.length) {
										continue;
									}
									String[] selected = array[index].split("_");
									for (int k = 0; k < selected.length; k++) {
										try {
											// A part that isn't a number, such as the empty string
											// from an empty entry, is logged and skipped; only
											// NumberFormatException is caught.
											int answer = Integer.parseInt(selected[k]);
											q.getOptions().get(answer).setUserSelected(true);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
									index++;
								}
							}
							
						}
						
						
					} catch (JsonSyntaxException e) {
						// The progress state was already ended as successful above; only the toast
						// and the failure panel report the parse error.
						ToastUtil.show(getActivity(), "server return format error!");
						loadFailed.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		//评论数量
		RequestParams params = new RequestParams();
		// The comment count is requested on every refresh, separately from the result request, and
		// the response body is shown as the count exactly as received.
		params.addBodyParameter("taskId", task.getId() + "");

		HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("taskComment/count"), params, new RequestCallbackEx<String>() {
			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				ToastUtil.show(getActivity(), "获取讨论数量失败");
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onYes(ResponseInfo<String> response) {
				tvTaskDiscussNum.setText(response.result);
			}
		});
	}

	private void refreshView(UserAnswer userAnswer) {
		this.userAnswer = userAnswer;
		taskGroupName.setText(groupName + "-" + task.getName());// 显示关卡组的名字

		// The legend is built as HTML: green marks right answers and red marks wrong ones.
		String declare = "<font color=#31af05>" + "绿色" + "</font><font color=#8b8b8b>" + "为正确，" + "</font>"
				+ "<font color=#f65d2c>" + "红色" + "</font><font color=#8b8b8b>" + "为错误，点击可看答题情况"
				+ "</font>";
		declareRightOrError.setText(Html.fromHtml(declare));

		int quizResultInfoId = R.string.task_result_quiz_failed; // 本局游戏的结果提示语：成功，失败
		int imgId;
		int color;
		// The rating is set before the switch, so it always matches starRank even when the bar is
		// hidden.
		int star = userAnswer.getStarRank();
		taskStar.setRating(star);
		// Rank 0 gives the failed text in grey with the stars hidden, 1 or 2 gives the pass text,
		// and 3 gives the success text. Any other rank uses the failed image and grey, but leaves
		// the bar's visibility as it was.
		switch (star) {
		case 0:
			quizResultInfoId = R.string.task_result_quiz_failed;
			imgId = R.drawable.rush_bg_0star;
			taskStar.setVisibility(View.GONE);
			color = 0xff646464;
			break;
		case 1:
		case 2:
			quizResultInfoId = R.string.task_result_quiz_pass;
			imgId = R.drawable.rush_bg_12star;
			taskStar.setVisibility(View.VISIBLE);
			color = 0xfff1a46b;
			break;
		case 3:
			quizResultInfoId = R.string.task_result_quiz_success;
			imgId = R.drawable.rush_bg_03star;
			taskStar.setVisibility(View.VISIBLE);
			color = 0xfff1a46b;
			break;
		default:
			quizResultInfoId = R.string.task_result_quiz_failed;
			imgId = R.drawable.rush_bg_0star;
			color = 0xff646464;
			break;
		}
		// The best score is highlighted when viewing a stored result, and the current score after
		// a fresh submission.
		if (selectResult) {
			taskBestSocre.setTextColor(0xff63a82c);
		} else {
			taskScore.setTextColor(0xff63a82c);
		}
		star_bg.setImageResource(imgId);
		taskResultInfo.setText(quizResultInfoId);
		taskResultInfo.setTextColor(color);

		taskScore.setText(userAnswer.getScore() + "");
		taskBestSocre.setText(userAnswer.getBestScore() + "");
		taskRightCounts.setText(userAnswer.getRightQustionSize() + "");
		taskBestRightCounts.setText(userAnswer.getBestRightQustionSize() + "");
		setExamGridView();
	}

	/**
	 * 显示答题情况
	 */
	private void setExamGridView() {
		//服务器没有返回正确答案时，使用传入的正确答案
		if (TextUtils.isEmpty(userAnswer.getRightAnswer()) && rightAnswerArray != null) {
			userAnswer.setRightAnswer(rightAnswerArray);
		}
		String[] userAnswerArray = userAnswer.getAnswerarray().split(",");
		String[] rightAnswerArray = userAnswer.getRightAnswer().split(",");
		// The grid is built only when both arrays have the same length; otherwise the grid keeps
		// whatever adapter it had. Entries are compared as whole strings, ignoring case. For
		// example, user "1,0_2" against right "1,0_1" gives [true, false], and "0_2" against "2_0"
		// also counts as wrong.
		if (userAnswerArray.length == rightAnswerArray.length) {
			boolean[] rightArray = new boolean[userAnswerArray.length];
			for (int i = 0; i < rightAnswerArray.length; i++) {
				rightArray[i] = userAnswerArray[i].equalsIgnoreCase(rightAnswerArray[i]);
			}
			gridView.setAdapter(new TaskResultAdapter(rightArray, activity, task, userAnswer));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Returning true consumes every touch on the root view, so the touch isn't handed on to views
	 * behind this layout.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on every resume, including the return from the discussion screen.
		title.setText(R.string.task_text_quiz_result);

	}

	@Override
	public void onAttach(Activity activity) {
		LogUtils.d("onAttach");
		super.onAttach(activity);
		// The fragment works only inside TaskDetailActivity; any other host activity makes this
		// cast throw ClassCastException.
		this.activity = (TaskDetailActivity) activity;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.d("onDetach");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering stops the activity from passing Back to a fragment that no longer has a
		// view.
		activity.setOnBackPressedListener(null);
		LogUtils.d("onDestroyView");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.d("onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("onDestroy");
	}

	@Override
	public void doBack() {
		// popBackStack only queues a pop, so the entry count stays the same during the loop. One
		// pop is queued for each entry, which empties the whole back stack.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}
}
