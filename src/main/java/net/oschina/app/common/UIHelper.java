/*
 * Static helpers for screens. They start the login and registration activities, share text, show
 * short toasts, and offer an exit prompt that closes every activity on AppManager's stack. They
 * also check input with regular expressions and clear the cache directories.
 */
package net.oschina.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import net.oschina.app.AppContext;
import net.oschina.app.AppManager;
import alrania.main.LoginDialog;
import alrania.main.RegDialog;
import alrania.widget.StorageUtil;

/**
 * 应用程序UI工具包：界面跳转、提示和输入校验
 */
public class UIHelper {

	public static void showLoginDialog(Context context) {
		context.startActivity(new Intent(context, LoginDialog.class));
	}

	public static void showRegDialog(Context context) {
		context.startActivity(new Intent(context, RegDialog.class));
	}

	/** 分享文字及链接 */
	public static void showShareDialog(Activity context, String text, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// Text and link are joined with one space into a single shared message.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/** 点击关闭当前界面 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/** 确认后退出程序：关闭所有打开的界面 */
	public static void Exit(final Activity cont) {
		new AlertDialog.Builder(cont)
				.setTitle("提示")
				.setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The calling activity is finished separately, since it may never have
						// been added to the stack.
						AppManager.getAppManager().finishAllActivity();
						cont.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/** 手机号码：1开头的11位数字 */
	public static boolean isPhone(String phone) {
		// Eleven digits in total: a 1, then a digit from 3 to 9, then nine more. 13800000000
		// passes and 12345678901 fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 用户名：中文、字母、数字 */
	public static boolean isGoodUsername(String name) {
		// matches needs the whole string to fit, so an empty name or a name containing a space
		// fails.
		return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+");
	}

	/** 密码：字母、数字 */
	public static boolean isGoodPwd(String pwd) {
		return pwd != null && pwd.matches("[A-Za-z0-9]+");
	}

	/**
	 * Writes the same preference that AppContext.isLoadImage reads.
	 */
	public static void changeSettingIsLoadImage(Activity activity, boolean loadImage) {
		((AppContext) activity.getApplication()).setConfigLoadImage(loadImage);
	}

	/** 清除应用缓存：设置界面统计大小的各个目录 */
	public static void clearAppCache(Activity activity) {
		// The files directory holds what FileUtils.write saves, so clearing it deletes those files
		// too.
		StorageUtil.delAllFile(activity.getFilesDir().getPath());
		StorageUtil.delAllFile(activity.getCacheDir().getPath());
		StorageUtil.delAllFile(StorageUtil.JIUBANG_TEMP_DIR);
		File extCacheDir = MethodsCompat.getExternalCacheDir(activity);
		// Without external storage there is no external cache to clear.
		if (extCacheDir != null) {
			StorageUtil.delAllFile(extCacheDir.getPath());
		}
	}
}
