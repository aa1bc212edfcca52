/*
 * Builds the signed-in user's profile screen and keeps it current. onCreate inflates the layout,
 * sizes the zoomable header, wires each row to open another screen, registers a broadcast receiver
 * and then hides the controls listed in a raw JSON resource. onResume and an "updatePersonalInfo"
 * broadcast both post an asynchronous query whose callback fills the name, level, score bar and
 * counters. The new-message badge is driven by a static counter in CheckNewMsg. The view fields
 * are assigned in initView, so the network callback and refreshNewAlert depend on onCreate having
 * run first, and the receiver stored in br is unregistered in onDestroy.
 */
package com.sylefen.manager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.contact.ContactActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.pulltozoomview.PullToZoomScrollViewEx;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.module.task.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang.StringUtils;

/**
 * 个人中心界面
 */
public class UserCenterActivity extends BaseActivity {

    // 广播接口
    private BroadcastReceiver br;

    // 组件
    private PullToZoomScrollViewEx ptzsvMain;
    private CircleImageView civUserHeader;
    private TextView tvUserName;
    private TextView tvLevel;
    private TextView tvTotalScore;
    private TextView tvUserSign;
    /**
     * tvScore and pbScore show the score earned inside the current level, not the total; initData
     * derives both from the level thresholds the server returns.
     */
    private TextView tvScore;
    private ProgressBar pbScore;
    private RelativeLayout rlMessage;
    /**
     * Red-dot badge on the message row; only refreshNewAlert changes its visibility.
     */
    private ImageView ivMessageNew;
    private LinearLayout llHistory;
    private LinearLayout llFav;
    private LinearLayout llComment;
    private LinearLayout llContacts;
    private TextView tvHistoryCount;
    private TextView tvFavCount;
    private TextView tvCommentCount;
    private TextView tvContactsCount;
    private RelativeLayout rlDownload;
    private RelativeLayout rlCharge;
    private RelativeLayout rlAlarm;
    private RelativeLayout rlDiary;
    private RelativeLayout rlChangePassword;
    private RelativeLayout rlNotice;
    private RelativeLayout rlShare;
    private RelativeLayout rlPoint;
    private RelativeLayout rlAboutSystem;
    private RelativeLayout rlFeedback;
    private RelativeLayout rlAboutUs;
    private Button btnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initView, because every findViewById there would
        // return null otherwise.
        setContentView(R.layout.user_center);

        initView();

        // The receiver is registered once here and not in onResume, so it keeps receiving
        // broadcasts while the screen is in the background until onDestroy.
        initBroadcast();

