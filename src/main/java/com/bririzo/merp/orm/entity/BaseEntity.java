/*
 * Gives every stored entity the same database-generated integer key.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the stored entities: a generated integer id in column "id".
 */
public abstract class BaseEntity {
    public static final String FIELD_ID = "id";

    /**
     * Reads 0 until the row is created, since the database assigns the value on insert.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private int id;

    public int getId() {
        return id;
    }
}
