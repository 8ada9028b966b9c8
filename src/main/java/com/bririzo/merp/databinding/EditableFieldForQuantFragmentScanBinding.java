/*
 * Gives typed access to the views of the editable_field_for_quant_fragment_scan layout: the same
 * text field and clear-field parts as the plain quantity field, plus a camera-scan ImageView,
 * under a LinearLayout root. Inflation hands the root to bind. bind resolves four children by id
 * in a fixed order, turns iv_clear_field into a nested binding, and returns a populated instance
 * or throws a NullPointerException naming the first id it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class EditableFieldForQuantFragmentScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editableText;

  @NonNull
  public final TextInputLayout editableTextContent;

  @NonNull
  public final IvEditFieldForQuantFragmentBinding ivClearField;

  @NonNull
  public final ImageView ivScanWithCamera;

  private EditableFieldForQuantFragmentScanBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editableText, @NonNull TextInputLayout editableTextContent,
      @NonNull IvEditFieldForQuantFragmentBinding ivClearField,
      @NonNull ImageView ivScanWithCamera) {
    this.rootView = rootView;
    this.editableText = editableText;
    this.editableTextContent = editableTextContent;
    this.ivClearField = ivClearField;
    this.ivScanWithCamera = ivScanWithCamera;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditableFieldForQuantFragmentScanBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditableFieldForQuantFragmentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the layout root itself, then adds it to parent by hand;
    // attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.editable_field_for_quant_fragment_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditableFieldForQuantFragmentScanBinding bind(@NonNull View rootView) {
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
      // The nested bind runs before iv_scan_with_camera is looked up, so it has already been
      // called on the clear-field view even when bind then throws for a missing scan image.
      IvEditFieldForQuantFragmentBinding binding_ivClearField = IvEditFieldForQuantFragmentBinding.bind(ivClearField);

      id = R.id.iv_scan_with_camera;
      ImageView ivScanWithCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivScanWithCamera == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, only after all
      // four lookups have succeeded.
      return new EditableFieldForQuantFragmentScanBinding((LinearLayout) rootView, editableText,
          editableTextContent, binding_ivClearField, ivScanWithCamera);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
