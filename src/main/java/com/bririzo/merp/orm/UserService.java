/*
 * Manages the signed-in user's records in the local database: accounts, their translations and
 * their SaaS instances. The active user is identified by a UUID hash kept in ErpPreference;
 * storeUser writes that hash, and getUserAccount reads it to find the account. Other methods
 * either tie new rows to that account or remove an account with its instances. Each DAO is reached
 * by requesting the DatabaseHelper from OpenHelperManager with the caller's context.
 */
package com.bririzo.merp.orm;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.orm.dao.SaasDao;
import com.bririzo.merp.orm.dao.TranslationsDao;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.orm.entity.TranslationEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * Different manipulations with
 * information about current user on device.
 */
public class UserService {

    /**
     * An empty or missing hash is normalized to "" before the lookup, so the DAO always gets a
     * non-null string.
     */
    public static UserAccountEntity getUserAccount(Context context) {
        String hash = ErpPreference.getActiveUserHash(context);
        return getUserDao(context).getActiveUser(ValueHelper.isEmpty(hash) ? "" : hash);
    }

    private static UserAccountDao getUserDao(Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getUserAccountDao();
    }

    private static SaasDao getSaasDao(Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getSaasDao();
    }

    /**
     * SQLException is logged and rethrown unchecked, so callers need no checked handling but still
     * fail on error.
     */
    private static TranslationsDao getTranslationsDao(Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            return helper.getTranslationsDao();
        } catch (SQLException e) {
            Log.e("mERP", "Unable to get translations dao.", e);
            throw new RuntimeException("Unable to get translations dao.", e);
        }
    }

    /**
     * Saves a new account with a random UUID, default warehouse settings and the server URL
     * currently in preferences, then makes it the active user.
     */
    public static void storeUser(Context context, String login, String password, String dbName,
                                 String badgeId) {
        UUID uid = UUID.randomUUID();

        UserAccountEntity acc = new UserAccountEntity();
        acc.setDatabase(dbName);
        acc.setUserName(login);
        acc.setPassword(password);
        acc.setWHSettings(new WHSettingsEntity());
        acc.setServerUri(ErpPreference.getServerUrl(context));
        acc.setUUID(uid.toString());
        acc.setBadgeId(badgeId);

        UserAccountEntity entity = getUserDao(context).createAccount(acc);
        // The hash comes from the entity the DAO returns, which is what getUserAccount later
        // matches on.
        ErpPreference.setActiveUserHash(context, entity.getUUID());
    }

    /**
     * The translation is linked to whichever account is active at call time.
     */
    public static void storeTranslation(Context context, String lang, Translation i18n) {
        TranslationEntity translation = new TranslationEntity(lang, i18n);
        translation.setUser(getUserAccount(context));
        getTranslationsDao(context).createTranslation(translation);
    }

    /**
     * Needs ErpService to be initialized with a session, since the locale comes from there; the
     * DAO then matches both user and locale.
     */
    public static TranslationEntity getActiveTranslation(Context context) {
        ErpService instance = ErpService.getInstance();
        String userLocale = instance.getSession().getUserLocale();
        UserAccountEntity activeUser = UserService.getUserAccount(context);
        return getTranslationsDao(context).getUserTranslation(activeUser, userLocale);
    }

    /**
     * The given entity is modified in place to point at the active account before it is stored.
     */
    public static SaasEntity storeSaasInstance(Context context, SaasEntity saas) {
        saas.setUserAccount(getUserAccount(context));
        return getSaasDao(context).storeSaas(saas);
    }

    /**
     * SaaS instances are deleted before the account, so no instance is left pointing at a removed
     * user; an empty list skips the instance delete.
     */
    public static void deleteUser(Context context, UserAccountEntity userAccount) {
        SaasDao dao = getSaasDao(context);
        List<SaasEntity> instances = dao.findSaasInstances(userAccount);
        if (!ValueHelper.isEmpty(instances)) {
            SaasEntity[] array = instances.toArray(new SaasEntity[instances.size()]);
            dao.deleteInstances(array);
        }
        getUserDao(context).deleteUser(userAccount);
    }

    /**
     * Basic auth stored for the instance's host is reset in preferences before its row is removed.
     */
    public static void deleteInstance(Context context, SaasEntity saas) {
        ErpPreference.resetBasicAuth(context, saas.getHost());
        getSaasDao(context).deleteInstances(saas);
    }

}
