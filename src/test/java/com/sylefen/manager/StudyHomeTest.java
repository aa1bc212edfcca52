/*
 * Tests the study home behind the 学习 tab: its four segments kept in step with the ViewPager,
 * paging of the course list, and opening and downloading a course. It also covers the search and
 * download buttons, course rows with missing fields and release of the course list's receiver. The
 * course ListView is the first child of the view of StudyFragmentAdapter's first fragment. Its
 * rows are counted as the adapter count minus footer views.
 */
package com.sylefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.sylefen.AppTestBase;
import com.sylefen.manager.activity.DownlloadMainActivity;
import com.sylefen.manager.activity.HomePageActivity2;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.activity.StudyMapActivity;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.study.CourseAdapter;
import com.sylefen.manager.study.StudyFragmentAdapter;
import com.sylefen.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Map;

public class StudyHomeTest extends AppTestBase {

	@Test
	public void studyHomeListsCoursesToOpenAndDownload() {
		signIn();
		HomePageActivity2 home = (HomePageActivity2) Host.openTab((TabManager) launch(), "学习");
		RadioGroup segments = (RadioGroup) home.findViewById(R.id.segmented);
		ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPager);
		assertEquals(Arrays.asList("课程", "考试", "问答", "专题"), Host.texts(segments));
		// The segment ids equal their page indices: checking id 2 moves the pager to page 2, and
		// moving the pager to page 1 checks id 1.
		assertEquals(0, segments.getCheckedRadioButtonId());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(4, pager.getAdapter().getCount());
		segments.check(2);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, segments.getCheckedRadioButtonId());
		// Going back to segment 0 shows the course page again before its list is used.
		segments.check(0);

		final ListView courses = (ListView) ((ViewGroup) ((StudyFragmentAdapter) pager.getAdapter()).getItem(0).getView()).getChildAt(0);
		// Footer views are subtracted because the list's adapter counts them; the first page holds
		// 3 courses and more_content adds 3 more, for 6.
		Host.waitUntil("the courses", () -> courses.getAdapter().getCount() - courses.getFooterViewsCount() == 3);
		home.findViewById(R.id.more_content).performClick();
		Host.waitUntil("the next page", () -> courses.getAdapter().getCount() - courses.getFooterViewsCount() == 6);

		courses.getAdapter().getView(0, null, courses).performClick();
		Intent course = nextStarted();
		assertEquals(NoteActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("一张图看懂战略", course.getStringExtra("maintitle"));

		// External storage is marked mounted before the download click on row 1; that row's map
		// item, turned into a course by DownloadUtil.getCourseFromMap, is then known to the
		// download manager.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		courses.getAdapter().getView(1, null, courses).findViewById(R.id.download).performClick();
		@SuppressWarnings("unchecked")
		Map<String, String> second = (Map<String, String>) courses.getAdapter().getItem(1);
		assertNotNull(DownloadService.getDownloadManager(home).getDownloadInfoByCourse(DownloadUtil.getCourseFromMap(second)));

		home.findViewById(R.id.btn_search).performClick();
		assertEquals(StudyMapActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.btn_download).performClick();
		assertTrue(Host.startNext() instanceof DownlloadMainActivity);
	}

	@Test
	public void aCourseWithoutItsModuleTagOrIntroductionOpensWhatItHasFromItsPicture() {
		// Course 1 loses its tablename and course 2 its introduce; clicking their pictures opens
		// ShowVideoActivity for the first and starts nothing for the second.
		server.data.getJSONArray("courses").getJSONObject(1).remove("tablename");
		server.data.getJSONArray("courses").getJSONObject(2).remove("introduce");
		signIn();
		HomePageActivity2 home = (HomePageActivity2) Host.openTab((TabManager) launch(), "学习");
		ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPager);
		final ListView courses = (ListView) ((ViewGroup) ((StudyFragmentAdapter) pager.getAdapter()).getItem(0).getView()).getChildAt(0);
		Host.waitUntil("the courses", () -> courses.getAdapter().getCount() - courses.getFooterViewsCount() == 3);
		courses.getAdapter().getView(1, null, courses).findViewById(R.id.content_img).performClick();
		assertEquals(ShowVideoActivity.class.getName(), nextStarted().getComponent().getClassName());
		courses.getAdapter().getView(2, null, courses).findViewById(R.id.content_img).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void aClosedStudyHomeLetsGoOfItsCourseListsReceiver() {
		signIn();
		TabHost tabs = ((TabManager) launch()).getTabHost();
		// The home is built on its own from the intent the 学习 tab spec holds, so the test owns its
		// controller and can destroy it; CourseAdapter's receiver count then goes from 1 to 0.
		ActivityController<HomePageActivity2> home = Robolectric.buildActivity(HomePageActivity2.class,
				shadowOf(shadowOf(tabs).getSpecByTag("学习")).getContentAsIntent()).setup();
		assertEquals(1, receivers(CourseAdapter.class));
		home.destroy();
		assertEquals(0, receivers(CourseAdapter.class));
	}
}
