/*
 * Holds typed references to the views of the putaway_line layout, a card row showing transfer
 * details as text plus a button for changing the location. Both inflate methods create the row and
 * hand it to bind. bind checks sixteen child ids in a fixed order and builds the holder only once
 * all of them are found. If one is missing, it throws a NullPointerException that names the first
 * absent id, so callers either get every field set or no binding at all.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PutawayLineBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView assignOwner;

  @NonNull
  public final TextView backOrder;

  @NonNull
  public final Button btnChangeLocation;

  /**
   * Not a child view: this is the root card itself, cast in bind, so it is the same object as
   * getRoot returns.
   */
  @NonNull
  public final CardView cardViewProduct;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView deadline;

  @NonNull
  public final TextView dstLocation;

  @NonNull
  public final TextView pickingName;

  @NonNull
  public final TextView productLot;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productQty;

  @NonNull
  public final TextView putawayLocation;

  @NonNull
  public final TextView scheduledDate;

  @NonNull
  public final TextView sourceDoc;

  @NonNull
  public final TextView srcLocation;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final LinearLayout viewForeground;

  private PutawayLineBinding(@NonNull CardView rootView, @NonNull TextView assignOwner,
      @NonNull TextView backOrder, @NonNull Button btnChangeLocation,
      @NonNull CardView cardViewProduct, @NonNull TextView contact, @NonNull TextView deadline,
      @NonNull TextView dstLocation, @NonNull TextView pickingName, @NonNull TextView productLot,
      @NonNull TextView productName, @NonNull TextView productQty,
      @NonNull TextView putawayLocation, @NonNull TextView scheduledDate,
      @NonNull TextView sourceDoc, @NonNull TextView srcLocation,
      @NonNull LinearLayout stateView, @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.assignOwner = assignOwner;
    this.backOrder = backOrder;
    this.btnChangeLocation = btnChangeLocation;
    this.cardViewProduct = cardViewProduct;
    this.contact = contact;
    this.deadline = deadline;
    this.dstLocation = dstLocation;
    this.pickingName = pickingName;
    this.productLot = productLot;
    this.productName = productName;
    this.productQty = productQty;
    this.putawayLocation = putawayLocation;
    this.scheduledDate = scheduledDate;
    this.sourceDoc = sourceDoc;
    this.srcLocation = srcLocation;
    this.stateView = stateView;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PutawayLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null parent and no attachment, so the row comes back detached and the layout
    // params on its XML root are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PutawayLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent set to false, so the inflater returns the row rather
    // than the parent. The parent, when given, still supplies layout params, and the manual
    // addView below performs any attachment.
    View root = inflater.inflate(R.layout.putaway_line, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise addView throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds every required child in declaration order. A null result jumps past the constructor to
   * the error path with id still set to that lookup. Because the root is cast only after the first
   * three lookups, a non-CardView root that also lacks assign_owner, back_order or
   * btn_change_location is reported as a missing id, not as a ClassCastException.
   */
  @NonNull
  public static PutawayLineBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step writes id before searching, so after a break id names exactly the view that was
      // not found.
      id = R.id.assign_owner;
      TextView assignOwner = ViewBindings.findChildViewById(rootView, id);
      if (assignOwner == null) {
        break missingId;
      }

      id = R.id.back_order;
      TextView backOrder = ViewBindings.findChildViewById(rootView, id);
      if (backOrder == null) {
        break missingId;
      }

      id = R.id.btn_change_location;
      Button btnChangeLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeLocation == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a CardView. The result also becomes
      // the root field in the constructor call.
      CardView cardViewProduct = (CardView) rootView;

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.deadline;
      TextView deadline = ViewBindings.findChildViewById(rootView, id);
      if (deadline == null) {
        break missingId;
      }

      id = R.id.dst_location;
      TextView dstLocation = ViewBindings.findChildViewById(rootView, id);
      if (dstLocation == null) {
        break missingId;
      }

      id = R.id.picking_name;
      TextView pickingName = ViewBindings.findChildViewById(rootView, id);
      if (pickingName == null) {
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

      id = R.id.putaway_location;
      TextView putawayLocation = ViewBindings.findChildViewById(rootView, id);
      if (putawayLocation == null) {
        break missingId;
      }

      id = R.id.scheduled_date;
      TextView scheduledDate = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDate == null) {
        break missingId;
      }

      id = R.id.source_doc;
      TextView sourceDoc = ViewBindings.findChildViewById(rootView, id);
      if (sourceDoc == null) {
        break missingId;
      }

      id = R.id.src_location;
      TextView srcLocation = ViewBindings.findChildViewById(rootView, id);
      if (srcLocation == null) {
        break missingId;
      }

      id = R.id.state_view;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // The same root object is passed both as rootView and as cardViewProduct.
      return new PutawayLineBinding((CardView) rootView, assignOwner, backOrder, btnChangeLocation,
          cardViewProduct, contact, deadline, dstLocation, pickingName, productLot, productName,
          productQty, putawayLocation, scheduledDate, sourceDoc, srcLocation, stateView,
          viewForeground);
    }
    // Only a break lands here. For example, a layout missing src_location produces the message
    // Missing required view with ID: followed by its package:id/src_location name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
