/*
 * Binds the lot-management layout, giving typed access to its root LinearLayout and six views held
 * in final fields. Instances come only from bind, reached directly or through inflate. bind looks
 * up five of the views by id and takes the sixth, mainLayout, from the root itself, failing with
 * the name of the first absent id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentLotManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button finishButton;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView lotsRecyclerView;

  /**
   * Refers to the same object as rootView, because bind assigns it from the root rather than
   * searching for it.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final Button manualLotInput;

  @NonNull
  public final Button scanSerialButton;

  private FragmentLotManagementBinding(@NonNull LinearLayout rootView,
      @NonNull Button finishButton, @NonNull LoadingView loadingView,
      @NonNull RecyclerView lotsRecyclerView, @NonNull LinearLayout mainLayout,
      @NonNull Button manualLotInput, @NonNull Button scanSerialButton) {
    // Only bind calls this, after every lookup has succeeded, so no field is ever null.
    this.rootView = rootView;
    this.finishButton = finishButton;
    this.loadingView = loadingView;
    this.lotsRecyclerView = lotsRecyclerView;
    this.mainLayout = mainLayout;
    this.manualLotInput = manualLotInput;
    this.scanSerialButton = scanSerialButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLotManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLotManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned View is the layout root that bind expects;
    // attaching is done by hand just below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_lot_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLotManagementBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and reports its resource name.
    int id;
    // Lookup order decides which id is reported: with both finish_button and scan_serial_button
    // missing, id still holds R.id.finish_button when the block is left, so only that name
    // appears.
    missingId: {
      id = R.id.finish_button;
      Button finishButton = ViewBindings.findChildViewById(rootView, id);
      if (finishButton == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.lots_recycler_view;
      RecyclerView lotsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (lotsRecyclerView == null) {
        break missingId;
      }

      // findChildViewById searches only the views below the root, so the root's own id could never
      // match. The root is cast instead, with no null check, and id is left unchanged because
      // nothing here can be missing.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.manual_lot_input;
      Button manualLotInput = ViewBindings.findChildViewById(rootView, id);
      if (manualLotInput == null) {
        break missingId;
      }

      id = R.id.scan_serial_button;
      Button scanSerialButton = ViewBindings.findChildViewById(rootView, id);
      if (scanSerialButton == null) {
        break missingId;
      }

      // Casting fails with a ClassCastException if the layout root is not a LinearLayout.
      return new FragmentLotManagementBinding((LinearLayout) rootView, finishButton, loadingView,
          lotsRecyclerView, mainLayout, manualLotInput, scanSerialButton);
    }
    // The numeric id is turned into its resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
