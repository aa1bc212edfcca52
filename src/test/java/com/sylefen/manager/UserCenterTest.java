package com.sylefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylefen.AppTestBase;
import com.sylefen.manager.activity.IntegralIntroduceActivity;
import com.sylefen.manager.activity.IntroduceActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.stub.Host;

import org.junit.Test;

public class UserCenterTest extends AppTestBase {

	@Test
	public void pointsRulesAndAboutTheSystem() {
		IntegralIntroduceActivity rules = Host.start(IntegralIntroduceActivity.class, null);
		TabHost tabHost = (TabHost) rules.findViewById(R.id.tabhost);
		TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag("等级说明");
		assertEquals("等级说明", ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_label)).getText().toString());
		assertTrue(Host.texts(shadowOf(spec).getContentView()).get(0).contains("18级"));

		IntroduceActivity about = Host.start(IntroduceActivity.class, null);
		View content = about.findViewById(R.id.sys_intro_manager_content2);
		assertEquals(View.GONE, content.getVisibility());
		about.findViewById(R.id.sys_intro_item2).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(app.getString(R.string.sys_intro_content2), ((TextView) content).getText().toString());
		about.findViewById(R.id.sys_intro_item2).performClick();
		assertEquals(View.GONE, content.getVisibility());
	}
}
