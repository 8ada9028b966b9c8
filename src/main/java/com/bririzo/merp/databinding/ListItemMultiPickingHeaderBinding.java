/*
 * Gives typed access to the two child views of the list_item_multi_picking_header row, a separator
 * View and a label TextView. Both inflate overloads end in bind. bind finds the two ids in order
 * and either returns the holder or throws naming the first one missing.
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

public final class ListItemMultiPickingHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain View, so any widget with the separator id passes. The manufacturing card uses the same
   * id, but each lookup is scoped to its own root.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView textViewHeaderLabel;

  private ListItemMultiPickingHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull View separator, @NonNull TextView textViewHeaderLabel) {
    this.rootView = rootView;
    this.separator = separator;
    this.textViewHeaderLabel = textViewHeaderLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMultiPickingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMultiPickingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed at false, so parent only supplies layout params. addView does the attaching,
    // and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_multi_picking_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMultiPickingHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.textViewHeaderLabel;
      TextView textViewHeaderLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeaderLabel == null) {
        break missingId;
      }

      return new ListItemMultiPickingHeaderBinding((LinearLayout) rootView, separator,
          textViewHeaderLabel);
    }
    // If separator is found and textViewHeaderLabel is not, id holds the label's id. The message
    // then names it as package:id/textViewHeaderLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
