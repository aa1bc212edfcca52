/*
 * Drives the sign-in, register, university picker and customer-service screens end to end against
 * StubServer. Tests assert on toasts, SchoDialog messages, started activities, saved prefs and the
 * server's data. Each test starts at GuideActivity through fromStart, which marks the what's-new
 * pages seen and clicks a row of the chooser it lands on. Helpers type into fields, tap views by
 * text and poll with Host.waitUntil for asynchronous replies, such as the SMS code stored under
 * the server's codes object. Several tests edit server.data partway through to change the server's
 * answers, so the order of steps matters.
 */
package com.sylefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sylefen.AppTestBase;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.LoginActivity;
import com.sylefen.manager.activity.LoginOrRegisterActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.RegisterActivity;
import com.sylefen.manager.activity.RegisterSelectUniversityActivity;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.activity.VoucherCenterActivity;
import com.sylefen.manager.util.Login;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.stub.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountTest extends AppTestBase {
	/**
	 * Kept so that tests can click another chooser row, or check that signing in finished the
	 * chooser.
	 */
	private Activity chooser;

	/** GuideActivity, then the chooser's row. */
	private Activity fromStart(int row) {
		whatsNewSeen();
		chooser = launch();
		chooser.findViewById(row).performClick();
		// Host.startNext returns the screen that the row click started.
		return Host.startNext();
	}

	private static void tap(Activity activity, String text) {
		Host.byText(activity.getWindow().getDecorView(), text).performClick();
		Host.idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the dialog that shows the message, and returns it. */
	private static Dialog dialogSaying(String message) {
		// It waits for this exact message rather than any showing dialog, because an earlier
		// dialog can still be the latest one until the new reply arrives.
		Host.waitUntil("the dialog " + message, () -> ShadowDialog.getLatestDialog() instanceof SchoDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
		return ShadowDialog.getLatestDialog();
	}

	/** The code the server stand-in sent to the phone by SMS. */
	private String smsCode(String phone) {
		// The codes object exists in server.data only after some code has been sent, so both keys
		// are checked before reading.
		Host.waitUntil("the SMS to " + phone, () -> server.data.containsKey("codes") && server.data.getJSONObject("codes").containsKey(phone));
		return server.data.getJSONObject("codes").getString(phone);
	}

	private Activity loginWithCode(String phone) {
		Activity login = fromStart(R.id.rl_login);
		type(login, R.id.username, phone);
		login.findViewById(R.id.achieveCheckNum).performClick();
		// Requesting a code first makes the server record one, and that code is then typed back as
		// a user would type it.
		type(login, R.id.checkNum, smsCode(phone));
		tap(login, "登录");
		return login;
	}

	private Activity waitForStart() {
		// The sign-in reply arrives asynchronously, so the test polls until any activity has been
		// started.
		Host.waitUntil("a new screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Host.startNext();
	}

	@Test
	public void chooserRowsOpenTheClassesOfTheirConfigs() {
		assertTrue(fromStart(R.id.rl_login) instanceof LoginActivity);
		chooser.findViewById(R.id.rl_register).performClick();
		// nextStarted only reads the queued intent, so the register screen is checked by class
		// name and never created.
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void getACheckCode() {
		Activity login = fromStart(R.id.rl_login);
		TextView button = login.findViewById(R.id.achieveCheckNum);
		button.performClick();
		// The empty and short-number checks answer with toasts before any request is sent.
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "1380000");
		button.performClick();
		assertEquals("请输入有效的手机号！", ShadowToast.getTextOfLatestToast());

		// An unknown number, a number under review and a user with an unexpected status each give
		// a different dialog; the last case is produced by writing a status onto the first user.
		type(login, R.id.username, "13900000009");
		button.performClick();
		dialogSaying("此帐户不存在，请注册！").dismiss();
		type(login, R.id.username, "13800000003");
		button.performClick();
		dialogSaying("此手机号已注册，正在审核中，请等待审核！").dismiss();
		server.data.getJSONArray("users").getJSONObject(0).put("status", "系统维护中");
		type(login, R.id.username, "13800000001");
		button.performClick();
		dialogSaying("未知错误！").dismiss();
		// After an error reply, no progress dialog may still be showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SchoProgress && d.isShowing()));
		// Removing the status restores the first user, and none of the failed requests stored a
		// code.
		server.data.getJSONArray("users").getJSONObject(0).remove("status");
		assertFalse(server.data.containsKey("codes"));

		type(login, R.id.username, "13800000001");
		button.performClick();
		// A successful request stores a six-character code and starts a countdown that disables
		// the button.
		assertEquals(6, smsCode("13800000001").length());
		Host.waitUntil("the countdown", () -> button.getText().toString().equals("已发送短信(59)"));
		assertFalse(button.isClickable());
		// After 61 seconds of clock time the countdown has ended, and the button reads 重新获取 and
		// can be clicked again.
		Host.pass(61000);
		assertEquals("重新获取", button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void signInWithPhoneAndCode() {
		Activity login = fromStart(R.id.rl_login);
		// Tapping 登录 with an empty phone field sets an error on the field instead of sending
		// anything.
		tap(login, "登录");
		assertNotNull(((EditText) login.findViewById(R.id.username)).getError());
		login.finish();

		login = loginWithCode("13800000001");
		assertTrue(waitForStart() instanceof TabManager);
		assertTrue(login.isFinishing());
		assertTrue(chooser.isFinishing());
		String match = server.data.getJSONArray("users").getJSONObject(0).getString("matchcode");
		SharedPreferences personal = app.getSharedPreferences("personal", 0);
		// The saved encode must equal Login.encode over user id 1, 8 and the server's matchcode
		// for that user.
		assertEquals(Login.encode(1, 8, Integer.parseInt(match)), personal.getLong("encode", 0));
		assertEquals("1", personal.getString("userID", null));
		assertEquals("示例公司", personal.getString("company", null));
		assertEquals(1, personal.getInt("companyID", 0));

		// With those prefs saved, a fresh launch skips the chooser and goes straight to
		// TabManager.
		Host.start(GuideActivity.class, null);
		Host.pass(2000);
		assertTrue(Host.startNext() instanceof TabManager);
	}

	@Test
	public void signInShowsTheServersReasonForAWrongCode() {
		Activity login = fromStart(R.id.rl_login);
		type(login, R.id.username, "13800000001");
		login.findViewById(R.id.achieveCheckNum).performClick();
		smsCode("13800000001");
		type(login, R.id.checkNum, "000000");
		tap(login, "登录");
		dialogSaying("验证码错误");
		// A rejected code starts no screen and leaves encode at its default of 0.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(0, app.getSharedPreferences("personal", 0).getLong("encode", 0));
	}

	@Test
	public void anEndedTrialLeadsToTheRechargeScreenWhereNothingIsPaid() {
		// This account's trial has ended, so confirming the dialog opens VoucherCenterActivity
		// without saving encode.
		loginWithCode("13800000002");
		dialogSaying("您的试用期已结束，请充值后继续使用").findViewById(R.id.dialog_ok).performClick();
		Activity voucher = Host.startNext();
		assertTrue(voucher instanceof VoucherCenterActivity);
		assertEquals(0, app.getSharedPreferences("personal", 0).getLong("encode", 0));
		assertTrue(Host.texts(voucher.getWindow().getDecorView()).contains("账号：13800000002"));

		// Paying and redeeming an invalid code both end in dialogs and keep the recharge screen
		// open; a relaunch still lands on the chooser because nobody was signed in.
		tap(voucher, "开通会员");
		dialogSaying("支付未完成，请重新尝试").dismiss();
		type(voucher, R.id.et_voucher, "VIP-2024");
		tap(voucher, "兑换");
		dialogSaying("兑换码无效");
		assertFalse(voucher.isFinishing());
		assertTrue(launch() instanceof LoginOrRegisterActivity);
	}

	@Test
	public void callCustomerService() {
		Activity login = fromStart(R.id.rl_login);
		tap(login, "客服电话");
		dialogSaying("有任何疑问可拨示例客服电话，确认拨打？").findViewById(R.id.dialog_ok).performClick();
		Intent call = nextStarted();
		// The dial goes out directly as ACTION_CALL with a tel: URI, not as a dial screen.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	/** Opens the picker from the register form, waits for its lists, taps the school. */
	private void pickUniversity(RegisterActivity register, String name) {
		register.findViewById(R.id.tv_university).performClick();
		Activity picker = Host.startNext();
		ListView list = picker.findViewById(R.id.lv_university);
		Host.waitUntil("the schools", () -> list.getAdapter().getCount() > 0);
		type(picker, R.id.et_search, name);
		// Clicks the first row of the list filtered by the typed name.
		list.performItemClick(null, 0, 0);
		// The test delivers the picker's result to the register form by hand through
		// receiveResult.
		shadowOf(register).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The rows are fastjson JSONObjects, and their names are joined into a list string
			// such as [北京大学, 复旦大学].
			names.add(((JSONObject) list.getAdapter().getItem(i)).getString("name"));
		}
		return names.toString();
	}

	@Test
	public void pickAUniversity() {
		// Emptying the school cache folder forces the first opening to fetch the list from the
		// server.
		for (File cached : new File(ConstValue.SCHO_TEMP).listFiles()) {
			cached.delete();
		}
		RegisterActivity register = (RegisterActivity) fromStart(R.id.rl_register);
		register.findViewById(R.id.tv_university).performClick();
		Activity picker = Host.startNext();
		assertTrue(picker instanceof RegisterSelectUniversityActivity);
		ListView list = picker.findViewById(R.id.lv_university);
		Host.waitUntil("the schools", () -> list.getAdapter().getCount() > 0);
		// With an empty search the title shows hot schools; typing changes the title to search
		// results and filters the rows by name.
		assertEquals("热门大学", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("[北京大学, 复旦大学]", names(list));
		type(picker, R.id.et_search, "北京");
		assertEquals("以下是搜索结果", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("[北京大学, 北京师范大学]", names(list));
		// Position 1 of the filtered list is the second school; the picker finishes with result
		// code 100 and that school's name and ids.
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(100, shadowOf(picker).getResultCode());
		assertEquals("北京师范大学", chosen.getStringExtra("name"));
		assertEquals(2, chosen.getIntExtra("companyId", 0));
		assertEquals(2, chosen.getIntExtra("schoolId", 0));
		shadowOf(register).receiveResult(picker.getIntent(), 100, chosen);
		assertEquals("北京师范大学", ((TextView) register.findViewById(R.id.tv_university)).getText().toString());

		// The cache answers while the server's version is unchanged (210), a new version replaces it.
		server.served.clear();
		server.data.getJSONObject("schools").getJSONArray("list").getJSONObject(1).put("hot", true);
		register.findViewById(R.id.tv_university).performClick();
		ListView cachedList = Host.startNext().findViewById(R.id.lv_university);
		Host.waitUntil("the cached schools", () -> cachedList.getAdapter().getCount() == 2);
		// The list still shows the two cached rows, even though a request for school/hot/2 was
		// made.
		assertTrue(server.served.contains(server.newWebPath + "school/hot/2"));
		// Raising the version makes the next opening replace the cache, so the newly hot third
		// school appears.
		server.data.getJSONObject("schools").put("version", 3);
		register.findViewById(R.id.tv_university).performClick();
		ListView newList = Host.startNext().findViewById(R.id.lv_university);
		Host.waitUntil("the new schools", () -> newList.getAdapter().getCount() == 3);
	}

	@Test
	public void registerAndSignIn() {
		RegisterActivity register = (RegisterActivity) fromStart(R.id.rl_register);
		register.findViewById(R.id.btn_check_num).performClick();
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_phone_num, "13800000001");
		register.findViewById(R.id.btn_check_num).performClick();
		// A number that is already registered is refused with a toast, and no code is sent for it.
		Host.waitUntil("the toast", () -> "此手机号已注册，请直接登录使用！".equals(ShadowToast.getTextOfLatestToast()));

		type(register, R.id.et_phone_num, "13900000001");
		register.findViewById(R.id.btn_check_num).performClick();
		String code = smsCode("13900000001");
		// Waiting until the button is disabled shows that the code request has completed.
		Host.waitUntil("the countdown", () -> !register.findViewById(R.id.btn_check_num).isClickable());
		type(register, R.id.et_check_num, code);
		type(register, R.id.et_name, "小王");
		pickUniversity(register, "复旦");
		register.findViewById(R.id.btn_register).performClick();
		// Confirming the success dialog leads into the app, and the picked school is saved as the
		// company.
		dialogSaying("注册成功，试用期30天").findViewById(R.id.dialog_ok).performClick();
		Activity main = waitForStart();
		assertTrue(register.isFinishing());
		assertEquals("复旦大学", app.getSharedPreferences("personal", 0).getString("company", null));

		server.data.getJSONArray("notices").add(new JSONObject().fluentPut("companyid", "3").fluentPut("title", "复旦开学通知").fluentPut("content", ""));
		Host.openTab((TabManager) main, "我").findViewById(R.id.rl_notice).performClick();
		ListView notices = Host.startNext().findViewById(R.id.lv_list);
		Host.waitUntil("the school's notices", () -> notices.getAdapter() != null);
		assertEquals("复旦开学通知", Host.texts(notices.getAdapter().getView(0, null, notices)).get(0));
		// Only the notice added for company 3 is listed, giving a count of 1.
		assertEquals(1, notices.getAdapter().getCount());
	}

	@Test
	public void registerChecksTheFormAndShowsTheServersAnswer() {
		RegisterActivity register = (RegisterActivity) fromStart(R.id.rl_register);
		// Each step types a name and expects the toast of the first check it fails: empty, the
		// eleven-character name that is over the limit, then no school picked.
		String[][] steps = {{"", "昵称不能为空"}, {"一二三四五六七八九十一", "昵称不能超过10个字"}, {"小王", "请选择学校"}};
		for (String[] step : steps) {
			type(register, R.id.et_name, step[0]);
			register.findViewById(R.id.btn_register).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		pickUniversity(register, "南京");
		// Once a school is picked, validation moves on to the phone field and then the code field.
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_phone_num, "13900000002");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_check_num, "000000");
		register.findViewById(R.id.btn_register).performClick();
		// The server rejects a wrong code; with a real code this school's path ends at
		// LoginActivity, and the fourth user entry (index 3) is marked WaitingForCheck.
		dialogSaying("验证码错误").dismiss();
		register.findViewById(R.id.btn_check_num).performClick();
		type(register, R.id.et_check_num, smsCode("13900000002"));
		register.findViewById(R.id.btn_register).performClick();
		dialogSaying("注册成功，请等待学校审核后登录").findViewById(R.id.dialog_ok).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("WaitingForCheck", server.data.getJSONArray("users").getJSONObject(3).getString("status"));
	}
}
