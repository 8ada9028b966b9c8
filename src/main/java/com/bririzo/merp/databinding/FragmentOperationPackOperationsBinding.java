/*
 * Binds the pack-operations layout to final fields: a RelativeLayout root holding a LoadingView, a
 * not-found TextView and a RecyclerView. The inflate overloads create the views and pass the root
 * to bind. bind resolves the three children in order and either returns a complete binding or
 * throws, naming the first missing ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentOperationPackOperationsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView notFoundTextView;

  @NonNull
  public final RecyclerView pickingList;

  private FragmentOperationPackOperationsBinding(@NonNull RelativeLayout rootView,
      @NonNull LoadingView loadingView, @NonNull TextView notFoundTextView,
      @NonNull RecyclerView pickingList) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.notFoundTextView = notFoundTextView;
    this.pickingList = pickingList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOperationPackOperationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOperationPackOperationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the layout root, not the parent, reaches bind. A parent only
    // supplies layout params and must be non-null when attachToParent is true, since addView is
    // then called on it.
    View root = inflater.inflate(R.layout.fragment_operation_pack_operations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOperationPackOperationsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.loading_view;
      // The generic result is cast to LoadingView on assignment, so a view with this ID but
      // another class throws ClassCastException instead of taking the missing-ID path.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.notFoundTextView;
      TextView notFoundTextView = ViewBindings.findChildViewById(rootView, id);
      if (notFoundTextView == null) {
        break missingId;
      }

      id = R.id.picking_list;
      RecyclerView pickingList = ViewBindings.findChildViewById(rootView, id);
      if (pickingList == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null, which is what keeps every @NonNull
      // field non-null.
      return new FragmentOperationPackOperationsBinding((RelativeLayout) rootView, loadingView,
          notFoundTextView, pickingList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
