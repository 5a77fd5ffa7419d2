/*
 * A Handler that, on an INIT_FINISH message, shows msg.obj as a long toast and dismisses the main
 * activity's progress dialog. msg.obj must be a String, and MeInfo.mMainActivity must be set
 * before that message arrives.
 */
package com.selrenia.gdjh.mm;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selrenia.gdjh.MeInfo;

// 计费回调交到主线程处理
public class IAPHandler extends Handler {
    public static final int INIT_FINISH = 10000;
    private Activity mContext;

    public IAPHandler(Activity context) {
        this.mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == INIT_FINISH) {
            Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
            MeInfo.mMainActivity.mSDKMM.dismissProgressDialog();
        }
    }
}
