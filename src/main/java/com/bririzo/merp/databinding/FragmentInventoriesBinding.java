/*
 * Binds the layout fragment_inventories: a RelativeLayout root with a header LinearLayout, a
 * status label, a RecyclerView, a LoadingView, a SwipeRefreshLayout, a state TextView and two
 * ImageViews. inflate builds the tree, optionally attaches it, and passes the root to bind. bind
 * looks up the eight children in a fixed order, then wraps them with the root in an instance. The
 * first missing child makes bind throw a NullPointerException with that child's resource name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentInventoriesBinding implements ViewBinding {
  /**
   * Unlike the public references, this one is not looked up: bind casts the given view to
   * RelativeLayout when it builds the instance.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final TextView labelStatus;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentInventoriesBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout headerView, @NonNull TextView labelStatus, @NonNull RecyclerView list,
      @NonNull LoadingView loadingView, @NonNull ImageView scanButton,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView textViewState,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.labelStatus = labelStatus;
    this.list = list;
    this.loadingView = loadingView;
    this.scanButton = scanButton;
    this.swipeContainer = swipeContainer;
    this.textViewState = textViewState;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInventoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a parent, and its XML
    // layout_ size attributes are dropped until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInventoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is split from inflating so the returned root is always the layout's own view. With
    // attachToParent true, parent must not be null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_inventories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInventoriesBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // Eight lookups run in a fixed order, and the first null among them decides the ID in the
      // exception. For example, missing both list and textViewState reports list.
      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all eight views were found, so a root of another
      // class fails with ClassCastException, not the missing-view error.
      return new FragmentInventoriesBinding((RelativeLayout) rootView, headerView, labelStatus,
          list, loadingView, scanButton, swipeContainer, textViewState, zebraScannerButton);
    }
    // Yields the qualified name, e.g. "com.bririzo.merp:id/swipe_container", rather than the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
