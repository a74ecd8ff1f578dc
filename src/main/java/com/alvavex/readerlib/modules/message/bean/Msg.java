package com.alvavex.readerlib.modules.message.bean;

import java.io.Serializable;

/**
 * One message of the message list. Serializable because it is passed to the detail screen.
 */
public class Msg implements Serializable {

    //消息Id
    public long msgId;
    //标题
    public String title;
    /**
     * 内容: a bookId for type 1, a web address for type 4, the text itself for type 5.
     */
    public String content;
    //消息类型
    public int msgType;
    //状态 0:未读
    public int status;
    //创建时间
    public long createTime;
}
