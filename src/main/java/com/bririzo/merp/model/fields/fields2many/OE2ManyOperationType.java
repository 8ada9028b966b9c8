/*
 * Kinds of change an x2many field can carry to the server.
 */
package com.bririzo.merp.model.fields.fields2many;

/**
 * The Odoo x2many write commands.
 */
public enum OE2ManyOperationType {
    CREATE,
    UPDATE,
    DELETE_RECORD,
    CUT_LINK,
    CREATE_LINK,
    REPLACE_LINK
}
