/*
 * Tests PaymentMgr's Alipay and WeChat flows against a BusinessServer on a local port, whose key
 * and token match the ones handed over through rnSetBusiness. The payment SDKs are stubs: PayTask
 * returns whatever status setResultStatus last set, and WeChat's result is delivered by calling
 * WXPayEntryActivity.onResp directly. An order appearing on the server shows that a payment
 * request reached it. The test then sets that order's state the way the gateway's notify call
 * would, and checks the callback's answer.
 */
package com.lorrolix.crazychat.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorrolix.crazychat.Answers;
import com.lorrolix.crazychat.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import businessserver.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentMgrTest {
    private BusinessServer server;
    private PaymentMgr paymentMgr;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; getListeningPort then gives the real one for
        // serverUrl.
        server = new BusinessServer(0, "key-1", "token-1");
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getListeningPort();
        paymentMgr = new PaymentMgr(new ReactApplicationContext(Answers.start(true)));
        paymentMgr.rnSetBusiness("key-1", "token-1", serverUrl);
    }

    @After
    public void tearDown() {
        // The PayTask status is static, so it is put back to "6001" to keep one test's success
        // from leaking into the next.
        PayTask.setResultStatus("6001");
        server.stop();
    }

    /** Waits for the count-th order that payments leave on the server, and gives its id. */
    private String newOrder(int count, int payWay) throws Exception {
        // Polls every 10 ms, at most 1000 times (about 10 s), until count orders exist. If they
        // never appear, the index below throws instead of hanging.
        for (int i = 0; i < 1000 && server.getOrders().size() < count; i++) {
            Thread.sleep(10);
        }
        // getOrders keeps insertion order, so index count - 1 is the count-th order created; for
        // example, count 2 picks the second.
        String orderId = (String) server.getOrders().keySet().toArray()[count - 1];
        // Checks the order's payId and payWay together, such as "vip_1 1" for Alipay or "vip_1 2"
        // for WeChat.
        assertEquals("vip_1 " + payWay, server.getOrders().get(orderId).getString("payId") + " "
                + server.getOrders().get(orderId).getInt("payWay"));
        return orderId;
    }

    @Test
    public void alipayPaysOnlyWhenTheCashierAndTheServerAgree() throws Exception {
        Answers answers = new Answers();
        paymentMgr.rnStartFuBaoZhi("", answers);
        // An empty pay id fails before any request is made; the final size check shows it created
        // no order.
        assertArrayEquals(new Object[]{false, "计费点为空"}, answers.await(1));

        paymentMgr.rnStartFuBaoZhi("vip_1", answers);
        newOrder(1, 1);
        // With the default cashier status "6001", the payment fails even though the server has
        // already created the order.
        assertArrayEquals(new Object[]{false, "支付失败"}, answers.await(2));

        PayTask.setResultStatus("9000");
        paymentMgr.rnStartFuBaoZhi("vip_1", answers);
        // Status "9000" together with server state 1 gives success; state -1 below gives the
        // verification failure.
        server.setOrderState(newOrder(2, 1), 1);
        assertArrayEquals(new Object[]{true, "支付成功"}, answers.await(3));

        paymentMgr.rnStartFuBaoZhi("vip_1", answers);
        server.setOrderState(newOrder(3, 1), -1);
        assertArrayEquals(new Object[]{false, "验单失败"}, answers.await(4));

        // With a wrong token the server replies with only an "error" field. The module reports
        // this as a JSON failure, and no fourth order is created.
        paymentMgr.rnSetBusiness("key-1", "wrong", serverUrl);
        paymentMgr.rnStartFuBaoZhi("vip_1", answers);
        assertArrayEquals(new Object[]{false, "JSON解析失败"}, answers.await(5));
        assertEquals(3, server.getOrders().size());
    }

    @Test
    public void wechatPaysWhenWechatAnswersAndTheServerConfirms() throws Exception {
        // The entry activity is built so that onResp can be called on it, just as WeChat would
        // after paying.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        Answers answers = new Answers();
        paymentMgr.rnStartXW("vip_1", answers);
        String orderId = newOrder(1, 2);
        // Opening WeChat fails under Robolectric and answers first, yet the same Answers still
        // receives a second answer when onResp arrives.
        assertArrayEquals(new Object[]{false, "无法打开微信"}, answers.await(1));

        server.setOrderState(orderId, 1);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        assertArrayEquals(new Object[]{true, "支付成功"}, answers.await(2));

        Answers cancelled = new Answers();
        paymentMgr.rnStartXW("vip_1", cancelled);
        newOrder(2, 2);
        // Waits for the first answer of the new payment before sending its cancel result, errCode
        // -2, which must answer with failure.
        cancelled.await(1);
        resp.errCode = -2;
        entry.onResp(resp);
        assertArrayEquals(new Object[]{false, "支付失败"}, cancelled.await(2));
    }
}
