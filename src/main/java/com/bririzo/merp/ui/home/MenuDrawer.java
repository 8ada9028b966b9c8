/*
 * Plain FrameLayout used as the drawer's menu panel. The three standard constructors let it be
 * inflated from layout XML.
 */
package com.bririzo.merp.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The side panel of the drawer layout that holds the server's menu.
 */
public class MenuDrawer extends FrameLayout {

    public MenuDrawer(Context context) {
        super(context);
    }

    public MenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
