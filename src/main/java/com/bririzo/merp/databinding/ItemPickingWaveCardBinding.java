/*
 * Exposes the views of the item_picking_wave_card layout through typed fields: a CardView root
 * with a plain View, an AppCompatImageButton, a LinearLayout and six TextViews beneath it. Callers
 * get an instance from either inflate overload, both of which end in bind, or by calling bind
 * directly on an existing root. bind resolves all nine children by ID before the private
 * constructor stores them, so no field of a returned binding is null. A missing child stops the
 * call with an exception that names its ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemPickingWaveCardBinding implements ViewBinding {
  /**
   * Returned by getRoot; kept private so the root cannot be swapped out.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Declared as plain View, so any view class under this ID satisfies the lookup.
   */
  @NonNull
  public final View bottomAnchor;

  /**
   * Declared as AppCompatImageButton; if the view under this ID is of another class, the
   * assignment in bind throws ClassCastException instead of reporting a missing view.
   */
  @NonNull
  public final AppCompatImageButton pickingMenuButton;

  @NonNull
  public final LinearLayout popupAnchor;

  @NonNull
  public final TextView textViewNotes;

  @NonNull
  public final TextView textViewOperationType;

  @NonNull
  public final TextView textViewOperationTypeLabel;

  @NonNull
  public final TextView textViewResponsible;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView waveHeadline;

  /**
   * Called only from bind once all nine lookups have returned non-null views.
   */
  private ItemPickingWaveCardBinding(@NonNull CardView rootView, @NonNull View bottomAnchor,
      @NonNull AppCompatImageButton pickingMenuButton, @NonNull LinearLayout popupAnchor,
      @NonNull TextView textViewNotes, @NonNull TextView textViewOperationType,
      @NonNull TextView textViewOperationTypeLabel, @NonNull TextView textViewResponsible,
      @NonNull TextView textViewState, @NonNull TextView waveHeadline) {
    this.rootView = rootView;
    this.bottomAnchor = bottomAnchor;
    this.pickingMenuButton = pickingMenuButton;
    this.popupAnchor = popupAnchor;
    this.textViewNotes = textViewNotes;
    this.textViewOperationType = textViewOperationType;
    this.textViewOperationTypeLabel = textViewOperationTypeLabel;
    this.textViewResponsible = textViewResponsible;
    this.textViewState = textViewState;
    this.waveHeadline = waveHeadline;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching.
   */
  @NonNull
  public static ItemPickingWaveCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPickingWaveCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build the root's layout params here, because attach
    // is always false; attaching happens in the next step.
    View root = inflater.inflate(R.layout.item_picking_wave_card, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise addView is called on
      // null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPickingWaveCardBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Lookups follow the order of the checks below, so when several children are absent, the error
    // names the first absent one in that order (for example bottom_anchor before wave_headline).
    missingId: {
      id = R.id.bottom_anchor;
      View bottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnchor == null) {
        break missingId;
      }

      id = R.id.picking_menu_button;
      AppCompatImageButton pickingMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (pickingMenuButton == null) {
        break missingId;
      }

      id = R.id.popup_anchor;
      LinearLayout popupAnchor = ViewBindings.findChildViewById(rootView, id);
      if (popupAnchor == null) {
        break missingId;
      }

      id = R.id.textViewNotes;
      TextView textViewNotes = ViewBindings.findChildViewById(rootView, id);
      if (textViewNotes == null) {
        break missingId;
      }

      id = R.id.textViewOperationType;
      TextView textViewOperationType = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperationType == null) {
        break missingId;
      }

      id = R.id.textViewOperationTypeLabel;
      TextView textViewOperationTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperationTypeLabel == null) {
        break missingId;
      }

      id = R.id.textViewResponsible;
      TextView textViewResponsible = ViewBindings.findChildViewById(rootView, id);
      if (textViewResponsible == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.wave_headline;
      TextView waveHeadline = ViewBindings.findChildViewById(rootView, id);
      if (waveHeadline == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a CardView; any other root throws
      // ClassCastException here.
      return new ItemPickingWaveCardBinding((CardView) rootView, bottomAnchor, pickingMenuButton,
          popupAnchor, textViewNotes, textViewOperationType, textViewOperationTypeLabel,
          textViewResponsible, textViewState, waveHeadline);
    }
    // Reached only through a break, so the resource name is looked up only when binding fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
