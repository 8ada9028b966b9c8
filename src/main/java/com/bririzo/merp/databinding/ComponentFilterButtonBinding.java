/*
 * Turns the component_filter_button layout into its FilterButtonView root plus an ImageView and a
 * TextView found inside it. inflate builds the views and passes the root to bind. bind returns a
 * binding only when both children exist and otherwise throws a NullPointerException naming the
 * absent id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.FilterButtonView;

public final class ComponentFilterButtonBinding implements ViewBinding {
  /**
   * Kept under the FilterButtonView type so getRoot hands back that class without a cast; the
   * layout's root must be a FilterButtonView.
   */
  @NonNull
  private final FilterButtonView rootView;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemName;

  private ComponentFilterButtonBinding(@NonNull FilterButtonView rootView,
      @NonNull ImageView itemIcon, @NonNull TextView itemName) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.itemName = itemName;
  }

  @Override
  @NonNull
  public FilterButtonView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentFilterButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentFilterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; when attachToParent is true, the addView below attaches the view
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.component_filter_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentFilterButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a FilterButtonView, even when
      // item_icon and item_name were both found.
      return new ComponentFilterButtonBinding((FilterButtonView) rootView, itemIcon, itemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
