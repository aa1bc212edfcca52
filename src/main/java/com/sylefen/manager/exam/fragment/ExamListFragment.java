/*
 * Shows one kind of exam list, chosen by type, as a pull-to-refresh list that loads pages of 10
 * from the server. Pulling down calls getExamList(true), which resets the page counter and
 * replaces the rows. Reaching the end calls getExamList(false), which appends the next page.
 * examList is the one list the adapter reads, so each response changes it and then calls
 * notifyDataSetChanged. Tapping a row opens an activity picked by the same type that picked the
 * request path.
 */
package com.sylefen.manager.exam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.ExamConstants;
import com.sylefen.manager.exam.ExamHistoryActivity;
import com.sylefen.manager.exam.ExamStartActivity;
import com.sylefen.manager.exam.SurveyResultActivity;
import com.sylefen.manager.exam.SurveyStartActivity;
import com.sylefen.manager.exam.adapter.ExamListAdapter;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class ExamListFragment extends Fragment {

    /**
     * The same list instance is handed to the adapter in initView, so rows are changed only by
     * mutating it in place; replacing the field would leave the adapter reading a stale list.
     */
    private List<ExamModel> examList;
    private ExamConstants.Type type;
    /**
     * Counts pages loaded since the last refresh, while the server page number sent is currentPage
     * + 1. For example, after two successful loads currentPage is 2 and the next request asks for
     * page=3.
     */
    private int currentPage = 0;
    private PullListView plvExam;
    private ExamListAdapter adapter;
    private TextView tvNoContent;

    /** For the system, which recreates the fragment with its arguments. */
    public ExamListFragment() {
    }

    /**
     * The type is fixed here, kept in the arguments, and decides both the request path and which
     * activity a tapped row opens.
     */
    public ExamListFragment(ExamConstants.Type type) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments Bundle set by the typed constructor; the type read here drives
        // the URL, the adapter and the click routing.
        type = (ExamConstants.Type) getArguments().getSerializable("type");
        examList = new ArrayList<ExamModel>();
        currentPage = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exam_list_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        plvExam = (PullListView) view.findViewById(R.id.plv_exam);
        tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
        // The adapter gets the type as well as the shared list.
        adapter = new ExamListAdapter(getActivity(), examList, type);
        plvExam.setAdapter(adapter);
        plvExam.setOnRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getExamList(true);
            }
        });
        plvExam.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

            @Override
            public void onGetMore() {
                getExamList(false);
            }
        });
        plvExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the list view's own adapter at the clicked position, not
                // from examList directly.
                ExamModel examModel = (ExamModel) parent.getAdapter().getItem(position);
                // Each type opens one activity, all with the row under the extra "examModel". A
                // type matching no branch makes the tap do nothing.
                if (type == ExamConstants.Type.EXAM || type == ExamConstants.Type.PRACTICE) {
                    Intent intent = new Intent(getActivity(), ExamStartActivity.class);
                    intent.putExtra("examModel", examModel);
                    getActivity().startActivity(intent);
                } else if (type == ExamConstants.Type.SURVEY) {
                    Intent intent = new Intent(getActivity(), SurveyStartActivity.class);
                    intent.putExtra("examModel", examModel);
                    getActivity().startActivity(intent);
                } else if (type == ExamConstants.Type.PRACTICE_EXAM_HISTORY) {
                    Intent intent = new Intent(getActivity(), ExamHistoryActivity.class);
                    intent.putExtra("examModel", examModel);
                    getActivity().startActivity(intent);
                } else if (type == ExamConstants.Type.SURVEY_HISTORY) {
                    Intent intent = new Intent(getActivity(), SurveyResultActivity.class);
                    intent.putExtra("examModel", examModel);
                    getActivity().startActivity(intent);
                }
            }

        });
        // Starts the first load as soon as the view is built, through the same refresh path as a
        // pull.
        plvExam.performRefresh();
    }

    private void getExamList(final boolean refresh) {
        if (refresh) {
            // Reset before the URL is built, so a refresh always asks for page 1.
            currentPage = 0;
        }

        StringBuilder urlSb = new StringBuilder();
        // Types EXAM, PRACTICE and SURVEY share one endpoint with codes 1, 2 and 3; the two
        // history types use their own paths. A type matching none adds no path, and the URL starts
        // at "userId=".
        if (type == ExamConstants.Type.EXAM) {
            urlSb.append("exam/type/1/?");
        } else if (type == ExamConstants.Type.PRACTICE) {
            urlSb.append("exam/type/2/?");
        } else if (type == ExamConstants.Type.SURVEY) {
            urlSb.append("exam/type/3/?");
        } else if (type == ExamConstants.Type.PRACTICE_EXAM_HISTORY) {
            urlSb.append("exam/history/?");
        } else if (type == ExamConstants.Type.SURVEY_HISTORY) {
            urlSb.append("exam/history/survey/?");
        }
        urlSb.append("userId=");
        urlSb.append(UserInfo.getUserId());
        urlSb.append("&size=");
        // The page size of 10 must match the "< 10" end-of-list test in onYes.
        urlSb.append(10);
        urlSb.append("&page=");
        urlSb.append(currentPage + 1);
        urlSb.append("&time=");
        // The current time makes every request URL distinct, even for the same page.
        urlSb.append(System.currentTimeMillis());
        HttpUtilsSingleton.getInstance().get(UrlUtil.preNewUrl(urlSb.toString()), new RequestCallbackEx<String>() {

            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    List<ExamModel> thisExamList = new ArrayList<ExamModel>();
                    String result = responseInfo.result;
                    if (!TextUtils.isEmpty(result)) {
                        result = StringUtil.decodeUtf8(result);
                        Log.v("urlSb", result);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        String content = jsonObject.getString("content");
                        thisExamList = JSONArray.parseArray(content, ExamModel.class);
                        // A short page ends paging. With 23 items, pages of 10, 10 and 3 arrive,
                        // and the third calls setNoMore. With exactly 20, the second page keeps
                        // "more" on, and a third request returning 0 items then turns it off.
                        if (thisExamList.size() < 10) {
                            plvExam.setNoMore();
                        } else {
                            plvExam.setHasMore();
                        }
                        // The clear happens only after the new page has parsed, so a failed
                        // refresh leaves the old rows on screen.
                        if (refresh) {
                            examList.clear();
                        }
                        examList.addAll(thisExamList);
                        adapter.notifyDataSetChanged();
                        // Advances only after a non-empty body has parsed, so a failed or empty
                        // response repeats the same page next time.
                        currentPage++;
                    }
                } catch (Exception e) {
                    // A parse or JSON error goes down the same path as a network failure.
                    onNo(new HttpException(e), e.getMessage());
                }
            }

            @Override
            public void onNo(HttpException error, String msg) {
                super.onNo(error, msg);
            }

            @Override
            public void onFinish() {
                // Both indicators are closed whichever gesture started the request.
                plvExam.getMoreComplete();
                plvExam.refreshComplete();
                // The empty-state text is reset after every request, success or failure, from what
                // the list now holds.
                if (examList == null || examList.size() == 0) {
                    tvNoContent.setVisibility(View.VISIBLE);
                } else {
                    tvNoContent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Lets the host re-run a full refresh from page 1, for example after returning from a started
     * activity.
     */
    public void refreshList() {
        plvExam.performRefresh();
    }
}
