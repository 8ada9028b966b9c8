/*
 * Binds a menu header row whose root is a LinearLayout holding a header TextView, a ListView of
 * sub-items and a LinearLayout that contains them. inflate builds the menu_list_header layout and
 * passes it to bind, which finds all three children or throws a NullPointerException naming the
 * first one it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class MenuListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headerTextView;

  /**
   * Typed as ListView, so the view found under this ID must be a ListView or a subclass.
   */
  @NonNull
  public final ListView menuSubItemsListView;

  @NonNull
  public final LinearLayout subMenuListHolder;

  private MenuListHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView headerTextView,
      @NonNull ListView menuSubItemsListView, @NonNull LinearLayout subMenuListHolder) {
    this.rootView = rootView;
    this.headerTextView = headerTextView;
    this.menuSubItemsListView = menuSubItemsListView;
    this.subMenuListHolder = subMenuListHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the header row rather than parent. attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.menu_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuListHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order header, list, holder, so with several absent only the header's ID
    // is reported.
    missingId: {
      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.menuSubItemsListView;
      ListView menuSubItemsListView = ViewBindings.findChildViewById(rootView, id);
      if (menuSubItemsListView == null) {
        break missingId;
      }

      id = R.id.subMenuListHolder;
      LinearLayout subMenuListHolder = ViewBindings.findChildViewById(rootView, id);
      if (subMenuListHolder == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException if bind is given a view that is not a
      // LinearLayout.
      return new MenuListHeaderBinding((LinearLayout) rootView, headerTextView, menuSubItemsListView,
          subMenuListHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
