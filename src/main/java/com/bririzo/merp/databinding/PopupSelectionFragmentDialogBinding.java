/*
 * Binds the popup_selection_fragment_dialog layout: a LinearLayout root and its required
 * resultsListView, which bind finds after either inflate overload builds the tree.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PopupSelectionFragmentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView resultsListView;

  private PopupSelectionFragmentDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ListView resultsListView) {
    this.rootView = rootView;
    this.resultsListView = resultsListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSelectionFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params while inflating. The root is attached afterwards, and
   * only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static PopupSelectionFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_selection_fragment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSelectionFragmentDialogBinding bind(@NonNull View rootView) {
    // If resultsListView is missing, id records it and the code after the block turns it into a
    // resource name for the exception. Otherwise the method returns from inside the block.
    int id;
    missingId: {
      ListView resultsListView = ViewBindings.findChildViewById(rootView, R.id.resultsListView);
      if (resultsListView == null) {
        id = R.id.resultsListView;
        break missingId;
      }

      return new PopupSelectionFragmentDialogBinding((LinearLayout) rootView, resultsListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
