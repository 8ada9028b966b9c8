/*
 * Opens the app-wide SQLite database "mERP-2-db.db" through ORMLite and hands out DAOs bound to
 * its connection source. A fresh install creates every entity table, sets up contacts and calendar
 * sync through DatabaseTools, and clears the stored session. An existing file with an older
 * version goes through onUpgrade, which runs a fall-through switch inside one transaction, adding
 * columns step by step from the stored version to the current one and calling fixUserSettings on
 * user accounts after most steps. Each DAO getter creates its DAO on first call and keeps it in a
 * field. All but getTranslationsDao log construction errors and return null, while
 * getTranslationsDao passes the exception to the caller.
 */
package com.bririzo.merp.orm;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bririzo.merp.orm.dao.LookupFieldsDao;
import com.bririzo.merp.orm.dao.MenuDao;
import com.bririzo.merp.orm.dao.MenuDaoImpl;
import com.bririzo.merp.orm.dao.SaasDao;
import com.bririzo.merp.orm.dao.SaasDaoImpl;
import com.bririzo.merp.orm.dao.SyncCalendarSettingsDao;
import com.bririzo.merp.orm.dao.SyncFieldDao;
import com.bririzo.merp.orm.dao.SyncFieldDaoImpl;
import com.bririzo.merp.orm.dao.SyncModelDao;
import com.bririzo.merp.orm.dao.SyncModelDaoImpl;
import com.bririzo.merp.orm.dao.TranslationsDao;
import com.bririzo.merp.orm.dao.TranslationsDaoImpl;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.dao.UserAccountDaoImpl;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.orm.dao.cache.CachedActionDaoImpl;
import com.bririzo.merp.orm.entity.LookupField;
import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.orm.entity.SyncCalendarSettings;
import com.bririzo.merp.orm.entity.SyncFieldEntity;
import com.bririzo.merp.orm.entity.SyncModelEntity;
import com.bririzo.merp.orm.entity.TranslationEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.LoadHelper;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "mERP-2-db.db";
    /**
     * Raising this number makes Android call onUpgrade on existing files with their stored
     * version; the switch then needs a case for the previous version so that it falls into the new
     * steps.
     */
    private static final int DATABASE_VERSION = 31;
    /**
     * Each constant maps an app release to the schema version stored in the file. An oldVersion
     * with no matching case, such as 12, runs no schema step; only the session clearing applies,
     * since 12 < 22.
     */
    private static final int VERSION_1 = 1;
    private static final int VERSION_1_0_67 = 2;
    private static final int VERSION_1_0_68 = 3;
    private static final int VERSION_1_0_73 = 4;
    private static final int VERSION_1_0_75 = 5;
    private static final int VERSION_1_0_80 = 6;
    private static final int VERSION_1_0_81 = 7;
    private static final int VERSION_1_0_89 = 8;
    private static final int VERSION_1_0_94 = 9;
    private static final int VERSION_1_0_101 = 10;
    private static final int VERSION_1_0_104 = 11;
    private static final int VERSION_1_0_224 = 12;
    private static final int VERSION_2_0_0 = 20;
    private static final int VERSION_2_0_1 = 21;
    private static final int VERSION_2_0_2 = 22;
    private static final int VERSION_2_0_5 = 25;
    private static final int VERSION_2_2_7 = 27;
    private static final int VERSION_2_2_8 = 28;
    private static final int VERSION_2_2_9 = 29;
    private static final int VERSION_2_3_0 = 30;
    private static final int VERSION_2_3_1 = 31;

    /**
     * Kept for LoadHelper.cleanSession, which onCreate and onUpgrade both call.
     */
    private final Context mContext;

    /**
     * DAO fields start null and are filled by their getters on first use; they are bound to this
     * helper's connection source.
     */
    private SyncCalendarSettingsDao mSyncCalendarSettingsDao;
    private LookupFieldsDao mLookupFieldsDao;
    private SyncModelDao mSyncModelDao;
    private SyncFieldDao mSyncFieldDao;
    private TranslationsDao mTranslationsDao;
    private UserAccountDao mUserAccountDao;
    private SaasDao mSaasDao;
    private MenuDao mMenuDao;
    private CachedActionDao mCachedActionDao;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "initiate database");
            // These calls run only when the database file is new. The sync setup and session
            // clearing run after all tables exist, and they receive this helper.
            TableUtils.createTable(connectionSource, SyncModelEntity.class);
            TableUtils.createTable(connectionSource, SyncFieldEntity.class);
            TableUtils.createTable(connectionSource, UserAccountEntity.class);
            TableUtils.createTable(connectionSource, TranslationEntity.class);
            TableUtils.createTable(connectionSource, CachedJsonData.class);
            TableUtils.createTable(connectionSource, SyncCalendarSettings.class);
            TableUtils.createTable(connectionSource, LookupField.class);
            TableUtils.createTable(connectionSource, SaasEntity.class);
            TableUtils.createTable(connectionSource, MenuEntity.class);
            TableUtils.createTable(connectionSource, WHSettingsEntity.class);
            DatabaseTools.setupContactsSync(this);
            DatabaseTools.setupCalendarSync(this);
            LoadHelper.cleanSession(mContext);
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("Can't create database", e);
            // Wrapping the failure in an unchecked exception makes the open fail instead of
            // leaving a partly built database in use.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Example: a stored version of 21 clears the session and 22 keeps it. This runs before the
        // transaction starts, so the session is cleared even if the schema steps later fail.
        if (oldVersion < 22) // clear the session for databases older than 2.0.2
            LoadHelper.cleanSession(mContext);

        try {
            // All schema steps for one upgrade share a single transaction, so either every step is
            // applied or none is.
            sqLiteDatabase.beginTransaction();

            // cases fall through from older to newer versions,
            // so every later upgrade runs as well
            switch (oldVersion) {
                // Example: a stored version of 28 enters at VERSION_2_2_8 and adds fourteen
                // warehouse_settings columns. It then falls into 2_2_9 (menu id_icon) and 2_3_0
                // (badge_id), ending at 31. Versions 20, 21 and 22 start higher up and pass
                // through every later step.
                case VERSION_2_0_0:
                case VERSION_2_0_1:
                case VERSION_2_0_2: {
                    // add decimal format column to translations
                    sqLiteDatabase.execSQL("ALTER TABLE translation ADD COLUMN decimal_format TEXT;");
                }
                case VERSION_2_0_5: {
                    // The "if not exists" form avoids a failure when the warehouse_settings table
                    // is already present. The new wh_settings column on user_account then links
                    // accounts to these settings rows.
                    TableUtils.createTableIfNotExists(connectionSource, WHSettingsEntity.class);
                    sqLiteDatabase.execSQL("ALTER TABLE user_account ADD COLUMN wh_settings INTEGER");
                    // fixUserSettings goes through the DAO on this helper's connection source
                    // while the transaction is still open, so its changes are committed or rolled
                    // back together with the ALTER statements.
                    getUserAccountDao().fixUserSettings();  //to fix existing records
                }
                case VERSION_2_2_7: {
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN allow_manual_location BOOLEAN");
                    getUserAccountDao().fixUserSettings();
                }
                case VERSION_2_2_8: {
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_pack BOOLEAN");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_pick BOOLEAN");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_default BOOLEAN");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_out BOOLEAN");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_in BOOLEAN");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_picking_wave BOOLEAN");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_destination_location_required_int BOOLEAN");
                    // Rows that already exist get 1 in the seven product-required columns because
                    // of the DEFAULT. The seven destination-location columns above have no
                    // default, so they stay null for those rows.
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_pack BOOLEAN DEFAULT '1'");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_pick BOOLEAN DEFAULT '1'");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_default BOOLEAN DEFAULT '1'");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_out BOOLEAN DEFAULT '1'");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_in BOOLEAN DEFAULT '1'");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_picking_wave BOOLEAN DEFAULT '1'");
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse_settings ADD COLUMN is_product_required_int BOOLEAN DEFAULT '1'");
                    getUserAccountDao().fixUserSettings();
                }
                case VERSION_2_2_9: {
                    sqLiteDatabase.execSQL("ALTER TABLE menu_entity ADD COLUMN id_icon TEXT");
                    getUserAccountDao().fixUserSettings();
                }
                // This is the last case because 31 is the current version; a file already at 31
                // does not reach onUpgrade.
                case VERSION_2_3_0: {
                    sqLiteDatabase.execSQL("ALTER TABLE user_account ADD COLUMN badge_id TEXT");
                    getUserAccountDao().fixUserSettings();
                }
            }

            // Reached only when every step that ran succeeded; marking the transaction successful
            // lets endTransaction commit it.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            // A failed execSQL is logged and rethrown so the open fails. The transaction ends
            // without being marked successful, so its changes are rolled back.
            AnalyticsUtil.shared().logError("Unable to upgrade database(from:" + oldVersion + ", to:" + newVersion + ").", e);
            throw e;
        } catch (java.sql.SQLException e) {
            // A java.sql.SQLException from createTableIfNotExists or from building the user
            // account DAO is logged and wrapped, so the open fails and the transaction rolls back.
            AnalyticsUtil.shared().logError("Can't create database onUpgrade method", e);
            throw new RuntimeException(e);
        } finally {
            // endTransaction commits when the transaction was marked successful and rolls back
            // otherwise.
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * As with the other getters, a failed construction is logged and null is returned, and the
     * next call retries because the field is still null.
     */
    public SyncCalendarSettingsDao getSyncCalendarSettingsDao() {
        if (mSyncCalendarSettingsDao == null) {
            try {
                mSyncCalendarSettingsDao = new SyncCalendarSettingsDao(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getSyncCalendarSettingsDao", e);
            }
        }
        return mSyncCalendarSettingsDao;
    }

    public LookupFieldsDao getLookupFieldsDao() {
        if (mLookupFieldsDao == null) {
            try {
                mLookupFieldsDao = new LookupFieldsDao(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getLookupFieldsDao", e);
            }
        }
        return mLookupFieldsDao;
    }

    public SyncModelDao getSyncModelDao() {
        if (mSyncModelDao == null) {
            try {
                mSyncModelDao = new SyncModelDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getSyncModelDao", e);
            }
        }
        return mSyncModelDao;
    }

    public SyncFieldDao getSyncFieldDao() {
        if (mSyncFieldDao == null) {
            try {
                mSyncFieldDao = new SyncFieldDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getSyncFieldDao", e);
            }
        }
        return mSyncFieldDao;
    }

    /**
     * Unlike the other getters, this one passes construction failures to the caller. The field
     * stays null on failure, so a later call tries again.
     */
    public TranslationsDao getTranslationsDao() throws java.sql.SQLException {
        if (mTranslationsDao == null) {
            mTranslationsDao = new TranslationsDaoImpl(getConnectionSource());
        }
        return mTranslationsDao;
    }

    /**
     * onUpgrade uses this getter too, so the DAO can be created while the upgrade transaction is
     * open.
     */
    public UserAccountDao getUserAccountDao() {
        if (mUserAccountDao == null) {
            try {
                mUserAccountDao = new UserAccountDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getUserAccountDao", e);
            }
        }

        return mUserAccountDao;
    }

    public MenuDao getMenuDao() {
        if (mMenuDao == null) {
            try {
                mMenuDao = new MenuDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getMenuDao", e);
            }
        }

        return mMenuDao;
    }

    public SaasDao getSaasDao() {
        if (mSaasDao == null) {
            try {
                mSaasDao = new SaasDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getSaasDao", e);
            }
        }

        return mSaasDao;
    }

    /**
     * The DAO is built once against this helper's connection source and returned null if its
     * construction throws.
     */
    public CachedActionDao getCachedActionDao() {
        if (mCachedActionDao == null) {
            try {
                mCachedActionDao = new CachedActionDaoImpl(getConnectionSource());
            } catch (java.sql.SQLException e) {
                AnalyticsUtil.shared().logError("DatabaseHelper.getCachedActionDao", e);
            }
        }

        return mCachedActionDao;
    }
}
