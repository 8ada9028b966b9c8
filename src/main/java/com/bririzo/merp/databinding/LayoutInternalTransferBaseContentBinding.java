/*
 * Binds the layout_internal_transfer_base_content layout, rooted at a ConstraintLayout, to final
 * fields for its four scan buttons, typed as ScanButtonView, ScanButtonLocationView and
 * ScanButtonProductView, and a LinearLayout. inflate hands the inflated root to bind, which looks
 * up the five children in order and is the only caller of the private constructor. The first
 * absent id ends binding with an exception naming it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonView;

public final class LayoutInternalTransferBaseContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the base ScanButtonView, while the other buttons use the location and product
   * variants.
   */
  @NonNull
  public final ScanButtonView btnAdditional;

  @NonNull
  public final ScanButtonLocationView btnDestinationLocation;

  @NonNull
  public final ScanButtonProductView btnProduct;

  @NonNull
  public final ScanButtonLocationView btnSourceLocation;

  @NonNull
  public final LinearLayout linearLayout3;

  private LayoutInternalTransferBaseContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScanButtonView btnAdditional,
      @NonNull ScanButtonLocationView btnDestinationLocation,
      @NonNull ScanButtonProductView btnProduct, @NonNull ScanButtonLocationView btnSourceLocation,
      @NonNull LinearLayout linearLayout3) {
    this.rootView = rootView;
    this.btnAdditional = btnAdditional;
    this.btnDestinationLocation = btnDestinationLocation;
    this.btnProduct = btnProduct;
    this.btnSourceLocation = btnSourceLocation;
    this.linearLayout3 = linearLayout3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInternalTransferBaseContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout parameters only; attaching happens afterwards through addView, so
   * bind gets the inflated root, and a true attachToParent needs a non-null parent.
   */
  @NonNull
  public static LayoutInternalTransferBaseContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_internal_transfer_base_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup returns whatever view carries the id, and assigning it to the typed local performs
   * a cast. A view of another class under one of these ids therefore throws ClassCastException
   * rather than being reported as missing.
   */
  @NonNull
  public static LayoutInternalTransferBaseContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was absent.
    missingId: {
      id = R.id.btn_additional;
      ScanButtonView btnAdditional = ViewBindings.findChildViewById(rootView, id);
      if (btnAdditional == null) {
        break missingId;
      }

      id = R.id.btn_destination_location;
      ScanButtonLocationView btnDestinationLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnDestinationLocation == null) {
        break missingId;
      }

      id = R.id.btn_product;
      ScanButtonProductView btnProduct = ViewBindings.findChildViewById(rootView, id);
      if (btnProduct == null) {
        break missingId;
      }

      id = R.id.btn_source_location;
      ScanButtonLocationView btnSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSourceLocation == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all five
      // lookups have passed.
      return new LayoutInternalTransferBaseContentBinding((ConstraintLayout) rootView,
          btnAdditional, btnDestinationLocation, btnProduct, btnSourceLocation, linearLayout3);
    }
    // For example, if the two buttons before it are found but btn_product is absent, id is
    // R.id.btn_product and the message ends with that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
