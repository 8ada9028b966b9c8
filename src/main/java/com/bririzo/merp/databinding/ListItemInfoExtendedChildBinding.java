/*
 * Binds the row layout list_item_info_extended_child to typed references to its fourteen child
 * views and its RelativeLayout root. Both inflate overloads end in bind, and bind can also be
 * called directly on a view that was already inflated. bind looks up each child by resource id in
 * a fixed order and builds the binding only after every lookup succeeds, so every public field of
 * a returned instance is non-null. A missing child stops the lookups and raises a
 * NullPointerException that names that id.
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

public final class ListItemInfoExtendedChildBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. bind casts the view it receives to RelativeLayout,
     * so a root of any other class fails with ClassCastException before an instance exists.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnTransfer;

    @NonNull
    public final Button btnUpdate;

    @NonNull
    public final RelativeLayout buttonsLayout;

    @NonNull
    public final ImageView ivQuantDetails;

    @NonNull
    public final LinearLayout layoutContent;

    @NonNull
    public final SimpleTextField quantExpirationDate;

    @NonNull
    public final SimpleTextField quantIncomingDate;

    @NonNull
    public final SimpleTextField quantLot;

    @NonNull
    public final SimpleTextField quantOwner;

    @NonNull
    public final SimpleTextField quantPack;

    @NonNull
    public final SimpleTextField quantQty;

    @NonNull
    public final SimpleTextField quantReservedQty;

    /**
     * Typed as plain View, so any view class that carries R.id.state_view satisfies the lookup in
     * bind.
     */
    @NonNull
    public final View stateView;

    @NonNull
    public final TextView title;

    private ListItemInfoExtendedChildBinding(@NonNull RelativeLayout rootView, @NonNull Button btnTransfer,
            @NonNull Button btnUpdate, @NonNull RelativeLayout buttonsLayout, @NonNull ImageView ivQuantDetails,
            @NonNull LinearLayout layoutContent, @NonNull SimpleTextField quantExpirationDate,
            @NonNull SimpleTextField quantIncomingDate, @NonNull SimpleTextField quantLot,
            @NonNull SimpleTextField quantOwner, @NonNull SimpleTextField quantPack,
            @NonNull SimpleTextField quantQty, @NonNull SimpleTextField quantReservedQty, @NonNull View stateView,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.btnTransfer = btnTransfer;
        this.btnUpdate = btnUpdate;
        this.buttonsLayout = buttonsLayout;
        this.ivQuantDetails = ivQuantDetails;
        this.layoutContent = layoutContent;
        this.quantExpirationDate = quantExpirationDate;
        this.quantIncomingDate = quantIncomingDate;
        this.quantLot = quantLot;
        this.quantOwner = quantOwner;
        this.quantPack = quantPack;
        this.quantQty = quantQty;
        this.quantReservedQty = quantReservedQty;
        this.stateView = stateView;
        this.title = title;
    }

    /**
     * Narrows the ViewBinding return type, so callers can use RelativeLayout methods on the root
     * without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and no attachment, so the caller has to add getRoot() to a container
     * itself.
     */
    @NonNull
    public static ListItemInfoExtendedChildBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemInfoExtendedChildBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here and adding the view by hand keeps root as the inflated row. With
        // true, LayoutInflater would return parent instead, and bind would then cast and search
        // the wrong view. A non-null parent is still useful, because the inflater uses it to build
        // LayoutParams of the parent's type.
        View root = inflater.inflate(R.layout.list_item_info_extended_child, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemInfoExtendedChildBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The labeled block gives every failed lookup one exit: a break skips the constructor and
        // falls through to the error path, with id still holding the id that failed. For example,
        // if btn_transfer and btn_update are found but buttons_layout is not, the third break
        // leaves id at R.id.buttons_layout and the later eleven lookups never run.
        missingId: {
            id = R.id.btn_transfer;
            Button btnTransfer = ViewBindings.findChildViewById(rootView, id);
            if (btnTransfer == null) {
                break missingId;
            }

            id = R.id.btn_update;
            Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
            if (btnUpdate == null) {
                break missingId;
            }

            id = R.id.buttons_layout;
            RelativeLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonsLayout == null) {
                break missingId;
            }

            id = R.id.iv_quant_details;
            ImageView ivQuantDetails = ViewBindings.findChildViewById(rootView, id);
            if (ivQuantDetails == null) {
                break missingId;
            }

            id = R.id.layout_content;
            LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutContent == null) {
                break missingId;
            }

            id = R.id.quant_expiration_date;
            SimpleTextField quantExpirationDate = ViewBindings.findChildViewById(rootView, id);
            if (quantExpirationDate == null) {
                break missingId;
            }

            id = R.id.quant_incoming_date;
            SimpleTextField quantIncomingDate = ViewBindings.findChildViewById(rootView, id);
            if (quantIncomingDate == null) {
                break missingId;
            }

            id = R.id.quant_lot;
            SimpleTextField quantLot = ViewBindings.findChildViewById(rootView, id);
            if (quantLot == null) {
                break missingId;
            }

            id = R.id.quant_owner;
            SimpleTextField quantOwner = ViewBindings.findChildViewById(rootView, id);
            if (quantOwner == null) {
                break missingId;
            }

            id = R.id.quant_pack;
            SimpleTextField quantPack = ViewBindings.findChildViewById(rootView, id);
            if (quantPack == null) {
                break missingId;
            }

            id = R.id.quant_qty;
            SimpleTextField quantQty = ViewBindings.findChildViewById(rootView, id);
            if (quantQty == null) {
                break missingId;
            }

            id = R.id.quant_reserved_qty;
            SimpleTextField quantReservedQty = ViewBindings.findChildViewById(rootView, id);
            if (quantReservedQty == null) {
                break missingId;
            }

            id = R.id.state_view;
            View stateView = ViewBindings.findChildViewById(rootView, id);
            if (stateView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups returned non-null. The root cast happens
            // here, so a wrong root class shows up only after the children were found.
            return new ListItemInfoExtendedChildBinding((RelativeLayout) rootView, btnTransfer, btnUpdate,
                    buttonsLayout, ivQuantDetails, layoutContent, quantExpirationDate, quantIncomingDate, quantLot,
                    quantOwner, quantPack, quantQty, quantReservedQty, stateView, title);
        }
        // Turns the numeric id into its package:id/entry resource name for a readable message. The
        // local variable shares its name with the block label, which causes no clash because Java
        // keeps labels and variables in separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
