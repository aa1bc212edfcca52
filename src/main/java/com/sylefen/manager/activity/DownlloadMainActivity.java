package com.sylefen.manager.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.view.SchoDialog;

/**
 * The offline courses: a page of finished downloads (DownLoadCourseActivity) and a page of
 * running ones (DownloadingCourseActivity), each titled with its count; all can be cleared.
 */
public class DownlloadMainActivity extends BaseActivity {
	private DownLoadCourseActivity downloaded;
	private DownloadingCourseActivity downloading;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_main);
		final View[] pages = { getLayoutInflater().inflate(R.layout.download_page, null),
				getLayoutInflater().inflate(R.layout.download_page, null) };
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		downloaded = new DownLoadCourseActivity(pages[0], this);
		downloaded.Start((TextView) findViewById(R.id.tv_downloaded));
		downloading = new DownloadingCourseActivity(pages[1], this);
		downloading.Start((TextView) findViewById(R.id.tv_downloading));
	}

	public void showDownloaded(View v) {
		pager.setCurrentItem(0);
	}

	public void showDownloading(View v) {
		pager.setCurrentItem(1);
	}

	public void clearAll(View v) {
		final SchoDialog dialog = new SchoDialog(this, "确定清空全部离线课程？");
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					DownloadService.getDownloadManager(DownlloadMainActivity.this).removeAllDownload();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		downloaded.Stop();
		downloading.Stop();
		super.onDestroy();
	}
}
