/*
 * React Native module PaymentMgr that sets the server credentials and starts a payment through
 * WXPayInstance or AliPayInstance, turning each outcome into one JS callback call.
 */
package com.lorrolix.crazychat.payment;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PaymentMgr extends ReactContextBaseJavaModule {
    
    /**
     * Gives both payment instances their context; AliPayInstance needs it to be an Activity before
     * pay is called.
     */
    public static  void initPayment(Context context) {
        WXPayInstance.getInstance().init(context);
        AliPayInstance.getInstance().init(context);
    }
    
    public PaymentMgr(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PaymentMgr";
    }

    @ReactMethod
    public void rnSetBusiness(String key, String token, String server) {
        // The settings are static in HttpUtils, so they apply to every later payment request.
        HttpUtils.setBusiness(key, token, server);
    }

    @ReactMethod
    public void rnStartXW(String payId, final Callback callback) {
        // JS receives true with a fixed message on success, or false with the failure message; the
        // numeric code is dropped.
        WXPayInstance.getInstance().pay(payId, new CCPayCallback() {
            @Override
            public void onSuccess() {
                callback.invoke(true, "支付成功");
            }

            @Override
            public void onFail(int code, String msg) {
                callback.invoke(false, msg);
            }
        });
    }

    @ReactMethod
    public void rnStartFuBaoZhi(String payId, final Callback callback) {
        // Same callback shape as rnStartXW, but the payment runs through AliPayInstance.
        AliPayInstance.getInstance().pay(payId, new CCPayCallback() {
            @Override
            public void onSuccess() {
                callback.invoke(true, "支付成功");
            }

            @Override
            public void onFail(int code, String msg) {
                callback.invoke(false, msg);
            }
        });
    }
}
