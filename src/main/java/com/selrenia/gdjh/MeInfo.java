/*
 * Holds static device and player fields shared across the app, and posts form data to the game
 * server. mServerURL comes from the gdjh.server system property, defaulting to localhost port
 * 8080. PostStringToURL appends its path to mServerURL, so a change to that field takes effect on
 * the next call. It returns the trimmed UTF-8 body for HTTP 200 and null for any other status or
 * any exception.
 */
package com.selrenia.gdjh;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 本机和玩家的信息，以及向游戏服务器提交数据
public class MeInfo {
	public static FullscreenActivity mMainActivity;
	public static String mUUID;
	public static String mMyPhoneCode = "";
	public static String mDeviceId = "";
	public static int mPhoneType;
	public static String mSimCountryIso = "";
	public static String mNetworkOperatorName = "";
	public static int mNetworkType;
	public static String mSimName = "";
	public static String mSubscriberId = "";
	public static int mMyId = -1;  // 服务器给的玩家编号，<0 表示还没有
	public static String mStrFixParam = "Game=gdjh&Version=1.0";  // 每次提交都带的参数
	// 游戏服务器地址
	public static String mServerURL = System.getProperty("gdjh.server", "http://localhost:8080");

	// 以表单方式提交参数，返回服务器的应答，失败返回null
	public static String PostStringToURL(String path, String params) {
		try {
			// The path is joined with no separator, so it must start with a slash, as in
			// "/1/SendInfo/AddUser.php".
			HttpURLConnection conn = (HttpURLConnection) new URL(mServerURL + path).openConnection();
			// Five-second connect and read limits make a silent server end in null instead of
			// hanging the caller.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// read gives -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return body.toString("UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}
}
