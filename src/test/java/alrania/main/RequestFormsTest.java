/*
 * Tests the request forms reached from the home screen: buying, selling and trade-in, and booking
 * an assessment. Each form loads its spinner lists (brands, series, colours, assessors) from the
 * server or from cache files written with FileUtils, checks its fields in a fixed order when 提交 is
 * tapped, and on success stores the request and keeps the server's reply in result. fromHome
 * follows a home item and waits for a list, open starts a form directly and waits for its loading
 * dialog to close, and commit returns the toast a tap raises at once. Writing bad cache files
 * shows how forms recover from unreadable lists.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import net.oschina.app.common.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chevip.main.R;

/** Buy (PreBuyCarActivity), sell and trade-in (PreSellCarActivity), assessment (PreAccessActivity). */
@RunWith(RobolectricTestRunner.class)
public class RequestFormsTest {

	@After
	public void tearDown() {
		finishAll();
	}

	/** The user taps the home screen's item; the screen it opens, once the list in `spinner` is loaded. */
	private static Activity fromHome(Activity home, int item, int spinner) throws Exception {
		// Opening a form also starts its list loads, so the spinner adapter is awaited before
		// fields are filled.
		home.findViewById(item).performClick();
		Activity a = startNext(home);
		waitUntil(() -> spin(a, spinner).getAdapter() != null);
		// Toasts from loading are cleared so commit reads only what the tap raises.
		ShadowToast.reset();
		return a;
	}

