/*
 * Gives typed access to the fifteen child views of the list_item_one_location_inventory_line card.
 * These mix TextViews, ImageViews, an ImageButton, LinearLayouts and a RelativeLayout. Both
 * inflate overloads end in bind, which resolves every child once in a fixed order. It either
 * builds a holder of final references or throws naming the first id that is absent. The public
 * fields are fixed at construction, and getRoot returns the CardView that callers add to a list or
 * container.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public final class ListItemOneLocationInventoryLineBinding implements ViewBinding {
  /**
   * Typed CardView because bind casts the root it receives. A layout with another top-level type
   * throws ClassCastException there, after every child lookup has already succeeded.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton btnEditInventory;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView inventoryLineLocation;

  @NonNull
  public final TextView inventoryLineLot;

  @NonNull
  public final TextView inventoryLineOwner;

  @NonNull
  public final TextView inventoryLinePack;

  @NonNull
  public final TextView inventoryLineProduct;

  @NonNull
  public final TextView inventoryLineRealQty;

  @NonNull
  public final TextView inventoryLineTheoreticalQty;

  @NonNull
  public final ImageView ivWarning;

  @NonNull
  public final TextView quantityTitle;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final TextView theoreticalTitle;

  /**
   * viewBackground and viewForeground are separate children of the card, a RelativeLayout and a
   * LinearLayout. Each is found by its own id, not by its position in the layout.
   */
  @NonNull
  public final RelativeLayout viewBackground;

  @NonNull
  public final LinearLayout viewForeground;

  private ListItemOneLocationInventoryLineBinding(@NonNull CardView rootView,
      @NonNull ImageButton btnEditInventory, @NonNull ImageView deleteIcon,
      @NonNull TextView inventoryLineLocation, @NonNull TextView inventoryLineLot,
      @NonNull TextView inventoryLineOwner, @NonNull TextView inventoryLinePack,
      @NonNull TextView inventoryLineProduct, @NonNull TextView inventoryLineRealQty,
      @NonNull TextView inventoryLineTheoreticalQty, @NonNull ImageView ivWarning,
      @NonNull TextView quantityTitle, @NonNull LinearLayout stateView,
      @NonNull TextView theoreticalTitle, @NonNull RelativeLayout viewBackground,
      @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.btnEditInventory = btnEditInventory;
    this.deleteIcon = deleteIcon;
    this.inventoryLineLocation = inventoryLineLocation;
    this.inventoryLineLot = inventoryLineLot;
    this.inventoryLineOwner = inventoryLineOwner;
    this.inventoryLinePack = inventoryLinePack;
    this.inventoryLineProduct = inventoryLineProduct;
    this.inventoryLineRealQty = inventoryLineRealQty;
    this.inventoryLineTheoreticalQty = inventoryLineTheoreticalQty;
    this.ivWarning = ivWarning;
    this.quantityTitle = quantityTitle;
    this.stateView = stateView;
    this.theoreticalTitle = theoreticalTitle;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemOneLocationInventoryLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card is not attached and its layout params are not built
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemOneLocationInventoryLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed at false, so parent supplies only layout params. The card is attached
    // afterwards by addView, and attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.list_item_one_location_inventory_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemOneLocationInventoryLineBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_edit_inventory;
      // btn_edit_inventory is looked up first and must be an ImageButton. The generic result is
      // cast at this assignment, so a plain ImageView with that id throws ClassCastException
      // instead of reaching the null check.
      ImageButton btnEditInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnEditInventory == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.inventory_line_location;
      TextView inventoryLineLocation = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineLocation == null) {
        break missingId;
      }

      id = R.id.inventory_line_lot;
      TextView inventoryLineLot = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineLot == null) {
        break missingId;
      }

      id = R.id.inventory_line_owner;
      TextView inventoryLineOwner = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineOwner == null) {
        break missingId;
      }

      id = R.id.inventory_line_pack;
      TextView inventoryLinePack = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLinePack == null) {
        break missingId;
      }

      id = R.id.inventory_line_product;
      TextView inventoryLineProduct = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineProduct == null) {
        break missingId;
      }

      id = R.id.inventory_line_real_qty;
      TextView inventoryLineRealQty = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineRealQty == null) {
        break missingId;
      }

      id = R.id.inventory_line_theoretical_qty;
      TextView inventoryLineTheoreticalQty = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineTheoreticalQty == null) {
        break missingId;
      }

      id = R.id.iv_warning;
      // deleteIcon and ivWarning are both ImageViews. A view of another class under either id
      // fails the cast at its assignment.
      ImageView ivWarning = ViewBindings.findChildViewById(rootView, id);
      if (ivWarning == null) {
        break missingId;
      }

      id = R.id.quantity_title;
      TextView quantityTitle = ViewBindings.findChildViewById(rootView, id);
      if (quantityTitle == null) {
        break missingId;
      }

      id = R.id.state_view;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.theoretical_title;
      TextView theoreticalTitle = ViewBindings.findChildViewById(rootView, id);
      if (theoreticalTitle == null) {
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

      // Most arguments are TextViews, so a swapped pair would still compile yet bind fields to the
      // wrong views. The order here follows the constructor's parameter list, and every value is
      // non-null because each null case left the block earlier.
      return new ListItemOneLocationInventoryLineBinding((CardView) rootView, btnEditInventory,
          deleteIcon, inventoryLineLocation, inventoryLineLot, inventoryLineOwner,
          inventoryLinePack, inventoryLineProduct, inventoryLineRealQty,
          inventoryLineTheoreticalQty, ivWarning, quantityTitle, stateView, theoreticalTitle,
          viewBackground, viewForeground);
    }
    // id holds the lookup that failed. With the first eight views present and
    // inventory_line_theoretical_qty missing, the message names it as
    // package:id/inventory_line_theoretical_qty, even if later ids such as view_foreground are
    // also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
