/*
 * Binds the one-location inventory lines layout, which has a CoordinatorLayout root, to final
 * fields: two buttons, a LinearLayout, a RecyclerView, a RelativeLayout and two ImageViews, plus
 * the root again under the name coordinator. inflate inflates detached, attaches to the parent
 * only on request, then hands the root to bind. bind fills every field or throws. Instances are
 * independent, and their fields are fixed once built.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentOneLocationInventoryLinesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnResetRealQty;

  @NonNull
  public final Button btnValidateInventory;

  /**
   * Refers to the same object as rootView, so this field and getRoot() give one view.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentOneLocationInventoryLinesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnResetRealQty, @NonNull Button btnValidateInventory,
      @NonNull CoordinatorLayout coordinator, @NonNull LinearLayout linearLayout2,
      @NonNull RecyclerView list, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageView scanButton, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnResetRealQty = btnResetRealQty;
    this.btnValidateInventory = btnValidateInventory;
    this.coordinator = coordinator;
    this.linearLayout2 = linearLayout2;
    this.list = list;
    this.relativeLayout = relativeLayout;
    this.scanButton = scanButton;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOneLocationInventoryLinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOneLocationInventoryLinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the layout root rather than the parent; a
    // parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_one_location_inventory_lines, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOneLocationInventoryLinesBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // If btnResetRealQty is present but btnValidateInventory is not, id holds
    // R.id.btnValidateInventory when the block is left, and that is the name in the exception.
    missingId: {
      id = R.id.btn_reset_real_qty;
      Button btnResetRealQty = ViewBindings.findChildViewById(rootView, id);
      if (btnResetRealQty == null) {
        break missingId;
      }

      id = R.id.btnValidateInventory;
      Button btnValidateInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnValidateInventory == null) {
        break missingId;
      }

      // The root is cast, not searched for, so this step cannot fail through a missing child. A
      // root that is not a CoordinatorLayout throws ClassCastException here, after the first two
      // buttons have already been found.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // The root is cast a second time; rootView and coordinator both end up pointing to it.
      return new FragmentOneLocationInventoryLinesBinding((CoordinatorLayout) rootView, btnResetRealQty,
          btnValidateInventory, coordinator, linearLayout2, list, relativeLayout, scanButton,
          zebraScannerButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
