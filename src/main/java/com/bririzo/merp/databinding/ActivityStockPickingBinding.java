/*
 * Wraps the stock picking screen's layout, whose root is a drawer, and holds typed references to
 * its toolbar, app bar, tabs, pager, navigation view, content container and loading indicator.
 * Both inflate overloads end in bind. bind looks up each listed child by id once and stops at the
 * first one that is absent. Callers then use the public final fields or getRoot, and the object
 * keeps no other state.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class ActivityStockPickingBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final LinearLayout idContent;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStockPickingBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawer,
      @NonNull LinearLayout idContent, @NonNull LoadingView loadingView,
      @NonNull AppBarLayout mainAppbar, @NonNull NavigationView navigationView,
      @NonNull ViewPager pager, @NonNull TabLayout tabs, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.idContent = idContent;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.navigationView = navigationView;
    this.pager = pager;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStockPickingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no parent to build LayoutParams from, and
    // the caller must attach the root, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStockPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can build the root's LayoutParams; attachToParent is false
    // so that inflate returns the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_stock_picking, parent, false);
    if (attachToParent) {
      // attachToParent=true needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStockPickingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block, keeping its id for the error below.
    int id;
    missingId: {
      // Throws ClassCastException if the layout root is not a DrawerLayout; drawer and rootView
      // then refer to one object.
      DrawerLayout drawer = (DrawerLayout) rootView;

      // Lookups run in a fixed order, and id is overwritten before each one. If both tabs and
      // toolbar were absent, only tabs would be reported.
      id = R.id.id_content;
      LinearLayout idContent = ViewBindings.findChildViewById(rootView, id);
      if (idContent == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityStockPickingBinding((DrawerLayout) rootView, drawer, idContent, loadingView,
          mainAppbar, navigationView, pager, tabs, toolbar);
    }
    // Example: if pager is absent, id still holds R.id.pager, and the message ends with its full
    // resource name in the form package:id/pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
