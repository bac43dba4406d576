/*
 * Robolectric tests that drive MyHttpServer2RnModule through its React Native methods, with
 * Answers collecting what the module sends to its callback and OkHttp acting as the browser. One
 * test starts the server, fetches its page, posts multipart uploads and reads back what landed in
 * the cache's music folder. It then starts the server a second time, stops it, and expects
 * connections to be refused. The other test turns Wi-Fi off and expects the start to fail. On one
 * Answers object, await is called with a count that grows by one for each further answer expected.
 */
package com.lorrolix.crazychat.httpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.lorrolix.crazychat.Answers;
import com.lorrolix.crazychat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class MyHttpServer2RnModuleTest {
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Sends the bytes as the multipart part "file" under the given file name and closes the
     * response. It then reads `stored`, the path where the caller expects the server to have
     * written them, so the write must be finished by the time the response is done.
     */
    private byte[] upload(String url, String name, File stored, byte[] bytes) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
                .build();
        client.newCall(new Request.Builder().url(url).post(body).build()).execute().close();
        return Files.readAllBytes(stored.toPath());
    }

    @Test
    public void servesThePageTakesUploadsAndStops() throws Exception {
        MainActivity activity = Answers.start(true);
        MyHttpServer2RnModule module = new MyHttpServer2RnModule(new ReactApplicationContext(activity));
        Answers answers = new Answers();
        module.rnStartHttpServer(answers);
        Object[] started = answers.await(1);
        assertEquals("[null, true, 127.0.0.1]", Arrays.toString(Arrays.copyOf(started, 3)));
        String base = "http://127.0.0.1:" + started[3];
        try {
            String page = client.newCall(new Request.Builder().url(base + "/").build()).execute().body().string();
            // The served page must post its form to the absolute upload URL built from this same
            // address and port.
            assertTrue(page, page.contains("action=\"" + base + "/upload\""));

            File music = new File(activity.getCacheDir(), "music");
            // The zero byte, the 0xff byte and the CR LF pair would be altered by any handling
            // that treats the body as text or splits it on line ends.
            byte[] song = {0, 1, 2, (byte) 0xff, '\r', '\n', 'x'};
            assertArrayEquals(song, upload(base + "/upload", "song.mp3", new File(music, "song.mp3"), song));
            assertArrayEquals(song, upload(base + "/upload", "other.mp3", new File(music, "other.mp3"), song));
            // An uploaded name of "../up.mp3" must end up as up.mp3 inside music. Only the last
            // part of the name is kept, so the write stays in the folder.
            assertArrayEquals(song, upload(base + "/upload", "../up.mp3", new File(music, "up.mp3"), song));
            assertTrue(new File(music, "song.mp3").exists());

            // A start while the server is already running must answer exactly like the first
            // start, including the same port.
            module.rnStartHttpServer(answers);
            assertArrayEquals(started, answers.await(2));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server listening for
            // later tests.
            module.rnStopHttpServer();
        }
        try {
            // Once stopped, the request must throw IOException; any response at all reaches fail.
            client.newCall(new Request.Builder().url(base + "/").build()).execute();
            fail("the stopped server answered");
        } catch (IOException expected) {
        }
    }

    @Test
    public void withoutWifiItCannotStart() throws Exception {
        MainActivity activity = Answers.start(true);
        ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Answers answers = new Answers();
        new MyHttpServer2RnModule(new ReactApplicationContext(activity)).rnStartHttpServer(answers);
        // With Wi-Fi off, the answer carries the Wi-Fi error text, false, an empty address and
        // port 0.
        assertArrayEquals(new Object[]{"无法链接WIFI", false, "", 0}, answers.await(1));
    }
}
