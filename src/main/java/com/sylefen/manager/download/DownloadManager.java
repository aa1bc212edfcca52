/*
 * Keeps every course download in one in-memory list mirrored in the DbUtils database.
 * addNewDownload chooses the course's URL, builds a DownloadInfo and starts an HttpHandler that
 * writes to the save path plus ".tmp"; ManagerCallBackByBroadcast then updates and stores the
 * info's state, and on success encrypts the temp file into the save path and deletes the temp
 * file. Stop, resume and remove act on the objects the list holds, and removal matches by
 * identity, so callers pass infos obtained from this manager. Each change is announced by a
 * broadcast whose action is ConstValue.PACKAGE_NAME plus a suffix.
 */
package com.sylefen.manager.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.secure.FileSecUtil;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline courses: each course's file (its video, else its large picture, else its picture)
 * is fetched into SCHO_DOWNLOAD, encrypted with FileSecUtil.SEC_KEY when complete, and kept with
 * its state in the app's DbUtils database. Screens hear of changes through broadcasts.
 */
public class DownloadManager {
	/** From raw/course_download; -1 means no limit. */
	public static int MAX_DOWNLOAD_COURSE_NUM;

	final Context context;
	private final DbUtils db;
	private final List<DownloadInfo> downloadInfoList;

	DownloadManager(Context appContext) {
		context = appContext;
		// appContext must be the app's ContextUtil, or this cast throws ClassCastException.
		db = ((ContextUtil) appContext).getDbUtils();
		List<DownloadInfo> saved;
		try {
			saved = db.findAll(DownloadInfo.class);
		} catch (DbException e) {
			LogUtils.d(e.getMessage());
			// A failed read starts with an empty list, so stored downloads are left out but new
			// ones still work.
			saved = new ArrayList<DownloadInfo>();
		}
		downloadInfoList = saved;
		// Downloads that were running when the app last ended wait to be resumed.
		for (DownloadInfo info : downloadInfoList) {
			// E.g. a record saved as LOADING or WAITING comes back as STOPPED, while SUCCESS and
			// FAILURE stay; the change is stored only on that info's next save.
			if (info.getState() != HttpHandler.State.SUCCESS && info.getState() != HttpHandler.State.FAILURE) {
				info.setState(HttpHandler.State.STOPPED);
			}
		}
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	public boolean checkDownloadFull() {
		// E.g. with a limit of 3 and three entries it returns true; every entry counts, finished
		// or failed.
		return MAX_DOWNLOAD_COURSE_NUM != -1 && downloadInfoList.size() >= MAX_DOWNLOAD_COURSE_NUM;
	}

	public DownloadInfo getDownloadInfoByCourse(String courseId) {
		for (DownloadInfo info : downloadInfoList) {
			if (info.getCourse().getCourseId().equals(courseId)) {
				return info;
			}
		}
		return null;
	}

	public DownloadInfo getDownloadInfoByCourse(Course course) {
		return getDownloadInfoByCourse(course.getCourseId());
	}

	/** autoRename is xUtils' option for server-given file names; a course's file is named by its id. */
	public void addNewDownload(String title, boolean autoResume, boolean autoRename, Course course) {
		String url = course.getVideourl();
		if (TextUtils.isEmpty(url)) {
			// E.g. empty videourl and empty maximageurl fall back to imageUrl; a present video
			// always wins.
			url = TextUtils.isEmpty(course.getMaximageurl()) ? course.getImageUrl() : course.getMaximageurl();
		}
		DownloadInfo info = new DownloadInfo();
		info.setCourse(course);
		info.setDownloadUrl(UrlUtil.preUrl(url));
		info.setAutoResume(autoResume);
		// The final file is SCHO_DOWNLOAD + courseId + SEC_FILE_TYPE; the fetch writes to that
		// path plus ".tmp" until encryption.
		info.setFileSavePath(ConstValue.SCHO_DOWNLOAD + course.getCourseId() + FileSecUtil.SEC_FILE_TYPE);
		LogUtils.d("download " + title + ": " + info.getDownloadUrl());
		// Added before any state is stored or broadcast, so receivers of the broadcasts below find
		// it in the list.
		downloadInfoList.add(info);
		if (TextUtils.isEmpty(url)) {
			// Neither picture nor video: nothing to fetch, the download keeps the course itself.
			info.setState(HttpHandler.State.SUCCESS);
			save(info);
		} else {
			start(info);
		}
		broadcast(".addNewDownloadInfo");
		broadcast(".newdowanloadCourse");
		// With a URL, the finish broadcast comes from the callback once the file is done.
		if (TextUtils.isEmpty(url)) {
			broadcast(".dowanloadCourseFinish");
		}
	}

	public void stopDownload(DownloadInfo info) throws DbException {
		if (info.getHandler() != null) {
			info.getHandler().stop();
		}
		// Saved with db.saveOrUpdate directly, so a database error reaches the caller instead of
		// being logged.
		info.setState(HttpHandler.State.STOPPED);
		db.saveOrUpdate(info);
		broadcast(".pauseDownload");
	}

	public void resumeDownload(DownloadInfo info) {
		// Starts a new handler on the same temp path with the info's autoResume flag.
		start(info);
	}

	public void removeDownload(DownloadInfo info) throws DbException {
		if (info == null) {
			return;
		}
		if (info.getHandler() != null) {
			info.getHandler().stop();
		}
		new File(info.getFileSavePath()).delete();
		new File(tempPath(info)).delete();
		downloadInfoList.remove(info);
		db.delete(info);
		broadcast(".courseHaveDeleted");
	}

	/**
	 * Iterates a copy because removeDownload removes from the list; an exception stops the loop
	 * before the final broadcast.
	 */
	public void removeAllDownload() throws DbException {
		for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadInfoList)) {
			removeDownload(info);
		}
		broadcast(".DeleteAllCourseFinish");
	}

	private void start(DownloadInfo info) {
		info.setState(HttpHandler.State.WAITING);
		info.setHandler(new HttpHandler<File>(info.getDownloadUrl(), tempPath(info), info.isAutoResume(),
				new ManagerCallBackByBroadcast(info)).start());
		save(info);
	}

	/**
	 * Logs and swallows database errors, so the in-memory state may run ahead of the stored one.
	 */
	private void save(DownloadInfo info) {
		try {
			db.saveOrUpdate(info);
		} catch (DbException e) {
			LogUtils.d(e.getMessage());
		}
	}

	private static String tempPath(DownloadInfo info) {
		return info.getFileSavePath() + ".tmp";
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + action));
	}

	public interface DownloadObserver {
		void update();
	}

	/** Tells the row that watches a download (its user tag) of each change. */
	public static class DownloadRequestCallBack extends RequestCallBack<File> {

		private void refresh() {
			if (getUserTag() instanceof DownloadObserver) {
				((DownloadObserver) getUserTag()).update();
			}
		}

		@Override
		public void onStart() {
			refresh();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refresh();
		}

		@Override
		public void onStopped() {
			refresh();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refresh();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refresh();
		}
	}

	/** A download handler's callback: keeps the info up to date and stored, then broadcasts the outcome. */
	public class ManagerCallBackByBroadcast extends RequestCallBack<File> {
		private final DownloadInfo info;
		/**
		 * Optional row callback; each event first updates the info and is then forwarded to it
		 * when set.
		 */
		private DownloadRequestCallBack callback;

		ManagerCallBackByBroadcast(DownloadInfo info) {
			this.info = info;
		}

		public DownloadRequestCallBack getCallback() {
			return callback;
		}

		public void setCallback(DownloadRequestCallBack callback) {
			this.callback = callback;
		}

		@Override
		public void onStart() {
			info.setState(HttpHandler.State.STARTED);
			save(info);
			if (callback != null) {
				callback.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Progress is kept in memory only; it reaches the database on the info's next save.
			info.setState(HttpHandler.State.LOADING);
			info.setFileLength(total);
			info.setProgress(current);
			if (callback != null) {
				callback.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onStopped() {
			info.setState(HttpHandler.State.STOPPED);
			if (callback != null) {
				callback.onStopped();
			}
		}

		@Override
		public void onSuccess(final ResponseInfo<File> responseInfo) {
			// State and the finish broadcast wait until encryption reports back in onFinish.
			new FileSecUtil().encryptAsyn(responseInfo.result, info.getFileSavePath(), FileSecUtil.SEC_KEY,
					new FileSecUtil.EncryptCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(boolean isSuc, File result) {
							// The temp file is deleted either way; a failed encryption ends in
							// FAILURE, yet the row callback still gets onSuccess.
							responseInfo.result.delete();
							info.setState(isSuc ? HttpHandler.State.SUCCESS : HttpHandler.State.FAILURE);
							save(info);
							if (callback != null) {
								callback.onSuccess(responseInfo);
							}
							broadcast(".dowanloadCourseFinish");
						}
					});
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			info.setState(HttpHandler.State.FAILURE);
			save(info);
			if (callback != null) {
				callback.onFailure(error, msg);
			}
			broadcast(".dowanloadCourseFinish");
		}
	}
}
