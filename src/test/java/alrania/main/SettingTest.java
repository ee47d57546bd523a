/*
 * Robolectric tests of the Setting preference screen, driven by clicking list rows as a user does.
 * Toggles are checked in their summaries and through the AppContext getters, then read back by a
 * newly opened screen. The cache entry sums and clears four directories. The update entry compares
 * the installed versionCode with the server's and downloads the package into external storage.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.*;
import android.widget.ListView;
import alrania.widget.StorageUtil;
import java.io.File;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Setting: the switches, the cache, score, about and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@After
	public void tearDown() { finishAll(); }

	private static Setting open() {
		Setting s = start(Setting.class, new Intent());
		// Rows exist only once the preference list has an adapter; tapping earlier would find
		// nothing to click.
		waitUntil(() -> s.getListView().getAdapter() != null);
		return s;
	}

	/** Taps the preference's row; returns the preference's summary and check state after. */
	private static String tap(Setting s, String key) {
		ListView l = s.getListView();
		// Rows are matched by identity with findPreference. A key with no row clicks nothing, and
		// its state is still returned.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) == s.findPreference(key)) l.performItemClick(null, i, i);
		return state(s, key);
	}

	private static String state(Setting s, String key) {
		Preference p = s.findPreference(key);
		// For example "已关闭提示声音 false" for a checkbox, and only the summary ("0KB") for other
		// kinds; a null summary prints as "null".
		return p.getSummary() + (p instanceof CheckBoxPreference ? " " + ((CheckBoxPreference) p).isChecked() : "");
	}

	@Test
	public void switchesAreStoredAndReadBackWhereTheAppReadsThem() {
		Setting s = open();
		assertTrue(app().isCheckUp() && app().isAcceptMsg() && app().isAppSound() && !app().isLoadImage());
		assertEquals("仅在WIFI网络下加载图片 true", tap(s, "loadimage"));
		assertEquals("已关闭拍卖提醒 false", tap(s, "scroll"));
		assertEquals("已关闭提示声音 false", tap(s, "voice"));
		assertEquals("启动时检查是否有新版本 false", tap(s, "checkup"));
		assertTrue(app().isLoadImage());
		assertFalse(app().isAcceptMsg() || app().isVoice() || app().isAppSound() || app().isCheckUp());
		// A new screen must show the stored values, not ones held by the first screen.
		Setting again = open();
		assertEquals("仅在WIFI网络下加载图片 true", state(again, "loadimage"));
		assertEquals("已关闭提示声音 false", state(again, "voice"));
		assertEquals("启动时检查是否有新版本 false", state(again, "checkup"));
		assertEquals("已启用拍卖提醒 true", tap(again, "scroll"));
		assertTrue(app().isAcceptMsg());
	}

	@Test
	public void cacheSizeClearingScoreAndAbout() throws Exception {
		File[] dirs = { app().getFilesDir(), app().getCacheDir(), app().getExternalCacheDir(), new File(StorageUtil.JIUBANG_TEMP_DIR) };
		for (File d : dirs) {
			StorageUtil.delAllFile(d.getPath());
			new File(d, "sub").mkdirs();
			// One 1024-byte file in each of the four directories is what the cache summary reports
			// as 4.00KB.
			Files.write(new File(d, "sub/x.bin").toPath(), new byte[1024]);
		}
		Setting s = open();
		assertEquals("4.00KB", state(s, "cache"));
		assertEquals("0KB", tap(s, "cache"));
		for (File d : dirs) assertFalse(d.getPath(), new File(d, "sub/x.bin").exists());
		tap(s, "score");
		assertEquals("该应用尚未发布到应用市场，感谢您的参与。", ShadowToast.getTextOfLatestToast());
		tap(s, "about");
		String about = texts(startNext(s).getWindow().getDecorView());
		assertTrue(about, about.contains("示例二手车拍卖") && about.contains("版本：1.0"));
	}

	@Test
	public void updateSaysLatestOrDownloadsThePackageButRefusesAForeignOne() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "chevip.apk");
		apk.delete();
		Setting s = open();
		// the first tap already answers when the server has no newer version
		PackageInfo own = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// Robolectric's package info is mutable. versionCode 2 gets the already-latest answer,
		// while 1 gets the offer of version 1.1.
		own.versionCode = 2;
		tap(s, "update");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本：1.0,已是最新版,无需更新!", shadowOf(latest).getMessage().toString());
		own.versionCode = 1;
		tap(s, "update");
		// getLatestAlertDialog keeps returning the old dialog until a new one appears, so wait for
		// a different one.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != latest);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(d).getTitle().toString());
		assertEquals("当前版本：1.0,发现版本：1.1,是否更新", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("更新包校验失败");
		// The file was deleted beforehand, so a non-empty apk proves this download wrote it, even
		// though the check then refused it.
		assertTrue(apk.length() > 0);
		assertNull(shadowOf(s).getNextStartedActivity());
		// a download that cannot be stored closes the progress dialog and says so
		apk.delete();
		// A directory in the apk's place leaves the download unable to write its file.
		apk.mkdirs();
		// This is the progress dialog of the first download, remembered so the wait below can see
		// the new update dialog.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		tap(s, "update");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("更新包下载失败");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		apk.delete();
	}
}
