/*
 * Contract for fragments that take part in back-press handling.
 */
package com.bririzo.merp.ui.util;

public interface BackListenerFragment {

    String TAG_BACK_LISTENER = "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER";

    boolean onBackPressed();
}
