/*
 * Hosts a native OpenGL game: onCreate builds a GL2JNIView, fills the device fields in MeInfo, and
 * passes a device key, today's date and the saved game string to the native side. It then starts
 * the SDKMM helper and the accelerometer. Touches and smoothed tilt readings flow into the view
 * and GL2JNILib. Between onResume and onPause, a timer polls GL2JNILib for a command number and
 * hands it to MyHandler on the main thread, which starts a purchase or shows an upgrade or exit
 * dialog. Game state is written to SharedPreferences, and the score is uploaded through HttpConn
 * on pause and on confirmed exit.
 */
package com.selrenia.gdjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.selrenia.gdjh.mm.SDKMM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class FullscreenActivity extends Activity implements SensorEventListener{
	/**
	 * Recreated on every onResume and cancelled in onPause; a cancelled Timer cannot be scheduled
	 * again, hence a new one each time.
	 */
	Timer m_timer;
	TimerTask m_task;
	MyHandler m_Handler;
	public boolean m_bPaying = false;
	long exitTime;
	
	/**
	 * Static, so it outlives this activity instance; taken from getAssets in onCreate and handed
	 * to the view's init.
	 */
	static AssetManager m_assetManager;
	GL2JNIView mView;
	private SensorManager m_sensorMgr;
	private Sensor m_sensor;
	private List<Sensor> m_sensors;
	/**
	 * Low-pass filtered unit vector of gravity, starting at zero; onSensorChanged blends each
	 * reading into these and sends them to the native side.
	 */
	private float m_AccelX;
	private float m_AccelY;
	private float m_AccelZ;
	/**
	 * True while this activity is registered as a sensor listener, so onPause and onResume never
	 * unregister or register twice.
	 */
	private boolean mRegisteredSensor;

	public SDKMM mSDKMM;
	
	// 处理原生层发出的命令
	private final class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1001:{
					// Codes 1001 to 1005 each call Buy with the code minus 1000.
					mSDKMM.Buy(1);
					m_bPaying = true;
				}break;
				case 1002:{
					mSDKMM.Buy(2);
					m_bPaying = true;
				}break;
				case 1003:{
					mSDKMM.Buy(3);
					m_bPaying = true;
				}break;
				case 1004:{
					mSDKMM.Buy(4);
					m_bPaying = true;
				}break;
				case 1005:{
					mSDKMM.Buy(5);
					m_bPaying = true;
				}break;
				case 2001:{
					dlgUpdateDanXia();
				}break;
				case 2002:{
					dlgUpdateXueChao();
				}break;
				case 4000:{
					dlgExit();
				}break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		m_assetManager = getAssets();

		mView = new GL2JNIView(getApplication());
		mView.init(m_assetManager, false, 16, 0);
		
		// Keeps the display on and sets screen and key backlight brightness to full while the game
		// is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(mView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 1f;
		lp.buttonBrightness = 1f;
		getWindow().setAttributes(lp);
		
		// Must come before GetUniqueId and AddUser, which fill and then read the static MeInfo
		// fields; the native phone key set below is that UUID.
		MeInfo.mMainActivity = this;
		// 获取设备唯一标识码
		GetUniqueId();
		// 设置本机设备码
		GL2JNILib.SetPhoneKey(MeInfo.mUUID);
		HttpConn.AddUser();
		// Passes today's local date as an eight-digit int in year, month, day order, so a later
		// day always gives a larger number.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		int nToday = Integer.parseInt(str);
		GL2JNILib.SetNToday(nToday);
		
		// Needs mView to exist, since it writes the saved string into the view.
		ReadFile();
		
		mSDKMM = new SDKMM();
		mSDKMM.Init();
		
		m_AccelX = 0.0F;
		m_AccelY = 0.0F;
		m_AccelZ = 0.0F;
		m_sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only the first accelerometer is used; with none, no listener is registered and the tilt
		// stays at zero.
		m_sensors = m_sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (m_sensors.size() > 0) {
			m_sensor = m_sensors.get(0);
			m_sensorMgr.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_GAME);
			mRegisteredSensor = true;
		}
	}
	
    /**
     * Asks the launcher, by broadcast, for a home screen shortcut that starts the given activity
     * class; the duplicate extra set to false asks it not to add a second one.
     */
    public static void createShortCut(Activity act, int iconResId, int appnameResId) {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(appnameResId));
        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(act.getApplicationContext(), iconResId);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 点击快捷图片，运行的程序主入口
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(act.getApplicationContext(), act.getClass()));
        // 发送广播
        act.sendBroadcast(shortcutintent);
    }

	@Override
	protected void onPause() {
		// The command timer is stopped and the native thread paused before the view pauses; the
		// native save string is then stored, and the score upload thread is started without
		// waiting for it.
		super.onPause();
		// 注销传感器
		if (mRegisteredSensor) {
			m_sensorMgr.unregisterListener(this);
			mRegisteredSensor = false;
		}
		
		// Null only before the first onResume.
		if (m_timer != null) {
			m_timer.cancel();
		}
		GL2JNILib.SetThreadPause();
		mView.onPause();
		
		SaveFile();
		HttpConn.SaveScore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-registers at the fastest rate, unlike the game rate chosen in onCreate.
		mView.onResume();
		if (!mRegisteredSensor) {
			m_sensorMgr.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_FASTEST);
			mRegisteredSensor = true;
		}

		m_Handler = new MyHandler();
		
		// 定时轮询原生层的命令
		m_task = new TimerTask() {
			public void run() {
				int nCommandType = GL2JNILib.GetCommandType();
				if (nCommandType != 0) {
					GL2JNILib.SetCommandType(0);
					Message message = m_Handler.obtainMessage();
					message.what = nCommandType;
					message.sendToTarget();
				}
			}
		};

		// Daemon timer, so it does not keep the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, 100, 100);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mView.ProcessEvent(x, y, 1);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mView.ProcessEvent(x, y, 2);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			mView.ProcessEvent(x, y, 3);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			mView.ProcessEvent(x, y, 4);
		}
		return true;
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (event.values.length >= 3) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				
				// 需要归一化，不然不同手机手不一样
				// 需要平滑滤波，不然突变的厉害
				float r = x*x+y*y+z*z;
				r = (float) Math.sqrt(r);
				x = x / r;
				y = y / r;
				z = z / r;
				
				// The squared step from the smoothed vector, times 100 and clamped to 0.02 to 0.2,
				// is the blend rate: a step of 0.001 gives 0.1; jitter of 0.0001 gives 0.01 and is
				// raised to 0.02; a jolt of 0.5 gives 50 and is cut to 0.2. Large moves are
				// followed faster but never in one jump.
				float dis = (x-m_AccelX)*(x-m_AccelX) + (y-m_AccelY)*(y-m_AccelY) + (z-m_AccelZ)*(z-m_AccelZ);
				dis = dis * 100;
				if (dis > 0.2f) dis = 0.2f;
				if (dis < 0.02f) dis = 0.02f;
				
				float rate = dis;
				m_AccelX = m_AccelX * (1.0f-rate) + x * rate;
				m_AccelY = m_AccelY * (1.0f-rate) + y * rate;
				m_AccelZ = m_AccelZ * (1.0f-rate) + z * rate;
				GL2JNILib.SetAccel(m_AccelX, m_AccelY, m_AccelZ);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dlgExit();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("Demo1 onDestroy");
	}
	
	protected void dlgExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					// Saves locally, then waits for the score thread before killing the process;
					// the join runs on the UI thread, so the screen stays blocked until the upload
					// thread ends, and an interrupt ends the wait early.
					public void onClick(DialogInterface dialog, int which) {
						SaveFile();
						Thread saveScore = HttpConn.SaveScore();
						dialog.dismiss();
						try {
							saveScore.join();  // 成绩提交完再退出
						} catch (InterruptedException e) {
						}
						// Ends the whole process at once without running onPause or onDestroy,
						// which is why the save happens just above.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	protected void dlgUpdateDanXia() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The two messages differ only in whether the coins cover 800; the click handler checks
		// the balance again when the button is pressed.
		if (GL2JNILib.GetCoins() >= 800)
		{
			builder.setMessage("升级需要800金币，您确实要升级弹匣吗?");
			builder.setTitle("弹匣升级，使装弹量翻倍");
		}
		else {
			builder.setMessage("金币不够，升级需要800金币，您确定要花1元钱购买1000金币，并继续升级弹匣吗?");
			builder.setTitle("弹匣升级，使装弹量翻倍");
		}
		
		builder.setPositiveButton("升级",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mView.m_bGameContinue = true;
						int nCoins = GL2JNILib.GetCoins();
						if (nCoins >= 800) {
							GL2JNILib.SetCoins(nCoins - 800);
						} else {
							// Short of 800, the balance is credited 1000 and charged 800 in one
							// step: 500 coins become 700.
							GL2JNILib.SetCoins(nCoins + 200);
						}
						GL2JNILib.SetBigDanXia(1);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mView.m_bGameContinue = true;
					}
				});
		builder.create().show();
	}
	
	protected void dlgUpdateXueChao() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int nXueChaoLevel = GL2JNILib.GetXueChaoLevel();
		// Cost of the next health bar step: 300 at level 4, rising by 100 per level to 800 at
		// level 9; any other level falls back to 300.
		int nValue = 300;
		if (nXueChaoLevel == 4) {
			nValue = 300;
		}
		else if (nXueChaoLevel == 5) {
			nValue = 400;
		}
		else if (nXueChaoLevel == 6) {
			nValue = 500;
		}
		else if (nXueChaoLevel == 7) {
			nValue = 600;
		}
		else if (nXueChaoLevel == 8) {
			nValue = 700;
		}
		else if (nXueChaoLevel == 9) {
			nValue = 800;
		}
		if (GL2JNILib.GetCoins() >= nValue)
		{
			builder.setMessage("升级下一格血槽需要" + nValue + "金币，您确实要升级吗?");
			builder.setTitle("血槽升级");
		}
		else {
			builder.setMessage("金币不够，升级下一格血槽需要" + nValue + "金币，您确定要花1元钱购买1000金币，并继续升级吗?");
			builder.setTitle("血槽升级");
		}
		
		builder.setPositiveButton("升级",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mView.m_bGameContinue = true;
						int nCoins = GL2JNILib.GetCoins();
						// Level and cost are read again when the button is pressed rather than
						// taken from when the dialog opened.
						int nXueChaoLevel = GL2JNILib.GetXueChaoLevel();
						int nValue = 300;
						if (nXueChaoLevel == 4) {
							nValue = 300;
						}
						else if (nXueChaoLevel == 5) {
							nValue = 400;
						}
						else if (nXueChaoLevel == 6) {
							nValue = 500;
						}
						else if (nXueChaoLevel == 7) {
							nValue = 600;
						}
						else if (nXueChaoLevel == 8) {
							nValue = 700;
						}
						else if (nXueChaoLevel == 9) {
							nValue = 800;
						}
						if (nCoins >= nValue) {
							GL2JNILib.SetCoins(nCoins - nValue);
						} else {
							// Short of the cost, 1000 is credited and the cost charged: 200 coins
							// at a cost of 500 become 700.
							GL2JNILib.SetCoins(nCoins + 1000 - nValue);
						}
						// The level rises by one whichever branch paid.
						GL2JNILib.SetXueChaoLevel(nXueChaoLevel + 1);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mView.m_bGameContinue = true;
					}
				});
		builder.create().show();
	}
	
	/**
	 * Stores the native save string under the key info in the private preferences file info;
	 * commit writes synchronously, so the data is on disk when this returns.
	 */
	public void SaveFile() {
		String strResult = GL2JNILib.GetSaveString();
		SharedPreferences sp;
		sp = getSharedPreferences("info", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("info", strResult);
		editor.commit();
	}

	/**
	 * Reads the string back into the view for the native side; with nothing saved, the view gets
	 * an empty string.
	 */
	public void ReadFile() {
		SharedPreferences sp;
		sp = getSharedPreferences("info", MODE_PRIVATE);
		mView.m_SaveFileInfo = sp.getString("info", "");
	}
	
	/**
	 * Runs the TelephonyManager queries only while MeInfo.mUUID is null, so later calls in the
	 * same process return the cached id.
	 */
	String GetUniqueId() {
		if (MeInfo.mUUID == null) {
			final TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(TELEPHONY_SERVICE);
			
			final String imei = tm.getDeviceId();
			// Each null is replaced by an empty string so the hashCode calls below do not throw.
			String tmDevice = (imei != null ? imei : "");
			
			final String simserial = tm.getSimSerialNumber();
			String tmSerial = (simserial != null ? simserial : "");
			
			final String androidId = Settings.Secure.getString(getContentResolver(),
				    Settings.Secure.ANDROID_ID);
			String androidIdStr = (androidId != null ? androidId : "");
			
			// The most significant bits come from the Android ID hash; the least significant bits
			// put the IMEI hash in the upper 32 and OR in the SIM serial hash.
			UUID deviceUuid = new UUID(androidIdStr.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			MeInfo.mUUID = deviceUuid.toString();
			
			// 取手机本机号码
			String phone = tm.getLine1Number();
			// Missing values, here and below, are stored as empty strings so HttpConn's parameter
			// strings never contain the text null.
			if (phone != null) {
				MeInfo.mMyPhoneCode = phone;
			} else {
				MeInfo.mMyPhoneCode = "";
			}
			
			MeInfo.mDeviceId = tm.getDeviceId();
			if (MeInfo.mDeviceId == null)
				MeInfo.mDeviceId = "";
			
			MeInfo.mPhoneType = tm.getPhoneType();

			MeInfo.mSimCountryIso = tm.getSimCountryIso();
			if (MeInfo.mSimCountryIso == null)
				MeInfo.mSimCountryIso = "";
			
			MeInfo.mNetworkOperatorName = tm.getNetworkOperatorName();
			if (MeInfo.mNetworkOperatorName == null)
				MeInfo.mNetworkOperatorName = "";
			
			MeInfo.mNetworkType = tm.getNetworkType();
			
			MeInfo.mSimName  = tm.getSimOperatorName();
			if (MeInfo.mSimName == null)
				MeInfo.mSimName = "";
			
			MeInfo.mSubscriberId = tm.getSubscriberId();
			if (MeInfo.mSubscriberId == null)
				MeInfo.mSubscriberId = "";
		}
		return MeInfo.mUUID;
	}
}
