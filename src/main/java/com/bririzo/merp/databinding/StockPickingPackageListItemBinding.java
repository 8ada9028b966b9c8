/*
 * View binding for stock_picking_package_list_item. It inflates the row and looks up its six child
 * views once, so the adapter reaches them through final fields without repeated lookups. inflate
 * adds the row to a parent only on request, then bind finds every child or fails naming the first
 * one missing.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Binding for stock_picking_package_list_item: a package row of AstirPackageAdapter with its name,
 * quantity, size and weight and the two buttons that change the quantity.
 */
public final class StockPickingPackageListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibMinus;

  @NonNull
  public final ImageButton ibPlus;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvWeight;

  /**
   * Only bind calls this, and only after all six children have been found.
   */
  private StockPickingPackageListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton ibMinus, @NonNull ImageButton ibPlus, @NonNull TextView tvName,
      @NonNull TextView tvQty, @NonNull TextView tvSize, @NonNull TextView tvWeight) {
    this.rootView = rootView;
    this.ibMinus = ibMinus;
    this.ibPlus = ibPlus;
    this.tvName = tvName;
    this.tvQty = tvQty;
    this.tvSize = tvSize;
    this.tvWeight = tvWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockPickingPackageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockPickingPackageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the row still gets the parent's layout params, and the call returns the
    // row itself rather than the parent.
    View root = inflater.inflate(R.layout.stock_picking_package_list_item, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockPickingPackageListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup. When a child is missing, the break leaves id
    // naming that child: if tv_size is absent, id is R.id.tv_size when the block ends. The
    // children are checked in the order ib_minus, ib_plus, tv_name, tv_qty, tv_size, tv_weight, so
    // the first missing one in that order is reported.
    missingId: {
      id = R.id.ib_minus;
      ImageButton ibMinus = ViewBindings.findChildViewById(rootView, id);
      if (ibMinus == null) {
        break missingId;
      }

      id = R.id.ib_plus;
      ImageButton ibPlus = ViewBindings.findChildViewById(rootView, id);
      if (ibPlus == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_qty;
      TextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_weight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new StockPickingPackageListItemBinding((LinearLayout) rootView, ibMinus, ibPlus, tvName,
          tvQty, tvSize, tvWeight);
    }
    // Turns the id back into its full resource name for the message; reached only when a lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
