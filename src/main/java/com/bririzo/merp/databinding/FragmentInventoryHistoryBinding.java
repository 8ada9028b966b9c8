/*
 * Holds typed references to the views of the inventory history layout, so callers do not repeat id
 * lookups. Either inflate overload reads the layout and hands its root to bind. bind finds each
 * required child by id and builds the holder, or throws if a child is absent. The root must be a
 * DrawerLayout, and it fills both rootView and drawer. Every field is final, so a built instance
 * keeps the same views for its whole life.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

/**
 * Every public field is non-null once bind returns, so callers can use them without checks.
 */
public final class FragmentInventoryHistoryBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself instead of searching for a child.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final RecyclerView historyRecyclerView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private FragmentInventoryHistoryBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawer, @NonNull RecyclerView historyRecyclerView,
      @NonNull LoadingView loadingView, @NonNull NavigationView navigationView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.historyRecyclerView = historyRecyclerView;
    this.loadingView = loadingView;
    this.navigationView = navigationView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInventoryHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInventoryHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params for that container, while
    // false holds back the attach. When attachToParent is true, parent must be non-null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_inventory_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInventoryHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup, id is set to the id being sought. A break out of this block therefore
    // leaves id naming the first missing view in lookup order.
    missingId: {
      // The root itself serves as the drawer. A root of another type throws ClassCastException
      // here, not the NullPointerException below.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.history_recycler_view;
      // findChildViewById searches the root's descendants, not the root itself, which is why
      // drawer comes from a cast.
      RecyclerView historyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (historyRecyclerView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentInventoryHistoryBinding((DrawerLayout) rootView, drawer,
          historyRecyclerView, loadingView, navigationView, toolbar);
    }
    // Example: with no loading_view in the layout, the recycler view check passes and the next
    // check breaks with id holding R.id.loading_view. The message then ends with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
