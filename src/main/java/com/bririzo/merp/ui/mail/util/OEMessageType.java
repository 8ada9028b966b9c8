/*
 * Maps the message_type text of mail.message to an enum constant, with UNKNOWN for any text that
 * matches none.
 */
package com.bririzo.merp.ui.mail.util;

/**
 * The kind of a mail.message: a sent or received email, a comment, or a notification the server
 * wrote.
 */
public enum OEMessageType {
    EMAIL("email"),
    COMMENT("comment"),
    NOTIFICATION("notification"),
    UNKNOWN("");

    private final String mValue;

    OEMessageType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Null and unknown kinds give UNKNOWN.
     */
    public static OEMessageType get(String value) {
        // Exact, case-sensitive match: "comment" gives COMMENT, while "Comment" or null gives
        // UNKNOWN.
        for (OEMessageType type : values()) {
            if (type.mValue.equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
