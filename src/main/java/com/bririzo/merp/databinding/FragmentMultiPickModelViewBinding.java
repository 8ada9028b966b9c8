/*
 * Binds the multi-pick layout, holding its root CoordinatorLayout and eight views, including an
 * app bar and a toolbar, in final fields. Callers inflate through either inflate method or pass an
 * existing root to bind. bind resolves each id in field order, returns a binding only when all
 * eight views are found, and otherwise throws with the first missing view's resource name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentMultiPickModelViewBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout so getRoot returns the concrete root without a cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button apply;

  @NonNull
  public final Button applyAll;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after every reference has been checked against null, so no field of an
   * instance is ever null.
   */
  private FragmentMultiPickModelViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button apply, @NonNull Button applyAll, @NonNull LinearLayout buttonLayout,
      @NonNull TextView emptyView, @NonNull LoadingView loadingView,
      @NonNull AppBarLayout mainAppbar, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.apply = apply;
    this.applyAll = applyAll;
    this.buttonLayout = buttonLayout;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiPickModelViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, leaving the root outside any view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultiPickModelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout root itself; with attachToParent
    // true, the parent below must not be null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_multi_pick_model_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultiPickModelViewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and reports its resource name.
    int id;
    // Lookups run in field order and the first failure leaves the block, so if apply_all and
    // toolbar were both missing, only R.id.apply_all would be reported.
    missingId: {
      id = R.id.apply;
      Button apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.apply_all;
      Button applyAll = ViewBindings.findChildViewById(rootView, id);
      if (applyAll == null) {
        break missingId;
      }

      id = R.id.button_layout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // R.id.loading_view is shared with other layouts; the search is confined to this root, so
      // those layouts do not affect it.
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mainAppbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The result is cast to the androidx Toolbar class, so a view of a different Toolbar class
      // under this id throws ClassCastException here rather than yielding null.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting fails with ClassCastException unless the layout root is a CoordinatorLayout.
      return new FragmentMultiPickModelViewBinding((CoordinatorLayout) rootView, apply, applyAll,
          buttonLayout, emptyView, loadingView, mainAppbar, recyclerView, toolbar);
    }
    // The numeric id is turned into its full resource name for the message; an id without a name
    // would make getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
