/*
 * Binds a tree list row whose root is a custom TreeRow view. The row pairs a menu button and an
 * inner LinearLayout with two nested bindings for included sub-layouts. bind finds each child by
 * ID and passes the content and headline views to the nested classes' own bind. It builds the row
 * only when every step succeeds. inflate creates the list_item_tree layout and sends it through
 * the same bind.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.tree.TreeRow;

public final class ListItemTreeBinding implements ViewBinding {
  @NonNull
  private final TreeRow rootView;

  @NonNull
  public final ImageButton btnTreeItemMenu;

  /**
   * A nested binding rather than a view. Its root is the view that bind found under R.id.content.
   */
  @NonNull
  public final ComponentTreeLineBinding content;

  @NonNull
  public final ComponentTreeHeadLineBinding headline;

  @NonNull
  public final LinearLayout treeRowRoot;

  private ListItemTreeBinding(@NonNull TreeRow rootView, @NonNull ImageButton btnTreeItemMenu,
      @NonNull ComponentTreeLineBinding content, @NonNull ComponentTreeHeadLineBinding headline,
      @NonNull LinearLayout treeRowRoot) {
    this.rootView = rootView;
    this.btnTreeItemMenu = btnTreeItemMenu;
    this.content = content;
    this.headline = headline;
    this.treeRowRoot = treeRowRoot;
  }

  @Override
  @NonNull
  public TreeRow getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the row itself. A true attachToParent with a null
    // parent makes addView below throw a NullPointerException.
    View root = inflater.inflate(R.layout.list_item_tree, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTreeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btn_tree_item_menu;
      ImageButton btnTreeItemMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnTreeItemMenu == null) {
        break missingId;
      }

      id = R.id.content;
      // Looked up as a plain View, because only the nested binding's bind needs its concrete type.
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // The nested bind runs its own checks on this sub-view. Nothing here catches what it throws,
      // so a failure inside it leaves this bind before the later lookups run.
      ComponentTreeLineBinding binding_content = ComponentTreeLineBinding.bind(content);

      id = R.id.headline;
      View headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }
      // Same pattern as content: the headline sub-view becomes the root of its own binding, and
      // this happens before tree_row_root is looked up.
      ComponentTreeHeadLineBinding binding_headline = ComponentTreeHeadLineBinding.bind(headline);

      id = R.id.tree_row_root;
      LinearLayout treeRowRoot = ViewBindings.findChildViewById(rootView, id);
      if (treeRowRoot == null) {
        break missingId;
      }

      // Casting to TreeRow throws a ClassCastException if the root is any other view type. This
      // happens only after all four lookups have succeeded.
      return new ListItemTreeBinding((TreeRow) rootView, btnTreeItemMenu, binding_content, binding_headline,
          treeRowRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
