/*
 * Binds the list screen layout to twenty-seven typed, final fields. The layout is a DrawerLayout
 * holding an app bar, a swipe-refresh container, a RecyclerView, text and linear layouts, and
 * three floating action buttons. inflate reads the layout and passes its root to bind. bind looks
 * up each of twenty-five children by id in a fixed order and stops at the first one missing,
 * throwing with that id's name. The root fills both rootView and drawer, so a layout whose root is
 * not a DrawerLayout fails inside bind.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.TagLayout;

/**
 * Every public field is non-null after construction, since bind builds an instance only when all
 * lookups succeed.
 */
public final class FragmentListBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FloatingActionButton createFab;

  /**
   * Same object as rootView, because bind casts the root rather than looking up a child.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final TextView emptyDataMessage;

  @NonNull
  public final TextView fab1Text;

  @NonNull
  public final TextView fab2Text;

  @NonNull
  public final FloatingActionButton fabFirst;

  @NonNull
  public final LinearLayout fabLayoutBatch;

  @NonNull
  public final LinearLayout fabLayoutPicking;

  @NonNull
  public final FloatingActionButton fabSecond;

  @NonNull
  public final TextView fabTitle;

  @NonNull
  public final TagLayout filters;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final LinearLayout linearFilter;

  @NonNull
  public final LinearLayout linearState;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ImageView scanButton;

  /**
   * Typed as plain View, so only View members are available on it without a cast.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView textViewStateLabel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private, so instances come only from bind. Many parameters share a type, such as the seven
   * TextView arguments. Passing two of them in swapped order would still compile and silently bind
   * the wrong views, so the order must match the field list.
   */
  private FragmentListBinding(@NonNull DrawerLayout rootView,
      @NonNull FloatingActionButton createFab, @NonNull DrawerLayout drawer,
      @NonNull TextView emptyDataMessage, @NonNull TextView fab1Text, @NonNull TextView fab2Text,
      @NonNull FloatingActionButton fabFirst, @NonNull LinearLayout fabLayoutBatch,
      @NonNull LinearLayout fabLayoutPicking, @NonNull FloatingActionButton fabSecond,
      @NonNull TextView fabTitle, @NonNull TagLayout filters, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout headerView, @NonNull LinearLayout linearFilter,
      @NonNull LinearLayout linearState, @NonNull RecyclerView list,
      @NonNull LoadingView loadingView, @NonNull AppBarLayout mainAppbar,
      @NonNull NavigationView navigationView, @NonNull ImageView scanButton,
      @NonNull View shadowView, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView textViewState, @NonNull TextView textViewStateLabel,
      @NonNull Toolbar toolbar, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.createFab = createFab;
    this.drawer = drawer;
    this.emptyDataMessage = emptyDataMessage;
    this.fab1Text = fab1Text;
    this.fab2Text = fab2Text;
    this.fabFirst = fabFirst;
    this.fabLayoutBatch = fabLayoutBatch;
    this.fabLayoutPicking = fabLayoutPicking;
    this.fabSecond = fabSecond;
    this.fabTitle = fabTitle;
    this.filters = filters;
    this.headerLayout = headerLayout;
    this.headerView = headerView;
    this.linearFilter = linearFilter;
    this.linearState = linearState;
    this.list = list;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.navigationView = navigationView;
    this.scanButton = scanButton;
    this.shadowView = shadowView;
    this.swipeContainer = swipeContainer;
    this.textViewState = textViewState;
    this.textViewStateLabel = textViewStateLabel;
    this.toolbar = toolbar;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Narrows ViewBinding's View return type to DrawerLayout, so callers get drawer methods
    // without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, while the attach waits for the explicit addView. That
    // means attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id in id. A break out of this block leaves id naming the first
    // missing view in the order below.
    missingId: {
      id = R.id.create_fab;
      // This lookup runs before the root cast. So if create_fab is missing, its
      // NullPointerException is reported even when the root is of the wrong type.
      FloatingActionButton createFab = ViewBindings.findChildViewById(rootView, id);
      if (createFab == null) {
        break missingId;
      }

      // Throws ClassCastException, not the missing-view exception, if the root is not a
      // DrawerLayout.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.empty_data_message;
      TextView emptyDataMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyDataMessage == null) {
        break missingId;
      }

      id = R.id.fab_1_text;
      TextView fab1Text = ViewBindings.findChildViewById(rootView, id);
      if (fab1Text == null) {
        break missingId;
      }

      id = R.id.fab_2_text;
      TextView fab2Text = ViewBindings.findChildViewById(rootView, id);
      if (fab2Text == null) {
        break missingId;
      }

      id = R.id.fab_first;
      FloatingActionButton fabFirst = ViewBindings.findChildViewById(rootView, id);
      if (fabFirst == null) {
        break missingId;
      }

      id = R.id.fabLayoutBatch;
      LinearLayout fabLayoutBatch = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutBatch == null) {
        break missingId;
      }

      id = R.id.fabLayoutPicking;
      LinearLayout fabLayoutPicking = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutPicking == null) {
        break missingId;
      }

      id = R.id.fab_second;
      FloatingActionButton fabSecond = ViewBindings.findChildViewById(rootView, id);
      if (fabSecond == null) {
        break missingId;
      }

      id = R.id.fab_title;
      TextView fabTitle = ViewBindings.findChildViewById(rootView, id);
      if (fabTitle == null) {
        break missingId;
      }

      id = R.id.filters;
      // The generic lookup casts to the declared type at this assignment. A view with this id but
      // a different class throws ClassCastException, not the missing-view exception.
      TagLayout filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      LinearLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
      if (linearFilter == null) {
        break missingId;
      }

      id = R.id.linearState;
      LinearLayout linearState = ViewBindings.findChildViewById(rootView, id);
      if (linearState == null) {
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

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.shadowView;
      // Only the id is checked here. Any View subclass with this id satisfies the lookup.
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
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

      id = R.id.textViewStateLabel;
      TextView textViewStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewStateLabel == null) {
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

      // Reached only when all twenty-five lookups returned a view. The root is passed twice, as
      // rootView and as drawer.
      return new FragmentListBinding((DrawerLayout) rootView, createFab, drawer, emptyDataMessage,
          fab1Text, fab2Text, fabFirst, fabLayoutBatch, fabLayoutPicking, fabSecond, fabTitle,
          filters, headerLayout, headerView, linearFilter, linearState, list, loadingView,
          mainAppbar, navigationView, scanButton, shadowView, swipeContainer, textViewState,
          textViewStateLabel, toolbar, zebraScannerButton);
    }
    // Example: if only toolbar is missing, the twenty-three earlier lookups pass and the block
    // breaks with id equal to R.id.toolbar. zebra_scanner_button is never checked, and the message
    // names the toolbar id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
