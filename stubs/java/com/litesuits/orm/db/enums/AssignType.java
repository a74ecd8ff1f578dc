// Stand-in for LiteOrm's AssignType (com.litesuits.orm): AUTO_INCREMENT lets SQLite assign the
// key on insert; BY_MYSELF means the caller sets it.
package com.litesuits.orm.db.enums;

public enum AssignType {
    AUTO_INCREMENT,
    BY_MYSELF
}
