/*
 * Base for SDK tables. Each subclass names its table and its create statement, and gets the shared
 * DbHelper plus create, drop and fixed-key encryption helpers.
 */
package com.getui.gis.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import com.getui.gis.sdk.support.CryptoUtil;

public abstract class DbTable {

    protected DbHelper helper;

    protected DbTable() {
        // Runs at construction, so the first table instance forces DbHelper to be created.
        helper = DbHelper.getInstance();
    }

    abstract String tableName();

    abstract String createSql();

    protected String dropSql() {
        return "drop table if exists " + tableName();
    }

    protected byte[] crypt(byte[] data) {
        // Both directions use this one call with a fixed key: decryptToString reads back what
        // crypt stored.
        return CryptoUtil.crypt(data, "e6f3fce614567b2fb35434647df4b43b".getBytes());
    }
    
    protected String decryptToString(byte[] data) {
        // The resulting bytes become a string in the platform default charset.
        return new String(crypt(data));
    }

    /**
     * 创建表
     */
    public void createTable(SQLiteDatabase db) {
        db.execSQL(createSql());
    }

    /**
     * 丢弃表
     */
    public void dropTable(SQLiteDatabase db) {
        db.execSQL(dropSql());
    }
}
