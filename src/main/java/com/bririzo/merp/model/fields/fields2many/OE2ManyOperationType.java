package com.bririzo.merp.model.fields.fields2many;

/**
 * The Odoo x2many write commands, numbered as the server numbers them.
 */
public enum OE2ManyOperationType {
    CREATE(0),
    UPDATE(1),
    DELETE_RECORD(2),
    CUT_LINK(3),
    CREATE_LINK(4),
    REPLACE_LINK(6);

    private final int mCommand;

    OE2ManyOperationType(int command) {
        mCommand = command;
    }

    public int getCommand() {
        return mCommand;
    }
}
