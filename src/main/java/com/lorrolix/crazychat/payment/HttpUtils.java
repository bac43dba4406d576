/*
 * Posts a text body to the configured business server with key and token headers and returns the
 * response text.
 */
package com.lorrolix.crazychat.payment;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    /**
     * Static settings shared by every request; setBusiness must run before httpPost, which reads
     * them on each call.
     */
    private static String mBusinessKey;
    private static String mBusinessToken;
    private static String mBusinessServer;

    public static void setBusiness(String key, String token, String server) {
        mBusinessKey = key;
        mBusinessToken = token;
        mBusinessServer = server;
    }

    public static String httpPost(String api, String data) {
        MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");
        // The URL is the server value followed directly by the api path, which callers start with
        // a slash.
        Request request = new Request.Builder()
                .url(mBusinessServer + api)
                .addHeader("X-CC-KEY", mBusinessKey)
                .addHeader("X-CC-TOKEN", mBusinessToken)
                .post(RequestBody.create(mediaType, data))
                .build();
        OkHttpClient client = new OkHttpClient();
        String ret = null;
        try {
            // execute blocks, so callers run this off the main thread. The body is returned for
            // any HTTP status, and null only when an IOException occurs.
            Response resp = client.newCall(request).execute();
            ret = resp.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
