/*
 * Opens the SDK's SQLite file gis.db at schema version 1 through a single shared helper built from
 * SdkState.context. On first creation it builds the config table inside a transaction. On any
 * version change, up or down, it drops that table and builds it again, discarding all stored
 * values.
 */
package com.getui.gis.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gis.sdk.bind.SdkState;
import com.getui.gis.sdk.support.Logger;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * 单例实例
     */
    private static volatile DbHelper instance;

    public DbHelper(Context context) {
        super(context, "gis.db", null, 1);
    }

    /**
     * SdkState.context must be set before the first call, because that is when the helper is
     * built.
     */
    public static DbHelper getInstance() {

        if (instance == null) {

            synchronized (DbHelper.class) {

                if (instance == null) {
                    instance = new DbHelper(SdkState.context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 执行建表语句
        try {
            // Running the create in a transaction means a failed statement is rolled back instead
            // of leaving a half-built schema; the failure is only logged.
            db.beginTransaction();

            // 执行创建表的语句
            ConfigTable.getInstance().createTable(db);

            Logger.debug("DBHelper create tables success!");

            db.setTransactionSuccessful();

        } catch (Throwable t) {
            Logger.debug("DBHelper create tables failed!");
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("DBHelper drop all tables!");

        try {
            // drop the data and just recreate the db
            ConfigTable.getInstance().dropTable(db);
        } catch (Throwable t) {
            Logger.error(t);
        }

        // create tables
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The versions are passed swapped, but onUpgrade ignores them, so a downgrade also drops
        // and rebuilds the table.
        onUpgrade(db, newVersion, oldVersion);
    }
}
