/*
 * Turns the capture_file_dialog_fragment layout into a LinearLayout root and typed, final
 * references to three child views: two TextViews and one Button. Both inflate overloads end in
 * bind, and the private constructor makes bind the only way to get an instance. bind either fills
 * every field or throws a NullPointerException naming the first id it could not find, so a
 * returned binding never holds a null view.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class CaptureFileDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView filePickerButton;

  @NonNull
  public final TextView imagePickerCameraButton;

  @NonNull
  public final Button imagePickerCancelButton;

  private CaptureFileDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView filePickerButton, @NonNull TextView imagePickerCameraButton,
      @NonNull Button imagePickerCancelButton) {
    this.rootView = rootView;
    this.filePickerButton = filePickerButton;
    this.imagePickerCameraButton = imagePickerCameraButton;
    this.imagePickerCancelButton = imagePickerCancelButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptureFileDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptureFileDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params; attaching
    // is done by hand below, which means attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.capture_file_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptureFileDialogFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so when a break leaves this block, id still holds
    // the id that was not found; the order of the steps decides which view is named when several
    // are absent.
    missingId: {
      id = R.id.filePickerButton;
      TextView filePickerButton = ViewBindings.findChildViewById(rootView, id);
      if (filePickerButton == null) {
        break missingId;
      }

      id = R.id.imagePickerCameraButton;
      TextView imagePickerCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (imagePickerCameraButton == null) {
        break missingId;
      }

      id = R.id.imagePickerCancelButton;
      Button imagePickerCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (imagePickerCancelButton == null) {
        break missingId;
      }

      // The layout's root must really be a LinearLayout, or this cast throws ClassCastException
      // even though every child was found.
      return new CaptureFileDialogFragmentBinding((LinearLayout) rootView, filePickerButton,
          imagePickerCameraButton, imagePickerCancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
