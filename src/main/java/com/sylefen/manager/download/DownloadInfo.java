/*
 * State of one course download, stored by DownloadManager in the DbUtils database: the Course, the
 * source URL, the encrypted target path, byte progress and length, the HttpHandler state and the
 * autoResume flag. The handler is marked transient and is set only by DownloadManager.start;
 * stopDownload and removeDownload check it for null before stopping it.
 */
package com.sylefen.manager.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/** One course's download, kept in the app's DbUtils database; the handler exists while it runs. */
public class DownloadInfo {
	private long id;
	private transient HttpHandler<File> handler;
	private HttpHandler.State state;
	private Course course;
	private String downloadUrl;
	private String fileSavePath;
	/**
	 * Bytes written so far and the total, both copied from each onLoading call.
	 */
	private long progress;
	private long fileLength;
	private boolean autoResume;

	public HttpHandler<File> getHandler() { return handler; }
	public void setHandler(HttpHandler<File> handler) { this.handler = handler; }
	public HttpHandler.State getState() { return state; }
	public void setState(HttpHandler.State state) { this.state = state; }
	public Course getCourse() { return course; }
	public void setCourse(Course course) { this.course = course; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
	/** The finished file, encrypted with FileSecUtil.SEC_KEY. */
	public String getFileSavePath() { return fileSavePath; }
	public void setFileSavePath(String fileSavePath) { this.fileSavePath = fileSavePath; }
	public long getProgress() { return progress; }
	public void setProgress(long progress) { this.progress = progress; }
	public long getFileLength() { return fileLength; }
	public void setFileLength(long fileLength) { this.fileLength = fileLength; }
	public boolean isAutoResume() { return autoResume; }
	public void setAutoResume(boolean autoResume) { this.autoResume = autoResume; }
}
