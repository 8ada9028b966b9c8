/*
 * Extends ORMLite's generic Dao for user_account rows, keyed by the entity's generated integer id,
 * and declares account-level operations on top of the inherited create, query and delete calls.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.UserAccountEntity;

import java.util.List;

/**
 * Stored login accounts: the active one is found by its uuid, a scanned badge finds its account.
 */
public interface UserAccountDao extends Dao<UserAccountEntity, Integer> {

    void fixUserSettings();

    UserAccountEntity createAccount(UserAccountEntity uae);

    UserAccountEntity getUserByBadgeId(String badgeId);

    UserAccountEntity getActiveUser(String uuid);

    long getUsersCount();

    List<UserAccountEntity> getAll();

    void deleteUser(UserAccountEntity user);
}
