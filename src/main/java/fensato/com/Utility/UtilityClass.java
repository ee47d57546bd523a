/*
 * Static helpers for network calls and app chores. invokeWebService wraps alternating name and
 * value parameters in a SOAP envelope, posts it, and returns the text of the first return element.
 * getResultForHttpGet fetches a body as UTF-8 text. Both go through readAll, which rejects any
 * status other than 200 and always disconnects. getServerVer fills the server version fields that
 * updateVersion compares with the installed code, so it must run first.
 */
package fensato.com.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import fensato.com.pase.JSONUtils;
import net.oschina.app.common.FileUtils;

/**
 * 公共方法：调用Web服务、HTTP GET、版本检查、网络状态、时间换算及提示框
 */
public class UtilityClass {

	private static final String VERSION_URL = "http://www.autoauction.example/data.json?func=getversion";
	private static final int TIMEOUT = 15000;

	/** 服务器上的版本名、版本号，由getServerVer设置 */
	public static String newVerName = "";
	/**
	 * Stays -1 until getServerVer succeeds, and goes back to -1 after it fails.
	 */
	private static int newVerCode = -1;

	/** 调用Web服务的方法method，最多尝试3次；失败时返回"" */
	public static String invokeWebService(String url, String nameSpace, Object[] paras, String method) {
		return invokeWebService(url, nameSpace, paras, method, 3);
	}

	/** 调用Web服务的方法method，最多尝试retrytime次；失败时返回"" */
	public static String invokeWebService(String url, String nameSpace, Object[] paras, String method, int retrytime) {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		body.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		body.append("<ns:").append(method).append(" xmlns:ns=\"").append(nameSpace).append("\">");
		// Pairs are read as name then value: {"a", 1, "b"} writes only <a>1</a>, because a
		// trailing name without a value is skipped. Null values become empty elements. Values are
		// escaped, names are not.
		for (int i = 0; i + 1 < paras.length; i += 2) {
			String name = String.valueOf(paras[i]);
			body.append('<').append(name).append('>');
			body.append(escape(paras[i + 1] == null ? "" : paras[i + 1].toString()));
			body.append("</").append(name).append('>');
		}
		body.append("</ns:").append(method).append("></soap:Body></soap:Envelope>");
		// There is at least one attempt even for a retry count of 0 or less. Every failure,
		// including a parse error, is printed and retried, and running out of attempts gives "".
		for (int i = 0; i < Math.max(1, retrytime); i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				conn.setRequestProperty("SOAPAction", "\"" + nameSpace + "/" + method + "\"");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				byte[] reply = readAll(conn);
				NodeList result = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(reply)).getElementsByTagName("return");
				return result.getLength() > 0 ? result.item(0).getTextContent() : "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Throws on any status other than 200, so a server error page is never returned as content;
	 * the connection is dropped either way.
	 */
	private static byte[] readAll(HttpURLConnection conn) throws IOException {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getURL());
			}
			return FileUtils.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** HTTP GET，返回内容 */
	public static String getResultForHttpGet(String url) throws IOException {
		return getResultForHttpGet(url, 1);
	}

	/** HTTP GET，最多尝试retrytime次，返回内容 */
	public static String getResultForHttpGet(String url, int retrytime) throws IOException {
		IOException error = null;
		for (int i = 0; i < Math.max(1, retrytime); i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				return new String(readAll(conn), "UTF-8");
			} catch (IOException e) {
				error = e;
			}
		}
		// After the last attempt the final IOException propagates.
		throw error;
	}

	/** 取服务器上的版本号和版本名 */
	public static boolean getServerVer() {
		try {
			// Expects a JSON array whose first object holds vercode and vername. Any failure, such
			// as an empty array or a non-numeric code, resets both fields.
			List<HashMap<String, String>> list = (List<HashMap<String, String>>) JSONUtils
					.deserializeObject(getResultForHttpGet(VERSION_URL), List.class);
			newVerCode = Integer.parseInt(list.get(0).get("vercode"));
			newVerName = list.get(0).get("vername");
			return true;
		} catch (Exception e) {
			newVerCode = -1;
			newVerName = "";
			return false;
		}
	}

	/** 服务器的版本号高于已安装的版本号时返回true */
	public static boolean updateVersion(Context context) {
		// While newVerCode is -1 this is false for any installed code of -1 or more, including
		// getVerCode's own -1 on failure.
		return newVerCode > getVerCode(context);
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 提示已是最新版本 */
	public static void notNewVersionUpdate(Context context) {
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("当前版本：" + getVerName(context) + ",已是最新版,无需更新!")
				.setPositiveButton("确定", null).show();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network counts as disconnected.
		return ni != null && ni.isConnected();
	}

	/** "D HH:MM:SS"格式的剩余时间换算为秒；已过的时间（含"0-"）或无法解析时为0 */
	public static int getTime(String time) {
		if (time == null || time.contains("0-")) {
			return 0;
		}
		try {
			// Example: "02 03:04:05" splits into a day part and a time part, giving 2*86400 +
			// 3*3600 + 4*60 + 5 = 183845. "03:04:05" without a day part counts 0 days. A missing
			// field or a non-number falls to the catch and gives 0.
			String[] parts = time.trim().split(" ");
			String[] hms = parts[parts.length - 1].split(":");
			int days = parts.length > 1 ? Integer.parseInt(parts[0]) : 0;
			return days * 86400 + Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60
					+ Integer.parseInt(hms[2]);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 把会破坏提交内容的半角特殊字符换成全角字符 */
	public static String convertChar(String str) {
		if (str == null) {
			return "";
		}
		// Each half-width character maps to its full-width form, so the text keeps its look.
		return str.replace('<', '＜').replace('>', '＞').replace('&', '＆').replace('\'', '＇')
				.replace('"', '＂');
	}

	public void alertMessage(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}
}
