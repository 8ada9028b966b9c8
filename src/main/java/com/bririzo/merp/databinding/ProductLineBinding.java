/*
 * Holds typed references to the views of the product_line layout, a card row with product text
 * fields, a delete icon and background and foreground layers. Both inflate methods build the
 * layout and pass its root to bind, which finds each required child by id and only then creates
 * the holder. Callers read the public fields or getRoot. If any view is missing, bind throws a
 * NullPointerException naming the first missing id, so no partly filled binding is ever returned.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ProductLineBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as rootView: bind takes it from the root by a cast, not by a child lookup, so the
   * root card itself fills this role.
   */
  @NonNull
  public final CardView cardViewProduct;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView expirationDate;

  @NonNull
  public final TextView owner;

  @NonNull
  public final TextView pack;

  @NonNull
  public final TextView productLot;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productQty;

  @NonNull
  public final TextView sourceLocation;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final RelativeLayout viewBackground;

  @NonNull
  public final LinearLayout viewForeground;

  private ProductLineBinding(@NonNull CardView rootView, @NonNull CardView cardViewProduct,
      @NonNull ImageView deleteIcon, @NonNull TextView expirationDate, @NonNull TextView owner,
      @NonNull TextView pack, @NonNull TextView productLot, @NonNull TextView productName,
      @NonNull TextView productQty, @NonNull TextView sourceLocation,
      @NonNull LinearLayout stateView, @NonNull RelativeLayout viewBackground,
      @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.cardViewProduct = cardViewProduct;
    this.deleteIcon = deleteIcon;
    this.expirationDate = expirationDate;
    this.owner = owner;
    this.pack = pack;
    this.productLot = productLot;
    this.productName = productName;
    this.productQty = productQty;
    this.sourceLocation = sourceLocation;
    this.stateView = stateView;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the row comes back unattached and the layout
    // params declared on its XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed to the inflater as false, because with true LayoutInflater
    // returns the parent instead of the row. The parent still supplies the row's layout params,
    // and attaching is done by hand below so that bind receives the row itself.
    View root = inflater.inflate(R.layout.product_line, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent set to true fails here, so callers must supply
      // a parent whenever they ask for attachment.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child under rootView in a fixed order. The first lookup that returns
   * null breaks out of the labelled block, and that id is reported.
   */
  @NonNull
  public static ProductLineBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root must be a CardView. Any other root type throws ClassCastException here, before
      // any id is checked.
      CardView cardViewProduct = (CardView) rootView;

      // id always holds the lookup in progress, so the code after the block knows which view was
      // missing.
      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.expiration_date;
      TextView expirationDate = ViewBindings.findChildViewById(rootView, id);
      if (expirationDate == null) {
        break missingId;
      }

      id = R.id.owner;
      TextView owner = ViewBindings.findChildViewById(rootView, id);
      if (owner == null) {
        break missingId;
      }

      id = R.id.pack;
      TextView pack = ViewBindings.findChildViewById(rootView, id);
      if (pack == null) {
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

      id = R.id.source_location;
      TextView sourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocation == null) {
        break missingId;
      }

      id = R.id.state_view;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.view_background;
      RelativeLayout viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as cardViewProduct.
      return new ProductLineBinding((CardView) rootView, cardViewProduct, deleteIcon,
          expirationDate, owner, pack, productLot, productName, productQty, sourceLocation,
          stateView, viewBackground, viewForeground);
    }
    // Reached only through a break. getResourceName turns the failed id into a name such as
    // package:id/owner, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
