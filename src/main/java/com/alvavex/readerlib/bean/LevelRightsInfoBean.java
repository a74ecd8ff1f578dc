/*
 * Combines two lists in one paged response. levelRightsList holds rights tied to levels, and list
 * holds the user's own rights as MyRightsInfoBean. breakPoint, pNo, pSize and totalCount come with
 * the page; totalCount is a long. toString dumps everything as JSON with Gson.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;

import java.util.List;

public class LevelRightsInfoBean {

    /**
     * breakPoint : 2
     * pNo : 1
     * pSize : 5
     * totalCount : 6
     * levelRightsList : [{"discount":8,"reduceAmount":20,"rightsId":1,"rightsName":"代金券","rightsType":1},{"discount":3,"reduceAmount":20,"rightsId":2,"rightsName":"代金券","rightsType":1},{"discount":5,"reduceAmount":20,"rightsId":3,"rightsName":"代金券","rightsType":1},{"discount":9,"reduceAmount":20,"rightsId":4,"rightsName":"代金券","rightsType":1},{"discount":5,"reduceAmount":20,"rightsId":5,"rightsName":"代金券","rightsType":1}]
     * list : [{"discount":8,"status":0,"rightsId":100,"rightsName":"代金券","endTime":1542000000000,"rightsType":1,"useTimes":4,"validPrice":10,"validTimes":3}]
     */

    public int breakPoint;
    public int pNo;
    public int pSize;
    public long totalCount;
    public List<levelRightsList> levelRightsList;
    public List<MyRightsInfoBean> list;

    /**
     * The nested class and the field of its list type share the name levelRightsList; used as a
     * type, the name means this class.
     */
    public static class levelRightsList {
        /**
         * discount : 8
         * reduceAmount : 20
         * rightsId : 1
         * rightsName : 代金券
         * rightsType : 1
         */

        public int discount;
        public int reduceAmount;
        public long rightsId;
        public String rightsName;
        public int rightsType;

    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
