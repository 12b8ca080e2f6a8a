/*
 * Keeps a few SDK state values in a small SQLite table that maps integer keys to values, one row
 * per key. loadConfig reads every row and copies the known keys 2001 to 2005 into static fields of
 * SdkState. The save methods write those fields back with replace, so each key holds only its
 * latest value. The mac under 2004 is stored as encrypted bytes through DbTable.crypt and read
 * back through decryptToString; all other values are stored as text. Building the single shared
 * instance needs DbHelper, which in turn needs SdkState.context to be set.
 */
package com.getui.gis.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.getui.gis.sdk.bind.SdkState;
import com.getui.gis.sdk.support.Logger;

/**
 * ConfigTable结构 <p>
 * 主要用来存储一些配置和保存一些状态信息
 */
public class ConfigTable extends DbTable {

    /**
     * 是否已初始化过
     */
    private boolean initialized;

    private ConfigTable() {
        initialized = false;
    }

    @Override
    String tableName() {
        // createSql, dropSql, the select and the replace calls all use this same name, so they all
        // follow any change here.
        return "r";
    }

    @Override
    String createSql() {
        // Column s is the integer primary key, so replace overwrites the existing row for a key
        // instead of adding a new one. Column b is declared text but also holds the mac blob,
        // which SQLite's flexible typing allows.
        return "create table if not exists " + tableName() +
                "(s integer primary key, b text)";
    }

    // singleton

    private static volatile ConfigTable instance;

    /**
     * Double-checked locking on a volatile field. The unsynchronized check skips the lock once the
     * instance is set, and the second check inside the lock stops two threads from each building
     * an instance.
     */
    public static ConfigTable getInstance() {

        if (instance == null) {

            synchronized (ConfigTable.class) {
                if (instance == null) {
                    instance = new ConfigTable();
                }
            }
        }

        return instance;
    }

    /**
     * 首次调用返回true。
     * @return true or false
     */
    public boolean claimFirst() {

        // Only the first call on the shared instance returns true. Every later call returns false
        // for the life of the process, because the flag is not stored in the table.
        if (!initialized) {
            // 第一次加载时有效
            initialized = true;
            return true;
        }

        return false;
    }

    /**
     * 装载表配置信息
     */
    public void loadConfig() {

        Cursor cursor = null;
        try {

            // 装载表信息

            SQLiteDatabase db = helper.getReadableDatabase();
            // Reads all rows with no filter, so an empty table leaves SdkState untouched.
            cursor = db.rawQuery("select * from " + tableName(), new String[0]);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    int key = cursor.getInt(cursor.getColumnIndexOrThrow("s"));
                    String value = null;
                    byte[] value_b = null;
                    // Column b is read as bytes only for 2004 and as a string for every other key,
                    // matching how saveBlob and saveString wrote them.
                    switch (key) {
                        case 2004: // mac 以加密后的二进制存储
                            value_b = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        default:
                            value = cursor.getString(cursor.getColumnIndexOrThrow("b"));
                            break;
                    }

                    // Rows with a null or empty string and no blob are skipped, so a stored empty
                    // value never overwrites the field's current value.
                    if (!TextUtils.isEmpty(value) || value_b != null) {

                        switch (key) {

                            case 2001:
                                try {
                                    // A non-numeric value throws NumberFormatException, which is
                                    // logged and leaves lastBindTime as it was.
                                    SdkState.lastBindTime = Long.parseLong(value);
                                    Logger.debug("read config from db --- key:" + key
                                            + "#" + "bind user timestamp"
                                            + ", value:" + SdkState.lastBindTime);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;

                            case 2002:
                                try {
                                    // parseBoolean does not throw: any text other than a
                                    // case-insensitive "true" gives false.
                                    SdkState.bindSuccess = Boolean.parseBoolean(value);
                                    Logger.debug("read config from db --- key:" + key
                                            + "#" + "bind user result"
                                            + ", value:" + SdkState.bindSuccess);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;

                            case 2003:
                                try {
                                    SdkState.imeiMissing = Boolean.parseBoolean(value);
                                    Logger.debug("read config from db --- key:" + key
                                            + "#" + "bind user result 4 imei"
                                            + ", value:" + SdkState.imeiMissing);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;

                            case 2004:
                                try {
                                    // Applies the same crypt call that saveMac used, then builds a
                                    // string with the default charset.
                                    SdkState.mac = decryptToString(value_b);
                                    Logger.debug("read config from db --- key:" + key
                                            + "#" + "mac "
                                            + ", value:" + SdkState.mac);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }

                                break;

                            case 2005:
                                try {
                                    // Any non-empty text is taken as it is.
                                    SdkState.advertisingId = value;
                                    Logger.debug("read config from db --- key:" + key
                                            + "#" + "advertising id"
                                            + ", value:" + SdkState.advertisingId);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }

                                break;

                            // Unknown keys are ignored, so extra rows do not stop the rest from
                            // loading.
                            default:
                                // nothing,无效key
                                break;
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            // Any failure, such as a missing table, is logged and ends the load; fields already
            // set from earlier rows keep their values.
            Logger.error(t);
        } finally {
            try {
                // Closing in finally releases the cursor even when the query or a row handler
                // threw.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable t1) {
                Logger.error(t1);
            }
        }
    }

    public void saveBindTimestamp() {
        // String.valueOf also stores 0 or false, so the row always reflects the current field
        // value.
        saveString(2001, String.valueOf(SdkState.lastBindTime));
    }

    public void saveBindResult() {
        saveString(2002, String.valueOf(SdkState.bindSuccess));
    }

    public void saveImeiBindResult() {
        saveString(2003, String.valueOf(SdkState.imeiMissing));
    }

    public void saveAdvertisingId() {
        // An empty advertising id is not written, which leaves any earlier stored id in place.
        if (!TextUtils.isEmpty(SdkState.advertisingId)) {
            saveString(2005, SdkState.advertisingId);
        }
    }

    public void saveMac() {
        if (!TextUtils.isEmpty(SdkState.mac)) {
            // The mac is encrypted with the table's fixed key before it is stored; loadConfig
            // reverses this for key 2004. An empty mac is not written.
            saveBlob(2004, crypt(SdkState.mac.getBytes()));
        }
    }

    private void saveString(int key, String value) {

        try {

            ContentValues cv = new ContentValues();
            cv.put("s", key);
            cv.put("b", value);
            SQLiteDatabase db = helper.getWritableDatabase();
            // replace inserts the row for this key or overwrites it. Failures, such as a database
            // that cannot be opened, are only logged, so callers never see an error.
            db.replace(tableName(), null, cv);

        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    private void saveBlob(int key, byte[] value) {

        try {

            ContentValues cv = new ContentValues();
            cv.put("s", key);
            cv.put("b", value);
            SQLiteDatabase db = helper.getWritableDatabase();
            // Same as saveString, but stores raw bytes in b.
            db.replace(tableName(), null, cv);

        } catch (Throwable t) {
            Logger.error(t);
        }
    }

}
