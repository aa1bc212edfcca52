/*
 * Shows a task's nodes as swipeable pages and collects the learner's answers before handing them
 * to a result screen. Each TaskNode becomes one ViewPager page: type 1 nodes are bound by
 * FillBlock2 as lesson cards with download, favorite, media and expand controls, other nodes by
 * FillBlock3 as case pages, and QuestionUtil then attaches that node's questions. The next button
 * advances only when every question on the current page has a chosen option, and on the last page
 * calls submit, which encodes user and correct answers and replaces this fragment with
 * TaskResultFragment. Download state lists are shared between the adapter and FillBlock2, rebuilt
 * when the adapter is created and on each broadcast its receiver gets; that receiver is
 * unregistered in onDestroyView. The arguments must carry a Task, and the host must be a
 * TaskDetailActivity because onAttach casts it and onCreateView uses it.
 */
package com.sylefen.module.task.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.DownlloadMainActivity;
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
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskNode;
import com.sylefen.module.task.view.CustomViewPager;
import com.sylefen.module.task.view.TaskHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the lesson-answering step; it also serves as the host activity's back handler,
 * registered in onCreateView and cleared in onDestroyView.
 */
public class TaskLessonFragment extends Fragment implements View.OnTouchListener, TaskDetailActivity.OnBackPressedListener {

	// 主标题
	private String maintitle;
	private String subtitle;
	// 笔记、评论内容
	private String content;
	// 标签
	private String abilityTag;
	// 模块
	private String moduleTag;
	// 时间标签
	private String betweennow;
	// 引文、导语等
	private String introduce;
	private int tag;
	ListItemView listItemView = null;
	ListItemView2 listItemView2 = null;
	// 题库编号
	private int taskId;

	private String extraImgUrl;

	private TaskHeaderView taskHeaderView;
	private TaskDetailActivity activity;
	// 案例内容
	private String analysis;
	private String maximageurl;

	/**
	 * True means answering mode: the footer stays visible and the header reads as course learning;
	 * false hides the footer, switches the header to checking answers and passes true to
	 * setExamQuestion.
	 */
	private boolean exam = true;

	/**
	 * Overwritten by FillBlock2 with the node's table id before it is handed to ImageClickListner.
	 */
	private String module_id = "2";

	private List<TaskNode> tasknode;
	private Task task;
	/**
	 * Page the pager opens on, and the only page that is scrolled to the bottom when the bottom
	 * argument is true.
	 */
	private int task_lesson_index;
	boolean bottom;
	ScrollView scrollView;
	private Context context;
	public boolean islesson_answer = false;
	private String videourl;
	/**
	 * Course ids kept as strings, so FillBlock2 compares them against the node's content id turned
	 * into a string; both lists are rebuilt by refreshDownloadState.
	 */
	private List<String> CourseHaveDownList = new ArrayList<String>();
	private List<String> CourseDownloadingList = new ArrayList<String>();

	private CustomViewPager viewPager = null;
	// 底部小点图片
	ViewGroup imageCircleView = null;
	/**
	 * Both arrays hold the same ImageView objects per index, because getCircleImageLayout stores
	 * each dot in imageViews and returns it for imageCircleViews; onPageSelected loops over one
	 * length and updates the other.
	 */
	ImageView[] imageCircleViews = null;
	ImageView[] imageViews = null;
	// 小点图片
	ImageView imageView = null;
	public Button first_btn;
	public Button next_btn;
	QuestionAdapter questionAdapter;
	private BroadcastReceiver br;
	
	/**
	 * Set by FillBlock2 from the node's note count and shown with a space on each side.
	 */
	protected int note_counts = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d("onCreateView");
		context = getActivity();
		// Each argument falls back to a default when no Bundle was supplied: taskId to -1, index
		// 0, exam true, answer mode false, bottom false.
		taskId = getArguments() != null ? getArguments().getInt("taskId") : -1;
		task_lesson_index = getArguments() != null ? getArguments().getInt("task_lesson_index") : 0;
		exam = getArguments() != null ? getArguments().getBoolean("exam") : true;
		islesson_answer = getArguments() != null ? getArguments().getBoolean("lesson_answer") : false;
		task = (Task) (getArguments() != null ? getArguments().getSerializable("task") : null);
		bottom = getArguments() != null ? getArguments().getBoolean("bottom") : false;
		// Requires a Task in the arguments; its node list drives the dot count, the pager pages
		// and answer collection.
		tasknode = task.getNodeList();
		View v = inflater.inflate(R.layout.task_details_lesson, container, false);
		// Outside exam mode the footer view is hidden.
		if (!exam) {
			v.findViewById(R.id.footer).setVisibility(View.GONE);
		}
		taskHeaderView = (TaskHeaderView) v.findViewById(R.id.task_header);

