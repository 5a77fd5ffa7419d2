/*
 * Robolectric tests of what starting the game sets up, and of how the running activity passes on
 * input, tilt, saves, exit and shortcuts. startGame takes FullscreenActivity through its whole
 * setup. The tests then read the window flags, MeInfo, the save string in GL2JNILib, shown dialogs
 * and toasts, sensor listeners and the log of printed calls. Several checks depend on the command
 * poll, which takes a non-zero command type and resets it to 0 only while the activity is resumed.
 */
package com.selrenia.gdjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GameStartTest extends GameTestBase {
	/**
	 * The accelerometer is added to the shadow SensorManager before startGame so the activity
	 * finds it when it registers as a listener.
	 */
	private SensorManager addAccelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return sm;
	}

	@Test
	public void startSetsUpScreenCoreBillingSensorAndPolling() throws Exception {
		// Clearing mUUID first checks that startup creates one, since the save string must then
		// contain it as phonekey.
		MeInfo.mUUID = null;
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		// A stored info preference of "coins=7;" must end up in m_SaveFileInfo, for the renderer
		// to restore on its next surface change.
		RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putString("info", "coins=7;").commit();
		SensorManager sm = addAccelerometer();

		FullscreenActivity game = startGame();

		int flags = game.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Full brightness is 1.0, compared with no tolerance.
		assertEquals(1f, game.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals("860000000000001", MeInfo.mDeviceId);
		String save = GL2JNILib.GetSaveString();
		assertTrue(save, save.contains("phonekey=" + MeInfo.mUUID + ";"));
		// The save string must end with today's date as eight digits: year, month, day.
		assertTrue(save, save.endsWith("today=" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
		assertEquals("coins=7;", game.mView.m_SaveFileInfo);
		// The first dialog shown at start is a progress dialog, which closes once billing init
		// reports success in a toast.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(await(() -> !progress.isShowing()));
		assertEquals("初始化结果：初始化成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(sm).hasListener(game));

		// While resumed, the poll takes 9999 and sets it back to 0; after pause the value stays
		// for 300 ms and the sensor listener is gone, so both run only between resume and pause.
		GL2JNILib.SetCommandType(9999);
		assertTrue(await(() -> GL2JNILib.GetCommandType() == 0));
		mController.pause();
		GL2JNILib.SetCommandType(9999);
		Thread.sleep(300);
		assertEquals(9999, GL2JNILib.GetCommandType());
		assertFalse(shadowOf(sm).hasListener(game));
	}

	@Test
	public void touchesReachTheCore() throws Exception {
		FullscreenActivity game = startGame();
		// Each event's x is 10 plus its action code, which shows which action reached which call:
		// DOWN 0 gives 10, UP 1 gives 11, MOVE 2 gives 12, CANCEL 3 gives 13.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL};
		for (int action : actions) {
			game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + action, 20, 0));
		}
		assertTrue(seen("touchBegin 10 20"));
		assertTrue(seen("touchMove 12 20"));
		assertTrue(seen("touchEnd 11 20"));
		assertTrue(seen("touchCancel 13 20"));
	}

	@Test
	public void tiltIsNormalisedAndSmoothed() throws Exception {
		SensorManager sm = addAccelerometer();
		startGame();
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The expected values fit normalising each reading to unit length, then keeping 0.8 of the
		// last value plus 0.2 of the new one, starting from zero. (0,0,9.8) becomes (0,0,1), then
		// 0.2 of it is (0,0,0.2). (3,4,0) becomes (0.6,0.8,0), then 0.8 of (0,0,0.2) plus 0.2 of
		// it is (0.12,0.16,0.16).
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0f, 0f, 9.8f}).build());
		assertTrue(seen("SetAccel 0.000000 0.000000 0.200000"));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {3f, 4f, 0f}).build());
		assertTrue(seen("SetAccel 0.120000 0.160000 0.160000"));
	}

	@Test
	public void progressSavedOnPauseComesBackOnNextStart() throws Exception {
		startGame();
		GL2JNILib.SetCoins(1234);
		// Pausing writes the core's save string to the info preference, so coins set after start
		// appear there.
		mController.pause().stop().destroy();
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).getString("info", "");
		assertTrue(saved, saved.startsWith("coins=1234;"));

		// The core is reset to an empty save, so 1234 coins can only come back from the preference
		// on the next start.
		GL2JNILib.SetSaveString(EMPTY_SAVE);
		FullscreenActivity game = startGame();
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(game.mView, "mRenderer");
		// No GL thread draws here, so onSurfaceChanged is called by hand; the first call restores
		// the save and sets up the scene.
		renderer.onSurfaceChanged(null, 480, 800);
		assertEquals(1234, GL2JNILib.GetCoins());
		assertTrue(GL2JNILib.IsSceneInited());
		GL2JNILib.SetCoins(99);
		// m_SaveFileInfo was emptied by the first call, so a second surface change restores
		// nothing and coins stay at 99.
		renderer.onSurfaceChanged(null, 480, 800);
		assertEquals(99, GL2JNILib.GetCoins());
	}

	@Test
	public void exitDialogCancelGoesOnConfirmSavesReportsAndEnds() throws Exception {
		FullscreenActivity game = startGame();
		// The back key opens the exit question; its negative button closes it and the process
		// keeps running.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗?", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(await(() -> !exit.isShowing()));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		GL2JNILib.SetCoins(55);
		// Command 4000 opens the same exit question from the core. Confirming saves coins, reports
		// to SaveScore.php and kills the process.
		command(4000);
		AlertDialog exit2 = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit2 != exit && exit2.isShowing());
		exit2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> ShadowProcess.wasKilled(android.os.Process.myPid())));
		assertTrue(game.getSharedPreferences("info", Context.MODE_PRIVATE).getString("info", "").startsWith("coins=55;"));
		assertTrue(seen("/1/SendInfo/SaveScore.php"));
	}

	@Test
	public void shortcutIsBroadcastWithNameAndIcon() {
		FullscreenActivity game = startGame();
		// The broadcast uses the launcher's install-shortcut action, and the icon is given as a
		// resource name of package, type and entry.
		FullscreenActivity.createShortCut(game, R.drawable.ic_launcher, R.string.app_name);
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(game.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.selrenia.gdjh:drawable/ic_launcher", icon.resourceName);
	}
}
