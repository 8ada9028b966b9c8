/*
 * Callbacks for the three possible outcomes of a report download.
 */
package com.bririzo.merp.model.action.print;

import java.io.File;

/**
 * Outcome of a report download: the saved file and its name, a failure, or the report sent to
 * PrintNode instead (HTTP 418).
 */
public interface PrintListener {

    void onSuccess(String fileName, File file);

    void onFail();

    void sentToPrintNode();
}
