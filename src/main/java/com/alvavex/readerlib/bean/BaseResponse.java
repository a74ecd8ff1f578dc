package com.alvavex.readerlib.bean;

/**
 * Envelope of every server reply. code 0 is success; data may be null.
 */
public class BaseResponse<T> {

    //返回码
    public int code;
    //返回信息
    public String msg;
    //返回数据
    public T data;
}
