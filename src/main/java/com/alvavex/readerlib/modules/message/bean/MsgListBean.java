package com.alvavex.readerlib.modules.message.bean;

import java.util.List;

/**
 * A page of messages (app/operation/msg/getMsgList).
 */
public class MsgListBean {

    //页码
    public int pNo;
    public List<Msg> list;
}
