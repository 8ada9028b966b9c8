/*
 * Gives typed access to the views of the editable_field_for_quant_fragment layout, whose root is a
 * LinearLayout. Both inflate overloads build the hierarchy and hand its root to bind. bind looks
 * up each required child by id, wraps the iv_clear_field view in a nested binding, and stores the
 * results in final fields. If any lookup returns null, bind throws instead, so a caller gets
 * either a fully populated binding or an exception.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class EditableFieldForQuantFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editableText;

  @NonNull
  public final TextInputLayout editableTextContent;

  /**
   * Holds what IvEditFieldForQuantFragmentBinding.bind returned for the view with id
   * iv_clear_field, not that View itself.
   */
  @NonNull
  public final IvEditFieldForQuantFragmentBinding ivClearField;

  private EditableFieldForQuantFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editableText, @NonNull TextInputLayout editableTextContent,
      @NonNull IvEditFieldForQuantFragmentBinding ivClearField) {
    this.rootView = rootView;
    this.editableText = editableText;
    this.editableTextContent = editableTextContent;
    this.ivClearField = ivClearField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditableFieldForQuantFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditableFieldForQuantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root that bind expects; a
    // given parent still supplies layout params. Attaching is done by hand below, so
    // attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.editable_field_for_quant_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditableFieldForQuantFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.editable_text;
      TextInputEditText editableText = ViewBindings.findChildViewById(rootView, id);
      if (editableText == null) {
        break missingId;
      }

      id = R.id.editable_text_content;
      TextInputLayout editableTextContent = ViewBindings.findChildViewById(rootView, id);
      if (editableTextContent == null) {
        break missingId;
      }

      id = R.id.iv_clear_field;
      View ivClearField = ViewBindings.findChildViewById(rootView, id);
      if (ivClearField == null) {
        break missingId;
      }
      IvEditFieldForQuantFragmentBinding binding_ivClearField = IvEditFieldForQuantFragmentBinding.bind(ivClearField);

      // Casting the root here means a root that is not a LinearLayout throws ClassCastException,
      // but only after every lookup has succeeded.
      return new EditableFieldForQuantFragmentBinding((LinearLayout) rootView, editableText,
          editableTextContent, binding_ivClearField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
