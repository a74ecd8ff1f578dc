/*
 * Holds one page of reading notes: pNo, pSize and totalCount describe the page, and list carries
 * the notes. Each note ties noteThought to the quoted originalContent in one chapter of bookId.
 * noteStart and noteEnd mark the span (2 and 3 in the first sample). editTime is kept as a long.
 */
package com.alvavex.readerlib.bean;

import java.util.List;

public class GetBookNote {

    /**
     * pNo : 1
     * pSize : 2
     * totalCount : 2
     * list : [{"chapterId":573229426,"editTime":1539758082000,"originalContent":"可以把SD卡里边的内容展示到界面上了","bookId":286882,"noteId":2,"noteThought":"可以把SD卡里边的内容展示到界面上了，可以把SD卡里边的内容展示到界面上了，可以把SD卡里边的内容展示到界面上了，可以把SD卡里边的内容展示到界面上了，","chapterSerialNumber":4,"noteEnd":3,"noteStart":2},{"chapterId":573229425,"editTime":1539744117000,"originalContent":"图书管理已经解决","bookId":286882,"noteId":1,"noteThought":"图书管理已经解决图书管理已经解决图书管理已经解决图书管理已经解决图书管理已经解决图书管理已经解决图书管理已经解决","chapterSerialNumber":3,"noteEnd":2,"noteStart":1}]
     */


    public int pNo;
    public int pSize;
    public int totalCount;
    public List<ListBean> list;

    @Override
    public String toString() {
        return "GetBookNote{" +
                "pNo=" + pNo +
                ", pSize=" + pSize +
                ", totalCount=" + totalCount +
                ", list=" + list +
                '}';
    }

    public static class ListBean {
        /**
         * chapterId : 573229426
         * editTime : 1539758082000
         * originalContent : 可以把SD卡里边的内容展示到界面上了
         * bookId : 286882
         * noteId : 2
         * noteThought : 可以把SD卡里边的内容展示到界面上了，可以把SD卡里边的内容展示到界面上了，可以把SD卡里边的内容展示到界面上了，可以把SD卡里边的内容展示到界面上了，
         * chapterSerialNumber : 4
         * noteEnd : 3
         * noteStart : 2
         */

        public int chapterId;
        public long editTime;
        public String originalContent;
        public long bookId;
        public int noteId;
        public String noteThought;
        public int chapterSerialNumber;
        public int noteEnd;
        public int noteStart;

    }
}
