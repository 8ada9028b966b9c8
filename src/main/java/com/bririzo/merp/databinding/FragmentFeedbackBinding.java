/*
 * Gives typed access to the views of the feedback form layout, whose root is a LinearLayout
 * holding a title, a category spinner, subject and message fields and a row containing cancel and
 * send buttons. Callers either inflate the layout or bind an existing root. bind finds all seven
 * children by id and passes them to the private constructor, or throws with the name of the first
 * one that is absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * View Binding for R.layout.fragment_feedback
 */
public final class FragmentFeedbackBinding implements ViewBinding {
  /**
   * The LinearLayout root returned by getRoot. It has no matching public field, because the root
   * is not looked up by id here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSendFeedback;

  @NonNull
  public final EditText feedbackMessage;

  @NonNull
  public final Spinner feedbackSpinner;

  @NonNull
  public final EditText feedbackSubject;

  @NonNull
  public final LinearLayout idFeedbackButtons;

  @NonNull
  public final TextView idTitle;

  /**
   * Private. bind is the only caller, and it passes only views it has already checked for null.
   */
  private FragmentFeedbackBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSendFeedback, @NonNull EditText feedbackMessage,
      @NonNull Spinner feedbackSpinner, @NonNull EditText feedbackSubject,
      @NonNull LinearLayout idFeedbackButtons, @NonNull TextView idTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSendFeedback = btnSendFeedback;
    this.feedbackMessage = feedbackMessage;
    this.feedbackSpinner = feedbackSpinner;
    this.feedbackSubject = feedbackSubject;
    this.idFeedbackButtons = idFeedbackButtons;
    this.idTitle = idTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout's own root comes back. The manual addView then
    // attaches it only when asked, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // The seven lookups run in order. The first null breaks to the throw, with id still set to
    // that view's id, so later views are not checked.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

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

      id = R.id.feedback_spinner;
      Spinner feedbackSpinner = ViewBindings.findChildViewById(rootView, id);
      if (feedbackSpinner == null) {
        break missingId;
      }

      id = R.id.feedback_subject;
      EditText feedbackSubject = ViewBindings.findChildViewById(rootView, id);
      if (feedbackSubject == null) {
        break missingId;
      }

      id = R.id.id_feedback_buttons;
      LinearLayout idFeedbackButtons = ViewBindings.findChildViewById(rootView, id);
      if (idFeedbackButtons == null) {
        break missingId;
      }

      id = R.id.id_title;
      TextView idTitle = ViewBindings.findChildViewById(rootView, id);
      if (idTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a root of another type fails with
      // ClassCastException even when all children were found.
      return new FragmentFeedbackBinding((LinearLayout) rootView, btnCancel, btnSendFeedback,
          feedbackMessage, feedbackSpinner, feedbackSubject, idFeedbackButtons, idTitle);
    }
    // For example, a layout without a subject field yields a message ending in
    // id/feedback_subject.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
