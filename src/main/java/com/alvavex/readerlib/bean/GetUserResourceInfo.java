/*
 * Persists one user resource as a row of the GetUserResourceInfo table. It mixes resource data
 * (request and resource types, description, URLs, a trial address, a validity window) with the
 * linked book's metadata, pay and free flags, format and share link. id is assigned by the
 * database on insert. toString dumps every field as JSON with Gson.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * @desc ：用户资源信息
 */
@Table("GetUserResourceInfo")
public class GetUserResourceInfo {

    /**
     * requestType : 1
     * resourceType : 3
     * validTime : 1545315693000
     * resourceDescription :
     * resourceUrl :
     * reourceId : 105
     * invalidTime : 1545944193000
     * tryReadUrl : ""
     * bookId : 2268540
     * tryReadSerialNumber : 1
     * downUrl :
     * isPay : 1
     * wordCount : 10000
     * isVipFree : 1
     * fileFormat : 0
     */

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;
    public int requestType;
    public int resourceType;
    /**
     * validTime and invalidTime are long timestamps bounding the window; the sample gives
     * validTime before invalidTime.
     */
    public long validTime;
    public String resourceDescription;
    public String resourceUrl;
    public long reourceId;//reourceId 资源ID
    public long invalidTime;
    public String tryReadUrl;
    public long bookId;
    public int tryReadSerialNumber;
    public String bookName;
    public String coverUrl;
    public String briefIntroduction;
    public String downUrl;
    public int isPay;
    public long wordCount;
    public String author;
    public String picUrl;
    public int isVipFree;
    public int fileFormat;
    public String shareUrl;
    public int hasShareUrl;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
