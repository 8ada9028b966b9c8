/*
 * Holds direct references to the views of one stock-picking list row whose root is a CardView, so
 * callers reach each child without looking it up again. Either inflate overload builds the row
 * from the list_item_stock_picking layout and passes it to bind. A caller can also pass an
 * existing row view straight to bind. bind looks up each required child in a fixed order and hands
 * them all to the private constructor, so a binding exists only when every child was found. After
 * that the binding only holds final fields and does no further lookups.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Instances come only from bind, because the constructor is private. Every public field is set
 * once and stays non-null for the binding's life.
 */
public final class ListItemStockPickingBinding implements ViewBinding {
  /**
   * The row's top view, returned by getRoot. It is the same object as the cardView field.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each public field below holds the child that bind found under the matching ID. None of them is
   * null once the binding exists.
   */
  @NonNull
  public final TextView actionAddPackages;

  @NonNull
  public final TextView actionFreight;

  @NonNull
  public final TextView actionMove;

  @NonNull
  public final TextView actionPrint;

  @NonNull
  public final TextView actionQty;

  @NonNull
  public final TextView actionValidateTransfer;

  @NonNull
  public final RelativeLayout batchTransfersBtnsLayout;

  @NonNull
  public final View bottomAnchor;

  @NonNull
  public final RelativeLayout buttonsLayout;

  /**
   * Filled without a child lookup: bind casts the root itself into this field, so it always equals
   * getRoot().
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView mgtTag;

  @NonNull
  public final TextView pickingHeadline;

  @NonNull
  public final AppCompatImageButton pickingMenuButton;

  @NonNull
  public final LinearLayout popupAnchor;

  @NonNull
  public final TextView sdTag;

  @NonNull
  public final View separator;

  @NonNull
  public final View separator2;

  @NonNull
  public final TextView textViewAssignedUser;

  @NonNull
  public final TextView textViewBackOrder;

  @NonNull
  public final TextView textViewCarrier;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDest;

  @NonNull
  public final TextView textViewPartner;

  @NonNull
  public final TextView textViewPrioritiseOrders;

  @NonNull
  public final TextView textViewPrioritiseOrdersLabel;

  @NonNull
  public final TextView textViewSourceDocument;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView textViewWeight;

  @NonNull
  public final TextView tvAvailability;

  @NonNull
  public final TextView tvFreightService;

  @NonNull
  public final TextView tvOrderNr;

  @NonNull
  public final TextView tvRecipientName;

  /**
   * Stores views that bind has already checked and does no checks of its own. Keeping it private
   * is what keeps every field non-null.
   */
  private ListItemStockPickingBinding(@NonNull CardView rootView,
      @NonNull TextView actionAddPackages, @NonNull TextView actionFreight,
      @NonNull TextView actionMove, @NonNull TextView actionPrint, @NonNull TextView actionQty,
      @NonNull TextView actionValidateTransfer, @NonNull RelativeLayout batchTransfersBtnsLayout,
      @NonNull View bottomAnchor, @NonNull RelativeLayout buttonsLayout, @NonNull CardView cardView,
      @NonNull TextView mgtTag, @NonNull TextView pickingHeadline,
      @NonNull AppCompatImageButton pickingMenuButton, @NonNull LinearLayout popupAnchor,
      @NonNull TextView sdTag, @NonNull View separator, @NonNull View separator2,
      @NonNull TextView textViewAssignedUser, @NonNull TextView textViewBackOrder,
      @NonNull TextView textViewCarrier, @NonNull TextView textViewDate,
      @NonNull TextView textViewDest, @NonNull TextView textViewPartner,
      @NonNull TextView textViewPrioritiseOrders, @NonNull TextView textViewPrioritiseOrdersLabel,
      @NonNull TextView textViewSourceDocument, @NonNull TextView textViewState,
      @NonNull TextView textViewWeight, @NonNull TextView tvAvailability,
      @NonNull TextView tvFreightService, @NonNull TextView tvOrderNr,
      @NonNull TextView tvRecipientName) {
    this.rootView = rootView;
    this.actionAddPackages = actionAddPackages;
    this.actionFreight = actionFreight;
    this.actionMove = actionMove;
    this.actionPrint = actionPrint;
    this.actionQty = actionQty;
    this.actionValidateTransfer = actionValidateTransfer;
    this.batchTransfersBtnsLayout = batchTransfersBtnsLayout;
    this.bottomAnchor = bottomAnchor;
    this.buttonsLayout = buttonsLayout;
    this.cardView = cardView;
    this.mgtTag = mgtTag;
    this.pickingHeadline = pickingHeadline;
    this.pickingMenuButton = pickingMenuButton;
    this.popupAnchor = popupAnchor;
    this.sdTag = sdTag;
    this.separator = separator;
    this.separator2 = separator2;
    this.textViewAssignedUser = textViewAssignedUser;
    this.textViewBackOrder = textViewBackOrder;
    this.textViewCarrier = textViewCarrier;
    this.textViewDate = textViewDate;
    this.textViewDest = textViewDest;
    this.textViewPartner = textViewPartner;
    this.textViewPrioritiseOrders = textViewPrioritiseOrders;
    this.textViewPrioritiseOrdersLabel = textViewPrioritiseOrdersLabel;
    this.textViewSourceDocument = textViewSourceDocument;
    this.textViewState = textViewState;
    this.textViewWeight = textViewWeight;
    this.tvAvailability = tvAvailability;
    this.tvFreightService = tvFreightService;
    this.tvOrderNr = tvOrderNr;
    this.tvRecipientName = tvRecipientName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // Narrows the interface's return type to CardView, so callers can use card methods without a
    // cast.
    return rootView;
  }

