/*
 * Exercises DeviceMgr's bridge methods under Robolectric, with a fixed IMEI set on the telephony
 * shadow before each test. The tests cover the constants and their on-demand twins, and the IMEI
 * answer held back until the permission request is answered. They also cover interval timers with
 * one-shot callbacks, songs read from MediaStore, and an app update downloaded from a local
 * NanoHTTPD server. Answers.start and await drive the main looper, where the answers arrive.
 */
package com.lorrolix.crazychat.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.lorrolix.crazychat.Answers;
import com.lorrolix.crazychat.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class DeviceMgrTest {
    private static final String IMEI = "864502034567891";
    private Application app;
    private DeviceMgr deviceMgr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before DeviceMgr is built, so every IMEI lookup in the test sees this value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        deviceMgr = new DeviceMgr(new ReactApplicationContext(app));
    }

    @Test
    public void constantsAndAnswersOnDemand() throws Exception {
        // Starts MainActivity first, so its init and its permission answer happen before the
        // constants are read.
        Answers.start(true);
        Map<String, Object> constants = deviceMgr.getConstants();
        JSONObject info = new JSONObject((String) constants.get("DEVICE_INFO"));
        assertEquals("Android", info.getString("plat"));
        // Comes from the CC_CHANNEL meta-data that DeviceUtil.getChannel reads.
        assertEquals("official", info.getString("channel"));
        assertEquals(IMEI, info.getString("imei"));
        assertEquals("1.0.0", constants.get("VERSION_NAME"));
        assertEquals(1, constants.get("VERSION_CODE"));
        assertEquals("com.lorrolix.crazychat", constants.get("PACKAGE_NAME"));

        Answers answers = new Answers();
        deviceMgr.rnGetDeviceInfo(answers);
        deviceMgr.rnGetPackageName(answers);
        deviceMgr.rnGetVersionCode(answers);
        deviceMgr.rnGetVersionName(answers);
        answers.await(4);
        // Answers arrive in call order, and the device info string must equal the DEVICE_INFO
        // constant.
        assertEquals("[" + info + ", com.lorrolix.crazychat, 1, 1.0.0]", Arrays.deepToString(answers.calls.stream().map(a -> a[0]).toArray()));
    }

    @Test
    public void imeiWaitsForThePermissionAnswer() throws Exception {
        // Built with the permissions not yet granted, so onCreate opens the request and rnGetImei
        // has to wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Answers answers = new Answers();
        deviceMgr.rnGetImei(answers);
        assertTrue(answers.calls.isEmpty());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Request code 1 is MainActivity's; only the code is checked, so empty arrays are enough
        // to trigger initImei.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertArrayEquals(new Object[]{IMEI}, answers.await(1));

        // Refused, the lookup throws and the IMEI is empty.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Answers refused = new Answers();
        // A fresh start with every permission denied; the lookup then throws inside DeviceUtil,
        // and the answer is an empty string.
        Answers.start(false);
        deviceMgr.rnGetImei(refused);
        assertArrayEquals(new Object[]{""}, refused.await(1));
    }

    @Test
    public void intervalTicksReachTheHeldCallbackUntilCleared() throws Exception {
        Answers keys = new Answers();
        // Two timers of 50 ms and 400 ms; their keys come back as 1 and 2, in creation order.
        deviceMgr.rnSetInterval(50, keys);
        deviceMgr.rnSetInterval(400, keys);
        assertArrayEquals(new Object[]{1}, keys.await(1));
        assertArrayEquals(new Object[]{2}, keys.await(2));

        Answers ticks = new Answers();
        // Holding ticks on timer 1 makes its next 50 ms tick call it once with key 1. CCTimer then
        // drops the callback, so the following 200 ms add nothing.
        deviceMgr.rnSetIntervalCallback(1, ticks);
        assertArrayEquals(new Object[]{1}, ticks.await(1));
        Answers.idle(200);
        assertEquals("one tick a callback", 1, ticks.calls.size());

        deviceMgr.rnSetIntervalCallback(2, ticks);
        // Clearing timer 2 before its first 400 ms tick means the callback it holds is never
        // called.
        deviceMgr.rnClearInterval(2);
        Answers.idle(600);
        assertEquals(1, ticks.calls.size());
        // Stops the remaining timer so it does not tick into later tests.
        deviceMgr.rnClearInterval(1);
    }

    @Test
    public void localSongsComeFromTheMediaStore() throws Exception {
        Answers.start(true);
        Answers none = new Answers();
        deviceMgr.rnGetLocalSongs(none);
        // With no audio in the store, the answer is an empty JSON array.
        assertEquals("[]", none.await(1)[0].toString());

        for (String name : new String[]{"A", "B"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Media.TITLE, "Song " + name);
            row.put(MediaStore.Audio.Media.ARTIST, "Singer " + name);
            row.put(MediaStore.Audio.Media.DURATION, 200000L);
            // DISPLAY_NAME gives the file name, and the path check below relies on its .mp3
            // ending.
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, name + ".mp3");
            row.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        Answers songs = new Answers();
        deviceMgr.rnGetLocalSongs(songs);
        // The answer is a JSON array of song strings, each of which is parsed again as an object.
        JSONArray array = new JSONArray(songs.await(1)[0].toString());
        JSONObject second = new JSONObject(array.getString(1));
        assertEquals(2, array.length());
        assertEquals("Song B by Singer B, 200000", second.getString("title") + " by " + second.getString("singer") + ", " + second.getLong("duration"));
        assertTrue(second.getString("path").endsWith(".mp3"));
    }

    @Test
    public void appUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        Answers.start(true);
        final byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
        // Port 0 lets the server pick any free loopback port, read back with getListeningPort.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(apk), apk.length);
            }
        };
        server.start();
        // Cleared so the failed download's check sees only its own intent, if any.
        shadowOf(app).clearNextStartedActivities();
        // Nothing is expected to listen on port 1, so the download fails and no installer opens.
        deviceMgr.rnAppUpdate("http://127.0.0.1:1/app.apk");
        Answers.idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());

        deviceMgr.rnAppUpdate("http://127.0.0.1:" + server.getListeningPort() + "/app.apk");
        Intent intent = null;
        // Polls up to 3000 times at 10 ms, about 30 s at most, for the installer intent.
        for (int i = 0; i < 3000 && intent == null; i++) {
            Answers.idle(10);
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive " + Intent.FLAG_ACTIVITY_NEW_TASK,
                intent.getAction() + " " + intent.getType() + " " + intent.getFlags());
        File file = new File(intent.getData().getPath());
        // The apk lands in the external cache directory and holds exactly the served bytes.
        assertEquals(app.getExternalCacheDir(), file.getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
