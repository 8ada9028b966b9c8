/*
 * Binds the app_bar_layout layout, whose root is an AppBarLayout containing a Toolbar. The root
 * itself is exposed twice, as getRoot and as mainAppbar, and the toolbar is found by id. Inflation
 * goes through inflate and then bind, or bind alone for an existing root.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;

public final class AppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final Toolbar toolbar;

  private AppBarLayoutBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout mainAppbar,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.mainAppbar = mainAppbar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to LayoutInflater, so the returned view is always the
    // AppBarLayout root, which bind casts.
    View root = inflater.inflate(R.layout.app_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarLayoutBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root that is not an AppBarLayout fails with
    // ClassCastException before the toolbar is searched. mainAppbar and rootView end up as the
    // same object.
    AppBarLayout mainAppbar = (AppBarLayout) rootView;

    // id holds the last looked-up view so a missing one can be reported.
    int id;
    // With a single lookup, reaching the code after this block always means the toolbar id was not
    // found.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is cast a second time only to match the constructor type; it is the same instance
      // as mainAppbar.
      return new AppBarLayoutBinding((AppBarLayout) rootView, mainAppbar, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
