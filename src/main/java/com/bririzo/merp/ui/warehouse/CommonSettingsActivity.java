package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bririzo.merp.R;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.framents.CommonSettingsFragment;
import com.bririzo.merp.util.ErpPreference;

public class CommonSettingsActivity extends AppCompatActivity {

    /**
     * These key strings are what other classes refer to. Changing a value changes the key itself.
     */
    private static final String EXTRA_RELOAD = "reload";

    public static final String ACTIVATE_VIBRATION_MODE = "activate_vibration";
    public static final String ACTIVATE_SHOW_IMAGE = "show_image_setting";
    public static final String ACTIVATE_CONTRAST_MODE = "activate_contrast_mode";
    public static final String ACTIVATE_SOFTWARE_KEYBOARD = "activate_software_keyboard";
    public static final String ACTIVATE_PRINTER = "set_printer";
    public static final String ACTIVATE_KEYBOARD_SETTING = "activate_keyboard_setting";
    public static final String MANDATORY_ENTERING_PASSWORD_KEY = "MANDATORY_ENTERING_PASSWORD";
    public static final String ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY = "activate_search_in_external_location_key";

    /**
     * This initializer runs at construction, before onCreate, so ErpService must already hold a
     * session here.
     */
    private Integer userId = ErpService.getInstance().getSession().getUserId();
    private boolean isReload = false;

    private WHSettingsEntity mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so inflated views use it.
        if(ErpPreference.isContrastMode(this)) {
            setTheme(R.style.BririzoMaterialThemeDark);
        }
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(R.string.settings_scanner_configuration);

        // isReload stays false when the extra is missing.
        if(getIntent() != null) {
            isReload = getIntent().getBooleanExtra(EXTRA_RELOAD, false);
        }

        CommonSettingsFragment fragment = new CommonSettingsFragment();
        // Plain commit throws once state has been saved. In onCreate that has not happened yet.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_wrapper, fragment).commit();
    }
}
