package com.sylefen.manager.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.secure.FileSecUtil;
import com.sylefen.manager.util.UrlUtil;

import java.io.File;

/**
 * Plays a course's video full screen: the downloaded file of the course (extra module_content_ID),
 * decrypted into a plain copy that is deleted when the player closes, else extra videourl, a server
 * path, streamed.
 */
public class ShowVideoActivity extends BaseActivity {
	private File plain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_video);
		VideoView video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		Uri uri = Uri.parse(UrlUtil.preUrl(getIntent().getStringExtra("videourl")));
		DownloadInfo info = DownloadService.getDownloadManager(this).getDownloadInfoByCourse(getIntent().getStringExtra("module_content_ID"));
		if (info != null && info.getState() == HttpHandler.State.SUCCESS) {
			try {
				plain = new FileSecUtil().decrypt(new File(info.getFileSavePath()), info.getFileSavePath() + FileSecUtil.DECRYPT_TEMP_FILE_TYPE, FileSecUtil.SEC_KEY);
				uri = Uri.fromFile(plain);
			} catch (Exception e) {
				LogUtils.d(e.getMessage());
			}
		}
		video.setVideoURI(uri);
		video.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (plain != null) {
			plain.delete();
		}
	}
}
