/*
 * Binding a socket to port 0 lets the operating system choose a free local port, and
 * getPortAndFree reads that port and then closes the socket so the caller can bind it. After that,
 * getPort returns -1.
 */
package com.lorrolix.crazychat.device;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SysFreePortMgr {
    private Socket socket;

    public static SysFreePortMgr custom()throws Exception {
        return new SysFreePortMgr();
    }

    private SysFreePortMgr()throws Exception {
        socket = new Socket();
        socket.bind(new InetSocketAddress(0));
    }

    /**
     * 释放端口
     */
    public void freePort()throws IOException {
        if (null != socket && !socket.isClosed()) {
            socket.close();
        }
    }

    /**
     * 或得一个本地端口
     */
    public int getPort() {
        if (null != socket && !socket.isClosed()) {
            return socket.getLocalPort();
        }
        return -1;
    }

    /**
     * 获取一个端口并且开释掉
     */
    public int getPortAndFree()throws IOException {
        // The port must be read before freePort, because a closed socket makes getPort return -1.
        int port = getPort();
        this.freePort();
        return port;
    }
}
