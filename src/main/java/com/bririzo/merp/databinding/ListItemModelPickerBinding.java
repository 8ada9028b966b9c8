/*
 * Gives typed access to the three child views of the list_item_model_picker row: a separator View
 * and two TextViews. Inflation ends in bind, which looks them up once and either returns the
 * holder or throws naming the missing id.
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

public final class ListItemModelPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain View type, so no widget class is required for the id_separator entry.
   */
  @NonNull
  public final View idSeparator;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView tvText2;

  private ListItemModelPickerBinding(@NonNull LinearLayout rootView, @NonNull View idSeparator,
      @NonNull TextView itemName, @NonNull TextView tvText2) {
    this.rootView = rootView;
    this.idSeparator = idSeparator;
    this.itemName = itemName;
    this.tvText2 = tvText2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemModelPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemModelPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed at false, so parent only supplies layout params. addView does the attaching,
    // and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_model_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemModelPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.id_separator;
      View idSeparator = ViewBindings.findChildViewById(rootView, id);
      if (idSeparator == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.tv_text2;
      TextView tvText2 = ViewBindings.findChildViewById(rootView, id);
      if (tvText2 == null) {
        break missingId;
      }

      return new ListItemModelPickerBinding((LinearLayout) rootView, idSeparator, itemName,
          tvText2);
    }
    // id is the failed lookup. With id_separator present and item_name missing, the message names
    // item_name as package:id/item_name, even if tv_text2 is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
