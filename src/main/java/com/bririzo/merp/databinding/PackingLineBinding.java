/*
 * Binds the packing_line layout to typed, final fields so callers can reach each of its views
 * without looking them up again. Either inflate overload builds the view tree and hands it to
 * bind; bind can also wrap a tree inflated elsewhere. bind looks up fifteen required descendants
 * in a fixed order and passes them, with the root, to the private constructor. The first missing
 * view stops binding with a NullPointerException that names its resource id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PackingLineBinding implements ViewBinding {
  /**
   * Root of the bound tree and the value getRoot returns; it is the same object as
   * cardViewProduct.
   */
  @NonNull
  private final CardView rootView;

  /**
   * bind does not look this up as a child: it casts the root itself, so this field and rootView
   * always refer to one view.
   */
  @NonNull
  public final CardView cardViewProduct;

  @NonNull
  public final TextView initialQty;

  @NonNull
  public final TextView inventoryLineOwner;

  @NonNull
  public final TextView productLot;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productQty;

  @NonNull
  public final TextView qtyOnHand;

  @NonNull
  public final TextView quantityTitle;

  @NonNull
  public final LinearLayout reservedContainer;

  @NonNull
  public final TextView reservedQty;

  @NonNull
  public final TextView reservedTitle;

  @NonNull
  public final TextView sourceLocation;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final TextView textViewCarrier;

  @NonNull
  public final TextView theoreticalTitle;

  @NonNull
  public final LinearLayout viewForeground;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field of an instance is ever
   * null.
   */
  private PackingLineBinding(@NonNull CardView rootView, @NonNull CardView cardViewProduct,
      @NonNull TextView initialQty, @NonNull TextView inventoryLineOwner,
      @NonNull TextView productLot, @NonNull TextView productName, @NonNull TextView productQty,
      @NonNull TextView qtyOnHand, @NonNull TextView quantityTitle,
      @NonNull LinearLayout reservedContainer, @NonNull TextView reservedQty,
      @NonNull TextView reservedTitle, @NonNull TextView sourceLocation,
      @NonNull LinearLayout stateView, @NonNull TextView textViewCarrier,
      @NonNull TextView theoreticalTitle, @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.cardViewProduct = cardViewProduct;
    this.initialQty = initialQty;
    this.inventoryLineOwner = inventoryLineOwner;
    this.productLot = productLot;
    this.productName = productName;
    this.productQty = productQty;
    this.qtyOnHand = qtyOnHand;
    this.quantityTitle = quantityTitle;
    this.reservedContainer = reservedContainer;
    this.reservedQty = reservedQty;
    this.reservedTitle = reservedTitle;
    this.sourceLocation = sourceLocation;
    this.stateView = stateView;
    this.textViewCarrier = textViewCarrier;
    this.theoreticalTitle = theoreticalTitle;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root gets no layout params from a
   * parent and stays detached.
   */
  @NonNull
  public static PackingLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to LayoutInflater.inflate so the parent only supplies layout params, then adds
   * the root itself when attachToParent is true; parent must then be non-null, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static PackingLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.packing_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores its id in id before the lookup and breaks out of the missingId block if the
   * view is absent, so the code after the block always knows which id failed. Lookups stop at the
   * first gap: if both product_lot and state_view are missing, the message names only product_lot.
   */
  @NonNull
  public static PackingLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A layout whose root is not a CardView fails here with ClassCastException, before any child
      // is looked up.
      CardView cardViewProduct = (CardView) rootView;

      id = R.id.initial_qty;
      // The generic result is cast to the declared type on assignment, so a view with this id but
      // of another class throws ClassCastException instead of giving null.
      TextView initialQty = ViewBindings.findChildViewById(rootView, id);
      if (initialQty == null) {
        break missingId;
      }

      id = R.id.inventory_line_owner;
      TextView inventoryLineOwner = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineOwner == null) {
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

      id = R.id.qty_on_hand;
      TextView qtyOnHand = ViewBindings.findChildViewById(rootView, id);
      if (qtyOnHand == null) {
        break missingId;
      }

      id = R.id.quantity_title;
      TextView quantityTitle = ViewBindings.findChildViewById(rootView, id);
      if (quantityTitle == null) {
        break missingId;
      }

      id = R.id.reserved_container;
      LinearLayout reservedContainer = ViewBindings.findChildViewById(rootView, id);
      if (reservedContainer == null) {
        break missingId;
      }

      id = R.id.reserved_qty;
      TextView reservedQty = ViewBindings.findChildViewById(rootView, id);
      if (reservedQty == null) {
        break missingId;
      }

      id = R.id.reserved_title;
      TextView reservedTitle = ViewBindings.findChildViewById(rootView, id);
      if (reservedTitle == null) {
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

      id = R.id.textViewCarrier;
      TextView textViewCarrier = ViewBindings.findChildViewById(rootView, id);
      if (textViewCarrier == null) {
        break missingId;
      }

      id = R.id.theoretical_title;
      TextView theoreticalTitle = ViewBindings.findChildViewById(rootView, id);
      if (theoreticalTitle == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      return new PackingLineBinding((CardView) rootView, cardViewProduct, initialQty,
          inventoryLineOwner, productLot, productName, productQty, qtyOnHand, quantityTitle,
          reservedContainer, reservedQty, reservedTitle, sourceLocation, stateView,
          textViewCarrier, theoreticalTitle, viewForeground);
    }
    // Reached only through a break; getResourceName turns the int id into the package:type/name
    // form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
