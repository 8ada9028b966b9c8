/*
 * Gson fills message from the JSON key of the same name. A body without that key leaves getMessage
 * returning null.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a successful /report/print answer: the message to show.
 */
public class PrintNodeResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
