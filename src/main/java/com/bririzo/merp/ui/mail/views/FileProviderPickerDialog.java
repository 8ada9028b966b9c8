/*
 * Shows the capture_file_dialog_fragment layout as a dialog and sends clicks on its three buttons
 * (camera, file picker and cancel) to one shared onClick handler on the dialog itself.
 */
package com.bririzo.merp.ui.mail.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.bririzo.merp.R;

public class FileProviderPickerDialog extends AppCompatDialog implements View.OnClickListener {

    public FileProviderPickerDialog(Context context) {
        super(context);
    }

    public FileProviderPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Protected, so only subclasses and classes in this package can build the dialog with a custom
     * cancel flag and listener.
     */
    protected FileProviderPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_file_dialog_fragment);

        // These lookups need setContentView to have run first, otherwise findViewById finds
        // nothing; all three buttons share this dialog as their listener, so onClick has to tell
        // them apart by the view it receives.
        findViewById(R.id.imagePickerCameraButton).setOnClickListener(this);
        findViewById(R.id.filePickerButton).setOnClickListener(this);
        findViewById(R.id.imagePickerCancelButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }
}
