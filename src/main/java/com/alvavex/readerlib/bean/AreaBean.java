package com.alvavex.readerlib.bean;

/**
 * One row of the bundled area table: a province (level 1) or a city (level 2). Instances are map
 * keys by identity, so equals and hashCode are left as they are.
 */
public class AreaBean {

    //地区Id
    public int id;
    //级别 1:省 2:市
    public int level;
    //地区名称
    public String areaName;
    //上级地区Id
    public int parentId;
    //是否直辖市 1:是
    public int isCenter;

    /**
     * The wheels show an item by its text, so this is the area's name.
     */
    @Override
    public String toString() {
        return areaName;
    }
}
