/*
 * Wraps the package transfer screen under a ConstraintLayout root. It holds source and destination
 * package text fields, a clear button for each, an apply button, a frame container and a toolbar.
 * inflate produces the root and passes it to bind. bind resolves all seven children and throws on
 * the first one missing, so a returned binding always has every field set.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ActivityTransferPackagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button apply;

  @NonNull
  public final Button clearDestinationPackageButton;

  @NonNull
  public final Button clearSourcePackageButton;

  @NonNull
  public final EditText destinationPackageEditText;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final EditText sourcePackageEditText;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTransferPackagesBinding(@NonNull ConstraintLayout rootView, @NonNull Button apply,
      @NonNull Button clearDestinationPackageButton, @NonNull Button clearSourcePackageButton,
      @NonNull EditText destinationPackageEditText, @NonNull FrameLayout frameLayout2,
      @NonNull EditText sourcePackageEditText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.apply = apply;
    this.clearDestinationPackageButton = clearDestinationPackageButton;
    this.clearSourcePackageButton = clearSourcePackageButton;
    this.destinationPackageEditText = destinationPackageEditText;
    this.frameLayout2 = frameLayout2;
    this.sourcePackageEditText = sourcePackageEditText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransferPackagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; the caller decides where to put it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransferPackagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams; the decision to attach is made on the next line.
    View root = inflater.inflate(R.layout.activity_transfer_packages, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransferPackagesBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block, keeping its id for the error below.
    int id;
    missingId: {
      // Checks follow the alphabetical order of the ids. A layout without apply fails before any
      // other child is searched for.
      id = R.id.apply;
      Button apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.clear_destination_package_button;
      Button clearDestinationPackageButton = ViewBindings.findChildViewById(rootView, id);
      if (clearDestinationPackageButton == null) {
        break missingId;
      }

      id = R.id.clear_source_package_button;
      Button clearSourcePackageButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSourcePackageButton == null) {
        break missingId;
      }

      id = R.id.destination_package_edit_text;
      EditText destinationPackageEditText = ViewBindings.findChildViewById(rootView, id);
      if (destinationPackageEditText == null) {
        break missingId;
      }

      id = R.id.frameLayout2;
      // A FrameLayout is required under this id; if it is absent, the failure message names
      // frameLayout2.
      FrameLayout frameLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.id.source_package_edit_text;
      EditText sourcePackageEditText = ViewBindings.findChildViewById(rootView, id);
      if (sourcePackageEditText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child is found, so a missing child
      // is reported before a wrong root type.
      return new ActivityTransferPackagesBinding((ConstraintLayout) rootView, apply,
          clearDestinationPackageButton, clearSourcePackageButton, destinationPackageEditText,
          frameLayout2, sourcePackageEditText, toolbar);
    }
    // For example, when toolbar is the only absent view, every earlier lookup succeeds, id ends as
    // R.id.toolbar, and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
