/*
 * Gives typed access to each view with an id in the quntity_check_dialog layout: four buttons, the
 * measurement input and its labels, the product name and quality note, the list, the loading
 * indicator and the containers around them. Callers get an instance from inflate, which inflates
 * the layout and hands the root to bind, or call bind directly on a tree that already holds this
 * layout. bind looks up the seventeen children in a fixed order and reaches the private
 * constructor only when none is missing, so no public field is ever null. getRoot returns the
 * RelativeLayout root, the view a caller must show or attach, since every field points into that
 * tree.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public final class QuntityCheckDialogBinding implements ViewBinding {
  /**
   * Private and reached through getRoot; typed as RelativeLayout because bind casts the given view
   * to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnFail;

  @NonNull
  public final Button btnPass;

  @NonNull
  public final Button btnValidate;

  @NonNull
  public final LinearLayout linearButton;

  @NonNull
  public final LinearLayout linearText;

  @NonNull
  public final LinearLayout linearTitle;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ConstraintLayout mainConstrain;

  @NonNull
  public final EditText measureEditText;

  @NonNull
  public final LinearLayout measureLinear;

  @NonNull
  public final TextView measureTextView;

  @NonNull
  public final TextView normUnitText;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView qualityNote;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only way to build an instance, and bind passes only views it has
   * already checked for null; the final fields keep these references for the binding's lifetime.
   */
  private QuntityCheckDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnFail, @NonNull Button btnPass, @NonNull Button btnValidate,
      @NonNull LinearLayout linearButton, @NonNull LinearLayout linearText,
      @NonNull LinearLayout linearTitle, @NonNull LoadingView loadingView,
      @NonNull ConstraintLayout mainConstrain, @NonNull EditText measureEditText,
      @NonNull LinearLayout measureLinear, @NonNull TextView measureTextView,
      @NonNull TextView normUnitText, @NonNull TextView productName,
      @NonNull TextView qualityNote, @NonNull RecyclerView recyclerView, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnFail = btnFail;
    this.btnPass = btnPass;
    this.btnValidate = btnValidate;
    this.linearButton = linearButton;
    this.linearText = linearText;
    this.linearTitle = linearTitle;
    this.loadingView = loadingView;
    this.mainConstrain = mainConstrain;
    this.measureEditText = measureEditText;
    this.measureLinear = measureLinear;
    this.measureTextView = measureTextView;
    this.normUnitText = normUnitText;
    this.productName = productName;
    this.qualityNote = qualityNote;
    this.recyclerView = recyclerView;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuntityCheckDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the layout gets no parent layout params and stays detached
    // until the caller adds the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuntityCheckDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true so that inflate returns the layout root itself
    // rather than parent; parent still decides which layout params type is built, and the attach
    // happens in the next step.
    View root = inflater.inflate(R.layout.quntity_check_dialog, parent, false);
    // Asking to attach with a null parent ends in a NullPointerException at addView, so callers
    // that pass true must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, or the cast at the end throws ClassCastException, and that
   * happens only after all lookups succeed.
   */
  @NonNull
  public static QuntityCheckDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is set before each search so that a break leaves it holding the id that failed; for
    // example, if btn_fail is absent, the block exits with id equal to R.id.btn_fail and btn_pass
    // onward are never looked up.
    missingId: {
      id = R.id.btn_cancel;
      // findChildViewById searches below rootView and returns the match cast to the variable's
      // type, so a view of another class under this id throws ClassCastException here instead of
      // breaking out.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_fail;
      Button btnFail = ViewBindings.findChildViewById(rootView, id);
      if (btnFail == null) {
        break missingId;
      }

      id = R.id.btn_pass;
      Button btnPass = ViewBindings.findChildViewById(rootView, id);
      if (btnPass == null) {
        break missingId;
      }

      id = R.id.btn_validate;
      Button btnValidate = ViewBindings.findChildViewById(rootView, id);
      if (btnValidate == null) {
        break missingId;
      }

      id = R.id.linear_button;
      LinearLayout linearButton = ViewBindings.findChildViewById(rootView, id);
      if (linearButton == null) {
        break missingId;
      }

      id = R.id.linear_text;
      LinearLayout linearText = ViewBindings.findChildViewById(rootView, id);
      if (linearText == null) {
        break missingId;
      }

      id = R.id.linear_title;
      LinearLayout linearTitle = ViewBindings.findChildViewById(rootView, id);
      if (linearTitle == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_constrain;
      ConstraintLayout mainConstrain = ViewBindings.findChildViewById(rootView, id);
      if (mainConstrain == null) {
        break missingId;
      }

      id = R.id.measureEditText;
      EditText measureEditText = ViewBindings.findChildViewById(rootView, id);
      if (measureEditText == null) {
        break missingId;
      }

      id = R.id.measureLinear;
      LinearLayout measureLinear = ViewBindings.findChildViewById(rootView, id);
      if (measureLinear == null) {
        break missingId;
      }

      id = R.id.measureTextView;
      TextView measureTextView = ViewBindings.findChildViewById(rootView, id);
      if (measureTextView == null) {
        break missingId;
      }

      id = R.id.normUnitText;
      TextView normUnitText = ViewBindings.findChildViewById(rootView, id);
      if (normUnitText == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.quality_note;
      TextView qualityNote = ViewBindings.findChildViewById(rootView, id);
      if (qualityNote == null) {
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

      return new QuntityCheckDialogBinding((RelativeLayout) rootView, btnCancel, btnFail, btnPass,
          btnValidate, linearButton, linearText, linearTitle, loadingView, mainConstrain,
          measureEditText, measureLinear, measureTextView, normUnitText, productName, qualityNote,
          recyclerView, title);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // which view is missing instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
