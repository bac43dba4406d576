/*
 * Runs one Alipay payment from pay id to verified result. pay stores the callback, a background
 * thread asks the server for the order, a second thread runs the blocking Alipay PayTask, and on
 * SDK status 9000 a third thread polls the server until it confirms. Every outcome is posted to
 * mHandler, which calls the stored callback on the handler's thread. init must run first with an
 * Activity context, because the device lookups and the PayTask cast both use it. payCallback and
 * orderId are shared instance state, so a second pay before the first ends overwrites them.
 */
package com.lorrolix.crazychat.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lorrolix.crazychat.device.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayInstance {

    private static AliPayInstance aliPayInstance;
    /**
     * Set by pay and read by mHandler for every outcome.
     */
    private CCPayCallback payCallback;
    
    /**
     * SDK_PAY_FLAG carries the Alipay result map, PAY_SUCCESS_FLG has no payload, and PAY_FAIL_FLG
     * carries the errCode and errMsg map built by finishPay.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_SUCCESS_FLG = 2;
    private static final int PAY_FAIL_FLG = 3;
    private Context mContext;
    /**
     * Set from the query_pay response and sent back in each receipt_pay poll.
     */
    private String orderId;

    public static AliPayInstance getInstance() {
        if (aliPayInstance == null) {
            aliPayInstance = new AliPayInstance();
        }

        return aliPayInstance;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; that thread must have a Looper, such as the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");
                    // Only status 9000 goes on to server verification; any other status is passed
                    // to onFail as its integer value.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkOrder();
                    } else {
                        payCallback.onFail(Integer.parseInt(resultStatus), "支付失败");
                    }
                    break;
                }
                case PAY_SUCCESS_FLG: {
                    payCallback.onSuccess();
                    break;
                } 
                case PAY_FAIL_FLG: {
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String errCode = result.get("errCode");
                    String errMsg = result.get("errMsg");
                    // errCode was stored as text by finishPay and is parsed back to an int here.
                    payCallback.onFail(Integer.parseInt(errCode), errMsg);
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    public void init(Context context) {
        mContext = context;
    }
    
    public void pay(String payId, CCPayCallback cb) {
        payCallback = cb;
        // An empty or null payId fails at once with 2001, before any thread starts.
        if (TextUtils.isEmpty(payId)) {
            finishPay(false, 2001, "计费点为空");
            return;
        }

        getOrderInfo(payId);
    }

    private void getOrderInfo(final String payId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("payId", payId);
                    data.put("payWay", 1);
                    data.put("ipAddr", DeviceUtil.getIPAddress(mContext));
                    data.put("cd", DeviceUtil.getChannel(mContext));
                    data.put("plat", "1");
                    data.put("appId", "YOUR_ALIPAY_APP_ID");
                } catch (JSONException e) {
                    e.printStackTrace();
                    data = null;
                }

                if (data != null) {
                    // Blocking network call, hence the background thread; null or empty text means
                    // the request failed.
                    String ret = HttpUtils.httpPost("/user/query_pay", data.toString());
                    if (TextUtils.isEmpty(ret)) {
                        finishPay(false, 2004, "获取订单信息失败");
                    } else {
                        try {
                            JSONObject json = new JSONObject(ret);
                            // Expected layout: response.orderId, plus response.orderData as a
                            // string holding further JSON, whose orderInfo is handed to the SDK.
                            JSONObject response = json.getJSONObject("response");
                            orderId = response.getString("orderId");
                            JSONObject orderData = new JSONObject(response.getString("orderData"));
                            String orderInfo = orderData.getString("orderInfo");
                            startPay(orderInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finishPay(false, 2003, "JSON解析失败");
                        }
                    }
                } else {
                    finishPay(false, 2002, "JSONException");
                }
            }
        }).start();
    }

    private void startPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread and
                // reports through mHandler.
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void checkOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("orderId", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    data = null;
                }
                
                if (data != null) {
                    // Poll the server for the order state, up to 10 times with a 2 s pause
                    for (int i = 0; i < 10; i++) {
                        // Empty responses and parse errors count as not yet known and are retried.
                        // orderState 1 succeeds, a negative state fails with 3006, and 0 or other
                        // positive values keep polling. The 2 s sleep follows every round,
                        // including the last, so timeout 2005 comes after about 20 s plus request
                        // time.
                        String ret = HttpUtils.httpPost("/user/receipt_pay", data.toString());
                        if (!TextUtils.isEmpty(ret)) {
                            try {
                                JSONObject json = new JSONObject(ret);
                                JSONObject response = json.getJSONObject("response");
                                int orderState = response.getInt("orderState");
                                if (orderState == 1) {
                                    finishPay(true, 0, null);
                                    return;
                                } else if (orderState < 0) {
                                    finishPay(false, 3006, "验单失败");
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    finishPay(false, 2005, "验单超时");
                } else {
                    finishPay(false, 2002, "JSONException");
                }
            }
        }).start();
    }

    /**
     * Can be called from any thread; posting to mHandler moves the callback onto the handler's
     * thread. Codes used: 2001 empty pay id, 2002 request JSON not built, 2003 response not
     * parsed, 2004 empty response, 2005 polling timed out, 3006 server rejected the order.
     */
    private void finishPay(boolean ok, int errCode, String errMsg) {
        Message msg = new Message();
        if (ok) {
            msg.what = PAY_SUCCESS_FLG;
        } else {
            msg.what = PAY_FAIL_FLG;
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("errCode", errCode + "");
            data.put("errMsg", errMsg);
            msg.obj = data;
        }
        mHandler.sendMessage(msg);
    }
}
