/*
 * Copies one file from the app's assets to a storage path, streaming it in 1024-byte chunks.
 */
package com.solrera.oilcivil.firmware;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    public static void copyAsset(Context context, String assetName, String targetPath) {
        AssetManager assetManager = context.getAssets();
        String outPath = null;
        try {
            Log.i("tag", "copyFile() " + assetName);
            InputStream in = assetManager.open(assetName);
            // The asset name is added with no separator, so targetPath must already end with one.
            outPath = targetPath + assetName;
            OutputStream out = new FileOutputStream(outPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception exception) {
            Log.e("tag", "Exception in copyFile() of " + outPath);
            Log.e("tag", "Exception in copyFile() " + exception.toString());
        }
    }
}
