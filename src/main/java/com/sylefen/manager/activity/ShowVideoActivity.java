package com.sylefen.manager.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sylefen.manager.util.UrlUtil;

/** Plays a course's video (extra videourl, a server path) full screen. */
public class ShowVideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_video);
		VideoView video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(UrlUtil.preUrl(getIntent().getStringExtra("videourl"))));
		video.start();
	}
}
