/*
 * Holds typed references into the preference_header_item layout: a FrameLayout root that contains
 * a CardView, a RelativeLayout and three TextViews. Views reach bind either from the inflate
 * overloads or from an existing tree. bind checks the five ids in order before the private
 * constructor stores them in final fields. The first absent id ends binding with a
 * NullPointerException that carries its resource name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PreferenceHeaderItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as TextView; bind casts whatever view carries the imageView id to that type.
   */
  @NonNull
  public final TextView imageView;

  @NonNull
  public final CardView itemCard;

  @NonNull
  public final RelativeLayout linearFilter;

  @NonNull
  public final TextView textViewSummary;

  @NonNull
  public final TextView textViewTitle;

  private PreferenceHeaderItemBinding(@NonNull FrameLayout rootView, @NonNull TextView imageView,
      @NonNull CardView itemCard, @NonNull RelativeLayout linearFilter,
      @NonNull TextView textViewSummary, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.itemCard = itemCard;
    this.linearFilter = linearFilter;
    this.textViewSummary = textViewSummary;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so layout params come from the parent, then adds the root
   * by hand when asked. Calling this with attachToParent true and a null parent throws at addView.
   */
  @NonNull
  public static PreferenceHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceHeaderItemBinding bind(@NonNull View rootView) {
    // All five lookups share one failure path: each sets id and breaks out of the missingId block,
    // and the lines after it resolve the name. For example, an absent itemCard stops the scan
    // before linearFilter is ever looked up.
    int id;
    missingId: {
      TextView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
      if (imageView == null) {
        id = R.id.imageView;
        break missingId;
      }

      CardView itemCard = ViewBindings.findChildViewById(rootView, R.id.itemCard);
      if (itemCard == null) {
        id = R.id.itemCard;
        break missingId;
      }

      RelativeLayout linearFilter = ViewBindings.findChildViewById(rootView, R.id.linearFilter);
      if (linearFilter == null) {
        id = R.id.linearFilter;
        break missingId;
      }

      TextView textViewSummary = ViewBindings.findChildViewById(rootView, R.id.textViewSummary);
      if (textViewSummary == null) {
        id = R.id.textViewSummary;
        break missingId;
      }

      TextView textViewTitle = ViewBindings.findChildViewById(rootView, R.id.textViewTitle);
      if (textViewTitle == null) {
        id = R.id.textViewTitle;
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException after all
      // children have been found.
      return new PreferenceHeaderItemBinding((FrameLayout) rootView, imageView, itemCard,
          linearFilter, textViewSummary, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
