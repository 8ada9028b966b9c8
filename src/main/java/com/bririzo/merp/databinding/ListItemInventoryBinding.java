/*
 * Wraps the list_item_inventory layout, a CardView row, and exposes its 15 required child views as
 * typed fields. inflate builds the view tree and passes the root to bind. bind looks each id up in
 * a fixed order and either constructs the binding or throws, naming the first missing id. The
 * bound views are final, so one instance always refers to the same row views.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Constructed only from bind, through the private constructor, so every field refers to a view
 * that was found.
 */
public final class ListItemInventoryBinding implements ViewBinding {
  /**
   * The row's root, cast to CardView in bind and returned by getRoot.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Typed as View, so any widget under id_separator is accepted.
   */
  @NonNull
  public final View idSeparator;

  @NonNull
  public final TextView inventoryDateValue;

  @NonNull
  public final TextView inventoryName;

  @NonNull
  public final TextView locationValue;

  @NonNull
  public final TextView lotValue;

  /**
   * menu_button must be an AppCompatImageButton or a subclass in the layout, or the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageButton menuButton;

  @NonNull
  public final TextView ownerValue;

  @NonNull
  public final TextView packageValue;

  @NonNull
  public final TextView productValue;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView tvWarning;

  @NonNull
  public final TextView updateDateTitle;

  @NonNull
  public final TextView updateDateValue;

  @NonNull
  public final TextView updatedByTitle;

  @NonNull
  public final TextView updatedByValue;

  private ListItemInventoryBinding(@NonNull CardView rootView, @NonNull View idSeparator,
      @NonNull TextView inventoryDateValue, @NonNull TextView inventoryName,
      @NonNull TextView locationValue, @NonNull TextView lotValue,
      @NonNull AppCompatImageButton menuButton, @NonNull TextView ownerValue,
      @NonNull TextView packageValue, @NonNull TextView productValue,
      @NonNull TextView textViewState, @NonNull TextView tvWarning,
      @NonNull TextView updateDateTitle, @NonNull TextView updateDateValue,
      @NonNull TextView updatedByTitle, @NonNull TextView updatedByValue) {
    this.rootView = rootView;
    this.idSeparator = idSeparator;
    this.inventoryDateValue = inventoryDateValue;
    this.inventoryName = inventoryName;
    this.locationValue = locationValue;
    this.lotValue = lotValue;
    this.menuButton = menuButton;
    this.ownerValue = ownerValue;
    this.packageValue = packageValue;
    this.productValue = productValue;
    this.textViewState = textViewState;
    this.tvWarning = tvWarning;
    this.updateDateTitle = updateDateTitle;
    this.updateDateValue = updateDateValue;
    this.updatedByTitle = updatedByTitle;
    this.updatedByValue = updatedByValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Leaves the row unattached and without parent layout params, since no parent is passed.
   */
  @NonNull
  public static ListItemInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, since parent.addView is called on it.
   */
  @NonNull
  public static ListItemInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater, so root stays the inflated
    // CardView and not the parent.
    View root = inflater.inflate(R.layout.list_item_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks 15 ids in the order below. For a layout missing both lot_value and tv_warning, the
   * search stops at lot_value, the fifth id, and only that name reaches the message.
   */
  @NonNull
  public static ListItemInventoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.id_separator;
      View idSeparator = ViewBindings.findChildViewById(rootView, id);
      if (idSeparator == null) {
        break missingId;
      }

      id = R.id.inventory_date_value;
      TextView inventoryDateValue = ViewBindings.findChildViewById(rootView, id);
      if (inventoryDateValue == null) {
        break missingId;
      }

      id = R.id.inventory_name;
      TextView inventoryName = ViewBindings.findChildViewById(rootView, id);
      if (inventoryName == null) {
        break missingId;
      }

      id = R.id.location_value;
      TextView locationValue = ViewBindings.findChildViewById(rootView, id);
      if (locationValue == null) {
        break missingId;
      }

      id = R.id.lot_value;
      TextView lotValue = ViewBindings.findChildViewById(rootView, id);
      if (lotValue == null) {
        break missingId;
      }

      id = R.id.menu_button;
      AppCompatImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.owner_value;
      TextView ownerValue = ViewBindings.findChildViewById(rootView, id);
      if (ownerValue == null) {
        break missingId;
      }

      id = R.id.package_value;
      TextView packageValue = ViewBindings.findChildViewById(rootView, id);
      if (packageValue == null) {
        break missingId;
      }

      id = R.id.product_value;
      TextView productValue = ViewBindings.findChildViewById(rootView, id);
      if (productValue == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.tv_warning;
      TextView tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      id = R.id.update_date_title;
      TextView updateDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateDateTitle == null) {
        break missingId;
      }

      id = R.id.update_date_value;
      TextView updateDateValue = ViewBindings.findChildViewById(rootView, id);
      if (updateDateValue == null) {
        break missingId;
      }

      id = R.id.updated_by_title;
      TextView updatedByTitle = ViewBindings.findChildViewById(rootView, id);
      if (updatedByTitle == null) {
        break missingId;
      }

      id = R.id.updated_by_value;
      TextView updatedByValue = ViewBindings.findChildViewById(rootView, id);
      if (updatedByValue == null) {
        break missingId;
      }

      // The cast needs a CardView root; any other root type throws ClassCastException after all 15
      // lookups have succeeded.
      return new ListItemInventoryBinding((CardView) rootView, idSeparator, inventoryDateValue,
          inventoryName, locationValue, lotValue, menuButton, ownerValue, packageValue,
          productValue, textViewState, tvWarning, updateDateTitle, updateDateValue, updatedByTitle,
          updatedByValue);
    }
    // id still holds the lookup that failed; getResourceName turns it into a readable name, so the
    // exception text identifies the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
