/*
 * A disk cache for the universal image loader that keeps each cached image encrypted on disk.
 * Saving writes the plain image to a .tmp file beside the cache file, encrypts it into the cache
 * file with FileSecUtil.SEC_KEY, then deletes the .tmp file. get decrypts the cache file into a
 * sibling file ending in FileSecUtil.DECRYPT_TEMP_FILE_TYPE and returns that file instead. The
 * decrypted copies stay on disk until something removes them, as SecureImageLoadingListener does
 * after each load.
 */
package com.sylefen.manager.secure;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecureDiscCache extends BaseDiscCache {
	private static final String TAG = "SecureDiscCache";
	private static final String TEMP_IMAGE_POSTFIX = ".tmp";

	private FileSecUtil fileSecUtil = null;

	public SecureDiscCache(File cacheDir) {
		super(cacheDir);
		fileSecUtil = new FileSecUtil();
	}

	public SecureDiscCache(File cacheDir, File reserveCacheDir) {
		super(cacheDir, reserveCacheDir);
		fileSecUtil = new FileSecUtil();
	}

	public SecureDiscCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
		fileSecUtil = new FileSecUtil();
	}

	/**
	 * Returns null when the cache file is missing or cannot be decrypted, since every exception is
	 * swallowed. For a cache file a/b, the caller gets a/b.4p.
	 */
	@Override
	public File get(String imageUri) {
		Log.v(TAG, "get->" + imageUri);
		File sourceFile = getFile(imageUri);
		File resultFile = null;
		try {
			resultFile = fileSecUtil.decrypt(sourceFile, sourceFile.getAbsolutePath()
					+ FileSecUtil.DECRYPT_TEMP_FILE_TYPE, FileSecUtil.SEC_KEY);
		} catch (Exception e) {
		}
		return resultFile;
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		Log.v(TAG, "save with stream->" + imageUri);
		File cacheFile = getFile(imageUri);
		File destFile = new File(cacheFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
		boolean loadingSuccessful = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile), bufferSize);
			try {
				loadingSuccessful = IoUtils.copyStream(imageStream, os, listener, bufferSize);
			} finally {
				IoUtils.closeSilently(os);
			}
		} finally {
			IoUtils.closeSilently(imageStream);
			// Encryption runs only after a complete copy. An encryption failure turns the result
			// false, and the .tmp file is deleted in every case.
			if (loadingSuccessful) {

				try {
					this.fileSecUtil.encrypt(destFile, cacheFile.getAbsolutePath(), FileSecUtil.SEC_KEY);
				} catch (Exception e) {
					loadingSuccessful = false;
				}

			}
			destFile.delete();
		}
		Log.v(TAG, "save with stream->" + loadingSuccessful);

		return loadingSuccessful;
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		Log.v(TAG, "save with bitmap->" + imageUri);
		File cacheFile = getFile(imageUri);
		File destFile = new File(cacheFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);

		OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile), bufferSize);
		boolean savedSuccessfully = false;
		try {
			savedSuccessfully = bitmap.compress(compressFormat, compressQuality, os);
		} finally {
			IoUtils.closeSilently(os);
			// As with the stream save, a failed compress skips encryption, and an encryption error
			// returns false.
			if (savedSuccessfully) {
				try {
					this.fileSecUtil.encrypt(destFile, cacheFile.getAbsolutePath(), FileSecUtil.SEC_KEY);
				} catch (Exception e) {
					savedSuccessfully = false;
				}
			}
			destFile.delete();
		}

		// After a normal return the caller's bitmap is recycled, so the caller must not draw it
		// again.
		bitmap.recycle();
		Log.v(TAG, "save with bitmap->" + savedSuccessfully);
		return savedSuccessfully;
	}

	/**
	 * Exposes the base class's cache path for a URI so the loading listener can find the decrypted
	 * copy beside it.
	 */
	public String getFilePath(String uri) {
		return getFile(uri).getAbsolutePath();
	}
}
