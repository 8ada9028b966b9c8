/*
 * Hosts the account switching fragment and controls back navigation. When no user is logged in,
 * back opens a fresh LoginActivity task instead of returning to the previous screen. Being logged
 * in needs both a non-empty active user hash in preferences and a non-empty session in the
 * ErpService singleton.
 */
package com.bririzo.merp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.login.fragments.SwitchUserFragment;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

public class SwitchUserActivity extends ErpBaseUserActivity {

  public static final String TAG = "Switch_User";


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_switch_user);
    setDisplayHomeEnabled(true);
    // The fragment is added only on a fresh start, so a restored instance is not duplicated.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
        .add(R.id.id_content, new SwitchUserFragment()).commitAllowingStateLoss();
    }
  }

  @Override
  public void onBackPressed() {
    if (isLoggedIn()) {
      super.onBackPressed();
    } else {
      Intent intent = new Intent(this, LoginActivity.class);
      // These flags clear the existing task, which leaves the login screen as the only activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The toolbar home button goes through the same logged-in check as the system back key.
        onBackPressed();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }


  /**
   * Returns false as soon as the hash is empty, so the session is not checked in that case.
   */
  private boolean isLoggedIn() {
    if (ValueHelper.isEmpty(ErpPreference.getActiveUserHash(this))) {
      return false;
    }

    return !ErpService.getInstance().getSession().isEmpty();
  }
}
