package com.lorrolix.crazychat;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorrolix.crazychat.device.DeviceMgr;
import com.lorrolix.crazychat.payment.PaymentMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher. Sets the native modules' statics going before JS calls them, puts the WiFi page and
 * the music folder in the cache, and asks for the phone and storage permissions.
 */
public class MainActivity extends Activity {
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceMgr.init(getApplicationContext());
        PaymentMgr.initPayment(this);
        copyWww();

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // rnGetImei waits for initImei while the request is open.
            DeviceMgr.onStartRequestImeiPermissions();
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            DeviceMgr.initImei();
        }
    }

    /**
     * MyHttpServer serves <cache>/www/index.html and stores uploads in <cache>/music.
     */
    private void copyWww() {
        File www = new File(getCacheDir(), "www");
        www.mkdirs();
        new File(getCacheDir(), "music").mkdirs();
        try (InputStream in = getAssets().open("www/index.html");
             OutputStream out = new FileOutputStream(new File(www, "index.html"))) {
            byte[] buf = new byte[1024];
            int length;
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
