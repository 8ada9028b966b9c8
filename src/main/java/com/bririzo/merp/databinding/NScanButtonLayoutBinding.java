/*
 * Binds the views of the n_scan_button_layout layout, whose root is a ConstraintLayout, to typed
 * fields, and nests an EditButtonBinding for the manual search button. The inflate methods build
 * the tree and pass its root to bind. bind checks each required id under that root in a fixed
 * order and throws on the first one missing. Instances come only from bind, so each field is
 * non-null once constructed.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class NScanButtonLayoutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout constraintLayout2;

    @NonNull
    public final ImageView imageIndicator;

    /**
     * Item icon
     */
    @NonNull
    public final ImageView itemIcon;

    /**
     * Item name
     */
    @NonNull
    public final TextView itemName;

    /**
     * Item title
     */
    @NonNull
    public final TextView itemTitle;

    @NonNull
    public final ConstraintLayout layoutProduct;

    /**
     * Manual search button
     */
    @NonNull
    public final EditButtonBinding manualSearchButton;

    /**
     * Layout with scan button
     */
    @NonNull
    public final CardView scanButtonLayout;

    /**
     * Receives the already-built EditButtonBinding, not the raw view, for the manual search
     * button; only bind calls this.
     */
    private NScanButtonLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintLayout2, @NonNull ImageView imageIndicator,
            @NonNull ImageView itemIcon, @NonNull TextView itemName, @NonNull TextView itemTitle,
            @NonNull ConstraintLayout layoutProduct, @NonNull EditButtonBinding manualSearchButton,
            @NonNull CardView scanButtonLayout) {
        this.rootView = rootView;
        this.constraintLayout2 = constraintLayout2;
        this.imageIndicator = imageIndicator;
        this.itemIcon = itemIcon;
        this.itemName = itemName;
        this.itemTitle = itemTitle;
        this.layoutProduct = layoutProduct;
        this.manualSearchButton = manualSearchButton;
        this.scanButtonLayout = scanButtonLayout;
    }

    /**
     * Returns the ConstraintLayout stored at construction, the same view that was passed to bind.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public static NScanButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToParent false and adds the root itself afterwards, so bind gets the
     * layout's root rather than parent. A true flag with a null parent makes addView throw a
     * NullPointerException.
     */
    @NonNull
    public static NScanButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.n_scan_button_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NScanButtonLayoutBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with id holding that view's id.
        int id;
        missingId: {
            id = R.id.constraintLayout2;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout2 == null) {
                break missingId;
            }

            id = R.id.image_indicator;
            ImageView imageIndicator = ViewBindings.findChildViewById(rootView, id);
            if (imageIndicator == null) {
                break missingId;
            }

            id = R.id.item_icon;
            ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
            if (itemIcon == null) {
                break missingId;
            }

            id = R.id.item_name;
            TextView itemName = ViewBindings.findChildViewById(rootView, id);
            if (itemName == null) {
                break missingId;
            }

            id = R.id.item_title;
            TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
            if (itemTitle == null) {
                break missingId;
            }

            id = R.id.layout_product;
            ConstraintLayout layoutProduct = ViewBindings.findChildViewById(rootView, id);
            if (layoutProduct == null) {
                break missingId;
            }

            id = R.id.manual_search_button;
            // Looked up as a plain View, since it is wrapped in its own binding object just below.
            View manualSearchButton = ViewBindings.findChildViewById(rootView, id);
            if (manualSearchButton == null) {
                break missingId;
            }
            // The nested binding is built before scan_button_layout is checked, so any exception
            // from EditButtonBinding.bind propagates out of this method before that last lookup
            // runs.
            EditButtonBinding binding_manualSearchButton = EditButtonBinding.bind(manualSearchButton);

            id = R.id.scan_button_layout;
            CardView scanButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (scanButtonLayout == null) {
                break missingId;
            }

            return new NScanButtonLayoutBinding((ConstraintLayout) rootView, constraintLayout2,
                    imageIndicator, itemIcon, itemName, itemTitle, layoutProduct,
                    binding_manualSearchButton, scanButtonLayout);
        }
        // Resolves the id set before the failed lookup into its resource name, for example one
        // ending in id/item_title when that view is absent, and throws it with the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
