/*
 * Keeps app settings as JSON strings in a single SQLite key-value table and caches their decoded
 * objects in memory. init must run first: it stores the application context, clears the cache and
 * loads every key registered in storeFields through Gson into its mapped class. Reads come only
 * from the cache, while each save updates the cache and then replaces the table row for that key.
 * The nested DatabaseSupplier opens the database lazily, retries once on failure, and is shared by
 * all calls through getSupplier.
 */
package com.dorsafen.littletargets.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingStore {

    private static final String TABLE_NAME = "setting";
    private static final String KEY_COLUMN = "key";
    private static final String VALUE_COLUMN = "value";

    /**
     * The key column is the primary key, so each setting has at most one row.
     */
    private static final String VERSION_TABLE_CREATE =
            String.format("CREATE TABLE IF not exists `%s` (`%s` varchar(128) not null PRIMARY KEY, `%s` TEXT NOT NULL, updated_time BIGINT not null)", TABLE_NAME, KEY_COLUMN, VALUE_COLUMN);

    private static final int SLEEP_TIME_MS = 30;
    private static final String DATABASE_NAME = "main.v1.db";
    private static final int DATABASE_VERSION = 1;

    private static final String SCAccept_KEY = "scAcceptState";

    /**
     * Maps each stored key to the class its JSON is decoded into; only keys listed here are loaded
     * by init or returned by getSetting.
     */
    private static Map<String, Class<?>> storeFields = new HashMap<>();

    static {
        storeFields.put(SCAccept_KEY, SCAcceptStat.class);
    }

    private static final SettingStore inst = new SettingStore();
    private static Context appContext = null;
    private boolean inited = false;
    /**
     * ConcurrentHashMap rejects null values, so saving a null state throws at the put before
     * anything is written.
     */
    private Map<String, Object> dataMap = new ConcurrentHashMap<>();

    public static SettingStore getInstance() {
        return inst;
    }

    protected SettingStore() {
    }

    public void init(Activity act) {
        appContext = act.getApplicationContext();
        dataMap.clear();
        // Runs on the calling thread and opens the database if needed; keys with no row or a
        // failed read are left out of the cache.
        getAll();
        inited = true;
    }

    public void destroy() {
        // Goes through getSupplier, so calling destroy before init throws
        // IllegalArgumentException.
        getSupplier().closeDatabase();
        appContext = null;
        inited = false;
    }

    private void getAll() {
        for (Map.Entry<String, Class<?>> stringClassEntry : storeFields.entrySet()) {
            String json = getByKey(stringClassEntry.getKey());
            if (json != null) {
                dataMap.put(stringClassEntry.getKey(),
                        new Gson().fromJson(json, stringClassEntry.getValue()));
            }
        }
    }

    public SCAcceptStat getSCAcceptState() {
        return (SCAcceptStat)getSetting(SCAccept_KEY);
    }

    public void saveSCAcceptState(SCAcceptStat state) {
        saveSetting(SCAccept_KEY, state);
    }

    private Object getSetting(String key) {
        // Returns null both for keys not registered in storeFields and for registered keys that
        // have no saved value yet.
        Class<?> cls = storeFields.get(key);
        if (cls == null) {
            return null;
        }
        if (!dataMap.containsKey(key)) {
            return null;
        }
        return dataMap.get(key);
    }

    private void saveSetting(String key, Object object) {
        dataMap.put(key, object);
        // The cache is updated even if the database write fails, since store only logs its errors.
        store(key, new Gson().toJson(object));
    }

    private void store(String key, String val) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_COLUMN, key);
            values.put(VALUE_COLUMN, val);
            values.put("updated_time", System.currentTimeMillis());
            // CONFLICT_REPLACE makes a second save of the same key replace the old row, refreshing
            // updated_time.
            getSupplier().get().insertWithOnConflict(
                    TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e("Storage", "store error", e);
        }
    }

    private String getByKey(String key) {
        try {
            SQLiteDatabase db = getSupplier().get();
            String[] columns = {VALUE_COLUMN};
            String selection = String.format("`%s`=?", KEY_COLUMN);
            String[] selectionArgs = {key};
            // Try-with-resources closes the cursor; only the first matching row is read, and the
            // primary key allows at most one.
            try (Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs,
                    null, null, null)) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("Storage", "getByKey error", e);
        }
        return null;
    }

    private static class DatabaseSupplier extends SQLiteOpenHelper {

        private Context mContext;

        private SQLiteDatabase mDb;
        /**
         * 50 * 1024 * 1024 * 12 bytes is 629,145,600, that is 600 MiB, passed to setMaximumSize
         * after each successful open.
         */
        private long mMaximumDatabaseSize = 50l * 1024 * 1024 * 12;

        private static DatabaseSupplier mInstance = null;

        DatabaseSupplier(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        public static DatabaseSupplier getInstance(Context context) {
            // The instance is created once from the application context; if none exists yet and
            // context is null, null is returned.
            if (mInstance == null) {
                synchronized (DatabaseSupplier.class) {
                    if (mInstance == null && context != null) {
                        mInstance = new DatabaseSupplier(context.getApplicationContext());
                    }
                }
            }
            return mInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(VERSION_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private synchronized void ensureDatabase() {
            if (mDb != null && mDb.isOpen()) {
                return;
            }
            SQLiteException savedException = null;
            // Up to two attempts with a 30 ms pause after each failed one; the second attempt
            // calls deleteDatabase first. If both fail, the last SQLiteException is rethrown.
            for (int tryCount = 0; tryCount < 2; tryCount++) {
                try {
                    if (tryCount > 0) {
                        deleteDatabase();
                    }
                    mDb = getWritableDatabase();
                    savedException = null;
                    break;
                } catch (SQLiteException e) {
                    savedException = e;
                }
                try {
                    Thread.sleep(SLEEP_TIME_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (mDb == null && savedException != null) {
                throw savedException;
            }
            if (mDb != null) {
                mDb.setMaximumSize(mMaximumDatabaseSize);
            }
        }

        public synchronized SQLiteDatabase get() {
            ensureDatabase();
            return mDb;
        }

        public synchronized int clear() {
            return 0;
        }

        private synchronized void clearAndCloseDatabase() throws RuntimeException {
        }

        private synchronized boolean deleteDatabase() {
            return false;
        }

        private synchronized void closeDatabase() {
            if (mDb != null && mDb.isOpen()) {
                mDb.close();
                mDb = null;
            }
        }
    }

    private DatabaseSupplier getSupplier() {
        if (appContext == null) {
            // store and getByKey catch this and log it, so before init a save reaches only the
            // cache.
            throw new IllegalArgumentException("Storage not initialized yet, need to call Storage.init(context) in Application.");
        }
        return DatabaseSupplier.getInstance(appContext);
    }

}
