/*
 * Binds the putaway line layout: its LinearLayout root, also exposed as mainLayout, and an
 * InventoryNumPadComponent found beneath it by R.id.num_pad. inflate builds the tree from
 * R.layout.fragment_putaway_line, and bind returns the binding or throws a NullPointerException
 * naming num_pad when it is absent.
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

public final class FragmentPutawayLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same view as rootView, since bind assigns both from the view it receives.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final InventoryNumPadComponent numPad;

  private FragmentPutawayLineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainLayout, @NonNull InventoryNumPadComponent numPad) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.numPad = numPad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPutawayLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPutawayLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but does not attach the view; addView below does
    // that, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_putaway_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPutawayLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root by cast rather than searched, because findChildViewById only looks at
      // descendants; a root of another type throws ClassCastException here.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.num_pad;
      InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      return new FragmentPutawayLineBinding((LinearLayout) rootView, mainLayout, numPad);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
