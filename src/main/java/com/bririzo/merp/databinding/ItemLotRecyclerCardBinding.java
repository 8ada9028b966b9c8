/*
 * Holds typed references to the eight child views of the item_lot_recycler_card layout under its
 * CardView root. These are a background layout, delete and unlink buttons, a date layout and text
 * views for lot date, lot name, lot number and quantity count. The inflate overloads build the
 * layout and pass its root to bind. bind looks up every id in a fixed order and builds the binding
 * only when none is missing, otherwise it throws naming the first id that was absent.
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

public final class ItemLotRecyclerCardBinding implements ViewBinding {
  /**
   * Private and handed out by getRoot as a CardView, the type bind casts the root to.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnUnlink;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView lotDateTextView;

  @NonNull
  public final TextView lotNameTextView;

  @NonNull
  public final TextView lotNumberTextView;

  @NonNull
  public final TextView qtyCountTextView;

  /**
   * Private, so instances exist only after bind has found all eight views; nothing is checked
   * here.
   */
  private ItemLotRecyclerCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull Button btnDelete, @NonNull Button btnUnlink,
      @NonNull LinearLayout dateLayout, @NonNull TextView lotDateTextView,
      @NonNull TextView lotNameTextView, @NonNull TextView lotNumberTextView,
      @NonNull TextView qtyCountTextView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnDelete = btnDelete;
    this.btnUnlink = btnUnlink;
    this.dateLayout = dateLayout;
    this.lotDateTextView = lotDateTextView;
    this.lotNameTextView = lotNameTextView;
    this.lotNumberTextView = lotNumberTextView;
    this.qtyCountTextView = qtyCountTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLotRecyclerCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the card unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLotRecyclerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so inflate returns the card root rather than the parent, which bind
    // needs; a given parent still sets the root's layout params.
    View root = inflater.inflate(R.layout.item_lot_recycler_card, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, otherwise this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLotRecyclerCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // The id btn_delete is also used in item_colli_details; each binding searches only inside
      // its own root, so the two do not interfere.
      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_unlink;
      Button btnUnlink = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlink == null) {
        break missingId;
      }

      id = R.id.date_layout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.lot_date_text_view;
      TextView lotDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotDateTextView == null) {
        break missingId;
      }

      id = R.id.lot_name_text_view;
      TextView lotNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotNameTextView == null) {
        break missingId;
      }

      id = R.id.lot_number_text_view;
      TextView lotNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotNumberTextView == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CardView, even when all eight children were
      // found.
      return new ItemLotRecyclerCardBinding((CardView) rootView, backgroundView, btnDelete,
          btnUnlink, dateLayout, lotDateTextView, lotNameTextView, lotNumberTextView,
          qtyCountTextView);
    }
    // Only reached after a break. The message holds the full resource name of the first missing
    // id, for example com.bririzo.merp:id/btn_unlink when the earlier views are present but that
    // button is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
