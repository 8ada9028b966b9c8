/*
 * Finds the picking wave details layout's eleven named views once and keeps them as final fields,
 * so a fragment can use them without repeated lookups. Either inflate overload builds the view
 * tree from R.layout.fragment_picking_wave_details_main and hands it to bind. bind looks up each
 * child by id, in field order, and builds the binding only when all of them are found. A missing
 * view stops the lookup and raises a NullPointerException naming that id, so a layout edit that
 * drops or renames an id fails at bind time rather than later.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentPickingWaveDetailsMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is typed ConstraintLayout because bind casts the
   * view it receives to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCheckAvailability;

  @NonNull
  public final Button btnFinishBatchPicking;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final ScrollView detailsLayout;

  @NonNull
  public final TextView informationTitle;

  /**
   * Despite its name this field is a RelativeLayout, matching the view bound to R.id.linearLayout;
   * the name follows that id, not the widget class.
   */
  @NonNull
  public final RelativeLayout linearLayout;

  @NonNull
  public final TextView pickingWaveDocumentsTextView;

  @NonNull
  public final TextView pickingWaveResponsibleTextView;

  @NonNull
  public final TextView referencesTv;

  @NonNull
  public final Button startPickingWaveButton;

  @NonNull
  public final TextView stateId;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentPickingWaveDetailsMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCheckAvailability, @NonNull Button btnFinishBatchPicking,
      @NonNull LinearLayout buttonsLayout, @NonNull ScrollView detailsLayout,
      @NonNull TextView informationTitle, @NonNull RelativeLayout linearLayout,
      @NonNull TextView pickingWaveDocumentsTextView,
      @NonNull TextView pickingWaveResponsibleTextView, @NonNull TextView referencesTv,
      @NonNull Button startPickingWaveButton, @NonNull TextView stateId) {
    this.rootView = rootView;
    this.btnCheckAvailability = btnCheckAvailability;
    this.btnFinishBatchPicking = btnFinishBatchPicking;
    this.buttonsLayout = buttonsLayout;
    this.detailsLayout = detailsLayout;
    this.informationTitle = informationTitle;
    this.linearLayout = linearLayout;
    this.pickingWaveDocumentsTextView = pickingWaveDocumentsTextView;
    this.pickingWaveResponsibleTextView = pickingWaveResponsibleTextView;
    this.referencesTv = referencesTv;
    this.startPickingWaveButton = startPickingWaveButton;
    this.stateId = stateId;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickingWaveDetailsMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPickingWaveDetailsMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params from parent
    // while leaving attachment to the explicit addView below; the returned view is therefore
    // always the layout root, never parent.
    View root = inflater.inflate(R.layout.fragment_picking_wave_details_main, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickingWaveDetailsMainBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup break to the shared error path below while id still
    // holds the id that was not found.
    missingId: {
      id = R.id.btn_check_availability;
      // findChildViewById searches the children of rootView, not rootView itself, so each of these
      // ids must belong to a descendant.
      Button btnCheckAvailability = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckAvailability == null) {
        break missingId;
      }

      id = R.id.btn_finish_batch_picking;
      Button btnFinishBatchPicking = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishBatchPicking == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.details_layout;
      ScrollView detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.information_title;
      TextView informationTitle = ViewBindings.findChildViewById(rootView, id);
      if (informationTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      RelativeLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.pickingWaveDocumentsTextView;
      TextView pickingWaveDocumentsTextView = ViewBindings.findChildViewById(rootView, id);
      if (pickingWaveDocumentsTextView == null) {
        break missingId;
      }

      id = R.id.pickingWaveResponsibleTextView;
      TextView pickingWaveResponsibleTextView = ViewBindings.findChildViewById(rootView, id);
      if (pickingWaveResponsibleTextView == null) {
        break missingId;
      }

      id = R.id.references_tv;
      TextView referencesTv = ViewBindings.findChildViewById(rootView, id);
      if (referencesTv == null) {
        break missingId;
      }

      id = R.id.startPickingWaveButton;
      Button startPickingWaveButton = ViewBindings.findChildViewById(rootView, id);
      if (startPickingWaveButton == null) {
        break missingId;
      }

      id = R.id.state_id;
      TextView stateId = ViewBindings.findChildViewById(rootView, id);
      if (stateId == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, for example when
      // bind is given a view from another layout.
      return new FragmentPickingWaveDetailsMainBinding((ConstraintLayout) rootView,
          btnCheckAvailability, btnFinishBatchPicking, buttonsLayout, detailsLayout,
          informationTitle, linearLayout, pickingWaveDocumentsTextView,
          pickingWaveResponsibleTextView, referencesTv, startPickingWaveButton, stateId);
    }
    // Example: if btn_check_availability is found but btn_finish_batch_picking is not, id still
    // equals R.id.btn_finish_batch_picking, so the message names that view in package:type/entry
    // form; only the first missing id, in lookup order, is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
