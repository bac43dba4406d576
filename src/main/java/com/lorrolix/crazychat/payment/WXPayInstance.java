/*
 * Runs a WeChat payment in three stages across threads. First, pay starts a worker that asks the
 * business server for the order and its signed fields, then sends them to WeChat. Next,
 * WXPayEntryActivity calls onPayResp with WeChat's result. Finally, on success, a second worker
 * polls the server until the order is confirmed, refused or timed out. The order id and the
 * callback are fields shared between stages, so a second pay before the first ends replaces them.
 * init must run before pay.
 */
package com.lorrolix.crazychat.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrolix.crazychat.device.DeviceUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton driving one WeChat payment, AliPayInstance's twin: fetch the pay fields from the
 * business server, hand them to WeChat, and once WXPayEntryActivity brings WeChat's answer, poll the
 * server until it confirms the order. Every outcome reaches payCallback on the main thread.
 */
public class WXPayInstance {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WXPayInstance wxPayInstance;
    /**
     * The callback of the latest pay call; each stage reports to whichever callback is held when
     * it finishes.
     */
    private CCPayCallback payCallback;
    private Context mContext;
    private IWXAPI mWxApi;
    /**
     * Set by the order query and read later by checkOrder, after WeChat answers.
     */
    private String orderId;
    /**
     * Bound to the main looper, so finishPay runs callbacks on the main thread whichever worker
     * calls it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static WXPayInstance getInstance() {
        if (wxPayInstance == null) {
            wxPayInstance = new WXPayInstance();
        }

        return wxPayInstance;
    }

    public void init(Context context) {
        mContext = context;
        // Created with a null app id; the real id arrives with each order and is registered before
        // sending.
        mWxApi = WXAPIFactory.createWXAPI(context, null);
    }

    public boolean isInstallWx() {
        return mWxApi.isWXAppInstalled();
    }

    public void pay(String payId, CCPayCallback cb) {
        payCallback = cb;
        // A null or empty payId fails with 2001 without any network request.
        if (TextUtils.isEmpty(payId)) {
            finishPay(false, 2001, "计费点为空");
            return;
        }

        getOrderInfo(payId);
    }

    private void getOrderInfo(final String payId) {
        // A separate thread, because httpPost blocks on the network and Android forbids network
        // calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("payId", payId);
                    data.put("payWay", 2);
                    // May be null when WiFi is off or has no address; JSONObject then leaves the
                    // key out.
                    data.put("ipAddr", DeviceUtil.getIPAddress(mContext));
                    data.put("cd", DeviceUtil.getChannel(mContext));
                    data.put("plat", "1");
                } catch (JSONException e) {
                    finishPay(false, 2002, "JSONException");
                    return;
                }

                String ret = HttpUtils.httpPost("/user/query_pay", data.toString());
                if (TextUtils.isEmpty(ret)) {
                    finishPay(false, 2004, "获取订单信息失败");
                    return;
                }
                try {
                    // The reply nests the pay fields as a JSON string in response.orderData, so
                    // that string is parsed a second time.
                    JSONObject response = new JSONObject(ret).getJSONObject("response");
                    orderId = response.getString("orderId");
                    JSONObject orderData = new JSONObject(response.getString("orderData"));
                    PayReq req = new PayReq();
                    req.appId = orderData.getString("appid");
                    req.partnerId = orderData.getString("partnerid");
                    req.prepayId = orderData.getString("prepayid");
                    req.packageValue = orderData.getString("package");
                    req.nonceStr = orderData.getString("noncestr");
                    req.timeStamp = orderData.getString("timestamp");
                    req.sign = orderData.getString("sign");
                    // Registers the order's app id before sending, since init created the API
                    // without one.
                    mWxApi.registerApp(req.appId);
                    // A false return means WeChat could not be launched, giving 2006. On true, the
                    // outcome arrives later through onPayResp.
                    if (!mWxApi.sendReq(req)) {
                        finishPay(false, 2006, "无法打开微信");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing response, orderId or pay field ends the payment with 2003.
                    finishPay(false, 2003, "JSON解析失败");
                }
            }
        }).start();
    }

    /**
     * WeChat's answer, from WXPayEntryActivity.
     */
    public void onPayResp(BaseResp resp) {
        // Only ERR_OK goes on to server confirmation. Any other WeChat code, such as a user
        // cancel, is passed to onFail unchanged.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            checkOrder();
        } else {
            finishPay(false, resp.errCode, "支付失败");
        }
    }

    private void checkOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Poll the server for the order state, up to 10 times with a 2 s pause, as Alipay does.
                for (int i = 0; i < 10; i++) {
                    try {
                        // Sends the same orderId on each attempt. An empty reply from a failed
                        // request just waits and tries again.
                        String ret = HttpUtils.httpPost("/user/receipt_pay", new JSONObject().put("orderId", orderId).toString());
                        if (!TextUtils.isEmpty(ret)) {
                            int orderState = new JSONObject(ret).getJSONObject("response").getInt("orderState");
                            // 1 ends with success and a negative state ends with 3006; any other
                            // state keeps polling.
                            if (orderState == 1) {
                                finishPay(true, 0, null);
                                return;
                            } else if (orderState < 0) {
                                finishPay(false, 3006, "验单失败");
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        // An unparsable reply counts as one failed attempt, and the loop
                        // continues.
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after 10 attempts without a verdict, at least 20 s of sleeping in all.
                finishPay(false, 2005, "验单超时");
            }
        }).start();
    }

    /**
     * AliPayInstance's codes, plus 2006 when WeChat can't be opened and WeChat's own codes.
     */
    private void finishPay(final boolean ok, final int errCode, final String errMsg) {
        // Posting keeps every callback on the main thread. payCallback is read when the runnable
        // runs, not when finishPay is called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    payCallback.onSuccess();
                } else {
                    payCallback.onFail(errCode, errMsg);
                }
            }
        });
    }
}
