/*
 * Binds the info layout, whose RelativeLayout root holds an app bar, a toolbar, four search
 * buttons, header and status views, a RecyclerView, a SwipeRefreshLayout and two image buttons.
 * Both inflate overloads end in bind, which resolves fourteen child ids in a fixed order and
 * throws on the first missing one. infoMainLayout is taken from the root itself rather than looked
 * up, so it and getRoot return the same object.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;

public final class FragmentInfoBinding implements ViewBinding {
  /**
   * Private; exposed through getRoot and, as the same object, through infoMainLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final Button btnSearchLocation;

  @NonNull
  public final Button btnSearchLot;

  @NonNull
  public final Button btnSearchPackage;

  @NonNull
  public final LinearLayout headerView;

  /**
   * Refers to the same object as rootView; bind assigns it from the root rather than searching for
   * it.
   */
  @NonNull
  public final RelativeLayout infoMainLayout;

  @NonNull
  public final TextView labelStatus;

  @NonNull
  public final LinearLayout linearButton2;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private, so bind is the only caller and every argument is already non-null.
   */
  private FragmentInfoBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull Button btnSearch, @NonNull Button btnSearchLocation, @NonNull Button btnSearchLot,
      @NonNull Button btnSearchPackage, @NonNull LinearLayout headerView,
      @NonNull RelativeLayout infoMainLayout, @NonNull TextView labelStatus,
      @NonNull LinearLayout linearButton2, @NonNull RecyclerView recyclerView,
      @NonNull ImageView scanButton, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView textViewState, @NonNull Toolbar toolbar,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnSearch = btnSearch;
    this.btnSearchLocation = btnSearchLocation;
    this.btnSearchLot = btnSearchLot;
    this.btnSearchPackage = btnSearchPackage;
    this.headerView = headerView;
    this.infoMainLayout = infoMainLayout;
    this.labelStatus = labelStatus;
    this.linearButton2 = linearButton2;
    this.recyclerView = recyclerView;
    this.scanButton = scanButton;
    this.swipeContainer = swipeContainer;
    this.textViewState = textViewState;
    this.toolbar = toolbar;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, not the parent; the parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each child by id and constructs the binding only when all of them are found;
   * otherwise it throws, naming the first missing id.
   */
  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup, so the error path knows which view was absent.
    int id;
    // Any failed null check breaks out of this block to the error path after it.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btn_search;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_search_location;
      Button btnSearchLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchLocation == null) {
        break missingId;
      }

      id = R.id.btn_search_lot;
      Button btnSearchLot = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchLot == null) {
        break missingId;
      }

      id = R.id.btn_search_package;
      Button btnSearchPackage = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchPackage == null) {
        break missingId;
      }

      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // Taken from the root with no lookup, so it can never trigger the missing-id path; the cast
      // throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout infoMainLayout = (RelativeLayout) rootView;

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
        break missingId;
      }

      id = R.id.linearButton2;
      LinearLayout linearButton2 = ViewBindings.findChildViewById(rootView, id);
      if (linearButton2 == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // rootView is passed twice: once as the root and once, through infoMainLayout, as a public
      // field.
      return new FragmentInfoBinding((RelativeLayout) rootView, appbar, btnSearch,
          btnSearchLocation, btnSearchLot, btnSearchPackage, headerView, infoMainLayout, labelStatus,
          linearButton2, recyclerView, scanButton, swipeContainer, textViewState, toolbar,
          zebraScannerButton);
    }
    // If appbar through header_view are found but label_status is not, id holds R.id.label_status
    // and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
