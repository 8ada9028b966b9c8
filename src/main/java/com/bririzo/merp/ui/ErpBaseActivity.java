package com.bririzo.merp.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.generic.GenericMerpAction;
import com.bririzo.merp.ui.util.DialogUtil;

/**
 * Base of every screen: action bar title helpers and run-time permissions.
 */
public abstract class ErpBaseActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA_PERMISSION = 101;
    private static final int REQUEST_STORAGE_PERMISSION = 102;

    /**
     * The pending result of a generic action (GenericMerpAction.setGenericIntent), handed to its
     * handler when the started activity returns.
     */
    public GenericMerpAction.GenericIntent genericIntent;

    /**
     * Dialogs and session errors raised away from a screen show on the one in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DialogUtil.setWindowToken(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GenericMerpAction.REQUEST_CODE && resultCode == RESULT_OK && genericIntent != null) {
            genericIntent.intent = data;
            GenericMerpAction.callGenericAction(this, genericIntent);
            genericIntent = null;
        }
    }

    /**
     * Hands a result to the screen's content fragment, which started its request through this
     * activity (the camera scan, a details screen).
     */
    protected void passResultToContent(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setActionBarTitle(int title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarSubTitle(CharSequence subTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    public void setDisplayHomeEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    /**
     * Asks for the camera permission when it is not granted yet.
     */
    public void checkCamera() {
        requestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION);
    }

    /**
     * Same as checkCamera(), telling the user why with the given message first.
     */
    public void checkCamera(int message) {
        if (!hasPermission(Manifest.permission.CAMERA)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        checkCamera();
    }

    /**
     * Asks for the storage permission when it is not granted yet.
     */
    public void checkStorage() {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission, int requestCode) {
        if (!hasPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
