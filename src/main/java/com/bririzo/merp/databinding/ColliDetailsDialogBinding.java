/*
 * Turns the colli_details_dialog layout into a LinearLayout root and five EditText references.
 * inflate builds the views from the layout resource and passes the root to bind. bind checks the
 * ids in order, colli_text, height_text, length_text, weight_text, width_text. It either returns a
 * binding with every field set or throws a NullPointerException naming the first id it could not
 * find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ColliDetailsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText colliText;

  @NonNull
  public final EditText heightText;

  @NonNull
  public final EditText lengthText;

  @NonNull
  public final EditText weightText;

  @NonNull
  public final EditText widthText;

  /**
   * Private, so bind is the only caller; all five arguments share the EditText type, so their
   * order must match the lookups in bind.
   */
  private ColliDetailsDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText colliText,
      @NonNull EditText heightText, @NonNull EditText lengthText, @NonNull EditText weightText,
      @NonNull EditText widthText) {
    this.rootView = rootView;
    this.colliText = colliText;
    this.heightText = heightText;
    this.lengthText = lengthText;
    this.weightText = weightText;
    this.widthText = widthText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColliDetailsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColliDetailsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; the explicit addView
    // below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.colli_details_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColliDetailsDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Leaving this block through break skips the return, and id then holds the id whose lookup
    // returned null. For example, if weight_text and width_text are both absent, only weight_text
    // is reported.
    missingId: {
      id = R.id.colli_text;
      EditText colliText = ViewBindings.findChildViewById(rootView, id);
      if (colliText == null) {
        break missingId;
      }

      id = R.id.height_text;
      EditText heightText = ViewBindings.findChildViewById(rootView, id);
      if (heightText == null) {
        break missingId;
      }

      id = R.id.length_text;
      EditText lengthText = ViewBindings.findChildViewById(rootView, id);
      if (lengthText == null) {
        break missingId;
      }

      id = R.id.weight_text;
      EditText weightText = ViewBindings.findChildViewById(rootView, id);
      if (weightText == null) {
        break missingId;
      }

      id = R.id.width_text;
      EditText widthText = ViewBindings.findChildViewById(rootView, id);
      if (widthText == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout for this cast to succeed.
      return new ColliDetailsDialogBinding((LinearLayout) rootView, colliText, heightText,
          lengthText, weightText, widthText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
