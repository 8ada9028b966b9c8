/*
 * Enumerates the four kinds of cached data as plain constants.
 */
package com.bririzo.merp.orm.entity.cache;

public enum CachedDataType {
    DATASET,
    MODEL_FIELDS,
    MODULES,
    ACTION_V6,
}
