/*
 * Gives typed access to the pick_group_filter_picking layout. Its CoordinatorLayout root holds an
 * AppBarLayout, a Toolbar, a Switch, the app's TagView and LoadingView, and a LinearLayout. The
 * inflate overloads build the tree and pass it to bind, which resolves the six required
 * descendants in order and hands them to the private constructor. A tree built elsewhere can go
 * straight to bind, and any absent view ends binding with a NullPointerException naming its
 * resource.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.views.TagView;

public final class PickGroupFilterPickingBinding implements ViewBinding {
  /**
   * The same view getRoot returns; it is typed CoordinatorLayout because bind casts the given root
   * to that class.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout additionLayout;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final Switch saveFavorite;

  @NonNull
  public final TagView tagAdditionally;

  @NonNull
  public final Toolbar toolbar;

  private PickGroupFilterPickingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout additionLayout, @NonNull LoadingView loadingView,
      @NonNull AppBarLayout mainAppbar, @NonNull Switch saveFavorite,
      @NonNull TagView tagAdditionally, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.additionLayout = additionLayout;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.saveFavorite = saveFavorite;
    this.tagAdditionally = tagAdditionally;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickGroupFilterPickingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. The root is attached afterwards, and
   * only if attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static PickGroupFilterPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pick_group_filter_picking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickGroupFilterPickingBinding bind(@NonNull View rootView) {
    // Lookups run in field order and the first missing view is the one reported. additionLayout is
    // checked first, so if both it and toolbar are absent, only additionLayout appears in the
    // message.
    int id;
    missingId: {
      LinearLayout additionLayout = ViewBindings.findChildViewById(rootView, R.id.additionLayout);
      if (additionLayout == null) {
        id = R.id.additionLayout;
        break missingId;
      }

      LoadingView loadingView = ViewBindings.findChildViewById(rootView, R.id.loading_view);
      if (loadingView == null) {
        id = R.id.loading_view;
        break missingId;
      }

      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, R.id.main_appbar);
      if (mainAppbar == null) {
        id = R.id.main_appbar;
        break missingId;
      }

      Switch saveFavorite = ViewBindings.findChildViewById(rootView, R.id.saveFavorite);
      if (saveFavorite == null) {
        id = R.id.saveFavorite;
        break missingId;
      }

      // TagView and LoadingView are app classes; the cast on assignment fails if the layout gives
      // these ids to views of other classes.
      TagView tagAdditionally = ViewBindings.findChildViewById(rootView, R.id.tag_additionally);
      if (tagAdditionally == null) {
        id = R.id.tag_additionally;
        break missingId;
      }

      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }

      // The root is cast only after all children are found, so a missing child is reported before
      // a wrong root type would be.
      return new PickGroupFilterPickingBinding((CoordinatorLayout) rootView, additionLayout,
          loadingView, mainAppbar, saveFavorite, tagAdditionally, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
