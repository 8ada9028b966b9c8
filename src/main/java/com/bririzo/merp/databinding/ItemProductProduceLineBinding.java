/*
 * Keeps typed references to the views of the item_product_produce_line layout: a CardView root
 * with two LinearLayouts and five TextViews. Either inflate overload creates the tree and passes
 * it to bind; bind can also wrap a root built elsewhere. bind finds the seven children by ID in a
 * fixed order and builds the binding only when all are present, so its fields are never null. The
 * first missing child makes bind throw with that child's ID name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemProductProduceLineBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; typed as CardView because bind casts the root to that class.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final TextView lotTextView;

  @NonNull
  public final TextView productNameTextView;

  @NonNull
  public final TextView reservedTextView;

  @NonNull
  public final LinearLayout toConsumeLayout;

  @NonNull
  public final TextView toConsumeTextView;

  @NonNull
  public final TextView toConsumeTitle;

  /**
   * Private so bind is the only caller, and bind reaches it only when all seven lookups have
   * succeeded.
   */
  private ItemProductProduceLineBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull TextView lotTextView,
      @NonNull TextView productNameTextView, @NonNull TextView reservedTextView,
      @NonNull LinearLayout toConsumeLayout, @NonNull TextView toConsumeTextView,
      @NonNull TextView toConsumeTitle) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.lotTextView = lotTextView;
    this.productNameTextView = productNameTextView;
    this.reservedTextView = reservedTextView;
    this.toConsumeLayout = toConsumeLayout;
    this.toConsumeTextView = toConsumeTextView;
    this.toConsumeTitle = toConsumeTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment, so the new root has no container layout params.
   */
  @NonNull
  public static ItemProductProduceLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductProduceLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the parent only supplies layout params; the explicit addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.item_product_produce_line, parent, false);
    if (attachToParent) {
      // Applies only when attachToParent is true, and then needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root that is a CardView with all seven IDs beneath it; views of the wrong class
   * under an ID fail at the typed assignment with ClassCastException.
   */
  @NonNull
  public static ItemProductProduceLineBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Check order decides which ID is reported. If both productNameTextView and toConsumeTitle are
    // missing, the error names productNameTextView, since its check comes first.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.lotTextView;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      id = R.id.productNameTextView;
      TextView productNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (productNameTextView == null) {
        break missingId;
      }

      id = R.id.reservedTextView;
      TextView reservedTextView = ViewBindings.findChildViewById(rootView, id);
      if (reservedTextView == null) {
        break missingId;
      }

      id = R.id.to_consume_layout;
      LinearLayout toConsumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeLayout == null) {
        break missingId;
      }

      id = R.id.toConsumeTextView;
      TextView toConsumeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeTextView == null) {
        break missingId;
      }

      id = R.id.toConsumeTitle;
      TextView toConsumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeTitle == null) {
        break missingId;
      }

      // Reached only after every lookup found a view; the CardView cast can still fail here for a
      // root of another class.
      return new ItemProductProduceLineBinding((CardView) rootView, backgroundView, lotTextView,
          productNameTextView, reservedTextView, toConsumeLayout, toConsumeTextView, toConsumeTitle);
    }
    // Resolved only after a break, so successful binds never look up the resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
