/*
 * Adds two operations to the ORM's generic entity access: saving a user's translation settings and
 * finding them by user and locale.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.TranslationEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;

public interface TranslationsDao extends Dao<TranslationEntity, Integer> {

    void createTranslation(TranslationEntity translation);

    TranslationEntity getUserTranslation(UserAccountEntity user, String locale);
}
