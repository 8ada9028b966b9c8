/*
 * Shows a titled dialog offering manual or camera entry of a product, plus a cancel button.
 * Choosing an input block calls callManualInput or callCameraInput and then dismisses the dialog.
 * Both hooks have empty bodies in this class, so unless a subclass overrides them, a choice only
 * closes the dialog.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;

public class WHProductInputDialog extends DialogFragment {
    private TextView mCancelButton;
    private LinearLayout manualInput;
    private LinearLayout cameraInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the title on the dialog window, inflates the layout, and looks up the three clickable
     * views so setUpListeners can wire them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.wh_input_dialog_title);
        View view = inflater.inflate(R.layout.fragment_wh_product_input_dialog, container, false);
        mCancelButton = view.findViewById(R.id.cancelButton);
        manualInput = view.findViewById(R.id.manualInputBlock);
        cameraInput = view.findViewById(R.id.cameraInputBlock);
        setUpListeners();
        return view;
    }

    private void setUpListeners(){
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WHProductInputDialog.this.dismiss();
            }
        });

        // The hook runs before dismiss, so it is called while the dialog is still showing.
        manualInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callManualInput();
                WHProductInputDialog.this.dismiss();
            }
        });

        cameraInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCameraInput();
                WHProductInputDialog.this.dismiss();
            }
        });
    }

    public void callManualInput(){

    }

    public void callCameraInput(){

    }
}
