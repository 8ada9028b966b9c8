/*
 * Binds the five input views of the new_lot_dialog layout, a LinearLayout root holding three
 * EditText fields and two TextInputLayout containers, to typed fields. inflate builds the tree and
 * passes its root to bind. bind looks up each id in order and either builds the binding or throws
 * a NullPointerException naming the first id it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class NewLotDialogBinding implements ViewBinding {
    @NonNull
    public final EditText lotBestBeforeDateField;

    @NonNull
    public final TextInputLayout lotBestBeforeDateView;

    @NonNull
    public final EditText lotNameTextView;

    @NonNull
    public final TextInputLayout lotQuantityTextContainer;

    @NonNull
    public final EditText lotQuantityTextView;

    /**
     * Only bind calls this, with every view already checked for null.
     */
    private NewLotDialogBinding(@NonNull LinearLayout rootView,
            @NonNull EditText lotBestBeforeDateField,
            @NonNull TextInputLayout lotBestBeforeDateView, @NonNull EditText lotNameTextView,
            @NonNull TextInputLayout lotQuantityTextContainer,
            @NonNull EditText lotQuantityTextView) {
        this.rootView = rootView;
        this.lotBestBeforeDateField = lotBestBeforeDateField;
        this.lotBestBeforeDateView = lotBestBeforeDateView;
        this.lotNameTextView = lotNameTextView;
        this.lotQuantityTextContainer = lotQuantityTextContainer;
        this.lotQuantityTextView = lotQuantityTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public static NewLotDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so bind always gets the layout root, then adds it to parent when
     * asked. parent must be non-null if attachToParent is true.
     */
    @NonNull
    public static NewLotDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.new_lot_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The text fields and the TextInputLayout views are looked up by separate ids; bind does not
     * check how they nest.
     */
    @NonNull
    public static NewLotDialogBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with id holding that view's id.
        int id;
        missingId: {
            // Order matters for error reporting: with both date ids missing, the message names
            // lot_best_before_date_field, which is checked first.
            id = R.id.lot_best_before_date_field;
            EditText lotBestBeforeDateField = ViewBindings.findChildViewById(rootView, id);
            if (lotBestBeforeDateField == null) {
                break missingId;
            }

            id = R.id.lot_best_before_date_view;
            TextInputLayout lotBestBeforeDateView = ViewBindings.findChildViewById(rootView, id);
            if (lotBestBeforeDateView == null) {
                break missingId;
            }

            id = R.id.lot_name_text_view;
            EditText lotNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (lotNameTextView == null) {
                break missingId;
            }

            id = R.id.lot_quantity_text_container;
            TextInputLayout lotQuantityTextContainer = ViewBindings.findChildViewById(rootView, id);
            if (lotQuantityTextContainer == null) {
                break missingId;
            }

            id = R.id.lot_quantity_text_view;
            EditText lotQuantityTextView = ViewBindings.findChildViewById(rootView, id);
            if (lotQuantityTextView == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all five lookups. A root of
            // another type therefore throws a ClassCastException rather than the missing-view
            // error.
            return new NewLotDialogBinding((LinearLayout) rootView, lotBestBeforeDateField,
                    lotBestBeforeDateView, lotNameTextView, lotQuantityTextContainer,
                    lotQuantityTextView);
        }
        // Turns the id of the failed lookup into its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
