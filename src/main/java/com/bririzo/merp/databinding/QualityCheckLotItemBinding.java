/*
 * Holds typed references to the views of the quality_check_lot_item layout, a card row with
 * location, lot, name and quantity text, a change-lot image button, and background and product
 * layers. The inflate methods create the card and pass it to bind. bind looks up each child by id
 * and builds the holder only when all are present, otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class QualityCheckLotItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout backgroundView;

  /**
   * Set from the root card by a cast in bind, not from a child lookup, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final CardView cardViewProduct;

  @NonNull
  public final ImageButton changeLot;

  @NonNull
  public final TextView location;

  @NonNull
  public final LinearLayout productLayout;

  @NonNull
  public final TextView productLot;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productQty;

  private QualityCheckLotItemBinding(@NonNull CardView rootView,
      @NonNull RelativeLayout backgroundView, @NonNull CardView cardViewProduct,
      @NonNull ImageButton changeLot, @NonNull TextView location,
      @NonNull LinearLayout productLayout, @NonNull TextView productLot,
      @NonNull TextView productName, @NonNull TextView productQty) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.cardViewProduct = cardViewProduct;
    this.changeLot = changeLot;
    this.location = location;
    this.productLayout = productLayout;
    this.productLot = productLot;
    this.productName = productName;
    this.productQty = productQty;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static QualityCheckLotItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QualityCheckLotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the card itself comes back. The parent only provides layout
    // params, and addView below attaches when requested.
    View root = inflater.inflate(R.layout.quality_check_lot_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children in a fixed order starting with background_view. Each null result breaks out
   * with id still naming the failed lookup, which the code after the block reports.
   */
  @NonNull
  public static QualityCheckLotItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.background_view;
      RelativeLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // Cast after the background_view lookup, so a non-CardView root with that view present
      // throws ClassCastException, while one without it reports the missing id instead.
      CardView cardViewProduct = (CardView) rootView;

      id = R.id.change_lot;
      ImageButton changeLot = ViewBindings.findChildViewById(rootView, id);
      if (changeLot == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.product_layout;
      LinearLayout productLayout = ViewBindings.findChildViewById(rootView, id);
      if (productLayout == null) {
        break missingId;
      }

      id = R.id.product_lot;
      TextView productLot = ViewBindings.findChildViewById(rootView, id);
      if (productLot == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.product_qty;
      TextView productQty = ViewBindings.findChildViewById(rootView, id);
      if (productQty == null) {
        break missingId;
      }

      return new QualityCheckLotItemBinding((CardView) rootView, backgroundView, cardViewProduct,
          changeLot, location, productLayout, productLot, productName, productQty);
    }
    // Reached only by a break. The resource name of the missing id, for example the
    // package:id/change_lot form, is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
