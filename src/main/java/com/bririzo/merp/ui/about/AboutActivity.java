/*
 * Hosts the about screen: sets the layout and action-bar title, places AboutMainFragment in its
 * content container, and maps the toolbar home button to a back press.
 */
package com.bririzo.merp.ui.about;

import android.os.Bundle;
import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.about.fragments.AboutMainFragment;

public class AboutActivity extends ErpBaseUserActivity {
    public static final String TAG = "About";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setDisplayHomeEnabled(true);
        setActionBarTitle(R.string.menu_drawer_about);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(
                    R.id.id_about_content, new AboutMainFragment()
            ).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
