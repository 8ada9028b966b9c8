/*
 * Hosts the login screen. On a fresh start it clears the shared data cache and adds the server
 * configuration fragment, built by the license policy manager, to the login content container. Key
 * events go first to that container's fragment when it is a scanner fragment. The logo shows an
 * image stored in app-private files when preferences name one, and otherwise a bundled drawable
 * chosen by contrast mode. The options menu offers going back and opening a feedback dialog.
 */
package com.bririzo.merp.ui.login;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.about.fragments.FeedbackDialogFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.util.CacheDataHelper;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.FileInputStream;

public class LoginActivity extends ErpBaseActivity {

  private ImageView imageViewLogo;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Passing 0 for both animations shows the screen without an enter or exit transition.
    overridePendingTransition(0, 0);
    setContentView(R.layout.activity_login);

    // Sets the stored access flags for these two model names to false on every creation, including
    // recreation after a configuration change.
    ErpPreference.setOdoo15Access(this, "ir.model.data", false);
    ErpPreference.setOdoo15Access(this, "ir.model.fields", false);

    imageViewLogo = findViewById(R.id.image_logo);
    if (imageViewLogo != null) {
      applayCustomLogo();
    }

    // After recreation the fragment manager restores the existing fragment, so adding one here
    // would stack a second fragment in the same container. The cache is also left alone in that
    // case.
    if (savedInstanceState == null) {

      CacheDataHelper.getInstance().cleanCache();

      // commitAllowingStateLoss commits without throwing even if the activity state has already
      // been saved.
      getSupportFragmentManager()
        .beginTransaction().add(R.id.id_login_content, Config.License.policyManager.createServerConfigFragment())
        .commitAllowingStateLoss();
    }

    View layoutProgress = findViewById(R.id.layoutProgress);
    if (layoutProgress != null) {
      layoutProgress.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int id = R.id.id_login_content;
    // If the scanner fragment consumes the event, default handling is skipped. Any other fragment,
    // or none, falls through to the superclass.
    if (getSupportFragmentManager().findFragmentById(id) instanceof BaseScannerFragment) {
      BaseScannerFragment fragment = (BaseScannerFragment) getSupportFragmentManager().findFragmentById(id);
      if (fragment.dispatchKeyEvent(event)) {
        return true;
      }
    }

    return super.dispatchKeyEvent(event);
  }

  /**
   * Any exception while reading the preference or opening or decoding the named file, such as a
   * missing file, is printed and falls through to the bundled logo below.
   */
  private void applayCustomLogo() {
    try {
      String sLogoName = ErpPreference.getLogoName(this);
      if (!ValueHelper.isEmpty(sLogoName)) {
        FileInputStream fis = openFileInput(sLogoName);
        if (fis != null) {
          imageViewLogo.setImageBitmap(BitmapFactory.decodeStream(fis));
          imageViewLogo.setAdjustViewBounds(true);
          return;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (ErpPreference.isContrastMode(this)) {
      imageViewLogo.setImageResource(R.drawable.logo_dark);
    } else {
      imageViewLogo.setImageResource(R.drawable.logo);
    }
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_login, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Home first runs the normal back handling and then calls disableBack.
      case android.R.id.home:
        onBackPressed();
        disableBack();
        break;
      case R.id.menu_write_to_us:
        showFeedBack();
        break;

    }
    // Returns true for every item, so items not matched above are still reported as handled.
    return true;
  }


  private void showFeedBack() {
    try {
      FeedbackDialogFragment dialog = new FeedbackDialogFragment();
      dialog.show(getSupportFragmentManager(), FeedbackDialogFragment.class.getName());
    } catch (ClassCastException e) {
      Log.e("mERP", "Invalid context class.", e);
    }
  }

  public void enableBack() {


  }

  public void disableBack() {
  }

}
