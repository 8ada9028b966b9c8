/*
 * Binds list_item_info_location_group: a RelativeLayout root with five children, namely one
 * Button, one TextView and three SimpleTextField views. The inflate overloads create the view and
 * hand it to bind, which can also be called directly on an existing view. bind resolves the
 * children by id in a fixed order and builds the binding only when every lookup succeeds, so all
 * public fields are non-null. The first missing id ends the lookups with a NullPointerException.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

public final class ListItemInfoLocationGroupBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnReplenish;

    @NonNull
    public final SimpleTextField locationBarcode;

    @NonNull
    public final SimpleTextField locationParent;

    @NonNull
    public final TextView locationTitle;

    @NonNull
    public final SimpleTextField locationType;

    /**
     * Private, so instances come only from bind, which has already null-checked each argument.
     */
    private ListItemInfoLocationGroupBinding(@NonNull RelativeLayout rootView, @NonNull Button btnReplenish,
            @NonNull SimpleTextField locationBarcode, @NonNull SimpleTextField locationParent,
            @NonNull TextView locationTitle, @NonNull SimpleTextField locationType) {
        this.rootView = rootView;
        this.btnReplenish = btnReplenish;
        this.locationBarcode = locationBarcode;
        this.locationParent = locationParent;
        this.locationTitle = locationTitle;
        this.locationType = locationType;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemInfoLocationGroupBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment; the caller adds getRoot() to a container later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemInfoLocationGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, because attaching would make it return parent rather
        // than the row. parent is still passed so the inflater can produce matching LayoutParams.
        View root = inflater.inflate(R.layout.list_item_info_location_group, parent, false);
        if (attachToParent) {
            // parent must be non-null on this path; a null parent makes this call throw before
            // bind runs.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemInfoLocationGroupBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Example: with btn_replenish and location_barcode present but location_parent absent, id
        // ends at R.id.location_parent. The location_title and location_type lookups are skipped,
        // and the message names location_parent.
        missingId: {
            id = R.id.btn_replenish;
            Button btnReplenish = ViewBindings.findChildViewById(rootView, id);
            if (btnReplenish == null) {
                break missingId;
            }

            id = R.id.location_barcode;
            SimpleTextField locationBarcode = ViewBindings.findChildViewById(rootView, id);
            if (locationBarcode == null) {
                break missingId;
            }

            id = R.id.location_parent;
            SimpleTextField locationParent = ViewBindings.findChildViewById(rootView, id);
            if (locationParent == null) {
                break missingId;
            }

            id = R.id.location_title;
            TextView locationTitle = ViewBindings.findChildViewById(rootView, id);
            if (locationTitle == null) {
                break missingId;
            }

            id = R.id.location_type;
            SimpleTextField locationType = ViewBindings.findChildViewById(rootView, id);
            if (locationType == null) {
                break missingId;
            }

            return new ListItemInfoLocationGroupBinding((RelativeLayout) rootView, btnReplenish, locationBarcode,
                    locationParent, locationTitle, locationType);
        }
        // getResourceName gives the package:id/entry form of whichever id failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
