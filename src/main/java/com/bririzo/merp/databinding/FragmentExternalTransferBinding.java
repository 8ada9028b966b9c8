/*
 * Gives typed access to the views of the external transfer layout, whose root is a
 * CoordinatorLayout holding incoming, outgoing and validate buttons, a RecyclerView, two image
 * buttons, text views and a floating action button. The inflate methods inflate the layout and
 * pass the root to bind. bind finds twelve children by id and hands them, together with the root,
 * to the private constructor. A missing child stops binding with an exception that carries that
 * child's resource name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;

/**
 * View Binding for R.layout.fragment_external_transfer
 */
public final class FragmentExternalTransferBinding implements ViewBinding {
  /**
   * The same object as coordinator, because bind casts one root view for both fields.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnIncoming;

  @NonNull
  public final Button btnOutgoing;

  @NonNull
  public final Button btnValidatePicking;

  /**
   * Filled from the root rather than from a lookup, so this is the view getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView detailsTransfer;

  @NonNull
  public final FloatingActionButton fabAddProduct;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final RecyclerView productList;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView textViewStart;

  @NonNull
  public final LinearLayout typeLayout;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Reached only from bind, after every lookup has succeeded, so no field is ever null.
   */
  private FragmentExternalTransferBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnIncoming, @NonNull Button btnOutgoing, @NonNull Button btnValidatePicking,
      @NonNull CoordinatorLayout coordinator, @NonNull TextView detailsTransfer,
      @NonNull FloatingActionButton fabAddProduct, @NonNull LinearLayout linearLayout2,
      @NonNull RecyclerView productList, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageView scanButton, @NonNull TextView textViewStart,
      @NonNull LinearLayout typeLayout, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnIncoming = btnIncoming;
    this.btnOutgoing = btnOutgoing;
    this.btnValidatePicking = btnValidatePicking;
    this.coordinator = coordinator;
    this.detailsTransfer = detailsTransfer;
    this.fabAddProduct = fabAddProduct;
    this.linearLayout2 = linearLayout2;
    this.productList = productList;
    this.relativeLayout = relativeLayout;
    this.scanButton = scanButton;
    this.textViewStart = textViewStart;
    this.typeLayout = typeLayout;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExternalTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExternalTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, and adds the root to the parent only on request. This
    // keeps root equal to the layout's top view, which bind casts to CoordinatorLayout. A true
    // flag requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_external_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExternalTransferBinding bind(@NonNull View rootView) {
    // The id of the most recent lookup. It is left unchanged on a break, so the throw below
    // reports exactly the view that was not found.
    int id;
    // Any null lookup leaves this block early. The lookups run in field order, so when several
    // views are missing, the earliest in this sequence is the one named.
    missingId: {
      id = R.id.btn_incoming;
      Button btnIncoming = ViewBindings.findChildViewById(rootView, id);
      if (btnIncoming == null) {
        break missingId;
      }

      id = R.id.btn_outgoing;
      Button btnOutgoing = ViewBindings.findChildViewById(rootView, id);
      if (btnOutgoing == null) {
        break missingId;
      }

      id = R.id.btn_validate_picking;
      Button btnValidatePicking = ViewBindings.findChildViewById(rootView, id);
      if (btnValidatePicking == null) {
        break missingId;
      }

      // The root itself is the coordinator view and cannot be found as a child, so it is cast. A
      // root that is not a CoordinatorLayout fails here with ClassCastException.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.details_transfer;
      TextView detailsTransfer = ViewBindings.findChildViewById(rootView, id);
      if (detailsTransfer == null) {
        break missingId;
      }

      id = R.id.fab_add_product;
      FloatingActionButton fabAddProduct = ViewBindings.findChildViewById(rootView, id);
      if (fabAddProduct == null) {
        break missingId;
      }

      // The lookup ids mix snake_case and camelCase, such as linearLayout2, relativeLayout and
      // textViewStart. Each R.id constant must match the id in the layout exactly, or that lookup
      // returns null and binding fails.
      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.product_list;
      RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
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

      id = R.id.textViewStart;
      TextView textViewStart = ViewBindings.findChildViewById(rootView, id);
      if (textViewStart == null) {
        break missingId;
      }

      id = R.id.type_layout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      return new FragmentExternalTransferBinding((CoordinatorLayout) rootView, btnIncoming,
          btnOutgoing, btnValidatePicking, coordinator, detailsTransfer, fabAddProduct,
          linearLayout2, productList, relativeLayout, scanButton, textViewStart, typeLayout,
          zebraScannerButton);
    }
    // Converts the failing id into its full resource name, of the form package:id/scan_button, for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
