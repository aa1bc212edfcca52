/*
 * Started service that uploads crash logs on a worker thread. It reads each file in
 * ConstValue.SCHO_CRASH as UTF-8 text and posts it, with the channel and user ids, to
 * SaveCrashLog.action through SendService.receiveData. A file is deleted only when the reply is
 * exactly "ok"; any other reply or an exception keeps it for a later start. After the loop the
 * service stops itself with this start's id.
 */
package com.sylefen.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** Uploads the crash logs that CrashHandler wrote, then stops; a log the server took is deleted. */
public class LogService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; only startService reaches this service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			@Override
			public void run() {
				// listFiles returns null when the folder is missing, and the loop condition then
				// does nothing.
				File[] logs = new File(ConstValue.SCHO_CRASH).listFiles();
				for (int i = 0; logs != null && i < logs.length; i++) {
					try {
						FileInputStream in = new FileInputStream(logs[i]);
						byte[] content = new byte[(int) logs[i].length()];
						in.read(content);
						in.close();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("log.channelid", ConstValue.CHANNEL_ID));
						params.add(new BasicNameValuePair("log.userid", UserInfo.getUserId()));
						params.add(new BasicNameValuePair("log.content", new String(content, "UTF-8")));
						if ("ok".equals(SendService.receiveData(LogService.this, "SaveCrashLog.action", params))) {
							logs[i].delete();
						}
					} catch (Exception e) {
					}
				}
				// stopSelf(startId) stops only if no later start came in meanwhile, so a second
				// start keeps the service alive until its own thread finishes.
				stopSelf(startId);
			}
		}.start();
		// Not restarted if the process is killed; the logs stay on disk until the next start.
		return START_NOT_STICKY;
	}
}
