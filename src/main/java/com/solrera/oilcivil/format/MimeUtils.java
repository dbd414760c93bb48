package com.solrera.oilcivil.format;

import java.net.URLConnection;

import okhttp3.MediaType;

public class MimeUtils {

    /**
     * The media type guessed from the file name's extension, application/octet-stream when it
     * is unknown.
     */
    public static MediaType getMediaType(String fileName) {
        // Only the name is looked at, never the file's contents.
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        // Unknown extensions fall back to the generic binary type.
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }
}
