/*
 * Exercises the ORMLite DatabaseHelper of MerpApplication through UserService and the DAOs the
 * helper hands out. Every test reaches the helper through OpenHelperManager, and tearDown closes
 * it and clears the manager's static helper so the next test opens a new one. The tests cover how
 * accounts are stored and found, how cached JSON answers are matched by session, type and request,
 * and how a database of schema 27 is brought to 31.
 */
package com.bririzo.merp.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.MerpApplication;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.util.ErpPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerpApplication.class)
public class DatabaseHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The helper is closed before the manager forgets it, so no open database carries over
        // into the next test.
        helper().close();
        OpenHelperManager.setHelper(null);
    }

    private DatabaseHelper helper() {
        // Returns the helper the manager holds, creating one on first use after tearDown cleared
        // it.
        return OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
    }

    @Test
    public void accountStoredAtSignInIsFoundByUserAndByBadge() {
        // Stored first because the account takes the server URL from it, as the getServerUri
        // assertion shows.
        ErpPreference.setServerUrl("http://127.0.0.1:8069", mContext);
        // The last argument is the badge that getUserByBadgeId finds below.
        UserService.storeUser(mContext, "admin", "admin", "demo", "B-17");

        UserAccountEntity active = UserService.getUserAccount(mContext);
        assertEquals("admin", active.getUserName());
        assertEquals("http://127.0.0.1:8069", active.getServerUri());
        // Storing an account also gives it warehouse settings.
        assertNotNull(active.getWHSettings());

        UserAccountDao dao = helper().getUserAccountDao();
        assertEquals(active.getId(), dao.getUserByBadgeId("B-17").getId());
        // An unknown badge gives null rather than an exception.
        assertNull(dao.getUserByBadgeId("B-18"));

        // signing in again with a new password updates the stored account instead of adding one
        UserService.storeUser(mContext, "admin", "n'ew", "demo", "B-17");
        // The new password contains an apostrophe; a count of 1 shows the existing row was matched
        // by login and updated.
        assertEquals(1, dao.getUsersCount());
        assertEquals(active.getId(), UserService.getUserAccount(mContext).getId());

        // a login with a quote is stored and found like any other
        UserService.storeUser(mContext, "o'neil", "user", "demo", "");
        // The account stored last is the one getUserAccount returns, even with an apostrophe in
        // its login.
        assertEquals("o'neil", UserService.getUserAccount(mContext).getUserName());
    }

    @Test
    public void cachedAnswerIsFoundByItsRequestAndCleaned() {
        CachedActionDao dao = helper().getCachedActionDao();
        // A record is keyed by session, data type and request JSON; the answer JSON is what
        // findRecord hands back.
        dao.createRecord(new CachedJsonData("s1", CachedDataType.DATASET, "{\"model\":\"stock.picking\"}", "{\"result\":1}"));

        assertEquals("{\"result\":1}", dao.findRecord("s1", CachedDataType.DATASET, "{\"model\":\"stock.picking\"}").getJsonData());
        // A different session misses even with the same type and request.
        assertNull(dao.findRecord("s2", CachedDataType.DATASET, "{\"model\":\"stock.picking\"}"));
        // The two-argument lookup with another type misses too.
        assertNull(dao.findRecord("s1", CachedDataType.MODEL_FIELDS));

        dao.cleanCache();
        // After cleanCache even the lookup by session and type alone finds nothing.
        assertNull(dao.findRecord("s1", CachedDataType.DATASET));
    }

    /**
     * A database of schema 27 (no badge, no manual-location or required-field settings, no menu
     * icon, an account without settings) is brought to the current schema when it is opened.
     */
    @Test
    public void databaseFromVersion27IsUpgraded() {
        ErpPreference.setServerUrl("http://127.0.0.1:8069", mContext);
        UserService.storeUser(mContext, "user", "user", "demo", "");
        // Storing a user first makes sure the database file and an account row exist before the
        // schema is cut back.
        String path = helper().getReadableDatabase().getPath();

        // Opened directly, outside the helper, so the changes bypass ORMLite.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("ALTER TABLE user_account DROP COLUMN badge_id");
        db.execSQL("ALTER TABLE menu_entity DROP COLUMN id_icon");
        for (String column : new String[]{"allow_manual_location",
                "is_destination_location_required_pack", "is_destination_location_required_pick",
                "is_destination_location_required_default", "is_destination_location_required_out",
                "is_destination_location_required_in", "is_destination_location_required_picking_wave",
                "is_destination_location_required_int", "is_product_required_pack", "is_product_required_pick",
                "is_product_required_default", "is_product_required_out", "is_product_required_in",
                "is_product_required_picking_wave", "is_product_required_int"}) {
            db.execSQL("ALTER TABLE warehouse_settings DROP COLUMN " + column);
        }
        // Detaches the settings from the account, so the upgrade has to link settings back for the
        // join below to find a row.
        db.execSQL("UPDATE user_account SET wh_settings = NULL");
        // Lowering the stored version makes the next open through the helper run the upgrade from
        // 27.
        db.setVersion(27);
        // Closed before reopening, so the new helper sees the altered file.
        db.close();

        DatabaseHelper reopened = new DatabaseHelper(mContext);
        SQLiteDatabase upgraded = reopened.getWritableDatabase();
        assertEquals(31, upgraded.getVersion());
        // Selecting u.badge_id makes the query fail unless the column was added back, although its
        // value is not checked.
        try (Cursor c = upgraded.rawQuery("SELECT s.is_product_required_pick, s.allow_manual_location, u.badge_id"
                + " FROM user_account u JOIN warehouse_settings s ON s.id = u.wh_settings", null)) {
            assertTrue(c.moveToFirst());
            // The re-created settings row has the required-product flag at 1 and manual location
            // at 0.
            assertEquals(1, c.getInt(0));
            assertEquals(0, c.getInt(1));
        }
        // The account's settings reference resolves through the DAO after the upgrade.
        assertNotNull(reopened.getUserAccountDao().getAll().get(0).getWHSettings());
        reopened.close();
    }
}
