// Stand-in for the coolyota analytics SDK upload result (com.coolyota.analysis.tools.MyMessage):
// whether an upload succeeded and the text that came back (or why it failed).
package com.coolyota.analysis.tools;

public class MyMessage {

    private final boolean success;
    private final String msg;

    public MyMessage(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
