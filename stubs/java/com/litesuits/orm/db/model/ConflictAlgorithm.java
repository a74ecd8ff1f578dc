// Stand-in for LiteOrm's ConflictAlgorithm (com.litesuits.orm): the SQLite conflict clause used
// by an update.
package com.litesuits.orm.db.model;

public enum ConflictAlgorithm {
    Replace("OR REPLACE");

    private final String sql;

    ConflictAlgorithm(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
