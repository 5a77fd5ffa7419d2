/*
 * Wraps the purchase SDK for the main activity. Init stores the activity as context, binds an
 * IAPListener to a new IAPHandler, sets the app credentials and starts SDK initialisation. Buy,
 * Query and order all use the static purchase instance that Init sets, so Init must run first. Buy
 * maps product indexes 1 to 5 to fixed pay codes, and the listener credits coins when billing
 * finishes. One progress dialog is shown during init and query, and the listener's callbacks close
 * it through dismissProgressDialog.
 */
package com.selrenia.gdjh.mm;

import android.app.ProgressDialog;
import android.content.Context;

import com.selrenia.gdjh.MeInfo;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class SDKMM {
    public static final int ITEM0 = 1;
    public static final int ITEM1 = 2;
    private static final int PRODUCT_NUM = 1;
    /**
     * Static and assigned only in Init, so every instance shares it.
     */
    public static Purchase purchase;
    private IAPListener mListener;
    public Context mContext;
    private String mPaycode;
    private ProgressDialog mProgressDialog;
    private static final String APPID = "YOUR_APP_ID";
    private static final String APPKEY = "YOUR_APP_KEY";
    /**
     * Quantity sent with every Buy order.
     */
    private int mProductNum = 1;

    private void initShow(String msg) {
    }

    public void Init() {
        this.mContext = MeInfo.mMainActivity;
        IAPHandler iapHandler = new IAPHandler(MeInfo.mMainActivity);
        this.mListener = new IAPListener(MeInfo.mMainActivity, iapHandler);
        purchase = Purchase.getInstance();
        try {
            purchase.setAppInfo(APPID, APPKEY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            purchase.init(this.mContext, this.mListener);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the progress dialog when init throws.
            return;
        }
        showProgressDialog();
    }

    public void Buy(int nProductIndex) {
        try {
            // Credentials are set again before each order.
            purchase.setAppInfo(APPID, APPKEY);
            // Index 1 orders the pay code ending 01, and so on up to 5 with the one ending 05; any
            // other index orders nothing.
            if (nProductIndex == 1) {
                purchase.order(MeInfo.mMainActivity, "30000824870201", this.mProductNum, this.mListener);
            } else if (nProductIndex == 2) {
                purchase.order(MeInfo.mMainActivity, "30000824870202", this.mProductNum, this.mListener);
            } else if (nProductIndex == 3) {
                purchase.order(MeInfo.mMainActivity, "30000824870203", this.mProductNum, this.mListener);
            } else if (nProductIndex == 4) {
                purchase.order(MeInfo.mMainActivity, "30000824870204", this.mProductNum, this.mListener);
            } else if (nProductIndex == 5) {
                purchase.order(MeInfo.mMainActivity, "30000824870205", this.mProductNum, this.mListener);
            }
        } catch (Exception e) {
            // Order failures are only logged, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    public void Query() {
        try {
            purchase.query(MeInfo.mMainActivity, this.mPaycode, null, this.mListener);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showProgressDialog();
    }

    private void showProgressDialog() {
        // Created once from the context stored by Init and reused afterwards.
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(this.mContext);
            this.mProgressDialog.setIndeterminate(true);
            this.mProgressDialog.setMessage("请稍候...");
        }
        // Checked so that repeated calls do not show it twice.
        if (!this.mProgressDialog.isShowing()) {
            this.mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if ((this.mProgressDialog != null) && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }

    public void order(Context context, OnPurchaseListener listener) {
        try {
            purchase.order(context, this.mPaycode, 1, "hello world hello world hello world hello world hello world hello world", false, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
