/*
 * A GLSurfaceView that hands drawing and touch input to GL2JNILib. init must run before the view
 * is shown: it picks an OpenGL ES 2 context and installs the inner Renderer. Touch events are
 * queued onto the GL thread. Each surface change re-initialises the native side, restores a
 * pending save string once and sets up the scene if it is not yet set up. Each frame passes the
 * elapsed milliseconds to step and, when m_bGameContinue is set, clears it and unpauses.
 */
package com.selrenia.gdjh;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 游戏画面，绘制和输入都交给原生层
public class GL2JNIView extends GLSurfaceView {
	/**
	 * Read and cleared on the GL thread in onDrawFrame, so volatile makes a write from another
	 * thread visible there.
	 */
	public volatile boolean m_bGameContinue = false;  // 对话框关闭后让游戏继续
	/**
	 * Consumed by the next onSurfaceChanged, which passes it to SetSaveString and then empties it;
	 * null or empty means nothing to restore.
	 */
	public String m_SaveFileInfo = "";       // 读到的存档，交给原生层

	public GL2JNIView(Context context) {
		super(context);
	}

	public void init(AssetManager assets, boolean translucent, int depth, int stencil) {
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		// The client version must be set before setRenderer; the alpha size is 8 only for a
		// translucent surface.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, depth, stencil);
		setRenderer(new Renderer(assets));
	}

	// 把触摸交给GL线程: 1按下 2抬起 3移动 4取消
	public void ProcessEvent(final int x, final int y, final int type) {
		// queueEvent runs the Runnable on the GL thread, so native touch calls cannot overlap
		// step; a type outside 1 to 4 is dropped.
		queueEvent(new Runnable() {
			public void run() {
				if (type == 1) {
					GL2JNILib.touchBegin(x, y);
				} else if (type == 2) {
					GL2JNILib.touchEnd(x, y);
				} else if (type == 3) {
					GL2JNILib.touchMove(x, y);
				} else if (type == 4) {
					GL2JNILib.touchCancel(x, y);
				}
			}
		});
	}

	private class Renderer implements GLSurfaceView.Renderer {
		private AssetManager m_assets;
		private long m_lastTime;

		Renderer(AssetManager assets) {
			m_assets = assets;
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Runs on every surface change, so init gets the new size each time, not only at first
			// start.
			GL2JNILib.init(width, height, m_assets);
			if (m_SaveFileInfo != null && m_SaveFileInfo.length() > 0) {
				GL2JNILib.SetSaveString(m_SaveFileInfo);
				m_SaveFileInfo = "";  // 存档只恢复一次
			}
			if (!GL2JNILib.IsSceneInited()) {
				GL2JNILib.SceneInit();
			}
			// Resetting the clock here keeps the first frame after a surface change from counting
			// the time spent before it.
			m_lastTime = SystemClock.uptimeMillis();
		}

		public void onDrawFrame(GL10 gl) {
			long now = SystemClock.uptimeMillis();
			// Frames at uptime 1000 and 1016 give step(16).
			GL2JNILib.step((int) (now - m_lastTime));
			m_lastTime = now;
			if (m_bGameContinue) {
				m_bGameContinue = false;
				GL2JNILib.SetPause(0);
			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}
	}
}
