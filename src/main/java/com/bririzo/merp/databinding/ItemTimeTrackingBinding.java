/*
 * Binds the item_time_tracking layout, rooted at a ConstraintLayout, to four TextView fields.
 * inflate passes the inflated root to bind, which looks up the four views in order and either
 * builds the instance through the private constructor or throws an exception naming the first id
 * it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemTimeTrackingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final TextView endDateTextView;

  @NonNull
  public final TextView startDateTextView;

  @NonNull
  public final TextView userTextView;

  private ItemTimeTrackingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView durationTextView, @NonNull TextView endDateTextView,
      @NonNull TextView startDateTextView, @NonNull TextView userTextView) {
    this.rootView = rootView;
    this.durationTextView = durationTextView;
    this.endDateTextView = endDateTextView;
    this.startDateTextView = startDateTextView;
    this.userTextView = userTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimeTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters during inflation. Attaching is done afterwards by
   * addView, so a true attachToParent needs a non-null parent.
   */
  @NonNull
  public static ItemTimeTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_time_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The search stays beneath rootView, so duration_text_view here cannot match a view of the same
   * id in another layout outside this root.
   */
  @NonNull
  public static ItemTimeTrackingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Because id is assigned before each lookup, a break leaves it naming the missing view.
    missingId: {
      id = R.id.duration_text_view;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.end_date_text_view;
      TextView endDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (endDateTextView == null) {
        break missingId;
      }

      id = R.id.start_date_text_view;
      TextView startDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (startDateTextView == null) {
        break missingId;
      }

      id = R.id.user_text_view;
      TextView userTextView = ViewBindings.findChildViewById(rootView, id);
      if (userTextView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all four
      // lookups have passed.
      return new ItemTimeTrackingBinding((ConstraintLayout) rootView, durationTextView,
          endDateTextView, startDateTextView, userTextView);
    }
    // For example, if the duration and end date views are found but start_date_text_view is not,
    // id is R.id.start_date_text_view and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
