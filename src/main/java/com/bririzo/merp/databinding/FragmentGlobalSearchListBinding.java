/*
 * Gives typed access to the five child views of the global search list layout and to its
 * CoordinatorLayout root. Either inflate overload ends in bind. bind resolves each view by id in a
 * fixed order and throws NullPointerException naming the first id it cannot find. The views sit in
 * final fields, and getRoot supplies the root for display.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.views.TagView;

public final class FragmentGlobalSearchListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout searchSettingLayout;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TagView tagSearchModel;

  /**
   * Reached only from bind, so every argument has already been checked for null.
   */
  private FragmentGlobalSearchListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LoadingView loadingView, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout searchSettingLayout, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TagView tagSearchModel) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.searchSettingLayout = searchSettingLayout;
    this.swipeContainer = swipeContainer;
    this.tagSearchModel = tagSearchModel;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGlobalSearchListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGlobalSearchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the layout root itself; the parent, if any,
    // only shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_global_search_list, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGlobalSearchListBinding bind(@NonNull View rootView) {
    int id;
    // A break from any null check leaves this block and reaches the code that reports the missing
    // id.
    missingId: {
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchSettingLayout;
      LinearLayout searchSettingLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchSettingLayout == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.tag_searchModel;
      TagView tagSearchModel = ViewBindings.findChildViewById(rootView, id);
      if (tagSearchModel == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CoordinatorLayout.
      return new FragmentGlobalSearchListBinding((CoordinatorLayout) rootView, loadingView,
          recyclerView, searchSettingLayout, swipeContainer, tagSearchModel);
    }
    // For example, if only tag_searchModel is absent, id still holds R.id.tag_searchModel and its
    // full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
