/*
 * Receives the purchase SDK's callbacks and turns each result into a status text printed to
 * standard output. It closes the progress dialog held by the main activity's SDKMM when billing,
 * query or unsubscribe finishes. On billing status 102 or 104, the reply map's Paycode decides how
 * many coins are added through GL2JNILib and reported to HttpConn, while the map's other fields
 * are only appended to the text. Billing completion also clears the main activity's paying flag.
 * Only the init callback forwards its text to the IAPHandler, as an INIT_FINISH message.
 */
package com.selrenia.gdjh.mm;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.selrenia.gdjh.GL2JNILib;
import com.selrenia.gdjh.HttpConn;
import com.selrenia.gdjh.MeInfo;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
    private final String TAG = "IAPListener";
    /**
     * Handler that receives init results; SDKMM.Init creates it along with this listener.
     */
    private IAPHandler iapHandler;

    /**
     * The context is not kept; only the handler is stored.
     */
    public IAPListener(Context context, IAPHandler iapHandler) {
        this.iapHandler = iapHandler;
    }

    @Override
    public void onAfterApply() {
    }

    @Override
    public void onAfterDownload() {
    }

    @Override
    public void onBeforeApply() {
    }

    @Override
    public void onBeforeDownload() {
    }

    @Override
    public void onBillingFinish(int code, HashMap arg1) {
        // Cleared before any status check, so the flag drops whether billing succeeded or failed.
        MeInfo.mMainActivity.m_bPaying = false;
        Log.d(TAG, "billing finish, status code = " + code);
        String result = "订购结果：订购成功";
        this.iapHandler.obtainMessage(10001);
        // Only these two codes credit coins; any other code replaces the text with the SDK's
        // reason string for that code.
        if ((code == 102) || (code == 104)) {
            if (arg1 != null) {
                String leftday = (String) arg1.get("LeftDay");
                // Null or whitespace-only values are skipped, so the text lists only the fields
                // the SDK filled in.
                if ((leftday != null) && (leftday.trim().length() != 0)) {
                    result = result + ",剩余时间 ： " + leftday;
                }
                String orderID = (String) arg1.get("OrderId");
                if ((orderID != null) && (orderID.trim().length() != 0)) {
                    result = result + ",OrderID ： " + orderID;
                }
                String paycode = (String) arg1.get("Paycode");
                if ((paycode != null) && (paycode.trim().length() != 0)) {
                    // Credit the coins bought with this pay code
                    if (paycode.equalsIgnoreCase("30000824870201")) {
                        // Adds to the current native coin count, so 500 coins become 4500, then
                        // passes the amount and price to HttpConn.EndBuyCoins; a pay code matching
                        // none of the five branches credits nothing.
                        GL2JNILib.SetCoins(GL2JNILib.GetCoins() + 4000);
                        HttpConn.EndBuyCoins(4000, 4.0f);
                    } else if (paycode.equalsIgnoreCase("30000824870202")) {
                        GL2JNILib.SetCoins(GL2JNILib.GetCoins() + 8000);
                        HttpConn.EndBuyCoins(8000, 6.0f);
                    } else if (paycode.equalsIgnoreCase("30000824870203")) {
                        // Same pattern for the third pay code: 12000 coins at price 10.0f, so a
                        // balance of 500 becomes 12500.
                        GL2JNILib.SetCoins(GL2JNILib.GetCoins() + 12000);
                        HttpConn.EndBuyCoins(12000, 10.0f);
                    } else if (paycode.equalsIgnoreCase("30000824870204")) {
                        GL2JNILib.SetCoins(GL2JNILib.GetCoins() + 22000);
                        HttpConn.EndBuyCoins(22000, 15.0f);
                    } else if (paycode.equalsIgnoreCase("30000824870205")) {
                        GL2JNILib.SetCoins(GL2JNILib.GetCoins() + 40000);
                        HttpConn.EndBuyCoins(40000, 30.0f);
                    }
                }
                String tradeID = (String) arg1.get("TradeID");
                if ((tradeID != null) && (tradeID.trim().length() != 0)) {
                    result = result + ",tradeID:" + tradeID;
                }
                String ordertype = (String) arg1.get("OrderType");
                if ((ordertype != null) && (ordertype.trim().length() != 0)) {
                    result = result + ",ORDERTYPE:" + ordertype;
                }
            }
        } else {
            result = "订购结果：" + Purchase.getReason(code);
        }
        // Runs after either branch, closing the dialog that SDKMM showed.
        MeInfo.mMainActivity.mSDKMM.dismissProgressDialog();
        System.out.println(result);
    }

    @Override
    public void onInitFinish(int code) {
        Log.d(TAG, "Init finish, status code = " + code);
        // The result text travels as message.obj to IAPHandler, tagged INIT_FINISH.
        Message message = this.iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
        String result = "初始化结果：" + Purchase.getReason(code);
        message.obj = result;
        message.sendToTarget();
    }

    @Override
    public void onQueryFinish(int code, HashMap arg1) {
        Log.d(TAG, "license finish, status code = " + code);
        this.iapHandler.obtainMessage(10002);
        String result = "查询成功,该商品已购买";
        // Only code 101 appends order details; the Paycode here is only reported and never credits
        // coins.
        if (code == 101) {
            String leftday = (String) arg1.get("LeftDay");
            if ((leftday != null) && (leftday.trim().length() != 0)) {
                result = result + ",剩余时间 ： " + leftday;
            }
            String orderID = (String) arg1.get("OrderId");
            if ((orderID != null) && (orderID.trim().length() != 0)) {
                result = result + ",OrderID ： " + orderID;
            }
            String paycode = (String) arg1.get("Paycode");
            if ((paycode != null) && (paycode.trim().length() != 0)) {
                result = result + ",Paycode:" + paycode;
            }
        } else {
            result = "查询结果：" + Purchase.getReason(code);
        }
        System.out.println(result);
        MeInfo.mMainActivity.mSDKMM.dismissProgressDialog();
    }

    @Override
    public void onUnsubscribeFinish(int code) {
        // Unsubscribe gives no map, so the text carries only the SDK's reason for the code.
        String result = "退订结果：" + Purchase.getReason(code);
        System.out.println(result);
        MeInfo.mMainActivity.mSDKMM.dismissProgressDialog();
    }
}
