/*
 * Lets the user enter or edit one colli record: a count plus length, width, height and weight.
 * Opened without arguments it builds a new record. Opened through newInstance with details, it
 * fills the fields from them and edits that record. On save the values are put into the record and
 * handed back as a fragment result through the parent fragment manager, under a key that tells the
 * listener whether to create or update.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.util.ValueHelper;

import java.util.Locale;

public class ColliDetailsDialog extends DialogFragment {

    /**
     * Result keys shared with the listener: COLLI_KEY names the record inside the result bundle,
     * and the other two choose between a new record and an edited one.
     */
    public static final String COLLI_KEY = "colli_key";
    public static final String SAVE_COLLI_KEY = "save_colli_key";
    public static final String UPDATE_COLLI_KEY = "update_colli_key";

    private static final String PACKAGING_DETAILS_ARG = "packaging_details";

    private EditText colliText;
    private EditText lengthText;
    private EditText widthText;
    private EditText heightText;
    private EditText weightText;

    private PackagingDetails packagingDetails;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Save builds and sends the result; AlertDialog closes itself after either button, so
        // cancel's dismiss only repeats that.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setPositiveButton(R.string.save, (dialog, which) -> saveColli())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dismiss());

        View view = requireActivity().getLayoutInflater().inflate(R.layout.colli_details_dialog, null);

        colliText = view.findViewById(R.id.colli_text);
        lengthText = view.findViewById(R.id.length_text);
        widthText = view.findViewById(R.id.width_text);
        heightText = view.findViewById(R.id.height_text);
        weightText = view.findViewById(R.id.weight_text);

        // Pressing Done on the keyboard in the weight field saves and closes the dialog just as
        // the Save button does. Returning true for every action consumes them all, not only Done.
        weightText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveColli();
                dismiss();
            }
            return true;
        });

        builder.setView(view);
        // Arguments exist only when newInstance was given details; without them packagingDetails
        // stays null and the dialog works as an add form.
        Bundle args = getArguments();
        if (args != null) {
            packagingDetails = (PackagingDetails) args.getSerializable(PACKAGING_DETAILS_ARG);
        }

        // Must run after the arguments are read, because it fills the fields from
        // packagingDetails.
        fillData();
        colliText.requestFocus();

        return builder.create();
    }

    private void saveColli() {
        // The record passed in is edited in place; otherwise a fresh PackagingDetails is filled.
        ErpRecord colli = packagingDetails != null ? packagingDetails : new PackagingDetails();

        String colliValue = getTextFromView(colliText);
        String heightValue = getTextFromView(heightText);
        String lengthValue = getTextFromView(lengthText);
        String widthValue = getTextFromView(widthText);
        String weightValue = getTextFromView(weightText);

        // With all five fields blank nothing is sent, so the dialog just closes as if cancelled.
        if (ValueHelper.isEmpty(colliValue)
                && ValueHelper.isEmpty(heightValue)
                && ValueHelper.isEmpty(lengthValue)
                && ValueHelper.isEmpty(widthValue)
                && ValueHelper.isEmpty(weightValue)) {
            return;
        }

        // Colli is stored as an Integer. Its field takes digits only; parseInt still throws on
        // out-of-range text. An empty value is stored as the text itself.
        colli.put("x_aa_ol_colli", !ValueHelper.isEmpty(colliValue) ? Integer.parseInt(colliValue) : colliValue);
        // Dimensions and weight are stored as the trimmed text, not parsed into numbers.
        colli.put("x_aa_ol_height", heightValue);
        colli.put("x_aa_ol_length", lengthValue);
        colli.put("x_aa_ol_width", widthValue);
        colli.put("x_aa_ol_weight", weightValue);

        Bundle bundle = new Bundle();
        bundle.putSerializable(COLLI_KEY, colli);

        // The key follows how the dialog was opened: with details it is UPDATE_COLLI_KEY, without
        // them SAVE_COLLI_KEY.
        getParentFragmentManager().setFragmentResult(packagingDetails != null ? UPDATE_COLLI_KEY : SAVE_COLLI_KEY, bundle);
    }

    private String getTextFromView(EditText view) {
        Editable text = view.getText();
        // Surrounding spaces are dropped, so "  12 " is stored as "12"; null comes back only if
        // the field has no text object.
        return text != null ? text.toString().trim() : null;
    }

    private void fillData() {
        if (packagingDetails != null) {
            Integer colli = packagingDetails.getColli();
            if (colli != null) {
                // An existing count is shown as plain digits in the default locale; a null count
                // leaves the field empty.
                colliText.setText(String.format(Locale.getDefault(), "%d", colli));
            }
            lengthText.setText(packagingDetails.getColliLength());
            widthText.setText(packagingDetails.getColliWidth());
            heightText.setText(packagingDetails.getColliHeight());
            weightText.setText(packagingDetails.getColliWeight());
        }
    }

    public static ColliDetailsDialog newInstance(PackagingDetails details) {
        Bundle bundle = new Bundle();

        ColliDetailsDialog fragment = new ColliDetailsDialog();
        bundle.putSerializable(PACKAGING_DETAILS_ARG, details);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ColliDetailsDialog newInstance() {
        return new ColliDetailsDialog();
    }
}