        // Runs after initView so the hiding overrides the layout's default visibility. initData
        // later sets the visibility of the comment and contact counters itself, so hiding those
        // two through the config would be reversed by each server response.
        configCtrlNotDisplay();
    }

    @Override
    protected void onDestroy() {

        // br is assigned only in initBroadcast; the check skips unregistering when it was never
        // set, since unregistering an unknown receiver throws IllegalArgumentException.
        if (br != null) {
            unregisterReceiver(br);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Runs on every return to this screen, so changes made in screens opened from here
        // (profile, diary, contacts) appear without a restart; the view updates arrive later, in
        // the callback.
        initData();

        // The badge has no network call of its own; it reads the shared counter each time the
        // screen resumes.
        refreshNewAlert();

        super.onResume();
    }

    private void initView() {
        ptzsvMain = (PullToZoomScrollViewEx) findViewById(R.id.ptzsv_main);

        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // Header height is fixed at 231 dp and converted to pixels, while the width is the full
        // screen width in pixels.
        int mHeaderHeight = CommonUtils.dp2px(this, 231); // 整个背景高度
        LayoutParams headerParams = new LayoutParams(mScreenWidth, mHeaderHeight);
        ptzsvMain.setHeaderLayoutParams(headerParams);

        civUserHeader = (CircleImageView) findViewById(R.id.civ_user_header);
        civUserHeader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        PersonalInfoActivity.class));
            }
        });

        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvTotalScore = (TextView) findViewById(R.id.tv_total_score);
        tvUserSign = (TextView) findViewById(R.id.tv_user_sign);

        tvScore = (TextView) findViewById(R.id.tv_score);
        pbScore = (ProgressBar) findViewById(R.id.pb_score);

        rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
        rlMessage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        PrivateLetterActivity.class));
            }
        });
        ivMessageNew = (ImageView) findViewById(R.id.iv_message_new);

        llHistory = (LinearLayout) findViewById(R.id.ll_history);
        llHistory.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(UserCenterActivity.this,
                        FootPrintListActivity.class);
                // History, favourites and comments all open FootPrintListActivity; only the
                // "title" extra tells it which list to load.
                mIntent.putExtra("title", FootPrintListActivity.HISTORY);
                startActivity(mIntent);
            }
        });
        tvHistoryCount = (TextView) findViewById(R.id.tv_history_count);

        llFav = (LinearLayout) findViewById(R.id.ll_fav);
        llFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(UserCenterActivity.this,
                        FootPrintListActivity.class);
                mIntent.putExtra("title", FootPrintListActivity.FAVORIT);
                startActivity(mIntent);
            }
        });
        tvFavCount = (TextView) findViewById(R.id.tv_fav_count);

        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        llComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(UserCenterActivity.this,
                        FootPrintListActivity.class);
                mIntent.putExtra("title", FootPrintListActivity.COMMENT);
                startActivity(mIntent);
            }
        });
        tvCommentCount = (TextView) findViewById(R.id.tv_coment_count);

        llContacts = (LinearLayout) findViewById(R.id.ll_contacts);
        llContacts.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        ContactActivity.class));
            }
        });
        tvContactsCount = (TextView) findViewById(R.id.tv_contacts_count);

        rlDownload = (RelativeLayout) findViewById(R.id.rl_download);
        rlDownload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        DownlloadMainActivity.class));
            }
        });

        rlCharge = (RelativeLayout) findViewById(R.id.rl_charge);
        rlCharge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        VoucherCenterActivity.class));
            }
        });

        rlAlarm = (RelativeLayout) findViewById(R.id.rl_alarm);
        rlAlarm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        rlDiary = (RelativeLayout) findViewById(R.id.rl_diary);
        rlDiary.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        DiaryActivity.class));
            }
        });

        rlChangePassword = (RelativeLayout) findViewById(R.id.rl_change_password);
        rlChangePassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        ChangePWActivity.class));
            }
        });

        rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
        rlNotice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        SchoNoticeActivity.class));
            }
        });

        rlShare = (RelativeLayout) findViewById(R.id.rl_share);
        rlShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "smsto:" URI with a blank recipient plus the legacy MIME type opens the
                // messaging composer with the app_share text placed in the body.
                Uri smsToUri = Uri.parse("smsto: ");
                Intent mIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                mIntent.putExtra("sms_body", getString(R.string.app_share));
                mIntent.setType("vnd.android-dir/mms-sms");
                startActivity(mIntent);
            }
        });

        rlPoint = (RelativeLayout) findViewById(R.id.rl_point);
        rlPoint.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        IntegralIntroduceActivity.class));
            }
        });

        rlAboutSystem = (RelativeLayout) findViewById(R.id.rl_about_system);
        rlAboutSystem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        IntroduceActivity.class));
            }
        });

        rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rlFeedback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        FeedBackActivity.class));
            }
        });

        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_about_us);
        rlAboutUs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this,
                        AboutUsActivity.class));
            }
        });

        btnExit = (Button) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final SchoDialog sd = new SchoDialog(UserCenterActivity.this,
                        "确定退出账号？");
                sd.setOkListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Personal data is cleared before the guide screen starts. CLEAR_TOP
                        // removes any activities above an existing GuideActivity in the task, and
                        // finish removes this screen so Back cannot return to the signed-out
                        // profile.
                        AppUtil.clearPersonalInfo(UserCenterActivity.this);

                        Intent intent = new Intent(UserCenterActivity.this,
                                GuideActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                        // The dialog is dismissed after finish so its window is not left attached
                        // to a finishing activity.
                        sd.dismiss();
                    }
                });
                sd.show();
            }
        });
    }

    private void initData() {
        RequestParams mParams = new RequestParams();
        // The request identifies the user only by the global channel id and the user id held in
        // UserInfo.
        mParams.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
        mParams.addBodyParameter("userid", UserInfo.getUserId());

        // Asynchronous post to the "QueryPersonalInfo_1" endpoint; both onYes and onNo run later,
        // after initView has set every view field.
        HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", mParams,
                new RequestCallbackEx<String>() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onYes(ResponseInfo<String> responseInfo) {
                        try {
                            String result = responseInfo.result;
                            // An empty body is treated as a failure: a toast is shown and all
                            // views keep whatever they showed before.
                            if (TextUtils.isEmpty(result)) {
                                ToastUtil.show(UserCenterActivity.this, "获取个人信息失败");
                                return;
                            }

                            // The body is passed through StringUtil.decodeUtf8 before fastjson
                            // parses it.
                            JSONObject mResponseJson = JSONObject
                                    .parseObject(StringUtil.decodeUtf8(result));
                            tvUserName.setText(mResponseJson.getString("name"));

                            // parseInt throws if "lvl" is missing or not an integer; the outer
                            // catch then shows the failure toast, but the name set just above
                            // stays updated.
                            int level = Integer.parseInt(mResponseJson
                                    .getString("lvl"));
                            String levelString = "lv" + level;
                            tvLevel.setText(levelString);

                            // The key is read as "signatrue", exactly as spelled here; a missing
                            // or empty value clears the line instead of showing the "签名：" prefix
                            // alone.
                            if (StringUtils.isEmpty(mResponseJson
                                    .getString("signatrue"))) {
                                tvUserSign.setText("");
                            } else {
                                tvUserSign.setText("签名："
                                        + mResponseJson.getString("signatrue"));
                            }

                            float totalScore = Float.valueOf(mResponseJson
                                    .getString("integral"));
                            float currentLevelScoreBasic = Float
                                    .valueOf(mResponseJson
                                            .getString("criterion"));
                            float nextLevelScoreBasic = Float
                                    .valueOf(mResponseJson
                                            .getString("nextcriterion"));
                            // Worked example: integral 350, criterion 300, nextcriterion 500 gives
                            // a level span of 200 and an in-level score of 50, so 150 is still
                            // needed. Float.valueOf throws on a missing key, which ends in the
                            // catch.
                            float levelDevider = nextLevelScoreBasic
                                    - currentLevelScoreBasic;
                            float currentScoreDiff = totalScore
                                    - currentLevelScoreBasic;

                            // The float is concatenated directly, so 350 prints as "350.0"; the
                            // in-level and remaining values print the same way.
                            tvTotalScore.setText("（总积分" + totalScore + "）");

                            // Level 18 is handled as the top level: only the in-level score is
                            // shown, but the bar below is still sized from both thresholds.
                            if (level == 18) {
                                // 18级已经没有下一级
                                tvScore.setText("当前等级积分 " + currentScoreDiff);
                            } else {
                                tvScore.setText("当前等级积分 " + currentScoreDiff
                                        + "，距下一级还需 "
                                        + (nextLevelScoreBasic - totalScore));
                            }
                            // The casts drop fractions: with the example above, the bar gets max
                            // 200 and progress 50, a quarter full. If both thresholds are equal
                            // the max becomes 0.
                            pbScore.setMax((int) (levelDevider));
                            pbScore.setProgress((int) (currentScoreDiff));

                            // fastjson's getIntValue yields 0 for an absent key, so these two
                            // counters always show a number, unlike the comment and contact
                            // counters below.
                            tvHistoryCount.setText(mResponseJson
                                    .getIntValue("historys") + "");
                            tvFavCount.setText(mResponseJson
                                    .getIntValue("favorites") + "");

                            // The comment counter is shown only when the server includes
                            // "commentcount"; without the key the badge is hidden rather than
                            // showing 0.
                            if (mResponseJson.containsKey("commentcount")) {
                                tvCommentCount.setVisibility(View.VISIBLE);
                                tvCommentCount.setText(mResponseJson
                                        .getIntValue("commentcount") + "");
                            } else {
                                tvCommentCount.setVisibility(View.GONE);
                            }

                            // The contacts counter follows the same rule, keyed on "buddycount".
                            if (mResponseJson.containsKey("buddycount")) {
                                tvContactsCount.setVisibility(View.VISIBLE);
                                tvContactsCount.setText(mResponseJson
                                        .getIntValue("buddycount") + "");
                            } else {
                                tvContactsCount.setVisibility(View.GONE);
                            }

                            // 获取用户头像
                            Log.v("UserHeadUrl",
                                    String.valueOf(mResponseJson.getString("headurl")));
                            // The avatar URL is stored under "headurl" through SchoSet before
                            // loading, so other screens can reuse it; head_large is the drawable
                            // handed to the loader alongside the URL.
                            SchoSet.set(UserCenterActivity.this, "headurl",
                                    mResponseJson.getString("headurl"));
                            ImageLoaderUtil.displayImage(
                                    mResponseJson.getString("headurl"),
                                    civUserHeader, R.drawable.head_large);
                        } catch (Exception e) {
                            // Any exception from parsing or number conversion ends here with the
                            // same toast as an empty body. Views filled before the failing step
                            // keep their new values.
                            ToastUtil.show(UserCenterActivity.this, "获取个人信息失败");
                        }
                    }

                    @Override
                    public void onNo(HttpException error, String msg) {
                        // Network or HTTP failure: the toast is shown first, then the base
                        // callback still runs its own handling.
                        ToastUtil.show(UserCenterActivity.this, "获取个人信息失败");
                        super.onNo(error, msg);
                    }
                });
    }

    private void initBroadcast() {
        // Each action is built from ConstValue.PACKAGE_NAME plus a suffix, so senders must use the
        // same prefix for the filter to match.
        IntentFilter mFilter = new IntentFilter();
        // 课程评论
        mFilter.addAction(ConstValue.PACKAGE_NAME + ".studyCommentActions");
        // 私信通知
        mFilter.addAction(ConstValue.PACKAGE_NAME + ".privateLetterActions");

        // 添加新朋友X人
        mFilter.addAction(ConstValue.PACKAGE_NAME + ".addFriendInfoNum");

        // 更新个人信息
        mFilter.addAction(ConstValue.PACKAGE_NAME + ".updatePersonalInfo");

        // Only two actions lead to work here, and the two checks are independent, so an intent is
        // compared against both names.
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // 更新个人信息
                if (intent.getAction().equals(
                        ConstValue.PACKAGE_NAME + ".updatePersonalInfo")) {
                    // Re-posts the full profile query, the same path onResume takes.
                    initData();
                }

                if (intent.getAction().equals(
                        ConstValue.PACKAGE_NAME + ".privateLetterActions")) {
                    // Re-reads the shared counter; whoever sends this broadcast must update
                    // CheckNewMsg.newPrivateLetter first for the badge to change.
                    refreshNewAlert();
                }
            }
        };

        registerReceiver(br, mFilter);
    }

    private void refreshNewAlert() {
        // Any positive count shows the badge; zero or a negative value hides it.
        if (CheckNewMsg.newPrivateLetter > 0) {
            ivMessageNew.setVisibility(View.VISIBLE);
        } else {
            ivMessageNew.setVisibility(View.GONE);
        }
    }

    private void configCtrlNotDisplay() {
        // The config lists views to hide, e.g. [{"ctrlId":"rl_charge"}] hides the top-up row. Any
        // failure in reading or parsing it is swallowed: views hidden before the failure stay
        // hidden and the rest remain visible.
        try {
            String cfg = CommonUtils.getFromRaw(this,
                    R.raw.user_center_not_display);

            Resources res = getResources();
            String pkgName = getPackageName();
            JSONArray jArr = JSONArray.parseArray(cfg);
            for (int i = 0; i < jArr.size(); i++) {
                String ctrlId = jArr.getJSONObject(i).getString("ctrlId");

                // getIdentifier resolves the id name in this package at runtime and returns 0 for
                // an unknown name, so a misspelled entry is skipped instead of failing.
                int id = res.getIdentifier(ctrlId, "id", pkgName);
                if (id == 0) {
                    continue; // 忽略不存在的ＩＤ
                }

                View v = findViewById(id);
                // A name can exist as an id in the package but not in this layout, in which case
                // findViewById returns null and the entry is skipped.
                if (v == null) {
                    continue;
                }

                v.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
