package com.solrera.oilcivil.model.login;

/**
 * The reply to login, registration and head-picture upload: code 1 is success, obj holds the
 * account (code -1 on login means the third-party account is not registered yet).
 */
public class LoginResponse {

    /**
     * Gson leaves code at 0 when missing, which is neither success nor the unregistered -1.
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
     * Gson leaves obj null when the reply carries none; read it only after checking code.
     */
    public static class ObjBean {
        private String openId;
        private String token;
        /** The head picture's address. */
        private String openUrl;
        private String openName;
        private String contactQQ;

        public String getOpenId() {
            return openId;
        }

        public String getToken() {
            return token;
        }

        public String getOpenUrl() {
            return openUrl;
        }

        public String getOpenName() {
            return openName;
        }

        public String getContactQQ() {
            return contactQQ;
        }
    }
}
