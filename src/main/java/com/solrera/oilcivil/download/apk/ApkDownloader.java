/*
 * Downloads an APK from a URL through DownloadHelper into update.apk in the app's external cache.
 * It then opens the file with an ACTION_VIEW intent of the package-archive type, so the system
 * installer takes over. If the download fails, it shows a short toast.
 */
package com.solrera.oilcivil.download.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.coolerfall.download.DownloadCallback;
import com.solrera.oilcivil.download.DownloadHelper;
import com.solrera.oilcivil.format.ToastUtils;

import java.io.File;

/**
 * Downloads a new APK of the app into the external cache and hands it to the system installer.
 */
public class ApkDownloader {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Context context;

    public ApkDownloader(Context context) {
        this.context = context;
    }

    public void download(String url) {
        // The file name is fixed, so each download overwrites the APK left by the previous one.
        File apk = new File(context.getExternalCacheDir(), "update.apk");
        DownloadHelper.getInstance(context).startDownload(url, apk.getPath(), new DownloadCallback() {
            // Start and progress are ignored, so no progress is shown while the file downloads.
            @Override
            public void onStart(int downloadId, long totalBytes) {
            }

            @Override
            public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            }

            // DownloadHelper posts this callback to the main thread, so the installer activity is
            // started from there.
            @Override
            public void onSuccess(int downloadId, String filePath) {
                install(new File(filePath));
            }

            @Override
            public void onFailure(int downloadId, int statusCode, String errMsg) {
                ToastUtils.show(context, "下载失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
        // NEW_TASK lets startActivity work from a Context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
