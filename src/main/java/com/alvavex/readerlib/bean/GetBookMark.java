/*
 * Holds one page of bookmarks from a paged response: pNo, pSize and totalCount describe the page,
 * and list carries the entries. Each ListBean locates a bookmark within bookId by chapterId,
 * chapterSerialNumber and markLocation. It also carries createTime and markContent.
 */
package com.alvavex.readerlib.bean;

import java.util.List;

public class GetBookMark {

    /**
     * pNo : 1
     * pSize : 2
     * totalCount : 3
     * list : [{"bookmarkId":2,"chapterId":0,"chapterSerialNumber":0,"originalContent":"第二条书签","createTime":1540544610000,"markLocation":0,"markContent":"bookRack_choose_ordinary_web_view.xml","bookId":2268540},{"bookmarkId":3,"chapterId":0,"chapterSerialNumber":0,"originalContent":"第三条书签","createTime":1540544564000,"markLocation":0,"markContent":"bookRack_choose_ordinary_web_view.xml","bookId":2268540}]
     */


    public int pNo;
    public int pSize;
    public int totalCount;
    public List<ListBean> list;

    @Override
    public String toString() {
        return "GetBookMark{" +
                "pNo=" + pNo +
                ", pSize=" + pSize +
                ", totalCount=" + totalCount +
                ", list=" + list +
                '}';
    }

    /**
     * Has no field for originalContent, although that key appears in the sample entries.
     */
    public static class ListBean {
        /**
         * bookmarkId : 2
         * chapterId : 0
         * chapterSerialNumber : 0
         * originalContent : 第二条书签
         * createTime : 1540544610000
         * markLocation : 0
         * markContent : bookRack_choose_ordinary_web_view.xml
         * bookId : 2268540
         */


        public int bookmarkId;
        public int chapterId;
        public int chapterSerialNumber;
        public long createTime;
        public int markLocation;
        public String markContent;
        public long bookId;

    }
}
