/*
 * getResult returns the list Gson built, not a copy, or null when the answer has no result.
 */
package com.bririzo.merp.remote.dto.response;

import java.util.ArrayList;

/**
 * Answer whose result is a list of strings (installed modules, languages, ...).
 */
public class ErpStringListResponse extends ErpBaseResponse {

    private ArrayList<String> result;

    public ArrayList<String> getResult() {
        return result;
    }
}
