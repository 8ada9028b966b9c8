/*
 * Binds the product history layout to its RelativeLayout root, a RecyclerView and a LoadingView,
 * found once by id so callers get typed, non-null references. inflate builds the tree from
 * R.layout.fragment_product_history and defers to bind, which throws a NullPointerException naming
 * the first id it cannot find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentProductHistoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView historyRecyclerView;

  @NonNull
  public final LoadingView loadingView;

  private FragmentProductHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView historyRecyclerView, @NonNull LoadingView loadingView) {
    this.rootView = rootView;
    this.historyRecyclerView = historyRecyclerView;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; attaching happens below, so the result is always
    // the inflated root.
    View root = inflater.inflate(R.layout.fragment_product_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run history_recycler_view, then loading_view; if both are missing, only
    // history_recycler_view appears in the exception.
    missingId: {
      id = R.id.history_recycler_view;
      RecyclerView historyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (historyRecyclerView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The bound view must be a RelativeLayout, otherwise this cast throws ClassCastException
      // instead of the missing-id error.
      return new FragmentProductHistoryBinding((RelativeLayout) rootView, historyRecyclerView,
          loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
