/*
 * Reports the device, scores and coin purchases to the server; each call builds a form parameter
 * string and posts it with PostStringToURL on a new background thread. Device fields come from the
 * static MeInfo fields that FullscreenActivity.GetUniqueId fills, so that must run first. Replies
 * that parse as integers become mMyId. Only SaveScore returns its thread, which lets the exit
 * dialog wait for the upload.
 */
package com.selrenia.gdjh;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Extends MeInfo to use its static fields and PostStringToURL without qualification.
 */
public class HttpConn extends MeInfo{
	static int mCoins;  // 本次充值的金币数
	static float mMoney;    // 本次充值的钱金额
	// 表单参数编码
	static String Encode(String str) {
		try {
			return URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}
	public static void AddUser() {  
        new Thread() {  
            public void run() {      
                   String strURL = "/1/SendInfo/AddUser.php";
                   // Only the phone number, operator name and SIM name are URL-encoded; the other
                   // values are appended as they are.
                   String strParams = "PhoneCode=" + Encode(mMyPhoneCode);
                   strParams += "&UUID=" + mUUID;
                   strParams += "&DeviceId=" + mDeviceId;
                   strParams += "&SimCountry=" + mSimCountryIso;
                   try {
                	   strParams += "&NetName=" + URLEncoder.encode(mNetworkOperatorName,"utf-8");
                   } catch (UnsupportedEncodingException e) {
                	   strParams += "&NetName=" + mNetworkOperatorName;
                	   e.printStackTrace();
                   }
                   strParams += "&NetType=" + mNetworkType;
                   strParams += "&SimName=" + Encode(mSimName);
                   strParams += "&OSType=1";
                   strParams += "&SimSubId=" + mSubscriberId;
                   strParams += "&" + mStrFixParam;
                   // A null reply leaves mMyId unchanged, and a reply that is not an integer is
                   // dropped by the empty catch.
                   String strFromServer=PostStringToURL(strURL, strParams); 
                   if (strFromServer != null) {
	                   try{
	          			// Here the server id replaces mMyId whatever its current value, unlike in
	          			// the later calls.
	          			mMyId = Integer.parseInt(strFromServer);
	          		}catch (Exception e){
	          		}
                   }
            }  
        }.start(); 
	}
	
	public static Thread SaveScore() {  
        Thread thread = new Thread() {  
            public void run() {      
                   String strURL = "/1/SendInfo/SaveScore.php";
                   String strParams = "UUID=" + mUUID;
                   strParams += "&Id=" + String.valueOf(mMyId);
                   // Values are read from native code on this background thread when it runs, not
                   // when SaveScore is called.
                   strParams += "&maxScore=" + String.valueOf(GL2JNILib.GetMaxScore());
                   strParams += "&allScore=" + String.valueOf(GL2JNILib.GetAllScore());
                   strParams += "&PlayCount=" + String.valueOf(GL2JNILib.GetPlayCount());
                   strParams += "&curCoins=" + String.valueOf(GL2JNILib.GetCoins());
                   strParams += "&UnlockTiaoZhan=" + String.valueOf(GL2JNILib.GetUnlockTiaoZhan());
                   strParams += "&UnlockGame=" + String.valueOf(GL2JNILib.GetUnlockGame());
                   strParams += "&" + mStrFixParam;
                   String strFromServer=PostStringToURL(strURL, strParams); 
                   // The reply is adopted only while mMyId is negative, so an id already known is
                   // kept.
                   if ((strFromServer != null) && (mMyId < 0)) {
		          		try{
		              			mMyId = Integer.parseInt(strFromServer);
		          		}catch (Exception e){
		          		}
                   }
            }  
        };
        thread.start(); 
        return thread;
	}
	
	public static void BeginBuyCoins(int nCoins, float nMoney) {
		// The thread reads mCoins and mMoney when it runs, so it sends whatever the latest Begin
		// or End call stored.
		mCoins = nCoins;
		mMoney = nMoney;
        new Thread() {  
            public void run() {       
                   // Fixed at 1 here and in EndBuyCoins.
                   int PayToType = 1;
                   String strURL = "/1/SendInfo/BeginBuyCoins.php";
                   String strParams = "UUID=" + mUUID;
                   strParams += "&Id=" + String.valueOf(mMyId);
                   strParams += "&Coins=" + mCoins;
                   strParams += "&PayToType=" + String.valueOf(PayToType);
                   strParams += "&Money=" + String.valueOf(mMoney);
                   strParams += "&" + mStrFixParam;
                   String strFromServer=PostStringToURL(strURL, strParams);  
                   if ((strFromServer != null) && (mMyId < 0)) {
		          		try{
		              			mMyId = Integer.parseInt(strFromServer);
		          		}catch (Exception e){
		          		}
                   }
            }  
        }.start(); 
	}
	/**
	 * Same request as BeginBuyCoins, posted to the end-of-purchase script.
	 */
	public static void EndBuyCoins(int nCoins, float nMoney) {  
		mCoins = nCoins;
		mMoney = nMoney;
        new Thread() {  
            public void run() { 
            	int PayToType = 1;
            	String strURL = "/1/SendInfo/EndBuyCoins.php";
                String strParams = "UUID=" + mUUID;
                strParams += "&Id=" + String.valueOf(mMyId);
                strParams += "&Coins=" + mCoins;
                strParams += "&PayToType=" + String.valueOf(PayToType);
                strParams += "&Money=" + String.valueOf(mMoney);
                strParams += "&" + mStrFixParam;
                String strFromServer=PostStringToURL(strURL, strParams);    
                if ((strFromServer != null) && (mMyId < 0)) {
	          		try{
	              			mMyId = Integer.parseInt(strFromServer);
	          		}catch (Exception e){
	          		}
                }
            } 
        }.start(); 
	}
}
