/*
 * Gives typed access to the save button and the two text fields of the fragment_sync_add_contact
 * layout, so callers do not repeat id lookups. Both inflate overloads build the view tree and pass
 * its root to bind. bind finds each child by id, stops at the first one missing, and builds the
 * binding only when all three are present. bind can also wrap a tree that was inflated elsewhere.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentSyncAddContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final EditText modelName;

  @NonNull
  public final EditText modelTitle;

  /**
   * Private, so the only way to get an instance is through bind, and bind has already null-checked
   * every view it passes in.
   */
  private FragmentSyncAddContactBinding(@NonNull LinearLayout rootView, @NonNull Button btnSave,
      @NonNull EditText modelName, @NonNull EditText modelTitle) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.modelName = modelName;
    this.modelTitle = modelTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSyncAddContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSyncAddContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here and attaches by hand below, so the parent is still used to build the
    // root's layout params. If attachToParent is true and parent is null, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_sync_add_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncAddContactBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the last id tried. When a lookup returns null, the break leaves it naming
    // the missing view, which the code after the block reports.
    missingId: {
      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.model_name;
      EditText modelName = ViewBindings.findChildViewById(rootView, id);
      if (modelName == null) {
        break missingId;
      }

      id = R.id.model_title;
      EditText modelTitle = ViewBindings.findChildViewById(rootView, id);
      if (modelTitle == null) {
        break missingId;
      }

      return new FragmentSyncAddContactBinding((LinearLayout) rootView, btnSave, modelName,
          modelTitle);
    }
    // getResourceName turns the int id into its full package:id/name form, so the error names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
