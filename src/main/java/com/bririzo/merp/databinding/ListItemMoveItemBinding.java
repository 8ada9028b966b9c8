/*
 * Gives typed access to the nine child views of the list_item_move_item row: eight TextViews and
 * one ImageView. Inflation ends in bind, which resolves each child once in a fixed order. It
 * returns a holder of final references, or throws naming the first id that could not be found. No
 * state is kept beyond those references.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemMoveItemBinding implements ViewBinding {
  /**
   * Typed RelativeLayout because bind casts the received root. A layout with another top-level
   * type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView initialQty;

  @NonNull
  public final TextView itemAmount;

  @NonNull
  public final TextView itemDestination;

  @NonNull
  public final TextView itemLot;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemOwner;

  @NonNull
  public final TextView itemPackage;

  @NonNull
  public final TextView itemSource;

  @NonNull
  public final ImageView scanIcon;

  private ListItemMoveItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView initialQty,
      @NonNull TextView itemAmount, @NonNull TextView itemDestination, @NonNull TextView itemLot,
      @NonNull TextView itemName, @NonNull TextView itemOwner, @NonNull TextView itemPackage,
      @NonNull TextView itemSource, @NonNull ImageView scanIcon) {
    this.rootView = rootView;
    this.initialQty = initialQty;
    this.itemAmount = itemAmount;
    this.itemDestination = itemDestination;
    this.itemLot = itemLot;
    this.itemName = itemName;
    this.itemOwner = itemOwner;
    this.itemPackage = itemPackage;
    this.itemSource = itemSource;
    this.scanIcon = scanIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMoveItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMoveItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed at false, so parent supplies only layout params. addView attaches
    // afterwards, and attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_move_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMoveItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.initial_qty;
      TextView initialQty = ViewBindings.findChildViewById(rootView, id);
      if (initialQty == null) {
        break missingId;
      }

      id = R.id.item_amount;
      TextView itemAmount = ViewBindings.findChildViewById(rootView, id);
      if (itemAmount == null) {
        break missingId;
      }

      id = R.id.item_destination;
      TextView itemDestination = ViewBindings.findChildViewById(rootView, id);
      if (itemDestination == null) {
        break missingId;
      }

      id = R.id.item_lot;
      TextView itemLot = ViewBindings.findChildViewById(rootView, id);
      if (itemLot == null) {
        break missingId;
      }

      // item_name is also looked up by the model picker binding. Each lookup is scoped to the root
      // passed to bind, so the shared id resolves to this row's own view.
      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_owner;
      TextView itemOwner = ViewBindings.findChildViewById(rootView, id);
      if (itemOwner == null) {
        break missingId;
      }

      id = R.id.item_package;
      TextView itemPackage = ViewBindings.findChildViewById(rootView, id);
      if (itemPackage == null) {
        break missingId;
      }

      id = R.id.item_source;
      TextView itemSource = ViewBindings.findChildViewById(rootView, id);
      if (itemSource == null) {
        break missingId;
      }

      id = R.id.scan_icon;
      // The generic result is cast at this assignment. A view with the scan_icon id that is not an
      // ImageView throws ClassCastException instead of reaching the null check.
      ImageView scanIcon = ViewBindings.findChildViewById(rootView, id);
      if (scanIcon == null) {
        break missingId;
      }

      return new ListItemMoveItemBinding((RelativeLayout) rootView, initialQty, itemAmount,
          itemDestination, itemLot, itemName, itemOwner, itemPackage, itemSource, scanIcon);
    }
    // id still holds the failed lookup. If the first four views are found and item_name is not,
    // the message names item_name as package:id/item_name, regardless of the later views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
