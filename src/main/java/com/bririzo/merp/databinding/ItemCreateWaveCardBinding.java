/*
 * Holds typed references to the fourteen child views of the item_create_wave_card layout under its
 * CardView root. These are two action text views, a batch name, a picking info layout, a picking
 * name, an so text view, and text views with labels for back order, dates, partner, source and
 * state. Both inflate overloads build the layout and hand its root to bind, and bind also accepts
 * a root inflated elsewhere. bind checks the fourteen ids one after another and calls the
 * constructor only when all are present, so a returned binding never has a missing view.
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

public final class ItemCreateWaveCardBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a CardView, the type bind casts the root to.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Typed TextView although named as actions: bind assigns whatever view is found at action_delete
   * to a TextView, so a different widget class there fails with ClassCastException.
   */
  @NonNull
  public final TextView actionDelete;

  @NonNull
  public final TextView actionSetColor;

  @NonNull
  public final TextView batchName;

  /**
   * The only container among the fields; every other child reference is a TextView.
   */
  @NonNull
  public final LinearLayout pickingInfo;

  @NonNull
  public final TextView pickingNameTextView;

  @NonNull
  public final TextView soTextView;

  @NonNull
  public final TextView textViewBackOrder;

  @NonNull
  public final TextView textViewBackOrderLabel;

  @NonNull
  public final TextView textViewCreationDate;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewPartner;

  @NonNull
  public final TextView textViewPartnerLabel;

  @NonNull
  public final TextView textViewSourceLabel;

  @NonNull
  public final TextView textViewState;

  /**
   * Private, so instances come only from bind once all fourteen lookups have returned non-null
   * views.
   */
  private ItemCreateWaveCardBinding(@NonNull CardView rootView, @NonNull TextView actionDelete,
      @NonNull TextView actionSetColor, @NonNull TextView batchName,
      @NonNull LinearLayout pickingInfo, @NonNull TextView pickingNameTextView,
      @NonNull TextView soTextView, @NonNull TextView textViewBackOrder,
      @NonNull TextView textViewBackOrderLabel, @NonNull TextView textViewCreationDate,
      @NonNull TextView textViewDate, @NonNull TextView textViewPartner,
      @NonNull TextView textViewPartnerLabel, @NonNull TextView textViewSourceLabel,
      @NonNull TextView textViewState) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionSetColor = actionSetColor;
    this.batchName = batchName;
    this.pickingInfo = pickingInfo;
    this.pickingNameTextView = pickingNameTextView;
    this.soTextView = soTextView;
    this.textViewBackOrder = textViewBackOrder;
    this.textViewBackOrderLabel = textViewBackOrderLabel;
    this.textViewCreationDate = textViewCreationDate;
    this.textViewDate = textViewDate;
    this.textViewPartner = textViewPartner;
    this.textViewPartnerLabel = textViewPartnerLabel;
    this.textViewSourceLabel = textViewSourceLabel;
    this.textViewState = textViewState;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCreateWaveCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the card's root layout params come only from the layout
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCreateWaveCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the card root, which bind requires.
    // Passing parent here still lets the inflater build layout params suited to that parent.
    View root = inflater.inflate(R.layout.item_create_wave_card, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCreateWaveCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.action_delete;
      // Lookups run in the order listed. With both batch_name and textViewState absent, the break
      // happens at batch_name and only that id appears in the exception.
      TextView actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_set_color;
      TextView actionSetColor = ViewBindings.findChildViewById(rootView, id);
      if (actionSetColor == null) {
        break missingId;
      }

      id = R.id.batch_name;
      TextView batchName = ViewBindings.findChildViewById(rootView, id);
      if (batchName == null) {
        break missingId;
      }

      id = R.id.picking_info;
      LinearLayout pickingInfo = ViewBindings.findChildViewById(rootView, id);
      if (pickingInfo == null) {
        break missingId;
      }

      id = R.id.picking_name_text_view;
      TextView pickingNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (pickingNameTextView == null) {
        break missingId;
      }

      id = R.id.so_text_view;
      TextView soTextView = ViewBindings.findChildViewById(rootView, id);
      if (soTextView == null) {
        break missingId;
      }

      // From here the ids are camelCase, such as textViewBackOrder. R.id keeps each name as
      // written in the layout, and the field names come out the same in both styles.
      id = R.id.textViewBackOrder;
      TextView textViewBackOrder = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackOrder == null) {
        break missingId;
      }

      id = R.id.textViewBackOrderLabel;
      TextView textViewBackOrderLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackOrderLabel == null) {
        break missingId;
      }

      id = R.id.textViewCreationDate;
      TextView textViewCreationDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewCreationDate == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewPartner;
      TextView textViewPartner = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartner == null) {
        break missingId;
      }

      id = R.id.textViewPartnerLabel;
      TextView textViewPartnerLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartnerLabel == null) {
        break missingId;
      }

      id = R.id.textViewSourceLabel;
      TextView textViewSourceLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceLabel == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CardView, even when all fourteen children
      // were found.
      return new ItemCreateWaveCardBinding((CardView) rootView, actionDelete, actionSetColor,
          batchName, pickingInfo, pickingNameTextView, soTextView, textViewBackOrder,
          textViewBackOrderLabel, textViewCreationDate, textViewDate, textViewPartner,
          textViewPartnerLabel, textViewSourceLabel, textViewState);
    }
    // Only reached after a break. The message carries the full resource name of the first absent
    // view, for example com.bririzo.merp:id/action_delete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
