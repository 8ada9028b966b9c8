/*
 * Binds the layout fragment_internal_transfer_item_details, whose LinearLayout root must contain a
 * location scan button, a number pad and a product scan button. inflate always builds the tree
 * unattached, optionally adds it to the parent, then calls bind. bind finds the three children in
 * a fixed order and wraps them in an instance. A missing child ends bind with a
 * NullPointerException naming its resource ID.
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

public final class FragmentInternalTransferItemDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScanButtonLocationView locationButton;

  @NonNull
  public final InventoryNumPadComponent numPad;

  @NonNull
  public final ScanButtonProductView productButton;

  private FragmentInternalTransferItemDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonLocationView locationButton, @NonNull InventoryNumPadComponent numPad,
      @NonNull ScanButtonProductView productButton) {
    this.rootView = rootView;
    this.locationButton = locationButton;
    this.numPad = numPad;
    this.productButton = productButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalTransferItemDetailsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalTransferItemDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root itself, so the addView below is the
    // only attach. It also means bind always receives the layout root rather than the parent that
    // an attaching inflate would return.
    View root = inflater.inflate(R.layout.fragment_internal_transfer_item_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInternalTransferItemDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // Lookups run location_button, num_pad, product_button in that order. When several are
      // missing, only the first of these is named in the exception.
      id = R.id.location_button;
      ScanButtonLocationView locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.num_pad;
      InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      id = R.id.product_button;
      ScanButtonProductView productButton = ViewBindings.findChildViewById(rootView, id);
      if (productButton == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The cast still requires a LinearLayout root
      // and throws ClassCastException otherwise.
      return new FragmentInternalTransferItemDetailsBinding((LinearLayout) rootView, locationButton,
          numPad, productButton);
    }
    // Yields the qualified name, e.g. "com.bririzo.merp:id/num_pad", rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
