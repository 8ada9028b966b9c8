/*
 * Binds the attach_photo_dialog layout. The root is a RelativeLayout holding three Buttons, two
 * LinearLayouts, a LoadingView, a ConstraintLayout, a RecyclerView and a title TextView. Callers
 * create it with inflate or wrap an existing root with bind. bind resolves all nine children by id
 * in declaration order and fails on the first one absent, so a binding that is returned always has
 * every field set.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class AttachPhotoDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnGallery;

  @NonNull
  public final Button btnUpload;

  @NonNull
  public final LinearLayout linearButton;

  @NonNull
  public final LinearLayout linearTitle;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ConstraintLayout mainConstrain;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  private AttachPhotoDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnGallery, @NonNull Button btnUpload, @NonNull LinearLayout linearButton,
      @NonNull LinearLayout linearTitle, @NonNull LoadingView loadingView,
      @NonNull ConstraintLayout mainConstrain, @NonNull RecyclerView recyclerView,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnGallery = btnGallery;
    this.btnUpload = btnUpload;
    this.linearButton = linearButton;
    this.linearTitle = linearTitle;
    this.loadingView = loadingView;
    this.mainConstrain = mainConstrain;
    this.recyclerView = recyclerView;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachPhotoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachPhotoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches through LayoutInflater, so the result is this dialog's own
    // RelativeLayout root, not the parent.
    View root = inflater.inflate(R.layout.attach_photo_dialog, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachPhotoDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported.
    int id;
    // Each id is recorded before its search, so an early exit leaves id naming the failing view.
    // For example, if every view up to linear_title is found but loading_view is not, the message
    // names loading_view and the remaining lookups never run.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_gallery;
      Button btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btn_upload;
      Button btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.linear_button;
      LinearLayout linearButton = ViewBindings.findChildViewById(rootView, id);
      if (linearButton == null) {
        break missingId;
      }

      id = R.id.linear_title;
      LinearLayout linearTitle = ViewBindings.findChildViewById(rootView, id);
      if (linearTitle == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // The target type comes from the variable, so a view with this id that is not a LoadingView
      // throws ClassCastException here instead of returning null.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_constrain;
      ConstraintLayout mainConstrain = ViewBindings.findChildViewById(rootView, id);
      if (mainConstrain == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Nine non-null children plus the cast root are passed together. A root that is not a
      // RelativeLayout throws ClassCastException at this point.
      return new AttachPhotoDialogBinding((RelativeLayout) rootView, btnCancel, btnGallery,
          btnUpload, linearButton, linearTitle, loadingView, mainConstrain, recyclerView, title);
    }
    // The numeric id is turned into its resource name so the failure message identifies the view
    // by its layout name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
