/*
 * Gives typed references to the views of the send report layout: a send button, a comment edit
 * text, three text views and a content ConstraintLayout under the ConstraintLayout root. inflate
 * builds the tree and hands the root to bind, which finds the six children by id in alphabetical
 * field order, throws naming the first one absent, or otherwise builds the binding through the
 * private constructor.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Binding for send report fragment
 */
public final class FragmentSendReportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSendReport;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final EditText etReportComment;

  @NonNull
  public final TextView tvCommentTitle;

  @NonNull
  public final TextView tvReportMessage;

  @NonNull
  public final TextView tvResultTitle;

  /**
   * Private, so instances come only from bind with every view present; arguments are stored
   * without copying or checks.
   */
  private FragmentSendReportBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSendReport, @NonNull ConstraintLayout content,
      @NonNull EditText etReportComment, @NonNull TextView tvCommentTitle,
      @NonNull TextView tvReportMessage, @NonNull TextView tvResultTitle) {
    this.rootView = rootView;
    this.btnSendReport = btnSendReport;
    this.content = content;
    this.etReportComment = etReportComment;
    this.tvCommentTitle = tvCommentTitle;
    this.tvReportMessage = tvReportMessage;
    this.tvResultTitle = tvResultTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSendReportBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSendReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned view is the layout root; a true
    // attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_send_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout, or the cast at the return throws
   * ClassCastException after all lookups succeed.
   */
  @NonNull
  public static FragmentSendReportBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_send_report;
      Button btnSendReport = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReport == null) {
        break missingId;
      }

      // content is found by its own id and null-checked like the other children, and is kept as a
      // field separate from the root.
      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.et_report_comment;
      EditText etReportComment = ViewBindings.findChildViewById(rootView, id);
      if (etReportComment == null) {
        break missingId;
      }

      id = R.id.tv_comment_title;
      TextView tvCommentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentTitle == null) {
        break missingId;
      }

      id = R.id.tv_report_message;
      TextView tvReportMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvReportMessage == null) {
        break missingId;
      }

      id = R.id.tv_result_title;
      TextView tvResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvResultTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups found their views.
      return new FragmentSendReportBinding((ConstraintLayout) rootView, btnSendReport, content,
          etReportComment, tvCommentTitle, tvReportMessage, tvResultTitle);
    }
    // id still holds the failed lookup's id, which is turned into its full package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
