/*
 * Gson fills title and message, and isEmpty tells whether either carries text.
 */
package com.bririzo.merp.remote.dto.response.model;

import java.io.Serializable;

/**
 * A warning (title and message) that an onchange answer may carry.
 */
public class ErpWarning implements Serializable {
    private String title;
    private String message;

    /**
     * True only when both are null or empty, e.g. title "" and message null. A title alone makes
     * it non-empty.
     */
    public boolean isEmpty() {
        return (title == null || title.isEmpty()) && (message == null || message.isEmpty());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
