/*
 * DAO for stored SaaS instances: save, list by account, find by UUID, and delete several.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;

import java.util.List;

/**
 * SaaS instances stored per user account.
 */
public interface SaasDao extends Dao<SaasEntity, Integer> {

    SaasEntity storeSaas(SaasEntity saas);

    List<SaasEntity> findSaasInstances(UserAccountEntity userAccount);

    SaasEntity findByUUID(String uuid);

    void deleteInstances(SaasEntity... instances);
}
