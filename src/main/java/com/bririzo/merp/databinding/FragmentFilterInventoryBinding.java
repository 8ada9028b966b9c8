/*
 * Holds typed references to the views of the filter-inventory layout, so callers can reach them
 * without doing their own id lookups. An instance comes from one of the inflate overloads or from
 * passing an already inflated root to bind. Both routes end in bind, which looks up fourteen child
 * views by id and fails on the first one that is absent. The finished instance is immutable and
 * keeps the CoordinatorLayout root, which getRoot returns for attaching to a screen.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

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

/**
 * Every public field is final and non-null because bind constructs an instance only after all of
 * its lookups succeed.
 */
public final class FragmentFilterInventoryBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; its type is CoordinatorLayout because bind casts
   * the root it is given to that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView imageClearLocation;

  @NonNull
  public final ImageView imageClearProduct;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final TextView productLabel;

  @NonNull
  public final LinearLayout productLayout;

  @NonNull
  public final Switch saveFavorite;

  @NonNull
  public final TextView sourceLocationLabel;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final TagView tagState;

  @NonNull
  public final TextView textViewProduct;

  @NonNull
  public final TextView textViewSourceLocation;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way to create an instance; it only stores the views it receives.
   */
  private FragmentFilterInventoryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView imageClearLocation, @NonNull ImageView imageClearProduct,
      @NonNull LoadingView loadingView, @NonNull LinearLayout locationLayout,
      @NonNull AppBarLayout mainAppbar, @NonNull TextView productLabel,
      @NonNull LinearLayout productLayout, @NonNull Switch saveFavorite,
      @NonNull TextView sourceLocationLabel, @NonNull LinearLayout statusLayout,
      @NonNull TagView tagState, @NonNull TextView textViewProduct,
      @NonNull TextView textViewSourceLocation, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.imageClearLocation = imageClearLocation;
    this.imageClearProduct = imageClearProduct;
    this.loadingView = loadingView;
    this.locationLayout = locationLayout;
    this.mainAppbar = mainAppbar;
    this.productLabel = productLabel;
    this.productLayout = productLayout;
    this.saveFavorite = saveFavorite;
    this.sourceLocationLabel = sourceLocationLabel;
    this.statusLayout = statusLayout;
    this.tagState = tagState;
    this.textViewProduct = textViewProduct;
    this.textViewSourceLocation = textViewSourceLocation;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentFilterInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the returned view is the layout root
    // rather than the parent; the parent only supplies layout params, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.fragment_filter_inventory, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in a fixed order and returns a binding only if every one is
   * found; otherwise it throws, naming the first missing id.
   */
  @NonNull
  public static FragmentFilterInventoryBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still identifies the view that
    // was not found.
    int id;
    // A failed lookup breaks out of this labeled block, which skips the return and falls through
    // to the error path.
    missingId: {
      id = R.id.imageClearLocation;
      ImageView imageClearLocation = ViewBindings.findChildViewById(rootView, id);
      if (imageClearLocation == null) {
        break missingId;
      }

      id = R.id.imageClearProduct;
      ImageView imageClearProduct = ViewBindings.findChildViewById(rootView, id);
      if (imageClearProduct == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.productLabel;
      TextView productLabel = ViewBindings.findChildViewById(rootView, id);
      if (productLabel == null) {
        break missingId;
      }

      id = R.id.productLayout;
      LinearLayout productLayout = ViewBindings.findChildViewById(rootView, id);
      if (productLayout == null) {
        break missingId;
      }

      id = R.id.saveFavorite;
      Switch saveFavorite = ViewBindings.findChildViewById(rootView, id);
      if (saveFavorite == null) {
        break missingId;
      }

      id = R.id.sourceLocationLabel;
      TextView sourceLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationLabel == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.tag_state;
      TagView tagState = ViewBindings.findChildViewById(rootView, id);
      if (tagState == null) {
        break missingId;
      }

      id = R.id.textViewProduct;
      TextView textViewProduct = ViewBindings.findChildViewById(rootView, id);
      if (textViewProduct == null) {
        break missingId;
      }

      id = R.id.textViewSourceLocation;
      TextView textViewSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceLocation == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a CoordinatorLayout.
      return new FragmentFilterInventoryBinding((CoordinatorLayout) rootView, imageClearLocation,
          imageClearProduct, loadingView, locationLayout, mainAppbar, productLabel, productLayout,
          saveFavorite, sourceLocationLabel, statusLayout, tagState, textViewProduct,
          textViewSourceLocation, toolbar);
    }
    // Turns the numeric id into its qualified resource name: if imageClearLocation is found but
    // imageClearProduct is null, id still holds R.id.imageClearProduct and the message names that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
