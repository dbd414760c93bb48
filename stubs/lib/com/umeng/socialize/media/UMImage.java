// Stand-in for the Umeng share SDK's UMImage, which no registry serves.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * The picture of a share: a resource or an image URL, with an optional thumbnail.
 */
public class UMImage {
    private final int resId;
    private final String url;
    private UMImage thumb;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return url != null ? url : "res:" + resId;
    }
}
