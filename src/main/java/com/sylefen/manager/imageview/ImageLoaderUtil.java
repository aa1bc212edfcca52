/*
 * Wraps the Universal Image Loader singleton. The two shorter overloads build options with memory
 * and disk caching, and one of them adds a fallback drawable for loading, empty and failed images.
 * Both shorter overloads end in the three-argument form, which passes the URL through
 * UrlUtil.preUrl and attaches a SecureImageLoadingListener.
 */
package com.sylefen.manager.imageview;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylefen.manager.secure.SecureImageLoadingListener;
import com.sylefen.manager.util.UrlUtil;

/** Shows a server image (a relative path is put behind WEB_ADDRESS) through the image loader and its secure cache. */
public class ImageLoaderUtil {

	public static void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
	}

	public static void displayImage(String url, ImageView imageView, int defaultResId) {
		displayImage(url, imageView, new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.cacheInMemory(true).cacheOnDisk(true).build());
	}

	public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		// ImageLoader.getInstance() must have been set up with init before this call; otherwise
		// the library throws.
		ImageLoader.getInstance().displayImage(UrlUtil.preUrl(url), imageView, options, new SecureImageLoadingListener());
	}
}
