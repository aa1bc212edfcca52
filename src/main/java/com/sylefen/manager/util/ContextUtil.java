/*
 * Loads app-wide settings into static fields and sets up shared services when the application
 * process starts. onCreate runs the steps in a fixed order: crash handler, image loader, XML
 * config from R.xml.cfg, a download limit from a raw JSON resource, package name, version name,
 * the database helper and the storage directories, and then it passes itself to SendService. Other
 * code reaches this object through the static instance. It reads the results from ConstValue,
 * DownloadManager and C, so those values are only set once onCreate has run.
 */
package com.sylefen.manager.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.frontia.FrontiaApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.secure.SecureDiscCache;
import com.sylefen.manager.service.SendService;
import com.sylefen.module.task.util.C;
import com.sylefen.module.task.util.CommonUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContextUtil extends FrontiaApplication {

	public static final boolean DEVELOPER_MODE = false;

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static ContextUtil instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	@TargetApi(9)
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// The image loader is given the SCHO_UIL_CACHE path before initLocalDir creates that
		// directory later in this method.
		initImageLoader(getApplicationContext());
		// initCfg must run before anything reads ConstValue.WEB_ADDRESS, CHANNEL_ID or
		// C.TASK_INTERFACE_PRE, because their values come from the config XML.
		initCfg();
		initCustomCfg();
		initPackageName();
		initVersion();
		initDbUtils();
		initLocalDir();

		// Hands SendService the application context so its calls have a context without the caller
		// passing one in.
		SendService.context = this;
	}

	private DbUtils dbUtils;

	public DbUtils getDbUtils() {
		return dbUtils;
	}

	private void initDbUtils() {
		// Schema version 1. The upgrade listener only logs, so raising the version leaves the
		// existing tables as they are.
		dbUtils = DbUtils.create(this, "scho_dbutil.db", 1,
				new DbUtils.DbUpgradeListener() {

					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {
						LogUtils.d("onUpgrade db");
					}
				});
		dbUtils.configAllowTransaction(true);

	}

	private void initVersion() {
		try {
			// The version name, not the numeric version code, is stored under the key
			// "versionCode" in the private "version" preferences, and commit writes it
			// synchronously. If the package lookup fails, ConstValue.VERSION and the preference
			// keep their previous values.
			ConstValue.VERSION = getVersionName();
			SharedPreferences preferences = getSharedPreferences("version",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("versionCode", ConstValue.VERSION);
			editor.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private String getVersionName() throws PackageManager.NameNotFoundException {
		PackageManager pm = getPackageManager();// 包管理者对象
		PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	private void initCfg() {
		XmlResourceParser xmlParser = getResources().getXml(R.xml.cfg);
		int type;
		try {
			type = xmlParser.getEventType();
			// Walks the pull events of a flat document. For each start tag other than the root
			// "cfg", nextText reads the text and leaves the parser on that element's end tag, so
			// next() moves on. An element with child elements makes nextText throw, which stops
			// parsing with whatever values were already set.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tagname = xmlParser.getName();
					if (!tagname.equals("cfg")) {
						String text = xmlParser.nextText();
						setConstantValue(tagname, text);
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				type = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Resource parsers hold native state and are closed here even when parsing fails.
			xmlParser.close();
		}
	}

	private void initCustomCfg() {
		try {
			String courseDownloadCfgStr = CommonUtils.getFromRaw(this,
					R.raw.course_download);
			// Any failure, such as a missing raw file or invalid JSON, is swallowed and leaves
			// MAX_DOWNLOAD_COURSE_NUM at its prior value.
			DownloadManager.MAX_DOWNLOAD_COURSE_NUM = JSONObject.parseObject(
					courseDownloadCfgStr).getIntValue("max_download_num");
		} catch (Exception e) {

		}
	}

	private void initPackageName() {
		ConstValue.PACKAGE_NAME = getPackageName();
	}

	private void initLocalDir() {

		// mkdirs also creates any missing parent directories. Its result is not checked.
		File file_download = new File(ConstValue.SCHO_DOWNLOAD);
		if (!file_download.exists()) {
			file_download.mkdirs();
		}

		File file_temp = new File(ConstValue.SCHO_TEMP);
		if (!file_temp.exists()) {
			file_temp.mkdirs();
		}

		File file_uil_cache = new File(ConstValue.SCHO_UIL_CACHE);
		if (!file_uil_cache.exists()) {
			file_uil_cache.mkdirs();
		}

		File file_chat = new File(ConstValue.SCHO_CHAT);
		if (!file_chat.exists()) {
			file_chat.mkdirs();
		}

		File file_crash = new File(ConstValue.SCHO_CRASH);
		if (!file_crash.exists()) {
			file_crash.mkdirs();
		}
	}

	private void setConstantValue(String tagname, String text) {
		// Tags with empty names or empty text are ignored, and so are tag names not matched below.
		if ((!TextUtils.isEmpty(tagname) && !TextUtils.isEmpty(text))) {
			if (tagname.equals("WEB_ADDRESS")) {
				ConstValue.WEB_ADDRESS = text;
				// The server address is prepended to the current task prefix, so a second
				// WEB_ADDRESS tag would prefix it again.
				C.TASK_INTERFACE_PRE = text + C.TASK_INTERFACE_PRE;
			} else if (tagname.equals("WEB_ADDRESS_NEW")) {
				ConstValue.WEB_ADDRESS_NEW = text;
			} else if (tagname.equals("CHAT_SERVER_ADDRESS")) {
				ConstValue.CHAT_SERVER_ADDRESS = text;
			} else if (tagname.equals("SOCKETPORT")) {
				try {
					// A non-numeric port leaves SOCKETPORT unchanged.
					ConstValue.SOCKETPORT = Integer.parseInt(text);
				} catch (Exception e) {

				}
			} else if (tagname.equals("CHANNEL_ID")) {
				ConstValue.CHANNEL_ID = text;
			} else if (tagname.equals("COMPANYID")) {
				ConstValue.COMPANYID_STATIC = text;
			}
		}
	}

	public void initImageLoader(Context context) {
		File cacheDir = new File(ConstValue.SCHO_UIL_CACHE);

		// Thread priority NORM_PRIORITY - 2 (5 - 2 = 3) keeps image work below normal threads, and
		// LIFO order loads the most recently requested images first. The disk cache uses the same
		// directory as primary and reserve, MD5 file names, and at most 200 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(
						new SecureDiscCache(cacheDir, cacheDir,
								new Md5FileNameGenerator())).diskCacheFileCount(
						200)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