	/** The screen started directly, once its list task has ended. */
	private static <T extends Activity> T open(Class<T> cls, String tradetype) {
		Intent i = new Intent(app(), cls);
		// Only the sell form reads tradetype; "2" is selling and "3" trade-in, as the home items
		// set.
		T a = start(cls, tradetype == null ? i : i.putExtra("tradetype", tradetype));
		// The form shows a progress dialog while its lists load; its close is the signal that
		// loading ended.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static Spinner spin(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	/** Types into the field (if any), taps 提交 and returns the toast. */
	private static String commit(Activity a, int field, String text) {
		// Field 0 means tap only, so a check can be repeated with the fields as they are.
		if (field != 0) type(a, field, text);
		a.findViewById(R.id.btnCommit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String items(Activity a, int spinner) {
		StringBuilder sb = new StringBuilder();
		// Items are joined with commas in spinner order, e.g. "朗逸,帕萨特,速腾".
		for (int i = 0; i < spin(a, spinner).getCount(); i++) sb.append(i > 0 ? "," : "").append(spin(a, spinner).getItemAtPosition(i));
		return sb.toString();
	}

	private static Activity home() {
		Activity home = start(MainActivity.class, new Intent(app(), MainActivity.class));
		login("test", "123456");
		return home;
	}

	/** 我要买车 on the home screen: the required fields sent; the server's reply is the stored request's id. */
	@Test
	public void buyRequestFromHomeIsStored() throws Exception {
		final PreBuyCarActivity a = (PreBuyCarActivity) fromHome(home(), R.id.llitembuy, R.id.brandid);
		type(a, R.id.purpose, "求购一台家用轿车");
		// Position 4 is a price range; position 0 counts as none chosen.
		spin(a, R.id.price2).setSelection(4);
		type(a, R.id.name, "张伟");
		commit(a, R.id.mobilephone, "13800000001");
		waitForToast("预约成功！");
		// The server answers with the new request's id as text, possibly padded, hence the trim.
		final int id = Integer.parseInt(a.result.trim());
		assertTrue(a.result, id > 0);
		// only the purpose is cleared (no double send); a new request gets the next id
		assertEquals("张伟", text(a, R.id.name));
		// After success only the purpose is emptied, so tapping again fails on the purpose and
		// cannot resend the request.
		assertEquals("求购意向不能为空！", commit(a, 0, null));
		commit(a, R.id.purpose, "再求购一台SUV");
		// The next request is stored with a larger id than the first.
		waitUntil(() -> Integer.parseInt(a.result.trim()) > id);
	}

	/** Brands, series, colours from the server, then from their cache files; brand → series, province → city. */
	@Test
	public void buyListsFromServerAndCacheAndCascades() throws Exception {
		PreBuyCarActivity a = open(PreBuyCarActivity.class, null);
		assertEquals("大众,丰田,本田,别克,日产,现代,福特,奥迪", items(a, R.id.brandid));
		assertEquals("朗逸,帕萨特,速腾", items(a, R.id.seriesid));
		assertEquals("白色,黑色,银色,红色,蓝色,灰色", items(a, R.id.color));
		// Choosing the second brand reloads the series spinner with that brand's series only.
		spin(a, R.id.brandid).setSelection(1);
		assertEquals("卡罗拉,凯美瑞,RAV4", items(a, R.id.seriesid));
		// The first province's default city; choosing another province refills the city spinner
		// from its first entry, here 16 cities.
		assertEquals("广州市", spin(a, R.id.cityid).getSelectedItem().toString());
		spin(a, R.id.provinceid).setSelection(1);
		assertEquals("东城区", spin(a, R.id.cityid).getSelectedItem().toString());
		assertEquals(16, spin(a, R.id.cityid).getCount());

		// Cache files written now replace the server lists for the next start, so b shows only the
		// cached brand and its series.
		FileUtils.write(app(), "chevipserverbrand.json", "[{\"brandid\":\"9\",\"name\":\"缓存品牌\"}]");
		FileUtils.write(app(), "chevipserverseries.json", "[{\"seriesid\":\"91\",\"brandid\":\"9\",\"name\":\"缓存车系\"}]");
		PreBuyCarActivity b = open(PreBuyCarActivity.class, null);
		assertEquals("缓存品牌", items(b, R.id.brandid));
		assertEquals("缓存车系", items(b, R.id.seriesid));
	}

	/** The buy checks in the code's order; blank text counts as empty, 面议 is a chosen price. */
	@Test
	public void buyChecksInCodeOrder() {
		PreBuyCarActivity a = open(PreBuyCarActivity.class, null);
		// Spaces alone count as empty.
		assertEquals("求购意向不能为空！", commit(a, R.id.purpose, "   "));
		assertEquals("心理价位不能为空！", commit(a, R.id.purpose, "求购"));
		// Position 1 is 面议, which counts as a chosen price.
		spin(a, R.id.price2).setSelection(1);
		assertEquals("联系人不能为空！", commit(a, 0, null));
		assertEquals("联系电话不能为空！", commit(a, R.id.name, "张伟"));
	}

	private static int sell(Activity home, int item, String title, int replaceVisibility) throws Exception {
		PreSellCarActivity a = (PreSellCarActivity) fromHome(home, item, R.id.brandid);
		assertEquals(title, text(a, R.id.tvTitle));
		assertEquals(replaceVisibility, a.findViewById(R.id.llreplace).getVisibility());
		// a model typed in manual mode is not sent once the user is back at the lists
		a.findViewById(R.id.btnSwich).performClick();
		type(a, R.id.selfmodel, "大众 朗逸");
		a.findViewById(R.id.btnSwich).performClick();
		type(a, R.id.price, "8.5");
		type(a, R.id.name, "张伟");
		type(a, R.id.mobilephone, "13800000001");
		if (replaceVisibility == View.VISIBLE) type(a, R.id.changeremark, "2015年大众朗逸");
		a.findViewById(R.id.identity_person).performClick();
		// The remark is the last field filled, so this tap sends the request.
		commit(a, R.id.remark, "一手车，车况良好");
		waitForToast("预约成功！");
		// Success empties the contact fields, unlike the buy form which keeps them.
		assertEquals("", text(a, R.id.name) + text(a, R.id.mobilephone));
		assertEquals("1,", a.brandid + "," + a.selfmodel);
		return Integer.parseInt(a.result.trim());
	}

	/** 我要卖车 and 预约置换 on the home screen open the form with tradetype 2 and 3; both requests are stored. */
	@Test
	public void sellAndTradeInFromHome() throws Exception {
		Activity home = home();
		int sell = sell(home, R.id.llitemsell, "我要卖车", View.GONE);
		int trade = sell(home, R.id.llitemreplace, "预约置换", View.VISIBLE);
		// The trade-in is stored after the sale, so its id is larger.
		assertTrue(sell + " " + trade, sell > 0 && trade > sell);
	}

	/** The trade-in checks in the code's order; btnSwich toggles brand/series spinners and the free-text model. */
	@Test
	public void sellChecksInCodeOrderAndManualModel() {
		PreSellCarActivity a = open(PreSellCarActivity.class, "3");
		assertEquals("出售价格不能为空！", commit(a, 0, null));
		TextView swich = (TextView) a.findViewById(R.id.btnSwich);
		swich.performClick();
		assertEquals("重新选择品牌车系", swich.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llself).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llbrandseries).getVisibility());
		// In manual mode a blank model fails; a model typed there satisfies the brand and series
		// check.
		assertEquals("品牌车系不能为空！", commit(a, R.id.selfmodel, " "));
		assertEquals("出售价格不能为空！", commit(a, R.id.selfmodel, "大众 朗逸"));
		swich.performClick();
		assertEquals("没有找到我的品牌车系？", swich.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.llself).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llbrandseries).getVisibility());
		assertEquals("联系人不能为空！", commit(a, R.id.price, "8.5"));
		assertEquals("联系电话不能为空！", commit(a, R.id.name, "张伟"));
		assertEquals("配置/车况不能为空！", commit(a, R.id.mobilephone, "13800000001"));
		// Remarks of 201 characters are refused; 200 characters padded with spaces (202 in all)
		// pass, so the text is trimmed before its length is counted.
		assertEquals("配置/车况不能超过200字！", commit(a, R.id.remark, "好".repeat(201)));
		assertEquals("置换车辆不能为空！", commit(a, R.id.remark, " " + "好".repeat(200) + " "));
		// The trade-in field is checked only because tradetype 3 shows it, with the same
		// 200-character limit.
		assertEquals("置换车辆不能超过200字！", commit(a, R.id.changeremark, "车".repeat(201)));
	}

	/** Brand and series are required in spinner mode: a brand without series; a cached brand list that cannot be read. */
	@Test
	public void sellBrandAndSeriesRequired() throws Exception {
		// Brand 9 has no series in the server's series list, so the first brand leaves series
		// empty.
		FileUtils.write(app(), "chevipserverbrand.json", "[{\"brandid\":\"9\",\"name\":\"无车系\"},{\"brandid\":\"1\",\"name\":\"大众\"}]");
		PreSellCarActivity a = open(PreSellCarActivity.class, "2");
		assertEquals("车系不能为空！", commit(a, 0, null));
		spin(a, R.id.brandid).setSelection(1);
		assertEquals("出售价格不能为空！", commit(a, 0, null));

		// An unreadable cache gives an empty brand list; manual mode still lets the form pass the
		// brand check.
		FileUtils.write(app(), "chevipserverbrand.json", "<html>error</html>");
		PreSellCarActivity b = open(PreSellCarActivity.class, "2");
		assertEquals("品牌不能为空！", commit(b, 0, null));
		b.findViewById(R.id.btnSwich).performClick();
		assertEquals("出售价格不能为空！", commit(b, R.id.selfmodel, "大众 朗逸"));
		// the unreadable list is not kept: the next start loads the server's brands
		assertEquals("大众,丰田,本田,别克,日产,现代,福特,奥迪", items(open(PreSellCarActivity.class, "2"), R.id.brandid));
	}

	/** 预约评估 on the home screen: the server's assessors (AccessAdapter) and colours, then a stored booking. */
	@Test
	public void assessmentFromHomeIsStored() throws Exception {
		// Waits on the assessor spinner because that list comes from the server.
		PreAccessActivity a = (PreAccessActivity) fromHome(home(), R.id.llitempinggu, R.id.assessemp);
		Spinner emp = spin(a, R.id.assessemp);
		assertEquals(3, emp.getCount());
		View first = emp.getAdapter().getView(0, null, emp), third = emp.getAdapter().getView(2, null, emp);
		assertEquals("刘建国:高级评估师，从业12年，擅长德系车", text(first, R.id.name) + ":" + text(first, R.id.mood));
		assertEquals("周丽", text(third, R.id.name));
		// The third assessor row shows the caritem drawable.
		assertEquals(R.drawable.caritem, shadowOf(((ImageView) third.findViewById(R.id.image_id)).getDrawable()).getCreatedFromResId());
		assertEquals("白色,黑色,银色,红色,蓝色,灰色", items(a, R.id.color));

		emp.setSelection(1);
		// access_auto picks the automatic gearbox, which the form requires.
		a.findViewById(R.id.access_auto).performClick();
		type(a, R.id.contactname, "张伟");
		commit(a, R.id.mobilephone, "13800000001");
		waitForToast("预约评估成功！");
		assertTrue(a.result, Integer.parseInt(a.result.trim()) > 0);
		// After the booking the contact fields are emptied.
		assertEquals("", text(a, R.id.contactname) + text(a, R.id.mobilephone));
	}

	/** The assessment checks in the code's order; with an unreadable cached colour list no assessor can be chosen. */
	@Test
	public void assessmentChecksInCodeOrder() throws Exception {
		FileUtils.write(app(), "chevipserverbodycolor.json", "<html>error</html>");
		// The colour cache is unreadable, so the assessor spinner ends up with nothing to choose
		// and the assessor check fails first.
		assertEquals("请挑选评估师！", commit(open(PreAccessActivity.class, null), 0, null));

		// the unreadable list is not kept: the next start loads the server's assessors and colours
		PreAccessActivity b = open(PreAccessActivity.class, null);
		assertEquals("白色,黑色,银色,红色,蓝色,灰色", items(b, R.id.color));
		// With lists loaded the first check left failing is the gearbox; choosing manual then
		// moves it on to the name, where spaces count as empty.
		assertEquals("变速箱不能为空！", commit(b, 0, null));
		b.findViewById(R.id.access_manual).performClick();
		assertEquals("姓名不能为空！", commit(b, R.id.contactname, "  "));
		assertEquals("手机号码不能为空！", commit(b, R.id.contactname, "张伟"));
	}
}
