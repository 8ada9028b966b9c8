/*
 * Stores translation settings keyed by user and locale. Saving first deletes any rows with the
 * same pair and then inserts, and lookup returns the first row matching the pair. SQL errors are
 * logged rather than thrown.
 */
package com.bririzo.merp.orm.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.TranslationEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;

import java.sql.SQLException;

public class TranslationsDaoImpl extends BaseDaoImpl<TranslationEntity, Integer> implements TranslationsDao {
    public TranslationsDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TranslationEntity.class);
    }

    @Override
    public void createTranslation(TranslationEntity translation) {
        try {
            // Deleting before inserting keeps at most one row per user and locale for rows added
            // through this method. If the insert then fails, the old row is already gone and
            // nothing replaces it.
            DeleteBuilder<TranslationEntity,Integer> dBuilder = deleteBuilder();
            dBuilder.where().eq(TranslationEntity.FIELD_USER, translation.getUser())
                    .and().eq(TranslationEntity.FIELD_LOCALE, translation.getLocale());
            delete(dBuilder.prepare());
            create(translation);

        } catch (SQLException e) {
            Log.e("mERP", "Unable to create translations object", e);
        }
    }

    @Override
    public TranslationEntity getUserTranslation(UserAccountEntity user, String locale) {
        try {
            QueryBuilder<TranslationEntity,Integer> qBuilder = queryBuilder();
            qBuilder.where().eq(TranslationEntity.FIELD_USER, user)
                    .and().eq(TranslationEntity.FIELD_LOCALE, locale);
            // Returns null both when no row matches and when the query fails.
            return queryForFirst(qBuilder.prepare());

        } catch (SQLException e) {
            Log.e("mERP", "Unable to get translations object", e);
            return null;
        }
    }
}
