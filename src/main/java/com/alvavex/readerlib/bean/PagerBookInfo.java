/*
 * Describes a book with skus, a String price and an isSubscribe flag.
 */
package com.alvavex.readerlib.bean;

public class PagerBookInfo {

    public long skus;
    public String price;
    public String author;
    public String bookName;
    public String briefIntroduction;
    public String coverUrl;
    public int isSubscribe;
}
