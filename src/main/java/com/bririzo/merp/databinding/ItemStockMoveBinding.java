/*
 * Binds the item_stock_move layout, rooted at a CardView, to final fields: fourteen child views
 * found by id, plus cardView, which is the root itself. inflate passes the inflated root to bind,
 * and bind is the only caller of the private constructor, so an instance always holds every view.
 * Lookups run in a fixed order, and the first one that returns null ends binding with an exception
 * naming that id. The card is also available through getRoot.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemStockMoveBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView additionText;

  @NonNull
  public final TextView availableInBulkStock;

  @NonNull
  public final ImageView btnTransferToQuickInfo;

  /**
   * The same object as rootView and getRoot(): bind casts the root into this field instead of
   * searching for a child, so anything set on cardView applies to the root card.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView initialQty;

  @NonNull
  public final TextView productName;

  /**
   * A list nested inside the card; binding only finds it and sets no adapter or layout manager, so
   * callers must supply both before it shows rows.
   */
  @NonNull
  public final RecyclerView recyclerForProductsInPack;

  @NonNull
  public final TextView textCount;

  @NonNull
  public final TextView textViewDest;

  @NonNull
  public final TextView textViewSource;

  @NonNull
  public final TextView tvLotLabel;

  @NonNull
  public final TextView tvOwner;

  @NonNull
  public final TextView tvPackage;

  @NonNull
  public final TextView tvPickingName;

  @NonNull
  public final TextView tvSourceDocument;

  /**
   * Stores each argument as given; bind passes the same object for rootView and cardView.
   */
  private ItemStockMoveBinding(@NonNull CardView rootView, @NonNull TextView additionText,
      @NonNull TextView availableInBulkStock, @NonNull ImageView btnTransferToQuickInfo,
      @NonNull CardView cardView, @NonNull TextView initialQty, @NonNull TextView productName,
      @NonNull RecyclerView recyclerForProductsInPack, @NonNull TextView textCount,
      @NonNull TextView textViewDest, @NonNull TextView textViewSource,
      @NonNull TextView tvLotLabel, @NonNull TextView tvOwner, @NonNull TextView tvPackage,
      @NonNull TextView tvPickingName, @NonNull TextView tvSourceDocument) {
    this.rootView = rootView;
    this.additionText = additionText;
    this.availableInBulkStock = availableInBulkStock;
    this.btnTransferToQuickInfo = btnTransferToQuickInfo;
    this.cardView = cardView;
    this.initialQty = initialQty;
    this.productName = productName;
    this.recyclerForProductsInPack = recyclerForProductsInPack;
    this.textCount = textCount;
    this.textViewDest = textViewDest;
    this.textViewSource = textViewSource;
    this.tvLotLabel = tvLotLabel;
    this.tvOwner = tvOwner;
    this.tvPackage = tvPackage;
    this.tvPickingName = tvPickingName;
    this.tvSourceDocument = tvSourceDocument;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStockMoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout parameters during inflation, and attaching happens
   * afterwards through addView so bind still receives the card. attachToParent set to true needs a
   * non-null parent.
   */
  @NonNull
  public static ItemStockMoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_stock_move, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already holding this layout. Lookups search beneath rootView, so ids that
   * other layouts also use cannot pick up views outside this card.
   */
  @NonNull
  public static ItemStockMoveBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is set before every lookup, so on a break it still holds the id that came back null, and
    // no later view is searched.
    missingId: {
      id = R.id.addition_text;
      TextView additionText = ViewBindings.findChildViewById(rootView, id);
      if (additionText == null) {
        break missingId;
      }

      id = R.id.available_in_bulk_stock;
      TextView availableInBulkStock = ViewBindings.findChildViewById(rootView, id);
      if (availableInBulkStock == null) {
        break missingId;
      }

      id = R.id.btn_transfer_to_quick_info;
      ImageView btnTransferToQuickInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnTransferToQuickInfo == null) {
        break missingId;
      }

      // The cast happens in the middle of the lookups, so a root that is not a CardView throws
      // ClassCastException here, before the remaining views are searched and even if one of them
      // is missing.
      CardView cardView = (CardView) rootView;

      id = R.id.initial_qty;
      TextView initialQty = ViewBindings.findChildViewById(rootView, id);
      if (initialQty == null) {
        break missingId;
      }

      id = R.id.productName;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.recyclerForProductsInPack;
      RecyclerView recyclerForProductsInPack = ViewBindings.findChildViewById(rootView, id);
      if (recyclerForProductsInPack == null) {
        break missingId;
      }

      id = R.id.textCount;
      TextView textCount = ViewBindings.findChildViewById(rootView, id);
      if (textCount == null) {
        break missingId;
      }

      id = R.id.textViewDest;
      TextView textViewDest = ViewBindings.findChildViewById(rootView, id);
      if (textViewDest == null) {
        break missingId;
      }

      id = R.id.textViewSource;
      TextView textViewSource = ViewBindings.findChildViewById(rootView, id);
      if (textViewSource == null) {
        break missingId;
      }

      id = R.id.tv_lot_label;
      TextView tvLotLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLotLabel == null) {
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

      id = R.id.tv_picking_name;
      TextView tvPickingName = ViewBindings.findChildViewById(rootView, id);
      if (tvPickingName == null) {
        break missingId;
      }

      id = R.id.tv_source_document;
      TextView tvSourceDocument = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceDocument == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field; both casts yield the same
      // reference that cardView holds.
      return new ItemStockMoveBinding((CardView) rootView, additionText, availableInBulkStock,
          btnTransferToQuickInfo, cardView, initialQty, productName, recyclerForProductsInPack,
          textCount, textViewDest, textViewSource, tvLotLabel, tvOwner, tvPackage, tvPickingName,
          tvSourceDocument);
    }
    // For example, if the first three lookups succeed but initial_qty is absent, id still holds
    // R.id.initial_qty, and the message ends with that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
