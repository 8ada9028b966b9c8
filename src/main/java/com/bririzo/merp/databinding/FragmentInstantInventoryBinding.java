/*
 * Gives typed access to the fragment_instant_inventory layout: a LinearLayout root holding four
 * scan buttons and an InventoryNumPadComponent. inflate builds the view tree and passes its root
 * to bind. bind finds each required view by id, then either returns a binding holding them or
 * throws an error naming the first id it did not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonView;

public final class FragmentInstantInventoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnAddition and btnScrapLocation share the ScanButtonView type. The location and product
   * buttons are declared with their own view types, so each lookup must match the class used in
   * the layout.
   */
  @NonNull
  public final ScanButtonView btnAddition;

  @NonNull
  public final ScanButtonLocationView btnLocation;

  @NonNull
  public final ScanButtonProductView btnProduct;

  @NonNull
  public final ScanButtonView btnScrapLocation;

  @NonNull
  public final InventoryNumPadComponent numPad;

  private FragmentInstantInventoryBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonView btnAddition, @NonNull ScanButtonLocationView btnLocation,
      @NonNull ScanButtonProductView btnProduct, @NonNull ScanButtonView btnScrapLocation,
      @NonNull InventoryNumPadComponent numPad) {
    this.rootView = rootView;
    this.btnAddition = btnAddition;
    this.btnLocation = btnLocation;
    this.btnProduct = btnProduct;
    this.btnScrapLocation = btnScrapLocation;
    this.numPad = numPad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstantInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstantInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root by hand, so bind always receives the layout's
    // own root. When attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.fragment_instant_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstantInventoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order: btn_addition, btn_location, btn_product, btn_scrap_location,
      // num_pad. If btn_product and num_pad were both absent, the error would name btn_product.
      id = R.id.btn_addition;
      ScanButtonView btnAddition = ViewBindings.findChildViewById(rootView, id);
      if (btnAddition == null) {
        break missingId;
      }

      id = R.id.btn_location;
      ScanButtonLocationView btnLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnLocation == null) {
        break missingId;
      }

      id = R.id.btn_product;
      ScanButtonProductView btnProduct = ViewBindings.findChildViewById(rootView, id);
      if (btnProduct == null) {
        break missingId;
      }

      id = R.id.btn_scrap_location;
      ScanButtonView btnScrapLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnScrapLocation == null) {
        break missingId;
      }

      id = R.id.num_pad;
      InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. rootView must be a LinearLayout, or this cast
      // throws ClassCastException.
      return new FragmentInstantInventoryBinding((LinearLayout) rootView, btnAddition, btnLocation,
          btnProduct, btnScrapLocation, numPad);
    }
    // Reached only through a break, so id is the one lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
