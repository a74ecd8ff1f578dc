/*
 * Holds a maxOrderNo and a list of BookRackInfo entries, both public, with nothing assigned by
 * default beyond 0 and null.
 */
package com.alvavex.readerlib.bean;

import java.util.List;

public class VipSelectionBean {


    public int maxOrderNo;

    public List<BookRackInfo> list;
}
