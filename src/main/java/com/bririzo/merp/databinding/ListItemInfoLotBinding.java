/*
 * Binds list_item_info_lot: a RelativeLayout root with eleven children of SimpleTextField, Button,
 * ImageView, LinearLayout and TextView types. The inflate overloads create the row and pass it to
 * bind. bind resolves the children in a fixed order and builds the binding only once all eleven
 * are found, so every public field of an instance is non-null. The first missing child aborts the
 * lookups with a NullPointerException naming its id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

/**
 * Field names follow the view ids. Ids written in camelCase, such as alertDateText, keep their
 * spelling, while snake_case ids such as lot_main_info become lotMainInfo.
 */
public final class ListItemInfoLotBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SimpleTextField alertDateText;

    @NonNull
    public final SimpleTextField bestDateText;

    @NonNull
    public final Button btnReplenish;

    @NonNull
    public final SimpleTextField companyText;

    @NonNull
    public final SimpleTextField endDateText;

    @NonNull
    public final ImageView ivDetails;

    /**
     * Held as LinearLayout, so the view with id lot_main_info must be a LinearLayout or a
     * subclass. Otherwise the assignment from findChildViewById in bind fails with
     * ClassCastException.
     */
    @NonNull
    public final LinearLayout lotMainInfo;

    @NonNull
    public final TextView lotText;

    @NonNull
    public final SimpleTextField productText;

    @NonNull
    public final SimpleTextField qtyText;

    @NonNull
    public final SimpleTextField removalDateText;

    /**
     * Only bind builds instances, after null-checking each argument.
     */
    private ListItemInfoLotBinding(@NonNull RelativeLayout rootView, @NonNull SimpleTextField alertDateText,
            @NonNull SimpleTextField bestDateText, @NonNull Button btnReplenish, @NonNull SimpleTextField companyText,
            @NonNull SimpleTextField endDateText, @NonNull ImageView ivDetails, @NonNull LinearLayout lotMainInfo,
            @NonNull TextView lotText, @NonNull SimpleTextField productText, @NonNull SimpleTextField qtyText,
            @NonNull SimpleTextField removalDateText) {
        this.rootView = rootView;
        this.alertDateText = alertDateText;
        this.bestDateText = bestDateText;
        this.btnReplenish = btnReplenish;
        this.companyText = companyText;
        this.endDateText = endDateText;
        this.ivDetails = ivDetails;
        this.lotMainInfo = lotMainInfo;
        this.lotText = lotText;
        this.productText = productText;
        this.qtyText = qtyText;
        this.removalDateText = removalDateText;
    }

    /**
     * Returns the field itself, which is the same RelativeLayout that bind received.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemInfoLotBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: there is no parent for LayoutParams and nothing is attached, so the
        // caller must add getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemInfoLotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the row itself; otherwise bind would
        // receive parent and search the wrong tree. Attachment happens below only when requested,
        // and then parent must be non-null.
        View root = inflater.inflate(R.layout.list_item_info_lot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemInfoLotBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Example: if alertDateText, bestDateText and btn_replenish are found but companyText is
        // missing, the fourth break leaves id at R.id.companyText. The remaining seven lookups are
        // skipped and no binding is built.
        missingId: {
            id = R.id.alertDateText;
            SimpleTextField alertDateText = ViewBindings.findChildViewById(rootView, id);
            if (alertDateText == null) {
                break missingId;
            }

            id = R.id.bestDateText;
            SimpleTextField bestDateText = ViewBindings.findChildViewById(rootView, id);
            if (bestDateText == null) {
                break missingId;
            }

            id = R.id.btn_replenish;
            Button btnReplenish = ViewBindings.findChildViewById(rootView, id);
            if (btnReplenish == null) {
                break missingId;
            }

            id = R.id.companyText;
            SimpleTextField companyText = ViewBindings.findChildViewById(rootView, id);
            if (companyText == null) {
                break missingId;
            }

            id = R.id.endDateText;
            SimpleTextField endDateText = ViewBindings.findChildViewById(rootView, id);
            if (endDateText == null) {
                break missingId;
            }

            id = R.id.iv_details;
            ImageView ivDetails = ViewBindings.findChildViewById(rootView, id);
            if (ivDetails == null) {
                break missingId;
            }

            id = R.id.lot_main_info;
            LinearLayout lotMainInfo = ViewBindings.findChildViewById(rootView, id);
            if (lotMainInfo == null) {
                break missingId;
            }

            id = R.id.lotText;
            TextView lotText = ViewBindings.findChildViewById(rootView, id);
            if (lotText == null) {
                break missingId;
            }

            id = R.id.productText;
            SimpleTextField productText = ViewBindings.findChildViewById(rootView, id);
            if (productText == null) {
                break missingId;
            }

            id = R.id.qtyText;
            SimpleTextField qtyText = ViewBindings.findChildViewById(rootView, id);
            if (qtyText == null) {
                break missingId;
            }

            id = R.id.removalDateText;
            SimpleTextField removalDateText = ViewBindings.findChildViewById(rootView, id);
            if (removalDateText == null) {
                break missingId;
            }

            // The root cast runs only after all eleven children were found, so a root that is not
            // a RelativeLayout fails here with ClassCastException.
            return new ListItemInfoLotBinding((RelativeLayout) rootView, alertDateText, bestDateText, btnReplenish,
                    companyText, endDateText, ivDetails, lotMainInfo, lotText, productText, qtyText, removalDateText);
        }
        // Turns the failing id into its package:id/entry name for the message. The local shares
        // its name with the block label without conflict, since Java keeps labels and variables
        // apart.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
