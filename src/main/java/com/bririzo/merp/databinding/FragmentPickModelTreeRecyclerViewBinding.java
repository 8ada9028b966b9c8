/*
 * Gives typed access to the views of a pick-model tree layout whose list is a RecyclerView.
 * inflate builds fragment_pick_model_tree_recycler_view and hands its root to bind, which looks up
 * nine child views by ID in a fixed order and constructs the object only after all of them are
 * found. A missing view ends in a NullPointerException naming its ID.
 * FragmentPickModelTreeViewBinding in this document has the same IDs and fields, except that there
 * list is a ListView.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentPickModelTreeRecyclerViewBinding implements ViewBinding {
  /**
   * Typed as a RelativeLayout; bind casts the given view to this only at the end, so a root of
   * another type fails with ClassCastException after all lookups succeed.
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

  /**
   * The EditText and its TextInputLayout are looked up separately by their own IDs; nothing here
   * links one to the other.
   */
  @NonNull
  public final EditText filter;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final RecyclerView list;

  /**
   * An app view class; the binding only checks that a view of this type exists under loading_view.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final LinearLayout space;

  /**
   * Private; bind is the only caller and passes the nine checked views plus the cast root.
   */
  private FragmentPickModelTreeRecyclerViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView additionText, @NonNull Button btnCreate, @NonNull Button btnSelectAll,
      @NonNull LinearLayout createContent, @NonNull EditText filter,
      @NonNull TextInputLayout inputLayout, @NonNull RecyclerView list,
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
  public static FragmentPickModelTreeRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, since the view is added to it.
   */
  @NonNull
  public static FragmentPickModelTreeRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the result is this layout's root, not parent; attaching, if
    // asked, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_pick_model_tree_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickModelTreeRecyclerViewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    // Nine lookups in order; the first null breaks out with id still naming it. For example, a
    // missing create_content leaves id at R.id.create_content, and filter, input_layout and the
    // rest are never searched.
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
      // The view under ID list must be a RecyclerView here; FragmentPickModelTreeViewBinding reads
      // the same ID as a ListView, so each binding fits only its own layout.
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only with all nine views non-null; the root cast comes after them, so a missing
      // view is reported before a wrong root type.
      return new FragmentPickModelTreeRecyclerViewBinding((RelativeLayout) rootView, additionText,
          btnCreate, btnSelectAll, createContent, filter, inputLayout, list, loadingView, space);
    }
    // The numeric ID is turned into its resource name, so the message reads like "Missing required
    // view with ID: package:id/create_content".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
