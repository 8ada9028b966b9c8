/*
 * Wraps the warehouse operations screen, a drawer root holding a coordinator layout, a
 * pull-to-refresh container with a picking-types list, an empty-state text, a loading indicator
 * and a navigation view. The app bar is an included layout exposed as a nested
 * AppBarLayoutBinding. inflate ends in bind, which resolves each child in order, wraps the include
 * as soon as it is found, and throws on the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class ActivityWarehouseOperationsBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final AppBarLayoutBinding include2;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RecyclerView pickingTypesList;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView warehouseEmptyMessage;

  private ActivityWarehouseOperationsBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawer, @NonNull AppBarLayoutBinding include2,
      @NonNull LoadingView loadingView, @NonNull CoordinatorLayout mainLayout,
      @NonNull NavigationView navigationView, @NonNull RecyclerView pickingTypesList,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView warehouseEmptyMessage) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.include2 = include2;
    this.loadingView = loadingView;
    this.mainLayout = mainLayout;
    this.navigationView = navigationView;
    this.pickingTypesList = pickingTypesList;
    this.swipeContainer = swipeContainer;
    this.warehouseEmptyMessage = warehouseEmptyMessage;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWarehouseOperationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWarehouseOperationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other inflate methods, the parent only shapes the root's LayoutParams and is not
    // attached here.
    View root = inflater.inflate(R.layout.activity_warehouse_operations, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWarehouseOperationsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block, keeping its id for the error below.
    int id;
    missingId: {
      // The cast fails with ClassCastException if the inflated root is not a DrawerLayout.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.include2;
      // Looked up as a plain View, because only its presence is checked here; its children are
      // resolved by the nested binding.
      View include2 = ViewBindings.findChildViewById(rootView, id);
      if (include2 == null) {
        break missingId;
      }
      // The include is wrapped before the other lookups run, so a later missing id discards this
      // nested binding along with everything else.
      AppBarLayoutBinding binding_include2 = AppBarLayoutBinding.bind(include2);

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_layout;
      CoordinatorLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.picking_types_list;
      RecyclerView pickingTypesList = ViewBindings.findChildViewById(rootView, id);
      if (pickingTypesList == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.warehouse_empty_message;
      TextView warehouseEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (warehouseEmptyMessage == null) {
        break missingId;
      }

      // drawer and the cast rootView are one object, passed twice so that both getRoot and the
      // drawer field return it.
      return new ActivityWarehouseOperationsBinding((DrawerLayout) rootView, drawer,
          binding_include2, loadingView, mainLayout, navigationView, pickingTypesList,
          swipeContainer, warehouseEmptyMessage);
    }
    // Example: if swipe_container is absent, id was last set to R.id.swipe_container, and the
    // error names it even though four views were found before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
