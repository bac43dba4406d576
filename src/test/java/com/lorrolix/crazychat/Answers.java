package com.lorrolix.crazychat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.facebook.react.bridge.Callback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A JavaScript callback that records what it receives, and the start of the app as React Native's host makes it. */
public class Answers implements Callback {
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();

    @Override
    public void invoke(Object... args) {
        calls.add(args);
    }

    /** Runs the main looper until the count-th answer has come, and gives it. */
    public Object[] await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (calls.size() < count && System.currentTimeMillis() < end) {
            idle(10);
        }
        assertTrue("answer " + count + " came", calls.size() >= count);
        return calls.get(count - 1);
    }

    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** A device on WiFi at 127.0.0.1; MainActivity started, its permission request answered as the user allows it or not. */
    public static MainActivity start(boolean allow) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        if (allow) {
            shadowOf(app).grantPermissions(asked);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(1, asked, results);
        return activity;
    }
}
