/*
 * Serializable record for one best-selling book; HotSaleBooksAdapter reads its author, name, cover
 * URL and intro, and treats any of them as optional when null or empty.
 */
package com.alvavex.readerlib.modules.hotsale.bean;

import java.io.Serializable;

public class HotSaleBook implements Serializable {
     public long categoryId;

    /**
     * 作品id
     */
     public long bookId;

    /**
     * 分类名称
     */
     public String categoryName;

    /**
     * 作品名称
     */
     public String bookName;

    /**
     * 作者名称
     */
     public String authorName;

    /**
     * 封面Url
     */
     public String coverUrl;

    /**
     * 简介
     */
     public String briefIntroduction;

}
