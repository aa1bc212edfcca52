/*
 * Builds the course search screen. Each tag stored through DBTagHelper becomes a clickable view. A
 * tag click or the typed keyword opens SearchResultActivity with that text in the extra "keyword".
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.manager.data.DBTagHelper;
import com.sylefen.manager.util.ToastUtil;

/** Course search: a keyword, or one of the tags kept on the device, opens SearchResultActivity. */
public class HomePageSearchCourseActivity extends BaseActivity {
	private EditText keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_course);
		keyword = (EditText) findViewById(R.id.search);
		ViewGroup tags = (ViewGroup) findViewById(R.id.tags);
		DBTagHelper dao = new DBTagHelper(this);
		// Tags are read once here, so tags saved later only appear when the screen is opened
		// again; the helper is closed right after the loop.
		for (final String tag : dao.findAll()) {
			TextView tagView = (TextView) LayoutInflater.from(this).inflate(R.layout.search_tag, tags, false);
			tagView.setText(tag);
			tagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showResult(tag);
				}
			});
			tags.addView(tagView);
		}
		dao.close();
	}

	public void search(View v) {
		// The keyword is trimmed for both the check and the search, so spaces alone bring up the
		// toast.
		if (keyword.getText().toString().trim().equals("")) {
			ToastUtil.show(this, "请输入要搜索的关键字");
		} else {
			showResult(keyword.getText().toString().trim());
		}
	}

	private void showResult(String key) {
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("keyword", key);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}
}
