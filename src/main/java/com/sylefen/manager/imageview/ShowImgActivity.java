/*
 * Shows one large image named by intent extras. It tries three sources in order: a local file path
 * given directly; a finished download for the content ID, decrypted to a temporary file; and a
 * remote URL loaded through the image loader with disk caching. When content and module IDs are
 * present, it also posts a history submission after a delay and cancels it in onDestroy if it has
 * not yet run. Favorite runs a server call on a background thread and reports back through a
 * main-thread handler. Comment opens a separate activity with the same IDs.
 */
package com.sylefen.manager.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SubmitMindInOneScrActivity;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.secure.FileSecUtil;
import com.sylefen.manager.secure.SecureImageLoadingListener;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShowImgActivity extends BaseActivity {

    public static final String TAG = "ShowImgActivity";
    private Button favorite;
    private Button comment;
    private Button close;

    private ProgressBar progressBar;
    private ImageView img;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions localOptions;
    private DisplayImageOptions remoteOptions;

    private Context context;
    private String module_id;
    private String moduleTag;
    private String module_content_ID;
    private String imgUrl;

    private Handler submitHistoryHandler;
    private Runnable submitHistoryTask;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. This is how the favorite thread gets its result, what 2 or 3, onto the
     * screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.show(ShowImgActivity.this, "无法加载图片，请检查网络！");
                    break;
                case 2:
                    ToastUtil.show(ShowImgActivity.this, "收藏成功！");
                    break;
                case 3:
                    ToastUtil.show(ShowImgActivity.this, "已收藏过！");
                    break;
            }
        }
    };
    /**
     * Reassigned in loadImage before use, so both the direct-path and download paths have an
     * instance.
     */
    private FileSecUtil fileSecUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_display);
        // The application context, not the activity, goes to SendService and the download manager,
        // which may run beyond a single screen.
        context = getApplicationContext();
        img = (ImageView) findViewById(R.id.img);
        progressBar = (ProgressBar) findViewById(R.id.progress_large);
        favorite = (Button) findViewById(R.id.favorite);
        comment = (Button) findViewById(R.id.comment);
        close = (Button) findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowImgActivity.this.finish();
            }
        });

        module_id = this.getIntent().getStringExtra("module_id");
        moduleTag = this.getIntent().getStringExtra("moduleTag");
        module_content_ID = this.getIntent().getStringExtra("module_content_ID");
        // The URL comes from getExtras(), so the intent must carry extras. A missing
        // "larg_img_url" leaves imgUrl null, and the remote path then stops with a toast.
        imgUrl = this.getIntent().getExtras().getString("larg_img_url");

        // Favorite and comment are visible only when all three IDs are present and moduleTag is
        // "漫画秀" or "百宝箱".
        if ((null != module_id && null != moduleTag && null != module_content_ID)) {
            if (!moduleTag.equals("漫画秀") && !moduleTag.equals("百宝箱")) {
                favorite.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
            } else {
                favorite.setVisibility(View.VISIBLE);
                comment.setVisibility(View.VISIBLE);
            }
        } else {
            favorite.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }

        // A handler built here, on the main thread, runs the delayed task on the main thread.
        submitHistoryHandler = new Handler();
        submitHistoryTask = new Runnable() {

            @Override
            public void run() {
                // Without a content ID there is nothing to record, so the delayed task does
                // nothing.
                if (!TextUtils.isEmpty(module_content_ID)) {
                    CourseUtil.submitHistory(System.currentTimeMillis() + "", module_id, module_content_ID);
                }
            }
        };

        /** 15秒后提交历史记录 */
        submitHistoryHandler.postDelayed(submitHistoryTask, CourseUtil.SUBMIT_HISTORY_DELAY);

        // 收藏
        favorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The server call runs on a fresh thread, kept off the UI thread; its outcome goes
                // back only through handler messages.
                new Thread() {
                    @Override
                    public void run() {
                        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                        paramsList.add(new BasicNameValuePair("favorite.userid", UserInfo.getUserId()));
                        paramsList.add(new BasicNameValuePair("favorite.tableId", module_id));
                        paramsList.add(new BasicNameValuePair("favorite.fatherid", module_content_ID));
                        paramsList.add(new BasicNameValuePair("favorite.channelid", ConstValue.CHANNEL_ID));
                        String resultString = SendService.receiveData(context, "SaveFavorite.action", paramsList);

                        // Only the exact reply "0" means already favorited (message 3); any other
                        // reply is shown as a new favorite (message 2).
                        if (!resultString.equals("0")) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }

                }.start();
            }
        });

        // 评论
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowImgActivity.this, SubmitMindInOneScrActivity.class);
                intent.putExtra("module_id", module_id);
                intent.putExtra("module_content_ID", module_content_ID);
                startActivity(intent);
            }
        });

        // Remote images are cached on disk, while localOptions omit disk caching because the
        // source is already a file. Both stretch to the view and decode as RGB_565 to use less
        // memory.
        remoteOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        localOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        fileSecUtil = new FileSecUtil();
        // A direct file path wins over every other source. It is shown with deleteFlag false, so
        // the caller's file is kept, and the return skips the download and remote lookups. A
        // missing file falls through to loadImage.
        String larg_img_path = this.getIntent().getExtras().getString("larg_img_path");
        if (larg_img_path != null) {
            File imageFile = new File(larg_img_path);
            if (imageFile.exists()) {
                displayLocalImage(imageFile, img, localOptions, false);
                return;
            }
        }
        loadImage();
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // The download record is keyed by module_content_ID. It is used only when its state is
        // SUCCESS and its file still exists; every other case goes straight to the remote URL.
        fileSecUtil = new FileSecUtil();
        // 首先确定本地是否存在
        DownloadManager dm = DownloadService.getDownloadManager(context);
        DownloadInfo downloadInfo = dm.getDownloadInfoByCourse(module_content_ID);
        if (downloadInfo != null && downloadInfo.getState().equals(HttpHandler.State.SUCCESS)) {
            File localFile = new File(downloadInfo.getFileSavePath());
            if (localFile.exists()) {// 文件存在，则直接解密到指定的缓存目录
                // The stored file is decrypted into a sibling file named with the temp suffix,
                // leaving the original as it was. The plain copy is later shown with deleteFlag
                // true, so it is removed once displayed.
                fileSecUtil.decryptAsyn(localFile, localFile.getAbsolutePath() + FileSecUtil.DECRYPT_TEMP_FILE_TYPE, FileSecUtil.SEC_KEY, new FileSecUtil.DecryCallback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onStart() {
                        LogUtils.d("开始解密文件...");
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoading(long count) {
                    }

                    @Override
                    public void onFinish(boolean success, File file) {
                        progressBar.setVisibility(View.GONE);
                        LogUtils.d("解密成功！");
                        // A failed decryption falls back to the remote URL, so the image can still
                        // appear from the network.
                        if (success) {
                            displayLocalImage(file, img, localOptions, true);
                        } else {
                            displayRemoteImage(imgUrl, img, remoteOptions);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }

                });
                // The return stops the remote load below from also starting while decryption runs.
                return;
            }
        }
        displayRemoteImage(imgUrl, img, remoteOptions);
    }

    private void displayLocalImage(final File imageFile, final ImageView imageView, DisplayImageOptions options, final boolean deleteFlag) {
        Log.v("ShowImgActivity", "本地图片");
        String finalImgUrl = "file://" + imageFile.getAbsolutePath();
        imageLoader.displayImage(finalImgUrl, imageView, options, new SimpleImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Maps the loader's failure type to the toast text, and the spinner is hidden
                // either way.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "无法加载图片，请检查网络!";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法解码";
                        break;
                    case NETWORK_DENIED:
                        message = "下载被拒绝";
                        break;
                    case OUT_OF_MEMORY:
                        message = "内存不足";
                        break;
                    case UNKNOWN:
                        message = "未知错误";
                        break;
                }
                ToastUtil.show(getApplicationContext(), message);
                progressBar.setVisibility(View.GONE);
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (deleteFlag) {
                    imageFile.delete();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void displayRemoteImage(String url, final ImageView imageView, DisplayImageOptions options) {
        Log.v("ShowImgActivity", "网络或者缓存图片");
        // The check is on the imgUrl field. When it is null, a toast shows and no load starts.
        if (imgUrl == null) {
            ToastUtil.show(getApplicationContext(), getString(R.string.img_link_empty));
            return;
        }
        // The given URL goes through UrlUtil.preUrl before being handed to the loader.
        String finalImgUrl = UrlUtil.preUrl(url);
        // The overridden callbacks call super first, so SecureImageLoadingListener's own handling
        // runs before the toast and spinner updates here.
        imageLoader.displayImage(finalImgUrl, imageView, options, new SecureImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "无法加载图片，请检查网络!";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法解码";
                        break;
                    case NETWORK_DENIED:
                        message = "下载被拒绝";
                        break;
                    case OUT_OF_MEMORY:
                        message = "内存不足";
                        break;
                    case UNKNOWN:
                        message = "未知错误";
                        break;
                }
                ToastUtil.show(getApplicationContext(), message);
                progressBar.setVisibility(View.GONE);
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a history submission that has not run yet. The null checks cover the case where
        // onCreate did not reach the point that creates them.
        if (null != submitHistoryHandler && null != submitHistoryTask) {
            submitHistoryHandler.removeCallbacks(submitHistoryTask);
        }
    }

}
