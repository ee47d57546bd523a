/*
 * Keeps one eagerly created instance whose AddActivity pushes onto AppManager's shared stack, so
 * finishAllActivity later closes those activities too.
 */
package fensato.com.Utility;

import android.app.Activity;

import net.oschina.app.AppManager;

/**
 * 记录打开的Activity，交给AppManager的同一个栈，退出时一并关闭。
 */
public class MyApplication {

	private static MyApplication instance = new MyApplication();

	public static MyApplication getInstance() {
		return instance;
	}

	public void AddActivity(Activity activity) {
		AppManager.getAppManager().addActivity(activity);
	}
}
