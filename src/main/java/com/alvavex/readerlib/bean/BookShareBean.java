/*
 * Holds the title, summary, cover and link used to share a book. hasShareUrl is an int flag kept
 * beside shareUrl. toString prints all five fields in declaration order for logging.
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;

/**
 * @desc : 分享
 */
public class BookShareBean implements Serializable {

    /**
     * bookName : 高职
     * briefIntroduction : 高职高专
     * hasShareUrl : 1
     */

    public String bookName;
    public String briefIntroduction;
    public String coverUrl;
    public int hasShareUrl;
    public String shareUrl;

    @Override
    public String toString() {
        return "BookShareBean{" +
                "bookName='" + bookName + '\'' +
                ", briefIntroduction='" + briefIntroduction + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", hasShareUrl=" + hasShareUrl +
                ", shareUrl='" + shareUrl + '\'' +
                '}';
    }
}
