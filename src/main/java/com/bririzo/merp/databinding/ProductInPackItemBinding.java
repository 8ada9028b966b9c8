/*
 * Binds the product_in_pack_item layout, a ConstraintLayout root with the tvQnty, tvText and
 * tvUnitsOfMeasure TextViews, to final fields. inflate creates the tree and passes it to bind,
 * which stops at the first missing id with a NullPointerException naming it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ProductInPackItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvQnty;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvUnitsOfMeasure;

  /**
   * Reached only from bind after all three lookups have succeeded, so no field is ever null.
   */
  private ProductInPackItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvQnty,
      @NonNull TextView tvText, @NonNull TextView tvUnitsOfMeasure) {
    this.rootView = rootView;
    this.tvQnty = tvQnty;
    this.tvText = tvText;
    this.tvUnitsOfMeasure = tvUnitsOfMeasure;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductInPackItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the root detached so the parent only provides layout params, then attaches it when
   * attachToParent is true. A null parent is allowed only when that flag is false.
   */
  @NonNull
  public static ProductInPackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.product_in_pack_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductInPackItemBinding bind(@NonNull View rootView) {
    // Each failed lookup stores its id and breaks out of the block, so the message names only the
    // first missing view. For example, with tvText absent, tvUnitsOfMeasure is never checked.
    int id;
    missingId: {
      TextView tvQnty = ViewBindings.findChildViewById(rootView, R.id.tvQnty);
      if (tvQnty == null) {
        id = R.id.tvQnty;
        break missingId;
      }

      TextView tvText = ViewBindings.findChildViewById(rootView, R.id.tvText);
      if (tvText == null) {
        id = R.id.tvText;
        break missingId;
      }

      TextView tvUnitsOfMeasure = ViewBindings.findChildViewById(rootView, R.id.tvUnitsOfMeasure);
      if (tvUnitsOfMeasure == null) {
        id = R.id.tvUnitsOfMeasure;
        break missingId;
      }

      return new ProductInPackItemBinding((ConstraintLayout) rootView, tvQnty, tvText,
          tvUnitsOfMeasure);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
