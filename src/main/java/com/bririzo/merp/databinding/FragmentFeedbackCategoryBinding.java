/*
 * Gives typed access to the five text views of the feedback category layout, whose root is a
 * LinearLayout. The inflate methods inflate that layout and call bind. bind looks up each text
 * view by id, stops at the first that is missing, and otherwise builds the object whose final
 * fields keep those views.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * View Binding for R.layout.fragment_feedback_category
 */
public final class FragmentFeedbackCategoryBinding implements ViewBinding {
  /**
   * The root is kept private and exposed through getRoot, narrowed to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvActivation;

  @NonNull
  public final TextView tvBug;

  @NonNull
  public final TextView tvFeature;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvSupport;

  /**
   * Only bind constructs instances, so all five text views are non-null once an object exists.
   */
  private FragmentFeedbackCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvActivation, @NonNull TextView tvBug, @NonNull TextView tvFeature,
      @NonNull TextView tvFeedback, @NonNull TextView tvSupport) {
    this.rootView = rootView;
    this.tvActivation = tvActivation;
    this.tvBug = tvBug;
    this.tvFeature = tvFeature;
    this.tvFeedback = tvFeedback;
    this.tvSupport = tvSupport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag false keeps the inflater from attaching, so root is always the layout's top view.
    // Attaching happens afterwards only if requested, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_feedback_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackCategoryBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here with id holding that view's id. Lookups follow the order
    // activation, bug, feature, feedback, support, so only the first gap is reported.
    missingId: {
      id = R.id.tv_activation;
      TextView tvActivation = ViewBindings.findChildViewById(rootView, id);
      if (tvActivation == null) {
        break missingId;
      }

      id = R.id.tv_bug;
      TextView tvBug = ViewBindings.findChildViewById(rootView, id);
      if (tvBug == null) {
        break missingId;
      }

      id = R.id.tv_feature;
      TextView tvFeature = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tv_support;
      TextView tvSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvSupport == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if bind was given a view that is not a
      // LinearLayout.
      return new FragmentFeedbackCategoryBinding((LinearLayout) rootView, tvActivation, tvBug,
          tvFeature, tvFeedback, tvSupport);
    }
    // Reports the missing id by its resource name, of the form package:id/tv_bug, rather than its
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
