/*
 * Robolectric tests of the purchase and upgrade commands. Each test starts the game, sets coins or
 * levels through GL2JNILib and issues a command number through command. It then checks the log,
 * the coin count, the dialogs shown and m_bPaying. Commands 1001 to 1005 buy coin packs, which
 * succeed only after setPaid(true). Commands 2001 and 2002 open upgrade dialogs, driven with
 * dialogFor and click.
 */
package com.selrenia.gdjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

import com.selrenia.gdjh.mm.IAPListener;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class BillingTest extends GameTestBase {
	/**
	 * Compares the latest dialog before and after the command, so a command that shows nothing new
	 * fails here instead of returning the old dialog.
	 */
	private AlertDialog dialogFor(int nCommandType) throws Exception {
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		command(nCommandType);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog != before && dialog.isShowing());
		return dialog;
	}

	private void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		// await idles the main looper between checks until the dialog closes or about five seconds
		// pass.
		assertTrue(await(() -> !dialog.isShowing()));
	}

	@Test
	public void unpaidBuyLeavesCoinsAndReportsNothing() throws Exception {
		FullscreenActivity game = startGame();
		GL2JNILib.SetCoins(100);
		command(1001);
		assertTrue(seen("订购结果：未付费，订购失败"));
		assertFalse(game.m_bPaying);
		assertEquals(100, GL2JNILib.GetCoins());
		// Gives a report time to reach the server before its absence is checked; without the wait
		// the check could pass only because the report is still under way.
		Thread.sleep(300);
		assertFalse(log().contains("EndBuyCoins"));
	}

	@Test
	public void paidBuyCreditsEachProductAndReportsIt() throws Exception {
		FullscreenActivity game = startGame();
		Purchase.getInstance().setPaid(true);
		// Command 1001+i buys coins[i] for money[i]; command 1002 must add 8000 coins for 6.0, so
		// 1 coin becomes 8001.
		int[] coins = {4000, 8000, 12000, 22000, 40000};
		String[] money = {"4.0", "6.0", "10.0", "15.0", "30.0"};
		for (int i = 0; i < 5; i++) {
			GL2JNILib.SetCoins(1);
			command(1001 + i);
			assertTrue(seen("EndBuyCoins.php {UUID=" + MeInfo.mUUID + ", Id=" + MeInfo.mMyId + ", Coins=" + coins[i] + ", PayToType=1, Money=" + money[i]));
			assertEquals(1 + coins[i], GL2JNILib.GetCoins());
			assertFalse(game.m_bPaying);
		}
	}

	@Test
	public void queryTellsWhetherBought() throws Exception {
		FullscreenActivity game = startGame();
		game.mSDKMM.Query();
		// The query shows a dialog while it waits, and the dialog is gone once the not-bought
		// answer is logged.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(seen("查询结果：未购买该商品"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Purchase.getInstance().setPaid(true);
		// Ordering with payment on makes the second query find a bought product and log its order
		// id and paycode.
		command(1002);
		game.mSDKMM.Query();
		assertTrue(seen("查询成功,该商品已购买,OrderID ： ORDER"));
		assertTrue(log().contains(",Paycode:30000824870202"));
	}

	@Test
	public void orderReachesTheGivenListener() throws Exception {
		FullscreenActivity game = startGame();
		final HashMap<String, Object> answer = new HashMap<String, Object>();
		// order must call back the listener it is given, so overriding onBillingFinish captures
		// the answer here. With payment off the code is not 102, the code Purchase uses for a paid
		// order, and no result map comes back.
		game.mSDKMM.order(game, new IAPListener(game, null) {
			@Override
			public void onBillingFinish(int code, HashMap result) {
				answer.put("code", code);
				answer.put("result", result);
			}
		});
		assertTrue(await(() -> answer.containsKey("code")));
		assertNotEquals(102, answer.get("code"));
		assertNull(answer.get("result"));
	}

	@Test
	public void magazineUpgradePaysOrTopsUpAndLetsTheGameGoOn() throws Exception {
		FullscreenActivity game = startGame();
		// The renderer is read from GLSurfaceView's private mRenderer field so the test can run a
		// frame itself.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(game.mView, "mRenderer");
		GL2JNILib.SetCoins(1000);
		AlertDialog dialog = dialogFor(2001);
		assertEquals("升级需要800金币，您确实要升级弹匣吗?", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The upgrade costs 800, so 1000 coins leave 200 and BigDanXia becomes 1.
		assertEquals(200, GL2JNILib.GetCoins());
		assertEquals(1, GL2JNILib.GetBigDanXia());
		assertTrue(game.mView.m_bGameContinue);
		// One frame clears m_bGameContinue and calls SetPause(0).
		renderer.onDrawFrame(null);
		assertFalse(game.mView.m_bGameContinue);
		assertTrue(seen("SetPause 0"));

		GL2JNILib.SetCoins(100);
		GL2JNILib.SetBigDanXia(0);
		// Declining with 100 coins leaves coins and level as they were, but still lets the game go
		// on.
		click(dialogFor(2001), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(100, GL2JNILib.GetCoins());
		assertEquals(0, GL2JNILib.GetBigDanXia());
		assertTrue(game.mView.m_bGameContinue);
		dialog = dialogFor(2001);
		// With too few coins the dialog changes to a top-up offer; accepting turns 100 coins into
		// 300 with BigDanXia 1.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("金币不够"));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(300, GL2JNILib.GetCoins());
		assertEquals(1, GL2JNILib.GetBigDanXia());
	}

	@Test
	public void healthBarUpgradeCostsByLevel() throws Exception {
		startGame();
		GL2JNILib.SetXueChaoLevel(7);
		GL2JNILib.SetCoins(1000);
		AlertDialog dialog = dialogFor(2002);
		// The cost rises with the level: 600 at level 7, then 700 at level 8.
		assertEquals("升级下一格血槽需要600金币，您确实要升级吗?", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(400, GL2JNILib.GetCoins());
		assertEquals(8, GL2JNILib.GetXueChaoLevel());

		GL2JNILib.SetCoins(100);
		dialog = dialogFor(2002);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("需要700金币"));
		// Accepting the short-of-coins dialog at 100 coins still raises the level to 9 and ends at
		// 400 coins.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(400, GL2JNILib.GetCoins());
		assertEquals(9, GL2JNILib.GetXueChaoLevel());
	}
}
