/*
 * Runtime error for failed API calls: built from a result code, it keeps that code and takes
 * ReturnCode's message; built from a message, its code stays -2.
 */
package com.alvavex.readerlib.http;

public class ApiException extends RuntimeException {
    private int code = -2;

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    public ApiException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
        code = resultCode;
    }

    private static String getApiExceptionMessage(int code) {
        return ReturnCode.getMessage(code);
    }

    public int getCode() {
        return code;
    }
}
