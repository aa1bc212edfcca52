package com.sylefen.manager.util;

import android.content.Context;
import android.widget.ImageView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;

/** Shows users' pictures. */
public class FillHeadImg {
	public FillHeadImg(Context context) {
	}

	/** Another user's picture, the small head while it loads or when it can't be had. */
	public void FillOtherHeadImg(ImageView imageView, String url, String userid) {
		ImageLoaderUtil.displayImage(url, imageView, R.drawable.head_small);
	}
}
