// Stand-in for LiteOrm's database settings (com.litesuits.orm): the file name and version of the
// database that a LiteOrm instance opens.
package com.litesuits.orm.db;

public class DataBaseConfig {
    public static final int DEFAULT_DB_VERSION = 1;

    public String dbName;
    public int dbVersion = DEFAULT_DB_VERSION;

    public DataBaseConfig(String dbName) {
        this.dbName = dbName;
    }
}
