/*
 * Gives typed access to the views of the list_item_package_level layout, a RelativeLayout root
 * holding four TextViews and a CheckBox. Both inflate overloads end in the three-argument one,
 * which inflates the layout and passes its root to bind. bind finds each child by id, then either
 * builds the binding or throws for the first id it cannot find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemPackageLevelBinding implements ViewBinding {
  /**
   * bind casts the root to this type, so a root of any other class fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemDestination;

  @NonNull
  public final CheckBox itemIsDone;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemSource;

  @NonNull
  public final TextView itemState;

  /**
   * Private, so bind is the only way in, and every field is non-null once set.
   */
  private ListItemPackageLevelBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemDestination, @NonNull CheckBox itemIsDone, @NonNull TextView itemName,
      @NonNull TextView itemSource, @NonNull TextView itemState) {
    this.rootView = rootView;
    this.itemDestination = itemDestination;
    this.itemIsDone = itemIsDone;
    this.itemName = itemName;
    this.itemSource = itemSource;
    this.itemState = itemState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPackageLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPackageLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params from parent without adding it to
    // parent. The view is attached below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_package_level, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPackageLevelBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.item_destination;
      TextView itemDestination = ViewBindings.findChildViewById(rootView, id);
      if (itemDestination == null) {
        break missingId;
      }

      id = R.id.item_is_done;
      CheckBox itemIsDone = ViewBindings.findChildViewById(rootView, id);
      if (itemIsDone == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_source;
      TextView itemSource = ViewBindings.findChildViewById(rootView, id);
      if (itemSource == null) {
        break missingId;
      }

      id = R.id.item_state;
      TextView itemState = ViewBindings.findChildViewById(rootView, id);
      if (itemState == null) {
        break missingId;
      }

      return new ListItemPackageLevelBinding((RelativeLayout) rootView, itemDestination, itemIsDone,
          itemName, itemSource, itemState);
    }
    // Here id is the first lookup that failed. If item_destination and item_is_done were found but
    // item_name was not, the message names item_name in package:id/item_name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
