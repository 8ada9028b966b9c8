/*
 * Home screen of the general client. On first creation it places the server-menu fragment in the
 * side panel and opens the drawer.
 */
package com.bririzo.merp.ui.home;

import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.home.fragments.DropDownMenuRootFragment;

/**
 * Home of the general Odoo client: the server's menus in the side drawer, which opens on start.
 */
public class HomeActivity extends ErpBaseUserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second one. The drawer is also not forced open
        // again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_content, new DropDownMenuRootFragment())
                    .commitAllowingStateLoss();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START);
        }
    }
}
