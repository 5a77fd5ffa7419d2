/*
 * Declares the static native entry points of the gl2jni library: drawing and input calls, a
 * command slot that the activity polls, getters and setters for coins, scores and upgrades, and
 * the save string that round-trips through SharedPreferences.
 */
package com.selrenia.gdjh;

import android.content.res.AssetManager;

public class GL2JNILib {

	/**
	 * @param width
	 *            the current view width
	 * @param height
	 *            the current view height
	 */
	public static native void init(int width, int height, AssetManager asset);
	public static native void step(int deltaTime);
	public static native void touchBegin(int x, int y);
	public static native void touchEnd(int x, int y);
	public static native void touchMove(int x, int y);
	public static native void touchCancel(int x, int y);

	public static native void SetAccel(float x, float y, float z);

	public static native boolean IsSceneInited();
	public static native void SceneInit();
	public static native void SetNToday(int nToday);
	public static native void SetThreadPause();
	public static native void SetPause(int nPause);
	public static native int GetDrawFrameIndex();
	/**
	 * GetCommandType and SetCommandType form a one-slot mailbox: native code posts a number, and
	 * FullscreenActivity reads it and writes 0 back.
	 */
	public static native int GetCommandType();
	public static native void SetCommandType(int nCommandType);
	public static native int GetCoins();
	public static native int GetMaxScore();
	public static native int GetAllScore();
	public static native int GetPlayCount();
	public static native int GetUnlockTiaoZhan();
	public static native int GetUnlockGame();
	public static native int GetBigDanXia();
	public static native void SetBigDanXia(int nBigDanXia);
	public static native String GetSaveString();
	public static native void SetSaveString(String strInfo);
	public static native void SetCoins(int nCoins);
	public static native void SetPhoneKey(String strPhoneKey);
	public static native int GetXueChaoLevel();
	public static native void SetXueChaoLevel(int nXueChaoLevel);
	public static native int GetBuyCoins();

	static {
		// Runs once when the class is first used; fmodex is loaded before gl2jni so it is already
		// in the process when gl2jni loads.
		System.loadLibrary("fmodex");
		System.loadLibrary("gl2jni");
	}
}
