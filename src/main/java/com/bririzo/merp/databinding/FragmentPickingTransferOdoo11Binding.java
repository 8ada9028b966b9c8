/*
 * Binds a picking-transfer layout whose root is a DrawerLayout to typed fields. inflate builds the
 * layout and passes its root to bind, which first casts that root and then looks up three child
 * views by ID, throwing with the first missing one. The public drawer field and the private
 * rootView end up as the same object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;

public final class FragmentPickingTransferOdoo11Binding implements ViewBinding {
  /**
   * Both this and drawer refer to the root DrawerLayout; getRoot returns it with that type.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final NavigationView navigationView;

  /**
   * An app view class; bind only checks that a view of this type sits under num_pad.
   */
  @NonNull
  public final InventoryNumPadComponent numPad;

  private FragmentPickingTransferOdoo11Binding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawer, @NonNull LinearLayout mainLayout,
      @NonNull NavigationView navigationView, @NonNull InventoryNumPadComponent numPad) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.mainLayout = mainLayout;
    this.navigationView = navigationView;
    this.numPad = numPad;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickingTransferOdoo11Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since the view is then added to it.
   */
  @NonNull
  public static FragmentPickingTransferOdoo11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not parent, is what bind receives.
    View root = inflater.inflate(R.layout.fragment_picking_transfer_odoo11, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickingTransferOdoo11Binding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a DrawerLayout fails with ClassCastException
      // before any missing-view check runs.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.num_pad;
      InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as drawer.
      return new FragmentPickingTransferOdoo11Binding((DrawerLayout) rootView, drawer, mainLayout,
          navigationView, numPad);
    }
    // The message names the first of main_layout, navigation_view and num_pad that was absent, by
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
