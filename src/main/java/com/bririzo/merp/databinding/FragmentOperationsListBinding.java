/*
 * Binds the operations-list layout, a CoordinatorLayout root, to sixteen public view fields and
 * the private root. The fields are five numbered FloatingActionButtons with five numbered
 * LinearLayouts, a main FloatingActionButton, two TextViews, a LoadingView, a RecyclerView and a
 * SwipeRefreshLayout. Callers get an instance either through inflate, which inflates detached and
 * optionally attaches, or through bind on an existing view. bind resolves all sixteen children in
 * a fixed order before constructing anything, so an instance exists only with every field set. A
 * missing child ends binding with a NullPointerException that names the first absent ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentOperationsListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The numbered fields take their names from R.id.fab1 to R.id.fab5 and R.id.fabLayout1 to
   * R.id.fabLayout5; this class keeps no link between a button and the layout of the same number.
   */
  @NonNull
  public final FloatingActionButton fab1;

  @NonNull
  public final FloatingActionButton fab2;

  @NonNull
  public final FloatingActionButton fab3;

  @NonNull
  public final FloatingActionButton fab4;

  @NonNull
  public final FloatingActionButton fab5;

  @NonNull
  public final LinearLayout fabLayout1;

  @NonNull
  public final LinearLayout fabLayout2;

  @NonNull
  public final LinearLayout fabLayout3;

  @NonNull
  public final LinearLayout fabLayout4;

  @NonNull
  public final LinearLayout fabLayout5;

  @NonNull
  public final TextView fabTextOpenWorkOrder;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FloatingActionButton mainFab;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView tvCreateWorkorder;

  /**
   * Private, so bind is its only caller; it receives the seventeen views in the order bind
   * resolves them and stores each as given.
   */
  private FragmentOperationsListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab1, @NonNull FloatingActionButton fab2,
      @NonNull FloatingActionButton fab3, @NonNull FloatingActionButton fab4,
      @NonNull FloatingActionButton fab5, @NonNull LinearLayout fabLayout1,
      @NonNull LinearLayout fabLayout2, @NonNull LinearLayout fabLayout3,
      @NonNull LinearLayout fabLayout4, @NonNull LinearLayout fabLayout5,
      @NonNull TextView fabTextOpenWorkOrder, @NonNull LoadingView loadingView,
      @NonNull FloatingActionButton mainFab, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView tvCreateWorkorder) {
    this.rootView = rootView;
    this.fab1 = fab1;
    this.fab2 = fab2;
    this.fab3 = fab3;
    this.fab4 = fab4;
    this.fab5 = fab5;
    this.fabLayout1 = fabLayout1;
    this.fabLayout2 = fabLayout2;
    this.fabLayout3 = fabLayout3;
    this.fabLayout4 = fabLayout4;
    this.fabLayout5 = fabLayout5;
    this.fabTextOpenWorkOrder = fabTextOpenWorkOrder;
    this.loadingView = loadingView;
    this.mainFab = mainFab;
    this.recyclerView = recyclerView;
    this.swipeContainer = swipeContainer;
    this.tvCreateWorkorder = tvCreateWorkorder;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOperationsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no container for layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOperationsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root; attaching, when requested,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_operations_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOperationsListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // With sixteen lookups, the reported ID is whichever absent view comes first in this order. If
    // both fab3 and mainFab are absent, the message names fab3, and mainFab only surfaces once
    // fab3 exists.
    missingId: {
      id = R.id.fab1;
      FloatingActionButton fab1 = ViewBindings.findChildViewById(rootView, id);
      if (fab1 == null) {
        break missingId;
      }

      id = R.id.fab2;
      FloatingActionButton fab2 = ViewBindings.findChildViewById(rootView, id);
      if (fab2 == null) {
        break missingId;
      }

      id = R.id.fab3;
      FloatingActionButton fab3 = ViewBindings.findChildViewById(rootView, id);
      if (fab3 == null) {
        break missingId;
      }

      id = R.id.fab4;
      FloatingActionButton fab4 = ViewBindings.findChildViewById(rootView, id);
      if (fab4 == null) {
        break missingId;
      }

      id = R.id.fab5;
      FloatingActionButton fab5 = ViewBindings.findChildViewById(rootView, id);
      if (fab5 == null) {
        break missingId;
      }

      id = R.id.fabLayout1;
      LinearLayout fabLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout1 == null) {
        break missingId;
      }

      id = R.id.fabLayout2;
      LinearLayout fabLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout2 == null) {
        break missingId;
      }

      id = R.id.fabLayout3;
      LinearLayout fabLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout3 == null) {
        break missingId;
      }

      id = R.id.fabLayout4;
      LinearLayout fabLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout4 == null) {
        break missingId;
      }

      id = R.id.fabLayout5;
      LinearLayout fabLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout5 == null) {
        break missingId;
      }

      id = R.id.fabTextOpenWorkOrder;
      TextView fabTextOpenWorkOrder = ViewBindings.findChildViewById(rootView, id);
      if (fabTextOpenWorkOrder == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // Assignment casts the lookup result to LoadingView, so a child with this ID but another
      // class throws ClassCastException rather than reaching the missing-ID path.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_fab;
      FloatingActionButton mainFab = ViewBindings.findChildViewById(rootView, id);
      if (mainFab == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // Each lookup searches every child of the root and all of its descendants, so nested views
      // are found like direct children. If several views share an ID, the match under the earliest
      // root child wins, and the root's own ID is never matched.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.tv_create_workorder;
      TextView tvCreateWorkorder = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateWorkorder == null) {
        break missingId;
      }

      // Casting the root last means a root that is not a CoordinatorLayout only raises
      // ClassCastException once every child is present.
      return new FragmentOperationsListBinding((CoordinatorLayout) rootView, fab1, fab2, fab3, fab4,
          fab5, fabLayout1, fabLayout2, fabLayout3, fabLayout4, fabLayout5, fabTextOpenWorkOrder,
          loadingView, mainFab, recyclerView, swipeContainer, tvCreateWorkorder);
    }
    // getResourceName gives the full package:type/name form of id, which is appended to the fixed
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
