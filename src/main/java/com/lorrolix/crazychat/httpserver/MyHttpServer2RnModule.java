/*
 * Starts and stops a single MyHttpServer for React Native and reports through a callback with four
 * arguments: error text or null, a success flag, the IP address and the port. The server is built
 * on the first start with a free port, the device IP and the app cache directory as its root, and
 * is reused until rnStopHttpServer discards it.
 */
package com.lorrolix.crazychat.httpserver;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorrolix.crazychat.device.DeviceUtil;

import fi.iki.elonen.NanoHTTPD;

/**
 * 对接到React native平台，开启和关闭服务
 */
public class MyHttpServer2RnModule extends ReactContextBaseJavaModule {
    private MyHttpServer httpServer = null;

    public MyHttpServer2RnModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "MyHttpServerMgr";
    }

    @ReactMethod
    public void rnStartHttpServer(Callback callback) {
        int serverPort = DeviceUtil.getFreePort();
        String ipAddr = DeviceUtil.getIPAddress(this.getReactApplicationContext(), true);
        // A missing IP or a non-positive port is reported as a failure with an empty address and
        // port 0.
        if ((serverPort <= 0 || ipAddr == null) && null != callback) {
            callback.invoke("无法链接WIFI", false, "", 0);
            return;
        }

        // A reused server keeps the port and IP it was created with; the callback reports its
        // listening port but the IP just looked up.
        if (httpServer == null) {
            String wwwPath = getReactApplicationContext().getCacheDir().getAbsolutePath();
            httpServer = new MyHttpServer(ipAddr, serverPort, wwwPath);
        }
        try {
            if (!httpServer.isAlive()) {
                httpServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
            }
            if (null != callback) {
                callback.invoke(null, true, ipAddr, httpServer.getListeningPort());
            }
        } catch (Exception e) {
            // Stops the half-started server and passes the exception text as the error argument.
            httpServer.stop();
            e.printStackTrace();
            if (null != callback) {
                callback.invoke(e.toString(), false, "", 0);
            }
        }
    }

    @ReactMethod
    public void rnStopHttpServer() {
        if (null != httpServer && httpServer.isAlive()) {
            httpServer.stop();
            // Clearing the reference makes the next start build a new server with a fresh port and
            // IP.
            httpServer = null;
        }
    }
}
