/*
 * Gives typed access to the views of the list_item_product_sku layout, a CardView root holding
 * three TextViews. The inflate overloads inflate the layout and pass its root to bind. bind looks
 * the children up by id in a fixed order, then either builds the binding or throws for the first
 * one missing.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemProductSkuBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView skuDescription;

  @NonNull
  public final TextView skuName;

  @NonNull
  public final TextView skuPrice;

  /**
   * Private, so instances come only from bind, where each argument has already been checked for
   * null.
   */
  private ListItemProductSkuBinding(@NonNull CardView rootView, @NonNull TextView skuDescription,
      @NonNull TextView skuName, @NonNull TextView skuPrice) {
    this.rootView = rootView;
    this.skuDescription = skuDescription;
    this.skuName = skuName;
    this.skuPrice = skuPrice;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemProductSkuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemProductSkuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params while false keeps the view detached.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.list_item_product_sku, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemProductSkuBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.sku_description;
      TextView skuDescription = ViewBindings.findChildViewById(rootView, id);
      if (skuDescription == null) {
        break missingId;
      }

      id = R.id.sku_name;
      TextView skuName = ViewBindings.findChildViewById(rootView, id);
      if (skuName == null) {
        break missingId;
      }

      id = R.id.sku_price;
      TextView skuPrice = ViewBindings.findChildViewById(rootView, id);
      if (skuPrice == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the cast requires the root to be a CardView.
      return new ListItemProductSkuBinding((CardView) rootView, skuDescription, skuName, skuPrice);
    }
    // If sku_description exists but sku_name does not, id is still sku_name here and sku_price is
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
