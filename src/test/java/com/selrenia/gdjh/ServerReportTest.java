/*
 * Robolectric tests of what the game posts to the server at start, on pause and around purchases.
 * They check the line the server prints for each post: the path followed by the decoded fields.
 * Most tests first wait for MeInfo.mMyId to turn positive, which shows the start-up registration
 * got an id back. The last test points MeInfo.mServerURL at a closed port to check that failed
 * posts give null and leave the game running.
 */
package com.selrenia.gdjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServerReportTest extends GameTestBase {
	@Test
	public void startRegistersThePlayer() throws Exception {
		MeInfo.mUUID = null;
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// An operator name containing & checks that fields are form-encoded; the server splits on
		// & before decoding, so the value must come back whole.
		shadowOf(tm).setNetworkOperatorName("移动&联通");
		shadowOf(tm).setSimCountryIso("cn");
		startGame();
		assertTrue(await(() -> MeInfo.mMyId > 0));
		String line = log().substring(log().indexOf("/1/SendInfo/AddUser.php"));
		// Telephony fields left unset come through empty, and the fixed Game and Version
		// parameters come last.
		assertTrue(line, line.startsWith("/1/SendInfo/AddUser.php {PhoneCode=, UUID=" + MeInfo.mUUID
				+ ", DeviceId=, SimCountry=cn, NetName=移动&联通, NetType=0, SimName=, OSType=1, SimSubId=, Game=gdjh, Version=1.0}"));
	}

	@Test
	public void pauseSendsTheCoresScores() throws Exception {
		startGame();
		assertTrue(await(() -> MeInfo.mMyId > 0));
		// Save fields map to report fields: maxscore to maxScore, allscore to allScore, playcount
		// to PlayCount, coins to curCoins, tiaozhan to UnlockTiaoZhan, unlockgame to UnlockGame.
		GL2JNILib.SetSaveString("coins=300;danxia=0;xuechao=0;maxscore=77;allscore=900;playcount=5;tiaozhan=1;unlockgame=2;buycoins=0;");
		mController.pause();
		assertTrue(seen("/1/SendInfo/SaveScore.php {UUID=" + MeInfo.mUUID + ", Id=" + MeInfo.mMyId
				+ ", maxScore=77, allScore=900, PlayCount=5, curCoins=300, UnlockTiaoZhan=1, UnlockGame=2"));
	}

	@Test
	public void purchaseReportsSendCoinsAndMoney() throws Exception {
		startGame();
		assertTrue(await(() -> MeInfo.mMyId > 0));
		HttpConn.BeginBuyCoins(8000, 6.0f);
		assertTrue(seen("/1/SendInfo/BeginBuyCoins.php {UUID=" + MeInfo.mUUID + ", Id=" + MeInfo.mMyId + ", Coins=8000, PayToType=1, Money=6.0"));
		HttpConn.EndBuyCoins(8000, 6.0f);
		assertTrue(seen("/1/SendInfo/EndBuyCoins.php {UUID=" + MeInfo.mUUID + ", Id=" + MeInfo.mMyId + ", Coins=8000, PayToType=1, Money=6.0"));
	}

	@Test
	public void serverAwayGivesNullAndTheGameGoesOn() throws Exception {
		// The server answers an unknown path with 404, which PostStringToURL turns into null.
		assertNull(MeInfo.PostStringToURL("/1/SendInfo/Unknown.php", ""));
		// Binding a socket and then closing it leaves a port with nothing listening, so connecting
		// there is refused.
		ServerSocket closed = new ServerSocket(0);
		MeInfo.mServerURL = "http://127.0.0.1:" + closed.getLocalPort();
		closed.close();
		assertNull(MeInfo.PostStringToURL("/1/SendInfo/AddUser.php", "UUID=x"));
		FullscreenActivity game = startGame();
		HttpConn.BeginBuyCoins(4000, 4.0f);
		mController.pause();
		Thread.sleep(500);
		// With no server reachable, registration never gets an id, so mMyId keeps the -1 the setup
		// gave it.
		assertEquals(-1, MeInfo.mMyId);
		mController.resume();
		game.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 6, 0));
		assertTrue(seen("touchBegin 5 6"));
	}
}
