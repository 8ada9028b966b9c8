/*
 * Gives typed access to the views of the scan_button_location_layout layout: four
 * ConstraintLayouts, two indicator images, four text views, a card, and two children that are each
 * wrapped in an EditButtonBinding instead of being stored as raw views. Callers inflate the layout
 * or bind a tree that already holds it, and bind fills every field or throws. The location and
 * package variants sit in parallel fields whose names differ by a Package suffix, and each variant
 * has its own ids and its own binding object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ScanButtonLocationLayoutBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout because bind casts the given view to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout buttonLocation;

  @NonNull
  public final ConstraintLayout buttonPackage;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ConstraintLayout constraintLayoutManualPackage;

  @NonNull
  public final ImageView imageIndicator;

  @NonNull
  public final ImageView imageIndicatorPackage;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemNamePackage;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView itemTitlePackage;

  /**
   * Holds the binding built from the view found under manual_search_button, so callers work with
   * it through EditButtonBinding's members instead of a plain View.
   */
  @NonNull
  public final EditButtonBinding manualSearchButton;

  /**
   * Built the same way from the view under manual_search_button_package; the two bindings wrap
   * separate views and do not share state.
   */
  @NonNull
  public final EditButtonBinding manualSearchButtonPackage;

  @NonNull
  public final CardView scanButtonLayout;

  /**
   * Private, so bind is the only caller, and it passes only non-null views and bindings.
   */
  private ScanButtonLocationLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonLocation, @NonNull ConstraintLayout buttonPackage,
      @NonNull ConstraintLayout constraintLayout2,
      @NonNull ConstraintLayout constraintLayoutManualPackage, @NonNull ImageView imageIndicator,
      @NonNull ImageView imageIndicatorPackage, @NonNull TextView itemName,
      @NonNull TextView itemNamePackage, @NonNull TextView itemTitle,
      @NonNull TextView itemTitlePackage, @NonNull EditButtonBinding manualSearchButton,
      @NonNull EditButtonBinding manualSearchButtonPackage, @NonNull CardView scanButtonLayout) {
    this.rootView = rootView;
    this.buttonLocation = buttonLocation;
    this.buttonPackage = buttonPackage;
    this.constraintLayout2 = constraintLayout2;
    this.constraintLayoutManualPackage = constraintLayoutManualPackage;
    this.imageIndicator = imageIndicator;
    this.imageIndicatorPackage = imageIndicatorPackage;
    this.itemName = itemName;
    this.itemNamePackage = itemNamePackage;
    this.itemTitle = itemTitle;
    this.itemTitlePackage = itemTitlePackage;
    this.manualSearchButton = manualSearchButton;
    this.manualSearchButtonPackage = manualSearchButtonPackage;
    this.scanButtonLayout = scanButtonLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanButtonLocationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the inflated root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanButtonLocationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout root; any attach is done on
    // the next lines.
    View root = inflater.inflate(R.layout.scan_button_location_layout, parent, false);
    // Needs a non-null parent when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout holding every id below, or bind throws.
   */
  @NonNull
  public static ScanButtonLocationLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is updated before each lookup so that a break reports the first failed id; for example,
    // if image_indicator is absent, the message names image_indicator and the later ids are never
    // searched.
    missingId: {
      id = R.id.button_location;
      ConstraintLayout buttonLocation = ViewBindings.findChildViewById(rootView, id);
      if (buttonLocation == null) {
        break missingId;
      }

      id = R.id.button_package;
      ConstraintLayout buttonPackage = ViewBindings.findChildViewById(rootView, id);
      if (buttonPackage == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.constraintLayout_manual_package;
      ConstraintLayout constraintLayoutManualPackage = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutManualPackage == null) {
        break missingId;
      }

      id = R.id.image_indicator;
      ImageView imageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicator == null) {
        break missingId;
      }

      id = R.id.image_indicator_package;
      ImageView imageIndicatorPackage = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicatorPackage == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_name_package;
      TextView itemNamePackage = ViewBindings.findChildViewById(rootView, id);
      if (itemNamePackage == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.item_title_package;
      TextView itemTitlePackage = ViewBindings.findChildViewById(rootView, id);
      if (itemTitlePackage == null) {
        break missingId;
      }

      id = R.id.manual_search_button;
      // Looked up as a plain View because this step only checks that the view is present; typed
      // access comes from EditButtonBinding.bind on the next line.
      View manualSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (manualSearchButton == null) {
        break missingId;
      }
      // Bound right after its own lookup and before the remaining ids are checked, so anything
      // EditButtonBinding.bind throws propagates out of this method before a missing
      // scan_button_layout could be reported.
      EditButtonBinding binding_manualSearchButton = EditButtonBinding.bind(manualSearchButton);

      // Resetting id here keeps the report right after the nested bind; if this view is absent,
      // the message names manual_search_button_package.
      id = R.id.manual_search_button_package;
      View manualSearchButtonPackage = ViewBindings.findChildViewById(rootView, id);
      if (manualSearchButtonPackage == null) {
        break missingId;
      }
      EditButtonBinding binding_manualSearchButtonPackage = EditButtonBinding.bind(manualSearchButtonPackage);

      id = R.id.scan_button_layout;
      CardView scanButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanButtonLayout == null) {
        break missingId;
      }

      // Passes the two EditButtonBinding objects, not the raw views found above, to the
      // constructor; the cast is where a root of the wrong type is detected.
      return new ScanButtonLocationLayoutBinding((ConstraintLayout) rootView, buttonLocation,
          buttonPackage, constraintLayout2, constraintLayoutManualPackage, imageIndicator,
          imageIndicatorPackage, itemName, itemNamePackage, itemTitle, itemTitlePackage,
          binding_manualSearchButton, binding_manualSearchButtonPackage, scanButtonLayout);
    }
    // id still holds the id that failed, and getResourceName turns it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
