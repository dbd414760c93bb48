package com.solrera.oilcivil.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.coolerfall.download.DownloadCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file with OkHttp on its worker threads. Every download gets its own id,
 * and the callback hears of it on the main thread: onStart, onProgress per chunk written, then
 * onSuccess or onFailure (the HTTP status, or -1 when the transfer itself fails).
 */
public class DownloadHelper {

    private static DownloadHelper instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);

    private DownloadHelper() {
    }

    /**
     * Created on first call under the class lock and shared by every caller afterwards.
     */
    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    /**
     * The file at path is overwritten. Returns the id the callback reports with.
     */
    public int startDownload(String url, final String path, final DownloadCallback callback) {
        // Ids start at 1 and rise by one per call, distinct across threads.
        final int id = nextId.getAndIncrement();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response at all: status -1 and the exception's message.
                mainHandler.post(() -> callback.onFailure(id, -1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed on every path, including the early return below.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // Unsuccessful status: nothing is written and onStart is never sent.
                        mainHandler.post(() -> callback.onFailure(id, response.code(), response.message()));
                        return;
                    }
                    // OkHttp gives -1 when the length is unknown, so total may be -1 in onStart
                    // and onProgress.
                    final long total = body.contentLength();
                    mainHandler.post(() -> callback.onStart(id, total));
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(path)) {
                        byte[] buffer = new byte[8192];
                        long written = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            written += len;
                            // Each read brings at most 8192 bytes, so progress is posted once per
                            // read, carrying the running total at that moment.
                            final long soFar = written;
                            mainHandler.post(() -> callback.onProgress(id, soFar, total));
                        }
                    }
                    // The inner block has closed both streams by now, so the file is complete when
                    // onSuccess runs.
                    mainHandler.post(() -> callback.onSuccess(id, path));
                } catch (IOException e) {
                    // Covers failing to open the file too. Progress may already have been posted,
                    // and a partly written file stays at path.
                    mainHandler.post(() -> callback.onFailure(id, -1, e.getMessage()));
                }
            }
        });
        // Callbacks are posted to the main thread, so a caller on that thread has the id before
        // any of them runs.
        return id;
    }
}
