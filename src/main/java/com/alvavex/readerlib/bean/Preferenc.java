/*
 * A selectable item with an id and name; isSelect records whether it is chosen.
 */
package com.alvavex.readerlib.bean;

public class Preferenc {

    public long id;
    public String name;
    public boolean isSelect;

}
