package com.solrera.oilcivil.model.version;

/**
 * The newest app or firmware version on the server: code 1 is success.
 */
public class VersionModel {

    /**
     * Only code 1 counts as success. Read obj only after checking code, since nothing here sets it
     * on a failed reply.
     */
    private int code;
    private String msg;
    private ObjBean obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ObjBean getObj() {
        return obj;
    }

    /**
     * Filled from the server reply. All three fields can be null if the reply leaves them out.
     */
    public static class ObjBean {
        /** Dotted digits, e.g. "1.0.2" for the app or "1.3" for the firmware. */
        private String version;
        /** Where the APK or firmware file is downloaded from. */
        private String url;
        /** What is new, shown to the user. */
        private String content;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