  /**
   * Convenience form for callers with no container at hand.
   */
  @NonNull
  public static ListItemStockPickingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build LayoutParams from, so the root's
    // own layout_ attributes are not applied until some container adds the row.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemStockPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so parent only supplies LayoutParams for the
    // root. Inflating with true would return the parent rather than the row, and bind would then
    // search the wrong view. Attaching is done by hand below instead.
    View root = inflater.inflate(R.layout.list_item_stock_picking, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view inflated elsewhere, for example a recycled row. The view must be a CardView
   * with every listed child beneath it. Otherwise this throws a ClassCastException, or a
   * NullPointerException naming the first ID that was not found.
   */
  @NonNull
  public static ListItemStockPickingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below with id still
    // holding the ID that failed. A full pass returns from inside the block and never reaches that
    // path.
    missingId: {
      // id is assigned before each lookup, not after, so a break leaves it naming exactly the view
      // that failed. When several children are absent, only the first one in this order is
      // reported.
      id = R.id.action_add_packages;
      // ViewBindings.findChildViewById searches the views beneath rootView, not rootView itself,
      // and returns null when nothing matches. If a view with this ID is not a TextView, the
      // assignment fails with a ClassCastException instead of yielding null.
      TextView actionAddPackages = ViewBindings.findChildViewById(rootView, id);
      if (actionAddPackages == null) {
        break missingId;
      }

      id = R.id.action_freight;
      TextView actionFreight = ViewBindings.findChildViewById(rootView, id);
      if (actionFreight == null) {
        break missingId;
      }

      id = R.id.action_move;
      TextView actionMove = ViewBindings.findChildViewById(rootView, id);
      if (actionMove == null) {
        break missingId;
      }

      id = R.id.action_print;
      TextView actionPrint = ViewBindings.findChildViewById(rootView, id);
      if (actionPrint == null) {
        break missingId;
      }

      id = R.id.action_qty;
      TextView actionQty = ViewBindings.findChildViewById(rootView, id);
      if (actionQty == null) {
        break missingId;
      }

      id = R.id.action_validate_transfer;
      TextView actionValidateTransfer = ViewBindings.findChildViewById(rootView, id);
      if (actionValidateTransfer == null) {
        break missingId;
      }

      id = R.id.batch_transfers_btns_layout;
      RelativeLayout batchTransfersBtnsLayout = ViewBindings.findChildViewById(rootView, id);
      if (batchTransfersBtnsLayout == null) {
        break missingId;
      }

      // Typed as plain View, so a view of any class with this ID is accepted. The same holds for
      // separator and separator2.
      id = R.id.bottom_anchor;
      View bottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnchor == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      RelativeLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      // No lookup and no change to id here: the root itself fills cardView. The cast throws a
      // ClassCastException if the root is some other view type.
      CardView cardView = (CardView) rootView;

      id = R.id.mgt_tag;
      TextView mgtTag = ViewBindings.findChildViewById(rootView, id);
      if (mgtTag == null) {
        break missingId;
      }

      id = R.id.picking_headline;
      TextView pickingHeadline = ViewBindings.findChildViewById(rootView, id);
      if (pickingHeadline == null) {
        break missingId;
      }

      id = R.id.picking_menu_button;
      // The view found must be an AppCompatImageButton or a subclass of it, or the assignment
      // throws a ClassCastException.
      AppCompatImageButton pickingMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (pickingMenuButton == null) {
        break missingId;
      }

      id = R.id.popup_anchor;
      LinearLayout popupAnchor = ViewBindings.findChildViewById(rootView, id);
      if (popupAnchor == null) {
        break missingId;
      }

      id = R.id.sd_tag;
      TextView sdTag = ViewBindings.findChildViewById(rootView, id);
      if (sdTag == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.textViewAssignedUser;
      TextView textViewAssignedUser = ViewBindings.findChildViewById(rootView, id);
      if (textViewAssignedUser == null) {
        break missingId;
      }

      id = R.id.textViewBackOrder;
      TextView textViewBackOrder = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackOrder == null) {
        break missingId;
      }

      id = R.id.textViewCarrier;
      TextView textViewCarrier = ViewBindings.findChildViewById(rootView, id);
      if (textViewCarrier == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDest;
      TextView textViewDest = ViewBindings.findChildViewById(rootView, id);
      if (textViewDest == null) {
        break missingId;
      }

      id = R.id.textViewPartner;
      TextView textViewPartner = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartner == null) {
        break missingId;
      }

      id = R.id.textViewPrioritiseOrders;
      TextView textViewPrioritiseOrders = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrioritiseOrders == null) {
        break missingId;
      }

      id = R.id.textViewPrioritiseOrdersLabel;
      TextView textViewPrioritiseOrdersLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrioritiseOrdersLabel == null) {
        break missingId;
      }

