package com.lorrolix.crazychat.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lorrolix.crazychat.payment.WXPayInstance;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity (the name WeChat requires) with its pay answer; the SDK's handleIntent
 * hands it to onResp, which passes it to WXPayInstance.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WXPayInstance.getInstance().onPayResp(baseResp);
        finish();
    }
}
