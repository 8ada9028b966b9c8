/*
 * Binds the views of the n_component_numpad layout to typed fields, so callers can reach each
 * button, label and row without their own findViewById calls. The static inflate methods build the
 * view tree from that layout and hand its root to bind. bind looks up each required id under the
 * root in a fixed order, then either builds the binding or throws. The constructor is private, so
 * an instance exists only once every one of its views was found. The root must be a LinearLayout,
 * since bind casts it to one both for getRoot and for numpadMainLayout.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class NComponentNumpadBinding implements ViewBinding {
    /**
     * Cancel button
     */
    @NonNull
    public final Button btnCancel;

    /**
     * Clear button
     */
    @NonNull
    public final Button btnClear;

    /**
     * Confirm button
     */
    @NonNull
    public final Button btnConfirm;

    /**
     * Next button
     */
    @NonNull
    public final Button btnNext;

    /**
     * Scan button
     */
    @NonNull
    public final ImageButton btnScan;

    /**
     * Buttons container
     */
    @NonNull
    public final LinearLayout buttonsLayout;

    /**
     * ID info label
     */
    @NonNull
    public final TextView idInfoLabel;

    /**
     * Quantity label
     */
    @NonNull
    public final TextView idQtyLabel;

    /**
     * Second label
     */
    @NonNull
    public final TextView idSecondLabel;

    /**
     * Items count
     */
    @NonNull
    public final TextView itemsCount;

    /**
     * Numpad
     */
    @NonNull
    public final LinearLayout numpad;

    /**
     * Not looked up by id: bind sets it to the root view itself, so it is the same object that
     * getRoot returns.
     */
    @NonNull
    public final LinearLayout numpadMainLayout;

    @NonNull
    public final TextView packagingAmountLabel;

    /**
     * 0
     */
    @NonNull
    public final Button pad0;

    /**
     * 1
     */
    @NonNull
    public final Button pad1;

    /**
     * 2
     */
    @NonNull
    public final Button pad2;

    /**
     * 3
     */
    @NonNull
    public final Button pad3;

    /**
     * 4
     */
    @NonNull
    public final Button pad4;

    /**
     * 5
     */
    @NonNull
    public final Button pad5;

    /**
     * 6
     */
    @NonNull
    public final Button pad6;

    /**
     * 7
     */
    @NonNull
    public final Button pad7;

    /**
     * 8
     */
    @NonNull
    public final Button pad8;

    /**
     * 9
     */
    @NonNull
    public final Button pad9;

    @NonNull
    public final Button padDecimal;

    @NonNull
    public final Button padDot;

    @NonNull
    public final Button padF1;

    @NonNull
    public final Button padF2;

    @NonNull
    public final Button padF3;

    /**
     * First row of numpad
     */
    @NonNull
    public final LinearLayout row1;

    /**
     * Second row of numpad
     */
    @NonNull
    public final LinearLayout row2;

    /**
     * Third row of numpad
     */
    @NonNull
    public final LinearLayout row3;

    /**
     * Fourth row of numpad
     */
    @NonNull
    public final LinearLayout row4;

    /**
     * Last view checked by bind, so its absence is reported only when every earlier lookup
     * succeeded.
     */
    @NonNull
    public final View separator;

    /**
     * Only bind calls this, after each lookup has returned a non-null view, which is what makes
     * the NonNull markings on the fields hold. The rootView argument and numpadMainLayout are the
     * same object.
     */
    private NComponentNumpadBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
            @NonNull Button btnClear, @NonNull Button btnConfirm, @NonNull Button btnNext,
            @NonNull ImageButton btnScan, @NonNull LinearLayout buttonsLayout,
            @NonNull TextView idInfoLabel, @NonNull TextView idQtyLabel,
            @NonNull TextView idSecondLabel, @NonNull TextView itemsCount,
            @NonNull LinearLayout numpad, @NonNull LinearLayout numpadMainLayout,
            @NonNull TextView packagingAmountLabel, @NonNull Button pad0, @NonNull Button pad1,
            @NonNull Button pad2, @NonNull Button pad3, @NonNull Button pad4, @NonNull Button pad5,
            @NonNull Button pad6, @NonNull Button pad7, @NonNull Button pad8, @NonNull Button pad9,
            @NonNull Button padDecimal, @NonNull Button padDot, @NonNull Button padF1,
            @NonNull Button padF2, @NonNull Button padF3, @NonNull LinearLayout row1,
            @NonNull LinearLayout row2, @NonNull LinearLayout row3, @NonNull LinearLayout row4,
            @NonNull View separator) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnClear = btnClear;
        this.btnConfirm = btnConfirm;
        this.btnNext = btnNext;
        this.btnScan = btnScan;
        this.buttonsLayout = buttonsLayout;
        this.idInfoLabel = idInfoLabel;
        this.idQtyLabel = idQtyLabel;
        this.idSecondLabel = idSecondLabel;
        this.itemsCount = itemsCount;
        this.numpad = numpad;
        this.numpadMainLayout = numpadMainLayout;
        this.packagingAmountLabel = packagingAmountLabel;
        this.pad0 = pad0;
        this.pad1 = pad1;
        this.pad2 = pad2;
        this.pad3 = pad3;
        this.pad4 = pad4;
        this.pad5 = pad5;
        this.pad6 = pad6;
        this.pad7 = pad7;
        this.pad8 = pad8;
        this.pad9 = pad9;
        this.padDecimal = padDecimal;
        this.padDot = padDot;
        this.padF1 = padF1;
        this.padF2 = padF2;
        this.padF3 = padF3;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.separator = separator;
    }

    /**
     * Returns the root stored by the constructor. After inflate with attachToParent false it has
     * no parent yet, so it must be placed into a view hierarchy before it shows.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Declared after getRoot but assigned first in the constructor. Being final, it never changes
     * for the life of the binding.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Shorthand for inflating with no parent and no attaching. The layout_ attributes on the XML
     * root are then not turned into LayoutParams until the caller adds the view somewhere.
     */
    @NonNull
    public static NComponentNumpadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToParent false and then, if asked, adds the root by hand. This
     * way bind always receives the layout's own root, whereas LayoutInflater returns the parent
     * when it attaches.
     */
    @NonNull
    public static NComponentNumpadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent even when not attaching lets the inflater build LayoutParams for the root
        // from the parent's type, so the XML layout_ attributes are kept.
        View root = inflater.inflate(R.layout.n_component_numpad, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; with a null parent this
            // call throws a NullPointerException. The view is added as the parent's last child.
            parent.addView(root);
        }
        // If the inflated layout lacks any required id, bind throws here, and the root has already
        // been added to parent when attachToParent was true.
        return bind(root);
    }

    /**
     * Accepts any view whose subtree holds all the required ids, not only one returned by inflate.
     * The view itself must be a LinearLayout, or the cast that fills numpadMainLayout throws a
     * ClassCastException.
     */
    @NonNull
    public static NComponentNumpadBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with id holding that view's id.
        int id;
        // Statements after this block run only when a break leaves it, since a full pass returns
        // from inside.
        missingId: {
            // Lookups run in the order of this block. If btn_clear and pad_0 are both absent, the
            // message names btn_clear, because its break happens first.
            id = R.id.btn_cancel;
            // findChildViewById searches the views beneath rootView, and the typed local fixes the
            // expected class. A view with this id but of another type throws ClassCastException at
            // the assignment rather than breaking out.
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_clear;
            Button btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.btn_confirm;
            Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.btn_next;
            Button btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btn_scan;
            ImageButton btnScan = ViewBindings.findChildViewById(rootView, id);
            if (btnScan == null) {
                break missingId;
            }

            id = R.id.buttons_layout;
            LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonsLayout == null) {
                break missingId;
            }

            id = R.id.id_info_label;
            TextView idInfoLabel = ViewBindings.findChildViewById(rootView, id);
            if (idInfoLabel == null) {
                break missingId;
            }

            id = R.id.id_qty_label;
            TextView idQtyLabel = ViewBindings.findChildViewById(rootView, id);
            if (idQtyLabel == null) {
                break missingId;
            }

            id = R.id.id_second_label;
            TextView idSecondLabel = ViewBindings.findChildViewById(rootView, id);
            if (idSecondLabel == null) {
                break missingId;
            }

            id = R.id.items_count;
            TextView itemsCount = ViewBindings.findChildViewById(rootView, id);
            if (itemsCount == null) {
                break missingId;
            }

            id = R.id.numpad;
            LinearLayout numpad = ViewBindings.findChildViewById(rootView, id);
            if (numpad == null) {
                break missingId;
            }

            // The root is used directly as the main layout, with no id lookup and no null check.
            // The cast fails with ClassCastException if the root is another kind of view.
            LinearLayout numpadMainLayout = (LinearLayout) rootView;

            id = R.id.packaging_amount_label;
            TextView packagingAmountLabel = ViewBindings.findChildViewById(rootView, id);
            if (packagingAmountLabel == null) {
                break missingId;
            }

            id = R.id.pad_0;
            Button pad0 = ViewBindings.findChildViewById(rootView, id);
            if (pad0 == null) {
                break missingId;
            }

            id = R.id.pad_1;
            Button pad1 = ViewBindings.findChildViewById(rootView, id);
            if (pad1 == null) {
                break missingId;
            }

            id = R.id.pad_2;
            Button pad2 = ViewBindings.findChildViewById(rootView, id);
            if (pad2 == null) {
                break missingId;
            }

            id = R.id.pad_3;
            Button pad3 = ViewBindings.findChildViewById(rootView, id);
            if (pad3 == null) {
                break missingId;
            }

            id = R.id.pad_4;
            Button pad4 = ViewBindings.findChildViewById(rootView, id);
            if (pad4 == null) {
                break missingId;
            }

            id = R.id.pad_5;
            Button pad5 = ViewBindings.findChildViewById(rootView, id);
            if (pad5 == null) {
                break missingId;
            }

            id = R.id.pad_6;
            Button pad6 = ViewBindings.findChildViewById(rootView, id);
            if (pad6 == null) {
                break missingId;
            }

            id = R.id.pad_7;
            Button pad7 = ViewBindings.findChildViewById(rootView, id);
            if (pad7 == null) {
                break missingId;
            }

            id = R.id.pad_8;
            Button pad8 = ViewBindings.findChildViewById(rootView, id);
            if (pad8 == null) {
                break missingId;
            }

            id = R.id.pad_9;
            Button pad9 = ViewBindings.findChildViewById(rootView, id);
            if (pad9 == null) {
                break missingId;
            }

            id = R.id.pad_decimal;
            Button padDecimal = ViewBindings.findChildViewById(rootView, id);
            if (padDecimal == null) {
                break missingId;
            }

            id = R.id.pad_dot;
            Button padDot = ViewBindings.findChildViewById(rootView, id);
            if (padDot == null) {
                break missingId;
            }

            id = R.id.pad_f1;
            Button padF1 = ViewBindings.findChildViewById(rootView, id);
            if (padF1 == null) {
                break missingId;
            }

            id = R.id.pad_f2;
            Button padF2 = ViewBindings.findChildViewById(rootView, id);
            if (padF2 == null) {
                break missingId;
            }

            id = R.id.pad_f3;
            Button padF3 = ViewBindings.findChildViewById(rootView, id);
            if (padF3 == null) {
                break missingId;
            }

            // The four rows are looked up independently of the buttons; the code does not check
            // that any pad sits inside a given row.
            id = R.id.row_1;
            LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
            if (row1 == null) {
                break missingId;
            }

            id = R.id.row_2;
            LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
            if (row2 == null) {
                break missingId;
            }

            id = R.id.row_3;
            LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
            if (row3 == null) {
                break missingId;
            }

            id = R.id.row_4;
            LinearLayout row4 = ViewBindings.findChildViewById(rootView, id);
            if (row4 == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            // Reached only when all 32 lookups succeeded. The root reaches the constructor twice:
            // once as rootView and once through numpadMainLayout.
            return new NComponentNumpadBinding((LinearLayout) rootView, btnCancel, btnClear,
                    btnConfirm, btnNext, btnScan, buttonsLayout, idInfoLabel, idQtyLabel,
                    idSecondLabel, itemsCount, numpad, numpadMainLayout, packagingAmountLabel, pad0,
                    pad1, pad2, pad3, pad4, pad5, pad6, pad7, pad8, pad9, padDecimal, padDot, padF1,
                    padF2, padF3, row1, row2, row3, row4, separator);
        }
        // id still holds the value set just before the failed lookup. getResourceName turns it
        // into a package:type/entry name, for example one ending in id/btn_cancel when that button
        // is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as a NullPointerException, so callers catching by type must use that class. The
        // message is the fixed prefix followed by the resolved name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
