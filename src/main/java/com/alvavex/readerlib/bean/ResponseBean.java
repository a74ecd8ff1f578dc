/*
 * Wraps a reply as an int code, a String msg and a DataBean payload, all public; data and msg stay
 * null until assigned.
 */
package com.alvavex.readerlib.bean;

public class ResponseBean {
    public int code;
    public DataBean data;

    public String msg;

}
