/*
 * Gives typed access to the views of the picking wave layout. inflate builds fragment_picking_wave
 * and passes its root to bind, which looks up eleven child views by ID in a fixed order. Only when
 * all eleven are found does bind cast the root to RelativeLayout and construct the object;
 * otherwise it throws, naming the first missing ID. The fields are final, and all of them point
 * into the one tree whose root getRoot returns.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentPickingWaveBinding implements ViewBinding {
  /**
   * The root, cast in bind from the given view only after every lookup has passed; it must be a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSearchLocation;

  @NonNull
  public final Button btnSearchTransfer;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final TextView labelStatus;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView pickingRecyclerView;

  /**
   * A RelativeLayout inside the tree, found by ID lookup rather than taken from the root cast.
   */
  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final Button saveWaveButton;

  /**
   * The two image views are found under their own IDs, scan_button and zebra_scanner_button; the
   * binding attaches no click handling to either.
   */
  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final Button startProcessWave;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private; bind supplies the cast root and the eleven looked-up views, all checked non-null.
   */
  private FragmentPickingWaveBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnSearchLocation, @NonNull Button btnSearchTransfer,
      @NonNull TextView errorTextView, @NonNull TextView labelStatus,
      @NonNull LoadingView loadingView, @NonNull RecyclerView pickingRecyclerView,
      @NonNull RelativeLayout relativeLayout, @NonNull Button saveWaveButton,
      @NonNull ImageView scanButton, @NonNull Button startProcessWave,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnSearchLocation = btnSearchLocation;
    this.btnSearchTransfer = btnSearchTransfer;
    this.errorTextView = errorTextView;
    this.labelStatus = labelStatus;
    this.loadingView = loadingView;
    this.pickingRecyclerView = pickingRecyclerView;
    this.relativeLayout = relativeLayout;
    this.saveWaveButton = saveWaveButton;
    this.scanButton = scanButton;
    this.startProcessWave = startProcessWave;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickingWaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because the view is added to it after
   * inflating.
   */
  @NonNull
  public static FragmentPickingWaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the result is the layout root that bind expects, not
    // parent.
    View root = inflater.inflate(R.layout.fragment_picking_wave, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickingWaveBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    // id is set before each search, so the break leaves it at the ID that failed. For example, if
    // label_status is missing, the first three lookups succeed, id stays R.id.label_status, and
    // loading_view onward are never searched.
    missingId: {
      id = R.id.btn_search_location;
      Button btnSearchLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchLocation == null) {
        break missingId;
      }

      id = R.id.btn_search_transfer;
      Button btnSearchTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchTransfer == null) {
        break missingId;
      }

      // Visibility plays no part here: a view that is present but hidden still counts as found.
      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.picking_recycler_view;
      RecyclerView pickingRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pickingRecyclerView == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.saveWaveButton;
      Button saveWaveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveWaveButton == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.startProcessWave;
      Button startProcessWave = ViewBindings.findChildViewById(rootView, id);
      if (startProcessWave == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // Reached only with all eleven views non-null, which is what lets every field be NonNull.
      return new FragmentPickingWaveBinding((RelativeLayout) rootView, btnSearchLocation,
          btnSearchTransfer, errorTextView, labelStatus, loadingView, pickingRecyclerView,
          relativeLayout, saveWaveButton, scanButton, startProcessWave, zebraScannerButton);
    }
    // The numeric ID becomes a readable resource name for the message, for instance one ending in
    // id/label_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