      id = R.id.textViewSourceDocument;
      TextView textViewSourceDocument = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceDocument == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.textViewWeight;
      TextView textViewWeight = ViewBindings.findChildViewById(rootView, id);
      if (textViewWeight == null) {
        break missingId;
      }

      id = R.id.tv_availability;
      TextView tvAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailability == null) {
        break missingId;
      }

      id = R.id.tv_freight_service;
      TextView tvFreightService = ViewBindings.findChildViewById(rootView, id);
      if (tvFreightService == null) {
        break missingId;
      }

      id = R.id.tv_order_nr;
      TextView tvOrderNr = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNr == null) {
        break missingId;
      }

      id = R.id.tv_recipient_name;
      TextView tvRecipientName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientName == null) {
        break missingId;
      }

      // Reached only after every lookup above succeeded. The root is cast a second time for the
      // rootView field, so rootView and cardView hold the same CardView.
      return new ListItemStockPickingBinding((CardView) rootView, actionAddPackages, actionFreight,
          actionMove, actionPrint, actionQty, actionValidateTransfer, batchTransfersBtnsLayout,
          bottomAnchor, buttonsLayout, cardView, mgtTag, pickingHeadline, pickingMenuButton,
          popupAnchor, sdTag, separator, separator2, textViewAssignedUser, textViewBackOrder,
          textViewCarrier, textViewDate, textViewDest, textViewPartner, textViewPrioritiseOrders,
          textViewPrioritiseOrdersLabel, textViewSourceDocument, textViewState, textViewWeight,
          tvAvailability, tvFreightService, tvOrderNr, tvRecipientName);
    }
    // Reached only by a break. getResourceName gives the full name, e.g.
    // "com.bririzo.merp:id/tv_order_nr" for R.id.tv_order_nr, which is easier to trace than the
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null makes a layout that lacks a required child fail at
    // bind time, not later when a field is first used. The message carries the name resolved
    // above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
