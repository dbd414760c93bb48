package com.solrera.oilcivil.model;

/**
 * The bare server reply: code 1 is success, msg is the text to show.
 */
public class Response {

    /**
     * Gson leaves code at 0 when the field is missing, which is not success.
     */
    public int code;
    public String msg;
}
