/*
 * Wraps the warehouse transfer screen: a drawer root holding a frame for content, a loading
 * indicator, a navigation view and a toolbar. inflate produces the root and passes it to bind.
 * bind takes the root as the drawer, looks up the remaining four children in order, and throws on
 * the first one that is absent. The result holds references only, and both rootView and drawer
 * point at the same view.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class ActivityWarehouseTransferBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout idContent;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityWarehouseTransferBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawer, @NonNull FrameLayout idContent,
      @NonNull LoadingView loadingView, @NonNull NavigationView navigationView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.idContent = idContent;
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
  public static ActivityWarehouseTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWarehouseTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes LayoutParams but is not attached at this step, so inflate returns the
    // root.
    View root = inflater.inflate(R.layout.activity_warehouse_transfer, parent, false);
    if (attachToParent) {
      // attachToParent=true with a null parent would throw at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWarehouseTransferBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block, keeping its id for the error below.
    int id;
    missingId: {
      // A wrong root type fails here before any child lookup.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.id_content;
      // The first lookup; for example, a layout lacking id_content reports it even if all other
      // views exist.
      FrameLayout idContent = ViewBindings.findChildViewById(rootView, id);
      if (idContent == null) {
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

      return new ActivityWarehouseTransferBinding((DrawerLayout) rootView, drawer, idContent,
          loadingView, navigationView, toolbar);
    }
    // The message appends the resource name of whichever id was last assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
