/*
 * Binds the views of the order_line_add_product_dialog layout, which has a LinearLayout root, to
 * typed fields: two EditText fields, a TextInputLayout and an AppCompatSpinner. The inflate
 * methods build the tree and pass its root to bind. bind looks each id up in order and throws a
 * NullPointerException naming the first one missing; otherwise it builds the binding through the
 * private constructor.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class OrderLineAddProductDialogBinding implements ViewBinding {
    @NonNull
    public final EditText productNameTextView;

    @NonNull
    public final TextInputLayout productQtyLayout;

    @NonNull
    public final EditText productQuantityTextView;

    @NonNull
    public final AppCompatSpinner taxesSpinner;

    private OrderLineAddProductDialogBinding(@NonNull LinearLayout rootView,
            @NonNull EditText productNameTextView, @NonNull TextInputLayout productQtyLayout,
            @NonNull EditText productQuantityTextView, @NonNull AppCompatSpinner taxesSpinner) {
        this.rootView = rootView;
        this.productNameTextView = productNameTextView;
        this.productQtyLayout = productQtyLayout;
        this.productQuantityTextView = productQuantityTextView;
        this.taxesSpinner = taxesSpinner;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    private final LinearLayout rootView;

    /**
     * Inflates with no parent, so the root's layout_ attributes get no LayoutParams until it is
     * added somewhere.
     */
    @NonNull
    public static OrderLineAddProductDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates unattached and adds the root afterward, so bind receives the layout root.
     * attachToParent true with a null parent fails at addView.
     */
    @NonNull
    public static OrderLineAddProductDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.order_line_add_product_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OrderLineAddProductDialogBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with id holding that view's id.
        int id;
        missingId: {
            id = R.id.product_name_text_view;
            EditText productNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (productNameTextView == null) {
                break missingId;
            }

            id = R.id.product_qty_layout;
            TextInputLayout productQtyLayout = ViewBindings.findChildViewById(rootView, id);
            if (productQtyLayout == null) {
                break missingId;
            }

            id = R.id.product_quantity_text_view;
            EditText productQuantityTextView = ViewBindings.findChildViewById(rootView, id);
            if (productQuantityTextView == null) {
                break missingId;
            }

            id = R.id.taxes_spinner;
            // A view with this id that is not an AppCompatSpinner fails the assignment with a
            // ClassCastException instead of breaking out.
            AppCompatSpinner taxesSpinner = ViewBindings.findChildViewById(rootView, id);
            if (taxesSpinner == null) {
                break missingId;
            }

            // Reached only when all four lookups returned views; the cast to LinearLayout happens
            // here, last.
            return new OrderLineAddProductDialogBinding((LinearLayout) rootView, productNameTextView,
                    productQtyLayout, productQuantityTextView, taxesSpinner);
        }
        // id names the lookup that failed. For example, if only taxes_spinner is absent, the
        // message ends with id/taxes_spinner.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
