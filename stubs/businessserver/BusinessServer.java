// Replacement for the app's business server (it can't be had here), on NanoHTTPD. It creates, stores
// and reports orders: POST /user/query_pay and /user/receipt_pay as HttpUtils calls them, and
// POST /notify, which the payment gateway calls on the real server to set an order paid (1) or rejected (-1).
// Start: java businessserver.BusinessServer <port> <key> <token>
package businessserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class BusinessServer extends NanoHTTPD {
    private static final String WX_APP_ID = "wxcrazychat";
    private static final String WX_PARTNER_ID = "1900000109";
    private final String mKey;
    private final String mToken;
    private final LinkedHashMap<String, JSONObject> mOrders = new LinkedHashMap<>();

    public BusinessServer(int port, String key, String token) {
        super("127.0.0.1", port);
        mKey = key;
        mToken = token;
    }

    public static void main(String[] args) throws Exception {
        BusinessServer server = new BusinessServer(Integer.parseInt(args[0]), args[1], args[2]);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("business server on http://127.0.0.1:" + server.getListeningPort());
        Thread.currentThread().join();
    }

    /** The stored orders by orderId, oldest first, each {payId, payWay, orderState}. */
    public synchronized Map<String, JSONObject> getOrders() {
        return new LinkedHashMap<>(mOrders);
    }

    /** What /notify does: the gateway's word that an order is paid (1) or rejected (-1). */
    public synchronized boolean setOrderState(String orderId, int orderState) throws JSONException {
        JSONObject order = mOrders.get(orderId);
        if (order == null || (orderState != 1 && orderState != -1)) {
            return false;
        }
        order.put("orderState", orderState);
        System.out.println("order " + orderId + " state " + orderState);
        return true;
    }

    @Override
    public Response serve(IHTTPSession session) {
        JSONObject reply = new JSONObject();
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            JSONObject request = new JSONObject(files.containsKey("postData") ? files.get("postData") : "{}");
            Map<String, String> headers = session.getHeaders();
            boolean signedIn = mKey.equals(headers.get("x-cc-key")) && mToken.equals(headers.get("x-cc-token"));
            String uri = session.getUri();
            if ("/notify".equals(uri)) {
                String orderId = request.getString("orderId");
                if (setOrderState(orderId, request.getInt("orderState"))) {
                    reply.put("response", new JSONObject().put("orderId", orderId));
                }
            } else if (!signedIn) {
                reply.put("error", "bad key or token");
            } else if ("/user/query_pay".equals(uri)) {
                reply.put("response", createOrder(request.getString("payId"), request.getInt("payWay"),
                        request.optString("appId")));
            } else if ("/user/receipt_pay".equals(uri)) {
                reply.put("response", new JSONObject().put("orderState", orderState(request.getString("orderId"))));
            } else {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    private synchronized int orderState(String orderId) throws JSONException {
        JSONObject order = mOrders.get(orderId);
        return order == null ? -1 : order.getInt("orderState");
    }

    private synchronized JSONObject createOrder(String payId, int payWay, String appId) throws Exception {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        JSONObject orderData = new JSONObject();
        if (payWay == 2) {
            orderData.put("appid", WX_APP_ID);
            orderData.put("partnerid", WX_PARTNER_ID);
            orderData.put("prepayid", "wx" + orderId);
            orderData.put("package", "Sign=WXPay");
            orderData.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            orderData.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            orderData.put("sign", md5(orderData + mKey));
        } else {
            orderData.put("orderInfo", "app_id=" + appId + "&out_trade_no=" + orderId + "&subject=" + payId);
        }
        mOrders.put(orderId, new JSONObject().put("payId", payId).put("payWay", payWay).put("orderState", 0));
        System.out.println("order " + orderId + " for " + payId + " payWay " + payWay);
        return new JSONObject().put("orderId", orderId).put("orderData", orderData.toString());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
