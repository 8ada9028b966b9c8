/*
 * Binds the single header TextView of a list title row whose root is a LinearLayout. inflate
 * builds the list_item_title layout and passes it to bind, which finds that one child or throws a
 * NullPointerException naming its ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView operationItemHeaderTextView;

  private ListItemTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView operationItemHeaderTextView) {
    this.rootView = rootView;
    this.operationItemHeaderTextView = operationItemHeaderTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root stays the row itself. parent, if given, only supplies
    // LayoutParams, and addView below needs parent non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The only break out of this block is the failed lookup, so the error path always reports
    // operationItemHeaderTextView.
    missingId: {
      id = R.id.operationItemHeaderTextView;
      TextView operationItemHeaderTextView = ViewBindings.findChildViewById(rootView, id);
      if (operationItemHeaderTextView == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if bind is given a view that is not a LinearLayout.
      return new ListItemTitleBinding((LinearLayout) rootView, operationItemHeaderTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
