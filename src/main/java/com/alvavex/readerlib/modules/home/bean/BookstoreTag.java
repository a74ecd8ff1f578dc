/*
 * Holds a tag id and name; two tags are equal when their ids match and their names are equal or
 * both null, so List.contains and remove(Object) match by value.
 */
package com.alvavex.readerlib.modules.home.bean;

public class BookstoreTag {
    public long tagId;
    public String tagName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookstoreTag that = (BookstoreTag) o;

        if (tagId != that.tagId) return false;
        return tagName != null ? tagName.equals(that.tagName) : that.tagName == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its two halves, the same way Long.hashCode
        // does.
        int result = (int) (tagId ^ (tagId >>> 32));
        result = 31 * result + (tagName != null ? tagName.hashCode() : 0);
        return result;
    }
}
