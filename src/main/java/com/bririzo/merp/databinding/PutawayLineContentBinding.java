/*
 * Holds the three scan controls of the putaway_line_content layout under a LinearLayout root: two
 * location scan views and one product scan view. The inflate methods create the layout and call
 * bind. bind resolves each control by id and throws a NullPointerException naming the first one it
 * cannot find.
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
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;

public final class PutawayLineContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScanButtonLocationView btnDestinationLocation;

  @NonNull
  public final ScanButtonLocationView btnLocation;

  @NonNull
  public final ScanButtonProductView btnProduct;

  private PutawayLineContentBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonLocationView btnDestinationLocation,
      @NonNull ScanButtonLocationView btnLocation, @NonNull ScanButtonProductView btnProduct) {
    this.rootView = rootView;
    this.btnDestinationLocation = btnDestinationLocation;
    this.btnLocation = btnLocation;
    this.btnProduct = btnProduct;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PutawayLineContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the LinearLayout root keeps no layout params
    // from its XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PutawayLineContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns this layout's root. The parent is used
    // only for layout params, and adding to it happens below when asked.
    View root = inflater.inflate(R.layout.putaway_line_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches in the order destination location, source location, then product. Whichever is absent
   * first is the one reported.
   */
  @NonNull
  public static PutawayLineContentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_destination_location;
      ScanButtonLocationView btnDestinationLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnDestinationLocation == null) {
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

      // The root is cast to LinearLayout only after all three children are found. A root of
      // another type throws ClassCastException at this point.
      return new PutawayLineContentBinding((LinearLayout) rootView, btnDestinationLocation,
          btnLocation, btnProduct);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
