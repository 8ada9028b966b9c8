/*
 * Manages stored user accounts: it backfills missing settings, merges a login into an existing row
 * or creates one, and looks accounts up by badge, uuid or visibility. Every method catches SQL
 * errors and reports them to the analytics helper instead of throwing. Where a method has a
 * result, it then returns a default: null, zero, an empty list or the given account. Only
 * getUsersCount and getAll skip rows marked hidden.
 */
package com.bririzo.merp.orm.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class UserAccountDaoImpl extends BaseDaoImpl<UserAccountEntity, Integer> implements UserAccountDao {

    public UserAccountDaoImpl(ConnectionSource connectionSource) throws java.sql.SQLException {
        super(connectionSource, UserAccountEntity.class);
    }

    @Override
    public void fixUserSettings() {
        // create settings for all existing user accounts that have none
        try {
            // Finds every account whose settings reference is null and gives each a fresh default
            // settings row. The settings row is inserted before the account is updated, so the
            // account's foreign column points at a stored row. A failure part way through leaves
            // the earlier accounts already fixed.
            QueryBuilder<UserAccountEntity, Integer> builder = queryBuilder();
            builder.where().isNull("wh_settings");

            List<UserAccountEntity> existUsersWithoutSettings = this.query(builder.prepare());

            Dao<WHSettingsEntity, Integer> whSettingsDao = DaoManager
                    .createDao(getConnectionSource(), WHSettingsEntity.class);

            for (UserAccountEntity uae : existUsersWithoutSettings) {
                WHSettingsEntity fillSettings = new WHSettingsEntity();
                uae.setWHSettings(fillSettings);
                whSettingsDao.create(fillSettings);
                // update user
                update(uae);
            }
        } catch (SQLException ex) {
            AnalyticsUtil.shared().logError("Unable fill user account with wh settings.", ex);
        }
    }

    @Override
    public UserAccountEntity createAccount(UserAccountEntity uae) {
        // Single quotes in the password are doubled (a'b becomes a''b) and written back into uae.
        // The doubled form is what both lookups compare and what a new row stores.
        String password = uae.getPassword();
        if (password != null && password.contains("'")) {
            uae.setPassword(password.replace("'", "''"));
        }

        // Stays as uae itself, possibly without an id, if a query fails before a stored row is
        // found or saved.
        UserAccountEntity persistAccount = uae;
        try {
            // try to get user with provided credentials
            QueryBuilder<UserAccountEntity, Integer> accFindBuilder = queryBuilder();
            Where<UserAccountEntity, Integer> accWhere = accFindBuilder.where()
                    .eq("username", new SelectArg(uae.getUserName()))
                    .and()
                    .eq("password", uae.getPassword())
                    .and()
                    .eq("database", new SelectArg(uae.getDatabase()))
                    .and()
                    .eq("server_uri", new SelectArg(uae.getServerUri()))
                    .and();
            // The badge condition completes the chain left open by the trailing and(). A null
            // badge is matched with IS NULL rather than equality.
            if (uae.getBadgeId() == null) {
                accWhere.isNull("badge_id");
            } else {
                accWhere.eq("badge_id", uae.getBadgeId());
            }

            // An exact match on all five columns means this login is already stored, so that row
            // is returned and nothing is written.
            UserAccountEntity userQueried = queryForFirst(accFindBuilder.prepare());
            if (userQueried != null) {
                Log.d("mERP", "Skip creation of new record. Fetch exist one: " + userQueried.getUUID());
                persistAccount = userQueried;
            } else {
                // Otherwise it looks for the same username, database and server where the password
                // differs, or the badge differs from the new one (any set badge when the new one
                // is null), or the stored badge is null. For example, an account stored with badge
                // B1 logging in with B2 and the same password matches through the badge test.
                accFindBuilder = queryBuilder();
                // if user not exist we will search for the same user but with different password then update
                Where<UserAccountEntity, Integer> where = accFindBuilder.where();
                where.and(
                        where.eq("username", new SelectArg(uae.getUserName())),
                        where.eq("database", new SelectArg(uae.getDatabase())),
                        where.eq("server_uri", new SelectArg(uae.getServerUri())),
                        where.or(
                                where.ne("password", uae.getPassword()),
                                // if password same but badge_id not equals or not set.
                                uae.getBadgeId() == null ? where.isNotNull("badge_id")
                                        : where.ne("badge_id", uae.getBadgeId()),
                                where.isNull("badge_id")
                        ));

                PreparedQuery<UserAccountEntity> prepare = where.prepare();
                UserAccountEntity update = queryForFirst(prepare);
                // The matched row's password, uuid and badge are overwritten by id with the new
                // login's values, and refresh reloads the row so the returned object carries them.
                if (update != null) {
                    UpdateBuilder<UserAccountEntity, Integer> uBuilder = updateBuilder();
                    uBuilder.updateColumnValue("password", uae.getPassword());
                    uBuilder.updateColumnValue("uuid", uae.getUUID());
                    uBuilder.updateColumnValue("badge_id", uae.getBadgeId());
                    uBuilder.where().eq("id", update.getId());

                    uBuilder.update();
                    refresh(update);
                    persistAccount = update;
                } else {
                    // No related row exists, so uae itself is saved and becomes the returned
                    // account.
                    createOrUpdate(uae);
                    // Refresh entity with newly received id
                    refresh(persistAccount);
                }
            }

        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Unable to create UAE.", e);
        }

        return persistAccount;
    }

    @Override
    public UserAccountEntity getUserByBadgeId(String badgeId) {
        // Returns the first account with this badge, hidden or not, or null when none matches or
        // the query fails.
        UserAccountEntity user = null;
        try {
            QueryBuilder<UserAccountEntity, Integer> qBuilder = queryBuilder();
            qBuilder.where().eq("badge_id", badgeId);

            PreparedQuery<UserAccountEntity> prepare = qBuilder.prepare();
            user = queryForFirst(prepare);

        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Unable to get user by Badge_id.", e);
        }
        return user;
    }

    @Override
    public UserAccountEntity getActiveUser(String uuid) {
        UserAccountEntity acc = null;
        try {
            QueryBuilder<UserAccountEntity, Integer> uQuery = queryBuilder();
            // Returns the first account with this uuid, hidden or not, or null when none matches
            // or the query fails.
            uQuery.where().eq("uuid", uuid);

            acc = queryForFirst(uQuery.prepare());

        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Unable to get user.", e);
        }
        return acc;
    }

    @Override
    public long getUsersCount() {
        long count = 0;
        try {
            QueryBuilder<UserAccountEntity, Integer> qBuilder = queryBuilder();
            qBuilder.where().eq("hidden", false);

            // Counts only rows passing the hidden filter; 0 is also returned on failure.
            count = qBuilder.countOf();
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Unable to get users count.", e);
        }
        return count;
    }

    @Override
    public List<UserAccountEntity> getAll() {
        // This empty default is returned if the query fails; Collections.emptyList is immutable,
        // so callers cannot add to that result.
        List<UserAccountEntity> list = Collections.emptyList();
        try {
            QueryBuilder<UserAccountEntity, Integer> uQuery = queryBuilder();
            uQuery.where().eq("hidden", false);
            list = query(uQuery.prepare());

        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Unable to fetch all entities.", e);
        }
        return list;
    }

    @Override
    public void deleteUser(UserAccountEntity user) {
        try {
            // Failures are reported, not thrown, so callers cannot tell whether the row was
            // removed.
            delete(user);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("UserAccountDao.deleteUser", e);
        }
    }
}
