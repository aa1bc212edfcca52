/*
 * Removes the decrypted copy that SecureDiscCache.get leaves beside a cache file once a load
 * completes, fails or is cancelled, so plain images do not stay on disk. It looks up the loader's
 * disk cache and does nothing when that cache is not a SecureDiscCache.
 */
package com.sylefen.manager.secure;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class SecureImageLoadingListener implements ImageLoadingListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		deleteImageFile(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		deleteImageFile(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		deleteImageFile(imageUri);
	}

	/**
	 * Any exception from the loader lookup or the delete is swallowed, so the listener callbacks
	 * never throw; a missing file makes delete just return false.
	 */
	public void deleteImageFile(String uri) {
		try {
			ImageLoader loader = ImageLoader.getInstance();
			DiskCache dc = loader.getDiskCache();
			if (dc instanceof SecureDiscCache) {
				SecureDiscCache sdc = (SecureDiscCache) dc;
				File file4p = new File(sdc.getFilePath(uri) + FileSecUtil.DECRYPT_TEMP_FILE_TYPE);
				file4p.delete();
			}
		} catch (Exception e) {

		}
	}
}
