package com.solrera.oilcivil.model.login;

/**
 * The reply to a nickname change: code 1 is success, obj is the name the server stored.
 */
public class PhoneLoginBean {

    private int code;
    private String msg;
    /**
     * A plain string, not an object; null when the reply has none.
     */
    private String obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getObj() {
        return obj;
    }
}
