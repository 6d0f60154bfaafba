/*
 * Fetches one URL over HTTP into a local file and reports start, percent progress, and success or
 * failure through a caller-supplied callback. All work, the callbacks included, runs on a new
 * thread, so callers must switch threads before touching views.
 */
package com.zennotra.micshell.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

    /**
     * Downloads url into file on a background thread, where the callbacks run too. The bytes go to
     * a temporary file that becomes file only when complete, so a failure leaves no partial file.
     */
    public static void download(String url, File file, OnDownloadCallback callback) {
        new Thread(() -> {
            callback.onStart();
            // For a target of game.zip, the bytes go to game.zip.tmp, next to the target.
            File temp = new File(file.getPath() + ".tmp");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each to connect and to wait for any single read; a stall beyond that
                // throws and ends in onFail.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                // Any status other than 200, including 204 or 206, is treated as a failure before
                // any bytes are written.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                // This is -1 when the server sends no length; progress is then never reported,
                // though the download still completes.
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The multiplication happens before the division, so the result stays
                            // exact. Example: 8192 of 20000 bytes gives 819200 / 20000 = 40.
                            callback.onProgress((int) (done * 100 / total));
                        }
                    }
                }
                // This runs only after try-with-resources has closed the output, so the renamed
                // file is complete.
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                callback.onSuccess(file);
            } catch (IOException e) {
                temp.delete();
                callback.onFail(file, e.toString());
            }
        }).start();
    }

    public interface OnDownloadCallback {
        void onSuccess(File file);

        void onFail(File file, String errorMsg);

        void onProgress(int progress);

        void onStart();
    }
}
