// Stand-in for LiteOrm's WhereBuilder (com.litesuits.orm): a WHERE clause for one table, with its
// values kept apart as SQL parameters. Used by LiteOrm.delete(WhereBuilder) and by QueryBuilder.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {

    private final Class<?> tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<Object>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    /**
     * Appends a clause such as "bookId=? AND requestType=?"; each ? takes the next value.
     */
    public WhereBuilder where(String clause, Object... args) {
        if (clause != null) {
            where.append(clause);
        }
        if (args != null) {
            whereArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    WhereBuilder appendEquals(String column, Object value) {
        where.append('"').append(column).append("\"=?");
        whereArgs.add(value);
        return this;
    }

    WhereBuilder appendAnd() {
        where.append(" AND ");
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** The clause without the WHERE keyword, or null when nothing was added. */
    public String getWhereClause() {
        String s = where.toString().trim();
        return s.length() == 0 ? null : s;
    }

    public Object[] getWhereArgs() {
        return whereArgs.toArray();
    }
}
