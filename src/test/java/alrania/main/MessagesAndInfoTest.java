/*
 * Checks the logged-in screens reached from the side menu and from Settings: the message list with
 * delete and refresh, the user's details, and feedback, plus how all three behave offline.
 * fromMenu starts the home screen, logs in and follows the item picked in the menu; open starts a
 * screen directly and waits for the toast its load raises. The message test keeps two list screens
 * open at once so one holds a row the other has already deleted.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import chevip.main.R;

/** Messages (MessageDetail), my info (MyInfoActivity), feedback (FeedbackActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndInfoTest {

	private static final String NET_ERROR = "网络异常,请检查网络设置";

	@After
	public void tearDown() {
		finishAll();
	}

	/** Logged in as test, the user picks the side menu's item. */
	private static Activity fromMenu(int position) throws Exception {
		Activity home = start(MainActivity.class, new Intent(app(), MainActivity.class));
		login("test", "123456");
		ListView menu = (ListView) home.findViewById(R.id.behind_list_show);
		// A real row view is passed because the menu's click handling receives the clicked view.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		return startNext(home);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> cls, String toast) {
		// Toasts are cleared before starting so waitForToast only sees the one this start raises.
		ShadowToast.reset();
		T a = start(cls, new Intent(app(), cls));
		waitForToast(toast);
		return a;
	}

	/** The messages list (type, time, text), deleting a row, a stale delete the server refuses, and refresh. */
	@Test
	public void messagesListDeleteAndRefresh() throws Exception {
		Activity md = fromMenu(4);
		waitForToast("数据更新完成");
		ListAdapter list = ((ListView) md.findViewById(R.id.listview1)).getAdapter();
		int n = list.getCount();
		View top = list.getView(0, null, null);
		assertEquals("成交通知", text(top, R.id.ItemType));
		assertEquals("恭喜您以86500元成功拍得京A10101，请在3日内办理交割。", text(top, R.id.ItemText));
		// The time column must be a full "yyyy-MM-dd HH:mm:ss" timestamp.
		assertTrue(text(top, R.id.ItemTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// A second list loaded now still holds the last row after the first screen deletes it.
		MessageDetail stale = open(MessageDetail.class, "数据更新完成");
		ListAdapter staleList = ((ListView) stale.findViewById(R.id.listview1)).getAdapter();

		Object id = ((Map<?, ?>) list.getItem(n - 1)).get("NEWSID");
		// Tapping a row's image deletes that message; the list shrinks by one and the deleted
		// NEWSID is gone.
		list.getView(n - 1, null, null).findViewById(R.id.ItemImg).performClick();
		waitForToast("删除消息完成");
		assertEquals(n - 1, list.getCount());
		for (int i = 0; i < n - 1; i++) assertNotEquals(id, ((Map<?, ?>) list.getItem(i)).get("NEWSID"));

		// Deleting the same row again from the stale list is refused and reported with the network
		// error toast, leaving that list unchanged.
		staleList.getView(n - 1, null, null).findViewById(R.id.ItemImg).performClick();
		waitForToast(NET_ERROR);
		assertEquals(n, staleList.getCount());
		ShadowToast.reset();
		stale.findViewById(R.id.btRefresh).performClick();
		// the loaded rows replace the shown ones on the UI thread, not while the list may be drawn
		CountDownLatch loaded = new CountDownLatch(1);
		// The serial executor runs this only after the refresh load queued before it, so when
		// await returns the rows are fetched but not yet shown.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await();
		assertEquals(n, staleList.getCount());
		waitForToast("数据更新完成");
		assertEquals(n - 1, staleList.getCount());
	}

	/** 我的信息 shows the user's details from getUserItem. */
	@Test
	public void myInfoShowsUserDetails() throws Exception {
		final View info = fromMenu(0).getWindow().getDecorView();
		// The details arrive in the background; the account field filling means the load has
		// finished.
		waitUntil(() -> text(info, R.id.account).length() > 0);
		assertEquals("张伟|test|张伟|13800000001|已认证|30000|6", String.join("|", text(info, R.id.name),
				text(info, R.id.account), text(info, R.id.bname), text(info, R.id.phone), text(info, R.id.isattestname),
				text(info, R.id.bailamount), text(info, R.id.tailnum)));
	}

	/** Feedback from Settings: empty or blank content is refused, other content is sent. */
	@Test
	public void feedbackFromSettings() throws Exception {
		PreferenceActivity setting = start(Setting.class, new Intent(app(), Setting.class));
		ListView prefs = setting.getListView();
		int i = 0;
		while (prefs.getAdapter().getItem(i) != setting.findPreference("feedback")) i++;
		prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
		Activity fb = startNext(setting);
		for (String content : new String[] {"", " \n ", "出价页面<很好用>"}) {
			ShadowToast.reset();
			((EditText) fb.findViewById(R.id.feedcontent)).setText(content);
			fb.findViewById(R.id.btnFeedCommit).performClick();
			// Blank or whitespace-only text is refused at once; valid text raises no immediate
			// toast because it is sent in the background.
			assertEquals(content.trim().isEmpty() ? "请输入您的意见描述!" : null, ShadowToast.getTextOfLatestToast());
		}
		// The last content, including angle brackets, is the one sent, and the server accepts it.
		waitForToast("提交成功!");
	}

	/** Without a network the three screens say so instead of loading or sending. */
	@Test
	public void offlineScreensShowNetworkError() {
		// Logging in first means the screens reach their network check instead of asking for a
		// login.
		login("test", "123456");
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		View info = open(MyInfoActivity.class, NET_ERROR).getWindow().getDecorView();
		// The info screen stays empty, since it loads nothing offline.
		assertEquals("", text(info, R.id.account));
		MessageDetail md = open(MessageDetail.class, NET_ERROR);
		assertEquals(0, ((ListView) md.findViewById(R.id.listview1)).getAdapter().getCount());
		FeedbackActivity fb = start(FeedbackActivity.class, new Intent(app(), FeedbackActivity.class));
		((EditText) fb.findViewById(R.id.feedcontent)).setText("很好用");
		fb.findViewById(R.id.btnFeedCommit).performClick();
		waitForToast(NET_ERROR);
	}
}