		first_btn = (Button) v.findViewById(R.id.task_lesson_first_btn);
		next_btn = (Button) v.findViewById(R.id.task_lesson_next_btn);
		viewPager = (CustomViewPager) v.findViewById(R.id.image_slide_page);

		// 小点按钮
		imageCircleViews = new ImageView[tasknode.size()];
		imageViews = new ImageView[tasknode.size()];

		imageCircleView = (ViewGroup) v.findViewById(R.id.layout_circle_images);
		for (int i = 0; i < tasknode.size(); i++) {
			imageCircleViews[i] = getCircleImageLayout(i);
			imageCircleView.addView(imageCircleViews[i]);
		}
		// The adapter's constructor also loads download state and registers the broadcast
		// receiver, so context must already be set here.
		questionAdapter = new QuestionAdapter(tasknode, inflater);

		viewPager.setAdapter(questionAdapter);
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
		viewPager.setCurrentItem(task_lesson_index);
		if (tag == 0) {
			first_btn.setClickable(false);
		}

		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onNext inspects only the page now on screen; if any of its questions has no
				// selected option, a toast is shown and the page stays.
				if (!onNext()) {
					ToastUtil.show(getActivity(), "请先答完题目~");
				} else {
					int i = viewPager.getCurrentItem();
					// With 3 pages, pages 0 and 1 move forward by one, while page 2, the last,
					// calls submit instead of advancing.
					if (i >= 0 && i < questionAdapter.getCount() - 1) {
						viewPager.setCurrentItem(i + 1);
					} else if (i == questionAdapter.getCount() - 1) {
						submit();
					}
				}

			}
		});
		first_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = viewPager.getCurrentItem();
				// Moves back one page, except from page 0.
				if (i > 0 && i < questionAdapter.getCount()) {
					viewPager.setCurrentItem(i - 1);
				}
			}
		});
		taskId = getArguments() != null ? getArguments().getInt("taskId") : -1;
		LogUtils.d("taskId=" + taskId);

		// Paired with setOnBackPressedListener(null) in onDestroyView so the activity does not
		// keep calling a destroyed fragment.
		activity.setOnBackPressedListener(this);

		v.findViewById(R.id.task_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates to the activity's back handling rather than popping the stack
				// directly.
				getActivity().onBackPressed();
			}
		});

		return v;
	}

	/**
	 * Walks every node's questions in order and, for each question, joins the indices of options
	 * the user picked and of options marked correct with "_", closing each with ","; for example
	 * user picks 0 and 2 and correct is 2 give "0_2," and "2,". A question with no option of a
	 * kind adds nothing to that string. Both strings, the task, its id and the activity's group
	 * name go in a Bundle, and the activity swaps in a TaskResultFragment.
	 */
	private void submit() {
		if (tasknode != null) {
			StringBuilder sb = new StringBuilder();
			StringBuilder relSb = new StringBuilder();
			for (int k = 0; k < tasknode.size(); k++) {
				List<Question> datas = tasknode.get(k).getContent().getQuestionList();
				for (int i = 0; i < datas.size(); i++) {
					Question q = datas.get(i);
					String userAnswers = "";
					String rightAnswers = "";
					for (int j = 0; j < q.getOptions().size(); j++) {
						Option option = q.getOptions().get(j);
						if (option.isUserSelected()) {
							userAnswers += j + "_";
						}
						if (option.isSelected()) {
							rightAnswers += j + "_";
						}
					}
					// Turns a trailing "_" into ",", so "0_2_" becomes "0_2,"; an empty string
					// stays empty.
					if (userAnswers.endsWith("_")) {
						userAnswers = userAnswers.substring(0, userAnswers.length() - 1) + ",";
					}
					if (rightAnswers.endsWith("_")) {
						rightAnswers = rightAnswers.substring(0, rightAnswers.length() - 1) + ",";
					}
					sb.append(userAnswers);
					relSb.append(rightAnswers);
				}
			}
			LogUtils.d("answerArray=" + sb.toString());
			LogUtils.d("rArray=" + relSb.toString());
			TaskResultFragment taskResultFragment = new TaskResultFragment();
			Bundle bundle = new Bundle();
			// The result screen gets the id from the Task object, not the taskId argument.
			bundle.putInt("taskId", task.getId());
			bundle.putSerializable("task", task);
			bundle.putString("groupName", activity.getGroupName());
			bundle.putBoolean("selectResult", false);
			bundle.putString("answerArray", sb.toString());
			bundle.putString("relAnswerArray", relSb.toString());
			((TaskDetailActivity) getActivity()).replaceFragment(bundle, taskResultFragment);

		} else {
			ToastUtil.show(getActivity(), "submit error!");
		}
	}

	/**
	 * Counts the current page's questions that have at least one user-selected option and returns
	 * true only when that count equals the number of questions; a page with no questions returns
	 * true, since 0 equals 0.
	 */
	protected boolean onNext() {
		int i = viewPager.getCurrentItem();
		List<Question> currentQuestions = tasknode.get(i).getContent().getQuestionList();
		int count = 0;
		for (Question q : currentQuestions) {
			boolean answered = false;
			for (Option opt : q.getOptions()) {
				if (opt.isUserSelected()) {
					answered = true;
					break;
				}
			}
			count += answered ? 1 : 0;
		}
		return count == currentQuestions.size();
	}

	/**
	 * 刷新课程的下载状态
	 */
	private void refreshDownloadState(Context context) {
		// Both lists are emptied first so a course that was deleted or paused no longer counts;
		// WAITING, STARTED and LOADING entries go to the downloading list, SUCCESS to the
		// downloaded list, and any other state leaves the course in neither, so its download
		// button becomes clickable again.
		CourseHaveDownList.clear();
		CourseDownloadingList.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			switch (downloadInfo.getState()) {
			case WAITING: // 等待
				CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case STARTED: // 已开始
				CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case LOADING: // 下载中
				CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case SUCCESS: // 下载成功
				CourseHaveDownList.add(downloadInfo.getCourse().getCourseId());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Binds a case page: the node's analysis becomes the body text and its name becomes the title,
	 * wrapped in HTML font tags and rendered with Html.fromHtml. It also overwrites the shared
	 * analysis, extraImgUrl and maintitle fields.
	 */
	private View FillBlock3(TaskNode taskNode, View STView, int position) {
		listItemView2 = new ListItemView2();
		listItemView2.case_content = (TextView) STView.findViewById(R.id.case_content);
		listItemView2.case_title = (TextView) STView.findViewById(R.id.case_title);
		listItemView2.case_image = (ImageView) STView.findViewById(R.id.case_image);

		// These fields are shared with FillBlock2, so each bind overwrites the last page's values.
		analysis = taskNode.getContent().getAnalysis();
		extraImgUrl = taskNode.getContent().getImgUrl();
		maintitle = taskNode.getName();

		String strs = "<font color= \"#111111\"><font size=\"12\">" + maintitle + "</font>";
		listItemView2.case_content.setText(analysis);
		listItemView2.case_title.setText(Html.fromHtml(strs));

		return STView;
	}

	/**
	 * Binds a lesson page: it first copies the node's content into the fragment's shared fields,
	 * then looks up every child view, sets the download and favorite state, fills text, tags and
	 * image, and attaches click listeners. Because the fields are shared, ImageClickListner is
	 * built at the end so it captures this page's values rather than another page's.
	 */
	private View FillBlock2(final TaskNode taskNode, View STView, final int position) {
		// A fresh holder per page, marked final so the favorite callbacks below update this page's
		// views even after another page has been bound.
		final ListItemView listItemView = new ListItemView();
		maintitle = taskNode.getContent().getTitle();
		introduce = taskNode.getContent().getContent();
		moduleTag = taskNode.getContent().getTableName();
		abilityTag = taskNode.getContent().getCompetency();
		content = taskNode.getContent().getIntroduce();
		betweennow = taskNode.getContent().getBetweenNow();
		note_counts = taskNode.getContent().getNotes();
		extraImgUrl = taskNode.getContent().getImgUrl();
		module_id = String.valueOf(taskNode.getContent().getTableId());
		maximageurl = taskNode.getContent().getMaxImgUrl();
		videourl = taskNode.getContent().getVideoUrl();

		listItemView.tag = (TextView) STView.findViewById(R.id.tag);
		listItemView.down_text = (TextView) STView.findViewById(R.id.down_text);
		listItemView.title2_view = STView.findViewById(R.id.title2_view);
		listItemView.introduce = (TextView) STView.findViewById(R.id.introduce);
		listItemView.download_view = STView.findViewById(R.id.download_view);
		listItemView.favorite_view = STView.findViewById(R.id.favorite_view);
		// 设置透明度
		listItemView.title2_view.getBackground().setAlpha(50);
		listItemView.module_img = STView.findViewById(R.id.module_img);
		listItemView.ModuleTitle = (TextView) STView.findViewById(R.id.module_title);
		listItemView.MainTitle = (TextView) STView.findViewById(R.id.maintitle);
		listItemView.module_text = (TextView) STView.findViewById(R.id.module_text);
		listItemView.SubTitle = (TextView) STView.findViewById(R.id.subtitle);
		listItemView.Realtitle = (TextView) STView.findViewById(R.id.realtitle);
		listItemView.Content = (TextView) STView.findViewById(R.id.content);
		listItemView.ContentImg = (ImageView) STView.findViewById(R.id.content_img);
		listItemView.love_img = (ImageView) STView.findViewById(R.id.love_img);
		listItemView.book_comment_view = STView.findViewById(R.id.book_comment_view);
		listItemView.book_comment = (TextView) STView.findViewById(R.id.book_comment);
		listItemView.video_play_icon = (ImageView) STView.findViewById(R.id.video_play_icon);
		listItemView.Time = (TextView) STView.findViewById(R.id.time);
		listItemView.NoteText = (TextView) STView.findViewById(R.id.note);
		listItemView.FavoriteText = (TextView) STView.findViewById(R.id.favorite_text);
		listItemView.Favorite = STView.findViewById(R.id.favorite);
		listItemView.line = STView.findViewById(R.id.listblock_line);
		listItemView.ModuleID = (TextView) STView.findViewById(R.id.module_id);
		listItemView.Content_url = (TextView) STView.findViewById(R.id.module_content_url);
		listItemView.ModuleContent_ID = (TextView) STView.findViewById(R.id.module_content_ID);
		listItemView.ExtraImage = (TextView) STView.findViewById(R.id.extra_img_url);
		listItemView.my_position = (TextView) STView.findViewById(R.id.my_position);
		listItemView.showorhide = (ImageView) STView.findViewById(R.id.showdetail_icon);
		listItemView.download = (ImageView) STView.findViewById(R.id.download);
		// 判断下载课程是否已经下载
		if (CourseDownloadingList.contains("" + taskNode.getContentId())) {
			listItemView.download.setImageResource(R.drawable.rush_btn_down_f);
			listItemView.down_text.setText("下载中");
		} else if (CourseHaveDownList.contains("" + taskNode.getContentId())) {
			listItemView.download.setImageResource(R.drawable.rush_btn_down_f);
			listItemView.down_text.setText("已下载");
		} else {
			listItemView.download.setImageResource(R.drawable.rush_btn_down);
			listItemView.down_text.setText("下载");
			listItemView.download.setOnClickListener(new DownloadClickListner(position, taskNode));
		}
		// 查询下当前条目有没有被收藏
		if (taskNode.getContent().getFavoriteId() == -1) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
			params.addBodyParameter("maincontent.id", taskNode.getContent().getId() + "");
			HttpUtilsSingleton.getInstance().post("QueryFavoriteForUserid.action", params,
					new RequestCallbackEx<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onYes(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// The query response is decoded with StringUtil.decodeUtf8 before JSON
							// parsing; a response without "favoriteid" leaves the id at -1.
							JSONObject obj = JSON.parseObject(StringUtil.decodeUtf8(result));
							if (obj.containsKey("favoriteid")) {
								int v = obj.getIntValue("favoriteid");
								if (v == 0) {
									listItemView.FavoriteText.setText("收藏");
									listItemView.love_img.setImageResource(R.drawable.rush_btn_love);
									taskNode.getContent().setFavoriteId(v);

								} else if (v > 0) {
									listItemView.FavoriteText.setText("已收藏");
									listItemView.love_img.setImageResource(R.drawable.rush_btn_love_f);
									taskNode.getContent().setFavoriteId(v);

								}
							}
						}

						@Override
						public void onNo(HttpException error, String msg) {
							super.onNo(error, msg);
						}

					});
		} else if (taskNode.getContent().getFavoriteId() == 0) {
			listItemView.FavoriteText.setText("收藏");
			listItemView.love_img.setImageResource(R.drawable.rush_btn_love);
		} else if (taskNode.getContent().getFavoriteId() > 0) {
			listItemView.FavoriteText.setText("已收藏");
			listItemView.love_img.setImageResource(R.drawable.rush_btn_love_f);
		}

		// 监听收藏事件
		listItemView.favorite_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (taskNode.getContent().getFavoriteId() == 0) {
					RequestParams params = new RequestParams();
					params.addBodyParameter("favorite.channelid", ConstValue.CHANNEL_ID);
					params.addBodyParameter("favorite.userid", UserInfo.getUserId());
					params.addBodyParameter("favorite.fatherid", taskNode.getContent().getId() + "");
					HttpUtilsSingleton.getInstance().post("SaveFavorite_1.action", params,
							new RequestCallbackEx<String>() {
								@Override
								public void onStart() {
								}

								@Override
								public void onFinish() {
								}

								@Override
								public void onYes(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									try {
										JSONObject obj = JSON.parseObject(result);
										if (obj.containsKey("favoriteid")) {
											int id = obj.getIntValue("favoriteid");
											taskNode.getContent().setFavoriteId(id);
											// A positive returned id counts as success and is kept
											// for a later delete; 0 or less shows the failure
											// toast and the not-favorited look.
											if (id > 0) {
												ToastUtil.show(getActivity(), "收藏成功");
												listItemView.love_img.setImageResource(R.drawable.rush_btn_love_f);
												listItemView.FavoriteText.setText("已收藏");
											} else {
												ToastUtil.show(getActivity(), "收藏失败");
												listItemView.love_img.setImageResource(R.drawable.rush_btn_love);
												listItemView.FavoriteText.setText("收藏");
											}
										}
									} catch (Exception e) {
										ToastUtil.show(getActivity(), "收藏失败");
										listItemView.love_img.setImageResource(R.drawable.rush_btn_love);
										listItemView.FavoriteText.setText("收藏");
									}

								}

								@Override
								public void onNo(HttpException error, String msg) {
									super.onNo(error, msg);
									ToastUtil.show(getActivity(), "收藏失败");
									listItemView.love_img.setImageResource(R.drawable.rush_btn_love);
									listItemView.FavoriteText.setText("收藏");

								}
							});

				} else if (taskNode.getContent().getFavoriteId() > 0) {
					// 执行取消收藏的动作
					RequestParams params = new RequestParams();
					params.addBodyParameter("favorite.id", taskNode.getContent().getFavoriteId() + "");
					HttpUtilsSingleton.getInstance().post("DeleteFavorite.action", params,
							new RequestCallbackEx<String>() {
								@Override
								public void onStart() {
								}

								@Override
								public void onFinish() {
								}

								@Override
								public void onYes(ResponseInfo<String> responseInfo) {
									// Success is a body of "ok" in any case once trimmed; the id
									// then returns to 0 so the next click saves again.
									if ("ok".equalsIgnoreCase(responseInfo.result.trim())) {
										ToastUtil.show(getActivity(), "取消收藏成功");
										taskNode.getContent().setFavoriteId(0);
										listItemView.love_img.setImageResource(R.drawable.rush_btn_love);
										listItemView.FavoriteText.setText("收藏");
									} else {
										ToastUtil.show(getActivity(), "取消收藏失败");
										listItemView.love_img.setImageResource(R.drawable.rush_btn_love_f);
										listItemView.FavoriteText.setText("已收藏");
									}

								}

								@Override
								public void onNo(HttpException error, String msg) {
									super.onNo(error, msg);
									ToastUtil.show(getActivity(), "取消收藏失败");
									listItemView.love_img.setImageResource(R.drawable.rush_btn_love_f);
									listItemView.FavoriteText.setText("已收藏");
								}
							});

				}

			}
		});

		listItemView.introduce.setText(introduce);
		listItemView.module_text.setText(abilityTag);
		listItemView.ModuleTitle.setText(moduleTag);
		listItemView.MainTitle.setText(maintitle);
		listItemView.SubTitle.setText(subtitle);

		// The title line joins the main title and the subtitle with two tabs, the subtitle in a
		// smaller font.
		String strs = "<font color= \"#111111\">" + listItemView.MainTitle.getText()
				+ "</font>" + "\t\t<font size=\"12\">" + listItemView.SubTitle.getText()
				+ "</font>";
		listItemView.Realtitle.setText(Html.fromHtml(strs));

		// The text comes from the content's introduce value; an empty one hides the view.
		if (content.equals("")) {
			listItemView.Content.setVisibility(View.GONE);

		} else {
			listItemView.Content.setVisibility(View.VISIBLE);
			listItemView.Content.setText(content);
		}

		listItemView.Time.setText(betweennow);
		listItemView.NoteText.setText(" "+note_counts+" ");
		listItemView.ModuleID.setText(module_id);
		listItemView.ModuleContent_ID.setText(taskNode.getContentId() + "");
		listItemView.ExtraImage.setText(extraImgUrl);
		listItemView.my_position.setText(Integer.toString(0));
		// Module names pick a badge: the first two get "长图", "公开课" gets "视频", and any other hides
		// it.
		if (moduleTag.equals("漫画秀") || moduleTag.equals("百宝箱")) {
			listItemView.tag.setVisibility(View.VISIBLE);
			listItemView.tag.setText("长图");
		} else if (moduleTag.equals("公开课")) {
			listItemView.tag.setVisibility(View.VISIBLE);
			listItemView.tag.setText("视频");
		} else {
			listItemView.tag.setVisibility(View.GONE);
		}
		// The play icon needs both a video URL and a preview image URL to be non-empty.
		if (videourl != null && !videourl.equals("") && extraImgUrl != null && !extraImgUrl.equals(""))
			listItemView.video_play_icon.setVisibility(View.VISIBLE);
		else
			listItemView.video_play_icon.setVisibility(View.GONE);

		listItemView.ContentImg_url = extraImgUrl;
		// A placeholder is set first so the loader has something to replace; an empty URL hides
		// the image entirely.
		if (!listItemView.ContentImg_url.equals("")) {
			listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(listItemView.ContentImg_url, listItemView.ContentImg);
		} else {
			listItemView.ContentImg.setVisibility(View.GONE);
		}

		listItemView.ContentImg.setOnClickListener(new ImageClickListner(position, module_id, videourl, maximageurl,
				taskNode.getContentId() + ""));
		// Each page gets its own listener, so expanded or collapsed state is kept per page.
		listItemView.showorhide.setOnClickListener(new ShowOrHideOnClickListener(listItemView));

		// Only pages from that table show the book comment, filled from the content's remarks.
		if ("悦读慧".equalsIgnoreCase(taskNode.getContent().getTableName())) {
			listItemView.book_comment_view.setVisibility(View.VISIBLE);
			listItemView.book_comment.setText(taskNode.getContent().getRemarks());
		}

		return STView;
	}

	/**
	 * Creates a dot, stores it in imageViews at index, which must be within that array's length,
	 * and returns it; dot 0 starts with the selected image rush_point08, and the rest get
	 * rush_point07.
	 */
	public ImageView getCircleImageLayout(int index) {
		imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imageViews[index] = imageView;

		if (index == 0) {
			imageViews[index].setImageResource(R.drawable.rush_point08);
		} else {
			imageViews[index].setImageResource(R.drawable.rush_point07);
		}
		return imageViews[index];
	}

	/**
	 * Converts dp to pixels with density, adding 0.5 before the int cast to round: 3 dip at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public int DipToPixels(Context context, int dip) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		return (int) (valueDips * SCALE + 0.5f);
	}

	/**
	 * Replaces the dot array with an empty one of the given size, dropping the existing
	 * references.
	 */
	public void setCircleImageLayout(int size) {
		this.imageViews = new ImageView[size];
	}

	/**
	 * Wraps a view in a LinearLayout with weight 1 and 20 pixels of padding on left and right.
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linerLayout = new LinearLayout(context);

		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(width, height, 1);
		linerLayout.setPadding(20, 0, 20, 0);
		linerLayout.addView(view, linerLayoutParames);

		return linerLayout;
	}

	/**
	 * isShow true means the text is collapsed: a click lifts the line limit to the current line
	 * count and shows the hide icon, and the next click goes back to 5 lines and the show icon.
	 */
	class ShowOrHideOnClickListener implements View.OnClickListener {
		boolean isShow = true;
		ListItemView listItemView;

		ShowOrHideOnClickListener(ListItemView listItemView) {
			this.listItemView = listItemView;
		}

		@Override
		public void onClick(View v) {
			if (isShow) {
				listItemView.showorhide.setImageResource(R.drawable.hide_selector);
				listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
				isShow = false;
			} else {
				listItemView.showorhide.setImageResource(R.drawable.show_selector);
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}

	}

	/**
	 * Opens what the lesson image leads to; the constructor arguments and the two initialized
	 * fields freeze this page's values at the moment FillBlock2 builds it.
	 */
	class ImageClickListner implements View.OnClickListener {
		private int position;
		private String module_id;
		private String videourl;
		private String maximageurl;
		private String book_commnet;
		private String module_content_ID;
		// this page's module and intro, as FillBlock2 has just set them
		private String moduleTag = TaskLessonFragment.this.moduleTag;
		private String introduce = TaskLessonFragment.this.introduce;

		public ImageClickListner(int pos, String module_id, String videourl, String maximageurl,
				String module_content_ID) {
			position = pos;
			this.module_id = module_id;
			this.videourl = videourl;
			this.videourl = videourl;
			this.maximageurl = maximageurl;
			this.module_content_ID = module_content_ID;
		}

		@Override
		public void onClick(View v) {
			// Checked in order: that book module with a non-empty intro opens the intro dialog,
			// otherwise a non-empty video URL opens the video player, otherwise a non-empty large
			// image URL opens the image viewer; if none applies the click does nothing.
			book_commnet = introduce;
			if (moduleTag.equals("悦读慧") && !book_commnet.equals("")) {
				ShowBookIntro_popwindow(v);
			}

			else if (videourl != null && !videourl.equals("")) {
				Intent intent = new Intent(context, ShowVideoActivity.class);
				intent.putExtra("videourl", videourl);
				intent.putExtra("module_content_ID", module_content_ID);
				context.startActivity(intent);
			}

			else if (maximageurl != null && !maximageurl.equals("")) {
				Intent intent = new Intent(context, ShowImgActivity.class);
				intent.putExtra("module_id", module_id);
				intent.putExtra("moduleTag", moduleTag);
				intent.putExtra("module_content_ID", module_content_ID);
				intent.putExtra("larg_img_url", maximageurl);
				context.startActivity(intent);
			}

		}

		/**
		 * A dialog that closes on an outside touch or the close button, showing the intro or a
		 * placeholder when it is empty.
		 */
		private void ShowBookIntro_popwindow(View v) {
			final Dialog dialog = new Dialog(context, R.style.ConfirmDialog);
			dialog.setContentView(R.layout.book_introduce);
			dialog.setCanceledOnTouchOutside(true);
			TextView bookDetail = (TextView) dialog.findViewById(R.id.bookdetail);
			ImageButton btn_close = (ImageButton) dialog.findViewById(R.id.btn_close);
			if (book_commnet.equals("")) {
				bookDetail.setText("暂无评论！");
			} else {
				bookDetail.setText(book_commnet);
			}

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
	 * Adds a lesson's course to the download manager after checking the network and external
	 * storage.
	 */
	class DownloadClickListner implements View.OnClickListener {
		private int position;
		private TaskNode taskNode;

		public DownloadClickListner(int pos, TaskNode taskNode) {
			this.taskNode = taskNode;
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Without a network connection the click does nothing and shows no message.
			if (new CheckNetwork(context).CheckNetworkAvailable()) {
				// External storage must report MEDIA_MOUNTED; otherwise a toast asks the user to
				// check the SD card.
				boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
				if (!sdCardExist)
					ToastUtil.show(context, "请检查sd卡是否可用！");
				else {
					DownloadManager dm = DownloadService.getDownloadManager(context);
					// When the manager reports it is full, a confirm dialog offers to open the
					// download management screen instead of adding.
					if (dm.checkDownloadFull()) {
						final SchoDialog dlg = new SchoDialog(context, "离线课程数已满，是否清空？");
						dlg.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 先将弹出框去掉
								dlg.dismiss();
								Intent intent = new Intent(context, DownlloadMainActivity.class);
								context.startActivity(intent);
							}
						});
						dlg.show();
					}
					// 下载
					else {
						Course course = DownloadUtil.getCourseFromTaskNode(taskNode);
						DownloadInfo download = dm.getDownloadInfoByCourse(course);
						// A course already known to the manager is not added again, though the
						// "已添加到下载" toast shows either way.
						if (download == null)
							DownloadService.getDownloadManager(context).addNewDownload(taskNode.getContent().getTitle(),
									true, false,
									course);
						ToastUtil.show(getActivity(), "已添加到下载");
					}
				}
			}
		}

	}

	/**
	 * Holds one lesson page's child views, filled once per page by FillBlock2 and captured by that
	 * page's listeners.
	 */
	static class ListItemView {
		public TextView MainTitle;
		public TextView SubTitle;
		public TextView Content;
		public TextView book_comment;
		public TextView Realtitle;
		public TextView Time;
		public TextView NoteText;
		public ImageView andone;
		public ImageView ContentImg;
		public ImageView love_img;
		public ImageView video_play_icon;
		public ImageView showorhide;
		public ImageView download;
		public TextView FavoriteText;
		public View FavoriteView;
		public View Favorite;
		public Button MoudleButton;
		public TextView ModuleTitle;
		public TextView ModuleID;
		public TextView ModuleContent_ID;
		public TextView Content_url;
		public TextView ExtraImage;
		public TextView my_position;
		public TextView module_text;
		public TextView introduce;
		public TextView tag;
		public View line;
		public View module_img;
		public View book_comment_view;
		public View download_view;
		public TextView down_text;
		public View title2_view;
		public View favorite_view;
		public String ContentImg_url;
	}

	/**
	 * Holds a case page's title, body and image views for FillBlock3.
	 */
	static class ListItemView2 {
		public TextView case_title;
		// 标题下方案例题目
		public TextView case_content;
		// 题目中的图片；
		public ImageView case_image;

	}

	/**
	 * Keeps the dots and footer buttons in step with the visible page.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Only the dot at the selected index gets the selected image, and every other dot is
			// reset.
			for (int i = 0; i < imageCircleViews.length; i++) {
				if (index == i) {
					imageViews[i].setImageResource(R.drawable.rush_point08);
				} else {
					imageViews[i].setImageResource(R.drawable.rush_point07);
				}
			}
			// The previous button is disabled on page 0 and enabled on any later page.
			if (index == 0) {
				first_btn.setEnabled(false);
			} else {
				if (!first_btn.isEnabled())
					first_btn.setEnabled(true);
			}
			// With 4 nodes, page 3 shows "提交" and the result-style background, which matches the
			// click handler calling submit there; any other page shows "下一篇".
			if (index == (imageCircleViews.length - 1)) {
				next_btn.setText("提交");
				next_btn.setBackgroundResource(R.drawable.task_detail_selector_btn_result2);
			} else {
				next_btn.setText("下一篇");
				next_btn.setBackgroundResource(R.drawable.task_detail_lesson_selector_btn_next);
			}
		}
	}

	/**
	 * Builds one page per TaskNode. Its constructor loads download state and registers a receiver
	 * on the context for course deleted, download finished, all deleted, download paused and note
	 * count changed broadcasts; each one rebuilds the state lists and calls notifyDataSetChanged.
	 */
	private class QuestionAdapter extends PagerAdapter {

		private List<TaskNode> taskNodes;
		private LayoutInflater inflater;

		QuestionUtil questionUtil;

		public QuestionAdapter(List<TaskNode> taskNodes, LayoutInflater inflater) {
			this.taskNodes = taskNodes;
			this.inflater = inflater;

			questionUtil = new QuestionUtil();

			/* 注册刷新课程下载状态的广播接收者 */
			refreshDownloadState(context);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConstValue.PACKAGE_NAME + ".courseHaveDeleted");// 课程删除后
			filter.addAction(ConstValue.PACKAGE_NAME + ".dowanloadCourseFinish");// 课程下载成功后
			filter.addAction(ConstValue.PACKAGE_NAME + ".DeleteAllCourseFinish"); // 删除所有下载
			filter.addAction(ConstValue.PACKAGE_NAME + ".pauseDownload"); // 暂停下载
			filter.addAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");//更新笔记数目
			br = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, Intent intent) {
					refreshDownloadState(context);
					// Because getItemPosition returns POSITION_NONE, this makes the ViewPager
					// discard its pages and instantiate them again, so download labels and note
					// counts are rebound.
					notifyDataSetChanged();

				}

			};
			context.registerReceiver(br, filter);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return taskNodes.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so instantiateItem's return value is matched by
			// identity.
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reads the fragment's tasknode list, which is the same list the constructor received.
			int type = tasknode.get(position).getType();
			View v;
			// 类型1为课程，其余为案例
			if (type == 1) {
				v = inflater.inflate(R.layout.listblock_note_lesson, container, false);
				FillBlock2(tasknode.get(position), v, position);
			} else {
				v = inflater.inflate(R.layout.task_case_view, container, false);
				FillBlock3(tasknode.get(position), v, position);
			}
			// Question rendering is added after the node content; the flag passed is the opposite
			// of exam.
			questionUtil.setExamQuestion(getActivity(), v, tasknode.get(position), exam ? false : true, position);

			// 初始化数据完成，跳转到底部
			if (position == task_lesson_index && bottom) {
				scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
				// 通过post在视图绘制后再滚动到底部
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}

			// Pages are added at child index 0; the pager positions them by adapter position, not
			// by child order.
			container.addView(v, 0);
			return v;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a TaskDetailActivity or this cast throws; the reference is used for
		// back handling and the group name.
		this.activity = (TaskDetailActivity) activity;
		LogUtils.d("onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.d("onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d("onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header title is set on every resume and depends only on the exam flag.
		if (exam) {
			taskHeaderView.setTaskTitle(R.string.task_text_course_learning);
		} else {
			taskHeaderView.setTaskTitle(R.string.task_text_course_check_answers);
		}
		LogUtils.d("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d("onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.d("onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver registered in the adapter's constructor is removed here; a recreated view
		// builds a new adapter and registers again.
		activity.setOnBackPressedListener(null);
		context.unregisterReceiver(br);
		LogUtils.d("onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("onDestroy--getBackStackEntryCount=" + getFragmentManager().getBackStackEntryCount());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.d("onDetach--getBackStackEntryCount=" + getFragmentManager().getBackStackEntryCount());
		// An empty back stack on detach means the learning screen is being left, so the activity
		// returns to task details.
		if (getFragmentManager().getBackStackEntryCount() == 0)// 表示退出学习界面，转至作业详情
			((TaskDetailActivity) getActivity()).onBackTaskDetail();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true, so any view it is attached to consumes every touch event.
		return true;
	}

	@Override
	public void doBack() {
		// Going back pops the most recent back stack entry of the activity's fragment manager.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack();
	}

}
