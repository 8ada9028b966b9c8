/*
 * Opens a per-account SQLite cache through ORMLite that holds warehouse, picking type and unit of
 * measure records. The static getHelper creates one shared instance on first use, naming its
 * database file after a hash of the current account's server URI and database name, and counts
 * every call in a shared counter. onCreate builds the three cache tables, and each DAO getter
 * creates its DAO against the helper's connection source on first call and keeps it. close
 * releases the connection and clears the shared instance, so the next getHelper call reads the
 * account again and opens a matching file.
 */
package com.bririzo.merp.orm;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bririzo.merp.orm.dao.PickingTypeDao;
import com.bririzo.merp.orm.dao.PickingTypeDaoImpl;
import com.bririzo.merp.orm.dao.UoMDao;
import com.bririzo.merp.orm.dao.UoMDaoImpl;
import com.bririzo.merp.orm.dao.WarehouseDao;
import com.bririzo.merp.orm.dao.WarehouseDaoImpl;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.cache.CachedPickingType;
import com.bririzo.merp.orm.entity.cache.CachedUoM;
import com.bririzo.merp.orm.entity.cache.CachedWarehouse;
import com.bririzo.merp.util.AnalyticsUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class CacheHelper extends OrmLiteSqliteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final int VERSION_1 = 1;

    /**
     * Incremented on every getHelper call, whether that call creates the instance or reuses it.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private static CacheHelper INSTANCE;

    private WarehouseDao mWarehouseDao;
    private PickingTypeDao mPickingTypeDao;
    private UoMDao mUoMDao;

    /**
     * The account is read only while no instance exists, so an account change takes effect only
     * after close() has cleared INSTANCE.
     */
    public static CacheHelper getHelper(Context context) {
        if (INSTANCE == null) {
            UserAccountEntity userAccount = UserService.getUserAccount(context);
            // database name is derived from the account's server and database
            int hash = 0;
            // With no account the hash stays 0 and the file is named "0"; otherwise the two
            // strings are concatenated and hashed, and a negative hash gives a name starting with
            // "-".
            if (userAccount != null)
                hash = (userAccount.getServerUri() + userAccount.getDatabase()).hashCode();

            INSTANCE = new CacheHelper(context, hash);
        }
        usageCounter.incrementAndGet();
        return INSTANCE;
    }

    /**
     * Lets callers test for an open instance without creating one or touching the usage counter.
     */
    public static boolean isNull() {
        return INSTANCE == null;
    }

    public CacheHelper(Context context, int hash) {
        // The database name is the decimal form of the hash, and the null argument selects the
        // default cursor factory.
        super(context, String.valueOf(hash), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(CacheHelper.class.getName(), "initiate database");

            // onCreate runs only when the file does not exist yet; any failure is logged and
            // rethrown unchecked so opening the database fails.
            TableUtils.createTable(connectionSource, CachedWarehouse.class);
            TableUtils.createTable(connectionSource, CachedPickingType.class);
            TableUtils.createTable(connectionSource, CachedUoM.class);

        } catch (Exception e) {
            AnalyticsUtil.shared().logError("Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            sqLiteDatabase.beginTransaction();

            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Unable to upgrade database(from:" + oldVersion + ", to:" + newVersion + ").", e);
        } finally {
            // endTransaction runs in finally, so the transaction is closed even when an exception
            // leaves the try block.
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Builds the DAO on first call and reuses it afterwards; if construction throws, the error is
     * logged and null is returned, and the next call tries again.
     */
    public WarehouseDao getWarehouseDao() {
        if (mWarehouseDao == null) {
            try {
                mWarehouseDao = new WarehouseDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getWarehouseDao", e);
            }
        }

        return mWarehouseDao;
    }

    public PickingTypeDao getPickingTypeDao() {
        if (mPickingTypeDao == null) {
            try {
                mPickingTypeDao = new PickingTypeDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getPickingTypeDao", e);
            }
        }

        return mPickingTypeDao;
    }

    public UoMDao getUoMDao() {
        if (mUoMDao == null) {
            try {
                mUoMDao = new UoMDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getUoMDao", e);
            }
        }

        return mUoMDao;
    }

    @Override
    public void close() {
        // Clearing INSTANCE after closing the connection makes the next getHelper call construct a
        // fresh helper instead of returning a closed one.
        super.close();

        mWarehouseDao = null;
        INSTANCE = null;
    }
}
