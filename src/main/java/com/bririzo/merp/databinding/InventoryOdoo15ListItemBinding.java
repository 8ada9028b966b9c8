/*
 * Binds the inventory_odoo15_list_item layout, a CardView holding product, location, quantity and
 * date texts, plus/minus image buttons, a menu button and several panels, into one object of final
 * fields. inflate builds the tree and always finishes through bind. bind looks up 26 children by
 * id in field order and takes the root itself as mainView. It stops at the first missing id, so
 * one absent view prevents the whole binding from being created. Callers read the public fields
 * directly; nothing here changes after construction.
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
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class InventoryOdoo15ListItemBinding implements ViewBinding {
  /**
   * Private but returned by getRoot(). bind passes the same object in again as mainView, so both
   * references point to one view.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView actionApply;

  @NonNull
  public final TextView actionHistory;

  @NonNull
  public final TextView actionSet;

  @NonNull
  public final LinearLayout buttonsPanel;

  @NonNull
  public final ImageButton ibMinus;

  @NonNull
  public final ImageButton ibPlus;

  @NonNull
  public final LinearLayout itemsLinear;

  @NonNull
  public final TextView locationValue;

  /**
   * Not looked up by id. bind assigns the root CardView itself, so mainView == getRoot() on every
   * instance.
   */
  @NonNull
  public final CardView mainView;

  /**
   * Declared as AppCompatImageButton rather than ImageButton. The view carrying menu_button must
   * be that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageButton menuButton;

  @NonNull
  public final TextView productValue;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final TextView tvAvailable;

  @NonNull
  public final TextView tvAvailableTitle;

  @NonNull
  public final TextView tvCountedQty;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDifference;

  @NonNull
  public final TextView tvDifferenceTitle;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvLot;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOnHand;

  @NonNull
  public final TextView tvOnHandTitle;

  @NonNull
  public final TextView tvOwner;

  @NonNull
  public final TextView tvPackage;

  @NonNull
  public final TextView tvUom;

  @NonNull
  public final TextView tvUser;

  /**
   * Many arguments share the TextView type, so swapping two in the call from bind would still
   * compile but would wire fields to the wrong views. Argument order must match this parameter
   * list exactly.
   */
  private InventoryOdoo15ListItemBinding(@NonNull CardView rootView, @NonNull TextView actionApply,
      @NonNull TextView actionHistory, @NonNull TextView actionSet,
      @NonNull LinearLayout buttonsPanel, @NonNull ImageButton ibMinus,
      @NonNull ImageButton ibPlus, @NonNull LinearLayout itemsLinear,
      @NonNull TextView locationValue, @NonNull CardView mainView,
      @NonNull AppCompatImageButton menuButton, @NonNull TextView productValue,
      @NonNull LinearLayout stateView, @NonNull TextView tvAvailable,
      @NonNull TextView tvAvailableTitle, @NonNull TextView tvCountedQty, @NonNull TextView tvDate,
      @NonNull TextView tvDifference, @NonNull TextView tvDifferenceTitle,
      @NonNull TextView tvLocation, @NonNull TextView tvLot, @NonNull TextView tvName,
      @NonNull TextView tvOnHand, @NonNull TextView tvOnHandTitle, @NonNull TextView tvOwner,
      @NonNull TextView tvPackage, @NonNull TextView tvUom, @NonNull TextView tvUser) {
    this.rootView = rootView;
    this.actionApply = actionApply;
    this.actionHistory = actionHistory;
    this.actionSet = actionSet;
    this.buttonsPanel = buttonsPanel;
    this.ibMinus = ibMinus;
    this.ibPlus = ibPlus;
    this.itemsLinear = itemsLinear;
    this.locationValue = locationValue;
    this.mainView = mainView;
    this.menuButton = menuButton;
    this.productValue = productValue;
    this.stateView = stateView;
    this.tvAvailable = tvAvailable;
    this.tvAvailableTitle = tvAvailableTitle;
    this.tvCountedQty = tvCountedQty;
    this.tvDate = tvDate;
    this.tvDifference = tvDifference;
    this.tvDifferenceTitle = tvDifferenceTitle;
    this.tvLocation = tvLocation;
    this.tvLot = tvLot;
    this.tvName = tvName;
    this.tvOnHand = tvOnHand;
    this.tvOnHandTitle = tvOnHandTitle;
    this.tvOwner = tvOwner;
    this.tvPackage = tvPackage;
    this.tvUom = tvUom;
    this.tvUser = tvUser;
  }

  /**
   * Narrows the ViewBinding return type to CardView, so callers can use card methods on the root
   * without a cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static InventoryOdoo15ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InventoryOdoo15ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for layout params. Attachment is done by hand below, and a
    // null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.inventory_odoo15_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InventoryOdoo15ListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each block sets id before its lookup, so on any break id names the first view that is
    // missing. For example, if tv_date is absent, every lookup before it succeeds and the error
    // names tv_date. Lookups after it are never run.
    missingId: {
      id = R.id.action_apply;
      TextView actionApply = ViewBindings.findChildViewById(rootView, id);
      if (actionApply == null) {
        break missingId;
      }

      id = R.id.action_history;
      TextView actionHistory = ViewBindings.findChildViewById(rootView, id);
      if (actionHistory == null) {
        break missingId;
      }

      id = R.id.action_set;
      TextView actionSet = ViewBindings.findChildViewById(rootView, id);
      if (actionSet == null) {
        break missingId;
      }

      id = R.id.buttons_panel;
      LinearLayout buttonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonsPanel == null) {
        break missingId;
      }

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

      id = R.id.items_linear;
      LinearLayout itemsLinear = ViewBindings.findChildViewById(rootView, id);
      if (itemsLinear == null) {
        break missingId;
      }

      id = R.id.location_value;
      TextView locationValue = ViewBindings.findChildViewById(rootView, id);
      if (locationValue == null) {
        break missingId;
      }

      // The cast happens between lookups. A root that is not a CardView throws ClassCastException
      // only after the first eight children were found. If one of those is missing, the missing-id
      // error is raised first.
      CardView mainView = (CardView) rootView;

      id = R.id.menu_button;
      // The generic result is cast to AppCompatImageButton at this assignment. This is the only
      // lookup here whose type is narrower than a framework widget.
      AppCompatImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.product_value;
      TextView productValue = ViewBindings.findChildViewById(rootView, id);
      if (productValue == null) {
        break missingId;
      }

      id = R.id.state_view;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.tv_available;
      TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailable == null) {
        break missingId;
      }

      id = R.id.tv_available_title;
      TextView tvAvailableTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailableTitle == null) {
        break missingId;
      }

      id = R.id.tv_counted_qty;
      TextView tvCountedQty = ViewBindings.findChildViewById(rootView, id);
      if (tvCountedQty == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_difference;
      TextView tvDifference = ViewBindings.findChildViewById(rootView, id);
      if (tvDifference == null) {
        break missingId;
      }

      id = R.id.tv_difference_title;
      TextView tvDifferenceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDifferenceTitle == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_lot;
      TextView tvLot = ViewBindings.findChildViewById(rootView, id);
      if (tvLot == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_on_hand;
      TextView tvOnHand = ViewBindings.findChildViewById(rootView, id);
      if (tvOnHand == null) {
        break missingId;
      }

      id = R.id.tv_on_hand_title;
      TextView tvOnHandTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnHandTitle == null) {
        break missingId;
      }

      id = R.id.tv_owner;
      TextView tvOwner = ViewBindings.findChildViewById(rootView, id);
      if (tvOwner == null) {
        break missingId;
      }

      id = R.id.tv_package;
      TextView tvPackage = ViewBindings.findChildViewById(rootView, id);
      if (tvPackage == null) {
        break missingId;
      }

      id = R.id.tv_uom;
      TextView tvUom = ViewBindings.findChildViewById(rootView, id);
      if (tvUom == null) {
        break missingId;
      }

      id = R.id.tv_user;
      TextView tvUser = ViewBindings.findChildViewById(rootView, id);
      if (tvUser == null) {
        break missingId;
      }

      // This is the same cast as the one that produced mainView, so both constructor arguments are
      // the same object.
      return new InventoryOdoo15ListItemBinding((CardView) rootView, actionApply, actionHistory,
          actionSet, buttonsPanel, ibMinus, ibPlus, itemsLinear, locationValue, mainView,
          menuButton, productValue, stateView, tvAvailable, tvAvailableTitle, tvCountedQty, tvDate,
          tvDifference, tvDifferenceTitle, tvLocation, tvLot, tvName, tvOnHand, tvOnHandTitle,
          tvOwner, tvPackage, tvUom, tvUser);
    }
    // getResourceName converts the int id into its full package:id/name, which is then added to
    // the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
