/*
 * Covers LoginDialog, logging out from the home screen and RegDialog against the live server.
 * submit types the given values into a form's fields, taps its last view (the button) and returns
 * the toast raised by the tap itself, so client-side checks are read at once while server replies
 * are awaited with waitForToast. assertFormBack is the common state after any refused attempt: the
 * dialog's first page shown, its close button visible and no user id stored. The registration
 * tests list the validation messages in the order RegDialog checks them.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import alrania.Interface.AutomobileTradingInterface;
import fensato.com.pase.AutomobileTradingParseSax;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import chevip.main.R;

/** LoginDialog, logout on the home screen, RegDialog and its agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	@After
	public void tearDown() { finishAll(); }

	/**
	 * The button is always the last id of a form array, which submit relies on.
	 */
	private static final int[] LOGIN = { R.id.login_account, R.id.login_password, R.id.login_btn_login };
	private static final int[] REG = { R.id.reg_account, R.id.reg_password, R.id.reg_confirm_password, R.id.login_phone, R.id.reg_btn_reg };

	/** Types the values (null keeps a field), taps the form's button and returns the toast shown at once. */
	private static String submit(Activity a, int[] form, String... values) {
		// Values map to form ids by position; a null value leaves that field as it was, so later
		// calls can change one field only.
		for (int i = 0; i < values.length; i++) if (values[i] != null) ((EditText) a.findViewById(form[i])).setText(values[i]);
		ShadowToast.reset();
		a.findViewById(form[form.length - 1]).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Nothing was sent, or the server's refusal put the form back; nobody is logged in. */
	private static void assertFormBack(Activity a) {
		// Child 0 of the switcher is the form; a pending request would show the other child.
		assertEquals(0, ((ViewSwitcher) a.findViewById(R.id.logindialog_view_switcher)).getDisplayedChild());
		assertTrue(a.findViewById(R.id.login_close_button).isShown() && !a.isFinishing());
		assertEquals("", app().getUserid());
	}

	@Test
	public void loginChecksEmptyFieldsAndRejectsWrongPassword() throws Exception {
		LoginDialog d = start(LoginDialog.class, new Intent());
		assertEquals("请输入登录账号", submit(d, LOGIN, "", ""));
		assertEquals("请输入登录密码", submit(d, LOGIN, "test", ""));
		submit(d, LOGIN, "test", "1234567");
		waitForToast("用户名或密码错误！");
		assertFormBack(d);
		// a reply without the user's row (here put in place of the server's before the dialog reads it) puts the form back
		d.result = "";
		submit(d, LOGIN, "test", "123456");
		// Polls up to 2000 × 10 ms = 20 s for the server's reply to land in result, then
		// overwrites it before the dialog parses it.
		for (int i = 0; i < 2000 && d.result.isEmpty(); i++) Thread.sleep(10);
		d.result = "<body></body>";
		waitForToast("网络异常");
		assertFormBack(d);
		d.findViewById(R.id.btn_reg).performClick();
		// The register link finishes the login dialog as it starts RegDialog.
		assertTrue(startNext(d) instanceof RegDialog && d.isFinishing());
	}

	@Test
	public void loginFromHomeShowsNameLoadsFollowsAndLogoutClearsThem() throws Exception {
		app().setConfigCheckUp(false);
		MainActivity home = start(MainActivity.class, new Intent());
		home.findViewById(R.id.login_login).performClick();
		LoginDialog d = (LoginDialog) startNext(home);
		submit(d, LOGIN, "test", "123456");
		waitForToast("登录成功");
		assertTrue(d.isFinishing());
		assertEquals("1", app().getUserid());
		// followed auctions still open, with seconds to start and end (130 is the last row)
		waitUntil(() -> app().favorite.keySet().containsAll(List.of(119, 121, 123, 130)));
		assertFalse(app().favorite.containsKey(101) || app().favorite.containsKey(122));
		// Auction 130 is more than an hour from its start and ends after it starts, so btype and
		// etype hold seconds to start and to end.
		assertTrue(app().favorite.get(130).btype > 3600 && app().favorite.get(130).etype > app().favorite.get(130).btype);
		// the home screen opened again (after exit, or turned) while logged in
		home = start(MainActivity.class, new Intent());
		View bar = (View) home.findViewById(R.id.tvUsername).getParent();
		// texts lists the bar's texts one per line: greeting with the name, then the login/logout
		// label.
		assertEquals("欢迎您,张伟\n退出\n", texts(bar));
		home.findViewById(R.id.login_login).performClick();
		// Tapping the same login view while logged in logs out and clears the user id, name and
		// followed auctions.
		assertEquals("已退出", ShadowToast.getTextOfLatestToast());
		assertEquals("欢迎您,游客\n登录\n", texts(bar));
		assertTrue(app().favorite.isEmpty() && app().getUserid().isEmpty() && app().getBname().isEmpty());
	}

	@Test
	public void registerChecksInputInOrder() throws Exception {
		RegDialog r = start(RegDialog.class, new Intent());
		r.findViewById(R.id.tvAgreement).performClick();
		// The agreement link opens a screen showing the service agreement text.
		assertTrue(texts(startNext(r).getWindow().getDecorView()).contains("用户服务协议"));
		String ok = "13912345678", p20 = "abcdefghij0123456789";
		// All fields are valid but the agreement box is unticked, so that check comes first.
		assertEquals("您不同意用户服务协议，无法注册！", submit(r, REG, "ab", "abc123", "abc123", ok));
		((CheckBox) r.findViewById(R.id.reg_checkbox_accept)).setChecked(true);
		// Each row gives name, password, confirmation, phone and the expected toast; a row fails
		// only the check listed, so rows show the checks run name, password, phone, confirmation,
		// match, password length, name length, phone format, name characters, password characters.
		String[][] cases = {
				{ "", "", "", "", "用户名称不能为空" },
				{ "ab", "", "", "", "登录密码不能为空" },
				{ "ab", "abc123", "", "", "手机号码不能为空" },
				{ "ab", "abc123", "", ok, "确认密码不能为空" },
				{ "ab", "abc123", "abc124", ok, "您两次输入的密码不一样，请重新输入！" },
				{ "ab", "abc12", "abc12", ok, "请输入6-20个字符的密码！" },
				{ "a", p20, p20, ok, "请输入2-20个字符的用户名称！" },
				{ "ab", "abc123", "abc123", "12912345678", "请输入正确手机号码！" },
				{ "a_b", "abc123", "abc123", ok, "用户名称请使用中文、字母、数字！" },
				{ "张abcdefghij012345678", "abc_12", "abc_12", ok, "密码请使用英文，字母或数字！" } };
		for (String[] c : cases) {
			assertEquals(c[4], submit(r, REG, c[0], c[1], c[2], c[3]));
			assertFormBack(r);
		}
	}

	@Test
	public void registerRejectsTakenNameThenLogsTheNewUserIn() throws Exception {
		RegDialog r = start(RegDialog.class, new Intent());
		((CheckBox) r.findViewById(R.id.reg_checkbox_accept)).setChecked(true);
		// "TEST" differs from the existing "test" only in letter case and is still refused by the
		// server.
		submit(r, REG, "TEST", "abc123", "abc123", "13912345678");
		waitForToast("注册失败，用户名已存在！");
		assertFormBack(r);
		// A name made from the current time keeps reruns from hitting an already registered name.
		String name = "a" + System.currentTimeMillis();
		((EditText) r.findViewById(R.id.reg_name)).setText("李四");
		// Only the name is replaced; password, confirmation, phone and the real name set above are
		// kept.
		submit(r, REG, name);
		waitForToast("注册成功！");
		assertTrue(r.isFinishing());
		// the home menu greets the new user by the name a later login gives
		app().setConfigCheckUp(false);
		View bar = (View) start(MainActivity.class, new Intent()).findViewById(R.id.tvUsername).getParent();
		assertEquals("欢迎您,李四\n退出\n", texts(bar));
		// A direct login through the interface confirms the server stored the user with the same
		// id the app now holds and the real name given.
		String reply = new AutomobileTradingInterface().login(name, "abc123", "1");
		Map<String, Object> row = new AutomobileTradingParseSax().getData(reply).get(0);
		assertEquals(app().getUserid() + " 李四", row.get("USERID") + " " + row.get("BNAME"));
	}
}
