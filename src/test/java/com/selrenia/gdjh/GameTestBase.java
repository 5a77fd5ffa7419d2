/*
 * Base for the Robolectric tests. Before each test it copies standard output and error into an
 * in-memory log and starts GameServer on a free loopback port. It then points MeInfo.mServerURL at
 * that server and resets the player id, the save string, the command type and payment. After each
 * test it cancels the activity's timer, stops the server and restores the streams. Helpers start
 * the activity, issue commands and poll the log while idling the main looper.
 */
package com.selrenia.gdjh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import gameserver.GameServer;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Starts the server stand-in, resets the core stand-in and records what both print.
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * Every field is zero, so no test inherits another's progress.
	 */
	static final String EMPTY_SAVE = "coins=0;danxia=0;xuechao=0;maxscore=0;allscore=0;playcount=0;tiaozhan=0;unlockgame=0;buycoins=0;";
	HttpServer mServer;
	ActivityController<FullscreenActivity> mController;
	FullscreenActivity mActivity;
	private final ByteArrayOutputStream mLog = new ByteArrayOutputStream();
	private PrintStream mOut;
	private PrintStream mErr;

	@Before
	public void setUpGame() throws Exception {
		mOut = System.out;
		mErr = System.err;
		System.setOut(new PrintStream(tee(mOut), true, "UTF-8"));
		System.setErr(new PrintStream(tee(mErr), true, "UTF-8"));
		// Port 0 takes a free port, so the URL reads the real port back from the server's address.
		mServer = GameServer.start(0);
		MeInfo.mServerURL = "http://127.0.0.1:" + mServer.getAddress().getPort();
		MeInfo.mMyId = -1;
		GL2JNILib.SetSaveString(EMPTY_SAVE);
		GL2JNILib.SetCommandType(0);
		Purchase.getInstance().setPaid(false);
	}

	@After
	public void tearDownGame() {
		// The timer is cancelled so it stops once its test ends.
		if (mActivity != null && mActivity.m_timer != null) {
			mActivity.m_timer.cancel();
		}
		mServer.stop(0);
		System.setOut(mOut);
		System.setErr(mErr);
	}

	FullscreenActivity startGame() {
		mController = Robolectric.buildActivity(FullscreenActivity.class).setup();
		mActivity = mController.get();
		return mActivity;
	}

	// Hands the core a command, as the game's rules would, and waits for the poll to take it.
	void command(int nCommandType) throws Exception {
		GL2JNILib.SetCommandType(nCommandType);
		// The await result is ignored, so a command the poll never takes costs about five seconds.
		// The sleep and final idle then let work the poll posted to the main looper run.
		await(() -> GL2JNILib.GetCommandType() == 0);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean await(Callable<Boolean> condition) throws Exception {
		// Up to 100 tries 50 ms apart, about five seconds, idling the main looper before each
		// check so posted callbacks can run.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	boolean seen(String text) throws Exception {
		return await(() -> log().contains(text));
	}

	String log() {
		return new String(mLog.toByteArray(), StandardCharsets.UTF_8);
	}

	private OutputStream tee(final PrintStream to) {
		return new OutputStream() {
			public void write(int b) {
				// Each byte goes to the original stream as well as to mLog, so output still
				// reaches the console.
				to.write(b);
				mLog.write(b);
			}

			public void write(byte[] b, int off, int len) {
				to.write(b, off, len);
				mLog.write(b, off, len);
			}
		};
	}
}
