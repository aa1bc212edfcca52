/*
 * Started service with no binding that holds the app's single DownloadManager: getDownloadManager
 * builds it on first use, or when the application context differs from the manager's, starting the
 * service at that moment, and otherwise returns the existing one.
 */
package com.sylefen.manager.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the app alive while courses download, and holds the app's one DownloadManager. */
public class DownloadService extends Service {
	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext();
		if (downloadManager == null || downloadManager.context != appContext) {
			appContext.startService(new Intent(appContext, DownloadService.class));
			downloadManager = new DownloadManager(appContext);
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
