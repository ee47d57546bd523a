/*
 * Application subclass that holds the login state, the followed auctions and the boolean settings.
 * It stores its application context in a static field during onCreate, so getContext returns null
 * before then. Each setting getter reads the default SharedPreferences with its own default, and
 * each setter writes through setProperty.
 */
package net.oschina.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import alrania.bean.NotifyAttentionBean;

/**
 * 全局应用程序类：登录用户、关注的拍卖及设置。设置存放在默认的SharedPreferences中，
 * 键与res/xml/preferences.xml相同，设置界面和读取设置的地方因此一致。
 */
public class AppContext extends Application {

	public static final String CONF_LOAD_IMAGE = "loadimage";
	public static final String CONF_SCROLL = "scroll";
	public static final String CONF_VOICE = "voice";
	public static final String CONF_CHECKUP = "checkup";

	private static Context context;

	private String userid = "";
	private String bname = "";

	/** 关注的拍卖：拍卖id → 离开始、结束的秒数及车牌；工作线程也会修改 */
	public Map<Integer, NotifyAttentionBean> favorite = new ConcurrentHashMap<Integer, NotifyAttentionBean>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isMethodsCompat(int versionCode) {
		// True when the running SDK level is at least the given API level.
		return Build.VERSION.SDK_INT >= versionCode;
	}

	public String getUserid() {
		return userid;
	}

	/** "" logs out, and the display name goes with it */
	public void setUserid(String userid) {
		// null is stored as "", so getUserid never returns null.
		this.userid = userid == null ? "" : userid;
		if (this.userid.length() == 0) {
			bname = "";
		}
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname == null ? "" : bname;
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	private void setProperty(String key, boolean value) {
		// commit writes synchronously, so the value is stored once this returns.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/** 是否仅在WIFI网络下加载图片 */
	public boolean isLoadImage() {
		// Defaults to false, while the other settings default to true.
		return getPreferences().getBoolean(CONF_LOAD_IMAGE, false);
	}

	public void setConfigLoadImage(boolean loadImage) {
		setProperty(CONF_LOAD_IMAGE, loadImage);
	}

	/** 是否接收拍卖提醒 */
	public boolean isAcceptMsg() {
		// The accept-message setting is stored under CONF_SCROLL, the key that setConfigScroll
		// writes.
		return getPreferences().getBoolean(CONF_SCROLL, true);
	}

	public void setConfigScroll(boolean acceptMsg) {
		setProperty(CONF_SCROLL, acceptMsg);
	}

	/** 是否发出提示音 */
	public boolean isVoice() {
		return getPreferences().getBoolean(CONF_VOICE, true);
	}

	public boolean isAppSound() {
		return isVoice();
	}

	public void setConfigVoice(boolean voice) {
		setProperty(CONF_VOICE, voice);
	}

	/** 启动时是否检查新版本 */
	public boolean isCheckUp() {
		return getPreferences().getBoolean(CONF_CHECKUP, true);
	}

	public void setConfigCheckUp(boolean checkUp) {
		setProperty(CONF_CHECKUP, checkUp);
	}
}
