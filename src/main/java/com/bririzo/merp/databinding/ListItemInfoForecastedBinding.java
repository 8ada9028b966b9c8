/*
 * Binds list_item_info_forecasted to typed references to its five child views and its
 * ConstraintLayout root. Both inflate overloads lead to bind, which looks up each child by id in a
 * fixed order and builds the binding only when all five are found. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

public final class ListItemInfoForecastedBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnUnreserve;

    @NonNull
    public final SimpleTextField customer;

    @NonNull
    public final SimpleTextField forecasted;

    /**
     * Held as plain View, so the layout may use any view class under R.id.separator.
     */
    @NonNull
    public final View separator;

    @NonNull
    public final TextView title;

    private ListItemInfoForecastedBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnUnreserve,
            @NonNull SimpleTextField customer, @NonNull SimpleTextField forecasted, @NonNull View separator,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.btnUnreserve = btnUnreserve;
        this.customer = customer;
        this.forecasted = forecasted;
        this.separator = separator;
        this.title = title;
    }

    /**
     * Returns the same ConstraintLayout object that bind received and cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemInfoForecastedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemInfoForecastedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches the view itself, so root stays the row that bind needs.
        // Attachment happens below only on request, and then parent must be non-null.
        View root = inflater.inflate(R.layout.list_item_info_forecasted, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemInfoForecastedBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Example: if btn_unreserve and customer are found but forecasted is not, the break leaves
        // id at R.id.forecasted. The separator and title lookups are then skipped, and the message
        // names forecasted.
        missingId: {
            id = R.id.btn_unreserve;
            Button btnUnreserve = ViewBindings.findChildViewById(rootView, id);
            if (btnUnreserve == null) {
                break missingId;
            }

            id = R.id.customer;
            SimpleTextField customer = ViewBindings.findChildViewById(rootView, id);
            if (customer == null) {
                break missingId;
            }

            id = R.id.forecasted;
            SimpleTextField forecasted = ViewBindings.findChildViewById(rootView, id);
            if (forecasted == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The inflated root has to be a ConstraintLayout; any other root class throws
            // ClassCastException at this cast.
            return new ListItemInfoForecastedBinding((ConstraintLayout) rootView, btnUnreserve, customer, forecasted,
                    separator, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
