/*
 * Holds typed references to the twenty child views of the item_internal_transfer_card layout under
 * its CardView root. These include a RelativeLayout view_background, a ConstraintLayout
 * view_foreground, a delete icon and delete text, and title and value text views for location,
 * lot, owner and package next to product name and qty. Both inflate overloads build the layout and
 * pass its root to bind. bind looks up the twenty ids in a fixed order and either returns a
 * complete binding or throws, naming the first id it could not find. Apart from the final view
 * fields, the binding holds no state.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemInternalTransferCardBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, typed as the CardView that bind casts the root to.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Bound to id background_view, a LinearLayout, and not the same view as viewBackground, which is
   * bound to view_background and is a RelativeLayout.
   */
  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final TextView btnActionDelete;

  @NonNull
  public final LinearLayout cardContent;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final LinearLayout layoutLot;

  /**
   * A single LinearLayout id covering both owner and package, unlike lot, which has its own
   * layout_lot container.
   */
  @NonNull
  public final LinearLayout layoutOwnerPackage;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final TextView lotSnName;

  @NonNull
  public final LinearLayout nameContent;

  @NonNull
  public final TextView ownerName;

  @NonNull
  public final TextView packageName;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView qty;

  /**
   * Typed as plain View, so bind accepts any widget class at separator and this lookup can only
   * fail by being absent, never by a cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvLocationTitle;

  @NonNull
  public final TextView tvLotTitle;

  @NonNull
  public final TextView tvOwnerTitle;

  @NonNull
  public final TextView tvPackageTitle;

  @NonNull
  public final RelativeLayout viewBackground;

  /**
   * The androidx ConstraintLayout class, so the view at view_foreground must be that class or a
   * subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final ConstraintLayout viewForeground;

  /**
   * Private, so instances come only from bind after all twenty lookups succeeded; the constructor
   * only stores references.
   */
  private ItemInternalTransferCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull TextView btnActionDelete,
      @NonNull LinearLayout cardContent, @NonNull ImageView deleteIcon,
      @NonNull LinearLayout layoutLot, @NonNull LinearLayout layoutOwnerPackage,
      @NonNull TextView locationName, @NonNull TextView lotSnName, @NonNull LinearLayout nameContent,
      @NonNull TextView ownerName, @NonNull TextView packageName, @NonNull TextView productName,
      @NonNull TextView qty, @NonNull View separator, @NonNull TextView tvLocationTitle,
      @NonNull TextView tvLotTitle, @NonNull TextView tvOwnerTitle, @NonNull TextView tvPackageTitle,
      @NonNull RelativeLayout viewBackground, @NonNull ConstraintLayout viewForeground) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnActionDelete = btnActionDelete;
    this.cardContent = cardContent;
    this.deleteIcon = deleteIcon;
    this.layoutLot = layoutLot;
    this.layoutOwnerPackage = layoutOwnerPackage;
    this.locationName = locationName;
    this.lotSnName = lotSnName;
    this.nameContent = nameContent;
    this.ownerName = ownerName;
    this.packageName = packageName;
    this.productName = productName;
    this.qty = qty;
    this.separator = separator;
    this.tvLocationTitle = tvLocationTitle;
    this.tvLotTitle = tvLotTitle;
    this.tvOwnerTitle = tvOwnerTitle;
    this.tvPackageTitle = tvPackageTitle;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInternalTransferCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the card is left free for the caller to add
    // wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInternalTransferCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the card root itself rather than the
    // parent, which is what bind must receive. Parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.item_internal_transfer_card, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException here, so a parent
      // must be supplied whenever attaching is asked for.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInternalTransferCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.background_view;
      // The ids are tried in the order of the fields. If both layout_lot and view_foreground are
      // absent, the break happens at layout_lot and only that id is reported.
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.btn_action_delete;
      TextView btnActionDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnActionDelete == null) {
        break missingId;
      }

      id = R.id.card_content;
      LinearLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.layout_lot;
      LinearLayout layoutLot = ViewBindings.findChildViewById(rootView, id);
      if (layoutLot == null) {
        break missingId;
      }

      id = R.id.layout_owner_package;
      LinearLayout layoutOwnerPackage = ViewBindings.findChildViewById(rootView, id);
      if (layoutOwnerPackage == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = ViewBindings.findChildViewById(rootView, id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.lot_sn_name;
      TextView lotSnName = ViewBindings.findChildViewById(rootView, id);
      if (lotSnName == null) {
        break missingId;
      }

      id = R.id.name_content;
      LinearLayout nameContent = ViewBindings.findChildViewById(rootView, id);
      if (nameContent == null) {
        break missingId;
      }

      id = R.id.owner_name;
      TextView ownerName = ViewBindings.findChildViewById(rootView, id);
      if (ownerName == null) {
        break missingId;
      }

      id = R.id.package_name;
      TextView packageName = ViewBindings.findChildViewById(rootView, id);
      if (packageName == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      // Id and field share the name qty; like every lookup here, findChildViewById searches only
      // inside rootView.
      id = R.id.qty;
      TextView qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tv_location_title;
      TextView tvLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationTitle == null) {
        break missingId;
      }

      id = R.id.tv_lot_title;
      TextView tvLotTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLotTitle == null) {
        break missingId;
      }

      id = R.id.tv_owner_title;
      TextView tvOwnerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOwnerTitle == null) {
        break missingId;
      }

      id = R.id.tv_package_title;
      TextView tvPackageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageTitle == null) {
        break missingId;
      }

      id = R.id.view_background;
      RelativeLayout viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      ConstraintLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CardView, even though all twenty children
      // were found.
      return new ItemInternalTransferCardBinding((CardView) rootView, backgroundView, btnActionDelete,
          cardContent, deleteIcon, layoutLot, layoutOwnerPackage, locationName, lotSnName,
          nameContent, ownerName, packageName, productName, qty, separator, tvLocationTitle,
          tvLotTitle, tvOwnerTitle, tvPackageTitle, viewBackground, viewForeground);
    }
    // Reached only through a break. getResourceName gives a full name such as
    // com.bririzo.merp:id/background_view for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
