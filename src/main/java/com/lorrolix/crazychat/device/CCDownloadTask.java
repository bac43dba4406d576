/*
 * Fetches a URL on AsyncTask's background thread and writes it over update.apk in the external
 * cache directory. Back on the main thread, it hands the file to the package installer through an
 * ACTION_VIEW intent. doInBackground returns null on any failure, and onPostExecute takes that
 * null as the signal to open nothing.
 */
package com.lorrolix.crazychat.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the apk at the given url into the external cache, then opens the package installer on
 * it. A failed download opens nothing.
 */
public class CCDownloadTask extends AsyncTask<String, Void, File> {
    /**
     * Used both to find the external cache directory and to start the installer activity.
     */
    private Context mContext;

    public CCDownloadTask(Context context) {
        mContext = context;
    }

    @Override
    protected File doInBackground(String... urls) {
        // The file name is fixed, so each download replaces the previous file.
        File apk = new File(mContext.getExternalCacheDir(), "update.apk");
        // Only the first url is read; any further arguments are ignored.
        try (InputStream in = new URL(urls[0]).openStream();
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buf = new byte[8192];
            int length;
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            // Null covers a bad URL, a network failure and a write failure alike.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        if (apk == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because mContext need not be an activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
