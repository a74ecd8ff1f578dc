// Stand-in for LiteOrm's QueryBuilder (com.litesuits.orm): the where, order and limit parts of a
// SELECT on one table; LiteOrm.query/queryCount run it with the values as SQL parameters.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {

    private final Class<T> queryClass;
    private final WhereBuilder whereBuilder;
    private final StringBuilder orderBy = new StringBuilder();
    private int limitStart = -1;
    private int limitLength = -1;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        this.whereBuilder = new WhereBuilder(queryClass);
    }

    public QueryBuilder<T> where(String clause, Object... args) {
        whereBuilder.where(clause, args);
        return this;
    }

    /** Adds column = value; join several with whereAppendAnd(). */
    public QueryBuilder<T> whereEquals(String column, Object value) {
        whereBuilder.appendEquals(column, value);
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        whereBuilder.appendAnd();
        return this;
    }

    public QueryBuilder<T> appendOrderAscBy(String column) {
        appendOrder(column, "ASC");
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        appendOrder(column, "DESC");
        return this;
    }

    /** Rows from start (0-based), at most length of them. */
    public QueryBuilder<T> limit(int start, int length) {
        limitStart = start;
        limitLength = length;
        return this;
    }

    private void appendOrder(String column, String direction) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append('"').append(column).append("\" ").append(direction);
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** The ORDER BY list without the keywords, or null. */
    public String getOrderBy() {
        return orderBy.length() == 0 ? null : orderBy.toString();
    }

    public boolean hasLimit() {
        return limitLength >= 0;
    }

    public int getLimitStart() {
        return limitStart < 0 ? 0 : limitStart;
    }

    public int getLimitLength() {
        return limitLength;
    }
}
