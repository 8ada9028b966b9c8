/*
 * Gives typed access to the send button and message field of the new feedback layout, whose root
 * is a RelativeLayout. The inflate methods inflate the layout and call bind. bind finds both
 * children by id, throws with the missing id's name if one is absent, and otherwise returns an
 * object holding both views and the root.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * View Binding for R.layout.fragment_feedback_new
 */
public final class FragmentFeedbackNewBinding implements ViewBinding {
  /**
   * The RelativeLayout root, returned unchanged by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSendFeedback;

  @NonNull
  public final EditText feedbackMessage;

  private FragmentFeedbackNewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnSendFeedback, @NonNull EditText feedbackMessage) {
    this.rootView = rootView;
    this.btnSendFeedback = btnSendFeedback;
    this.feedbackMessage = feedbackMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_feedback_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackNewBinding bind(@NonNull View rootView) {
    int id;
    // The button is checked before the message field, so if both are missing only
    // btn_send_feedback is named.
    missingId: {
      id = R.id.btn_send_feedback;
      Button btnSendFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnSendFeedback == null) {
        break missingId;
      }

      id = R.id.feedback_message;
      EditText feedbackMessage = ViewBindings.findChildViewById(rootView, id);
      if (feedbackMessage == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other type throws ClassCastException here after
      // both lookups succeed.
      return new FragmentFeedbackNewBinding((RelativeLayout) rootView, btnSendFeedback,
          feedbackMessage);
    }
    // Turns the failing id into a name such as package:id/feedback_message for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
