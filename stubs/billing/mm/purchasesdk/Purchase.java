// Stand-in for the MM billing SDK's Purchase, which no registry serves. It charges nothing and
// answers unpaid; only a test's own call to setPaid(true) makes orders go through.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
    private static final int INIT_OK = 0;
    private static final int NOT_PAID = 1;
    private static final int NOT_BOUGHT = 2;
    private static final int BOUGHT = 101;
    private static final int PAID = 102;

    private static Purchase instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> bought = new HashMap<String, String>();
    private String lastPaycode;
    private boolean paid;
    private int orders;

    public static synchronized Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public static String getReason(int code) {
        switch (code) {
            case INIT_OK: return "初始化成功";
            case NOT_PAID: return "未付费，订购失败";
            case NOT_BOUGHT: return "未购买该商品";
            case BOUGHT: return "已购买该商品";
            case PAID: return "订购成功";
            default: return "未知错误";
        }
    }

    /** For tests only: whether orders are paid from now on. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void init(Context context, final OnPurchaseListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onInitFinish(INIT_OK);
            }
        });
    }

    public void order(Context context, String paycode, int count, OnPurchaseListener listener) {
        order(context, paycode, count, null, false, listener);
    }

    public void order(Context context, String paycode, int count, String data, boolean flag,
            final OnPurchaseListener listener) {
        if (!paid) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onBillingFinish(NOT_PAID, null);
                }
            });
            return;
        }
        orders++;
        final HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", paycode);
        result.put("OrderId", "ORDER" + orders);
        result.put("TradeID", "TRADE" + orders);
        bought.put(paycode, result.get("OrderId"));
        lastPaycode = paycode;
        handler.post(new Runnable() {
            public void run() {
                listener.onBillingFinish(PAID, result);
            }
        });
    }

    public void query(Context context, String paycode, String tradeId, final OnPurchaseListener listener) {
        final String code = paycode != null ? paycode : lastPaycode;
        final String orderId = paid ? bought.get(code) : null;
        handler.post(new Runnable() {
            public void run() {
                if (orderId == null) {
                    listener.onQueryFinish(NOT_BOUGHT, null);
                    return;
                }
                HashMap<String, String> result = new HashMap<String, String>();
                result.put("Paycode", code);
                result.put("OrderId", orderId);
                listener.onQueryFinish(BOUGHT, result);
            }
        });
    }
}
