/*
 * Inflates or wraps the new-inventory layout and exposes its RelativeLayout root and ten child
 * views as final fields. Both inflate overloads end in bind. bind looks up every child by resource
 * ID and casts each one to its declared type, and only then calls the private constructor, so a
 * built instance never holds a null field. A missing child stops binding with a
 * NullPointerException naming that ID. No state is shared between instances, so each call yields a
 * separate object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentNewInventoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button locationManualInputButton;

  @NonNull
  public final Button productManualInputButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView scanMessageEditText;

  @NonNull
  public final TextView zebraScanMessage;

  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentNewInventoryBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull Button locationManualInputButton,
      @NonNull Button productManualInputButton, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout relativeLayout, @NonNull Button saveButton,
      @NonNull ImageView scanButton, @NonNull TextView scanMessageEditText,
      @NonNull TextView zebraScanMessage, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.locationManualInputButton = locationManualInputButton;
    this.productManualInputButton = productManualInputButton;
    this.recyclerView = recyclerView;
    this.relativeLayout = relativeLayout;
    this.saveButton = saveButton;
    this.scanButton = scanButton;
    this.scanMessageEditText = scanMessageEditText;
    this.zebraScanMessage = zebraScanMessage;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching leaves the inflated root detached and without layout params
    // taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching is requested, because inflating with true would
    // return the parent instead of the layout root that bind needs. Any parent given here only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_new_inventory, parent, false);
    // When attachToParent is true the parent must be non-null, otherwise addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewInventoryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every failed lookup breaks to the same error path, and id still holds the ID that failed.
    // For example, if linearLayout is found but locationManualInputButton is not, id is left at
    // R.id.locationManualInputButton, and later IDs are never checked.
    missingId: {
      id = R.id.linearLayout;
      // findChildViewById returns null when the root is not a ViewGroup, so such a root fails here
      // and is reported as a missing linearLayout, before the RelativeLayout cast is reached.
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.locationManualInputButton;
      Button locationManualInputButton = ViewBindings.findChildViewById(rootView, id);
      if (locationManualInputButton == null) {
        break missingId;
      }

      id = R.id.productManualInputButton;
      Button productManualInputButton = ViewBindings.findChildViewById(rootView, id);
      if (productManualInputButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_message_edit_text;
      TextView scanMessageEditText = ViewBindings.findChildViewById(rootView, id);
      if (scanMessageEditText == null) {
        break missingId;
      }

      id = R.id.zebra_scan_message;
      TextView zebraScanMessage = ViewBindings.findChildViewById(rootView, id);
      if (zebraScanMessage == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a missing child is reported ahead
      // of a wrong root type.
      return new FragmentNewInventoryBinding((RelativeLayout) rootView, linearLayout,
          locationManualInputButton, productManualInputButton, recyclerView, relativeLayout,
          saveButton, scanButton, scanMessageEditText, zebraScanMessage, zebraScannerButton);
    }
    // getResourceName turns the numeric ID into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
