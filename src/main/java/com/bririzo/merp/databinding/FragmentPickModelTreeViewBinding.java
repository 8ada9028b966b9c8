/*
 * Gives typed access to the views of a pick-model tree layout whose list is a plain ListView.
 * inflate builds fragment_pick_model_tree_view and passes its root to bind. bind finds nine child
 * views by ID, one after another, and creates the object only if none is missing; otherwise it
 * throws with the first missing ID. Apart from the type of list, its IDs and fields match
 * FragmentPickModelTreeRecyclerViewBinding in this document, so code can use either binding the
 * same way up to that field.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentPickModelTreeViewBinding implements ViewBinding {
  /**
   * Root of the tree, obtained in bind by casting the given view; it must be a RelativeLayout or
   * that cast throws.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView additionText;

  @NonNull
  public final Button btnCreate;

  @NonNull
  public final Button btnSelectAll;

  @NonNull
  public final LinearLayout createContent;

  @NonNull
  public final EditText filter;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * A ListView, not a RecyclerView, so callers feed it through a ListAdapter rather than a
   * RecyclerView adapter.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final LinearLayout space;

  /**
   * Only bind calls this, and only after every view argument has been checked for null.
   */
  private FragmentPickModelTreeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView additionText, @NonNull Button btnCreate, @NonNull Button btnSelectAll,
      @NonNull LinearLayout createContent, @NonNull EditText filter,
      @NonNull TextInputLayout inputLayout, @NonNull ListView list,
      @NonNull LoadingView loadingView, @NonNull LinearLayout space) {
    this.rootView = rootView;
    this.additionText = additionText;
    this.btnCreate = btnCreate;
    this.btnSelectAll = btnSelectAll;
    this.createContent = createContent;
    this.filter = filter;
    this.inputLayout = inputLayout;
    this.list = list;
    this.loadingView = loadingView;
    this.space = space;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickModelTreeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null; with false, parent may be null and only
   * shapes the root's layout parameters.
   */
  @NonNull
  public static FragmentPickModelTreeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root rather than parent, which bind
    // needs.
    View root = inflater.inflate(R.layout.fragment_pick_model_tree_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickModelTreeViewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    // Each step stores the ID in id before searching, so the break always leaves id at the view
    // that was not found. For example, if space is the only absent view, the first eight lookups
    // pass and the error names R.id.space.
    missingId: {
      id = R.id.additionText;
      TextView additionText = ViewBindings.findChildViewById(rootView, id);
      if (additionText == null) {
        break missingId;
      }

      id = R.id.btn_create;
      Button btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.btn_select_all;
      Button btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.create_content;
      LinearLayout createContent = ViewBindings.findChildViewById(rootView, id);
      if (createContent == null) {
        break missingId;
      }

      id = R.id.filter;
      EditText filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.list;
      // The view under this ID must be a ListView; if it is a RecyclerView, assigning the result
      // throws ClassCastException instead of the missing-view error.
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.space;
      LinearLayout space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      // Only reached once all nine lookups return views; the cast of the root happens here, after
      // them.
      return new FragmentPickModelTreeViewBinding((RelativeLayout) rootView, additionText,
          btnCreate, btnSelectAll, createContent, filter, inputLayout, list, loadingView, space);
    }
    // Resolves id to its resource name, which may throw Resources.NotFoundException if the ID has
    // no name in the given resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
