/*
 * Gives typed access to the views of a manufacturing detail dialog whose root is a RelativeLayout.
 * It covers a background LinearLayout, a work-order button and seven text views. inflate builds
 * the manufacturing_detail_dialog layout and passes the result to bind. bind looks up each child
 * in a fixed order and builds the binding only when all are present. Otherwise it throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Created only through bind, because the constructor is private. Every field is final and
 * non-null.
 */
public final class ManufacturingDetailDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final Button btnWorkOrder;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView manufacturingNameTextView;

  @NonNull
  public final TextView materialTextView;

  @NonNull
  public final TextView materialTitleTextView;

  @NonNull
  public final TextView productTextView;

  @NonNull
  public final TextView qtyCountTextView;

  @NonNull
  public final TextView stateTextView;

  /**
   * Takes views that bind has already checked and stores them unchanged.
   */
  private ManufacturingDetailDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout backgroundView, @NonNull Button btnWorkOrder,
      @NonNull TextView dateTextView, @NonNull TextView manufacturingNameTextView,
      @NonNull TextView materialTextView, @NonNull TextView materialTitleTextView,
      @NonNull TextView productTextView, @NonNull TextView qtyCountTextView,
      @NonNull TextView stateTextView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnWorkOrder = btnWorkOrder;
    this.dateTextView = dateTextView;
    this.manufacturingNameTextView = manufacturingNameTextView;
    this.materialTextView = materialTextView;
    this.materialTitleTextView = materialTitleTextView;
    this.productTextView = productTextView;
    this.qtyCountTextView = qtyCountTextView;
    this.stateTextView = stateTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManufacturingDetailDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent, so the root's layout_ attributes get no
    // LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManufacturingDetailDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here on purpose, so the inflater returns the dialog root
    // rather than parent, and bind searches the right view.
    View root = inflater.inflate(R.layout.manufacturing_detail_dialog, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout that holds all nine listed children.
   */
  @NonNull
  public static ManufacturingDetailDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break out of this block leaves id naming the view that
    // failed.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // The view found must be a Button or a subclass of Button, or the assignment throws a
      // ClassCastException.
      id = R.id.btnWorkOrder;
      Button btnWorkOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkOrder == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.manufacturing_name_text_view;
      TextView manufacturingNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (manufacturingNameTextView == null) {
        break missingId;
      }

      id = R.id.material_text_view;
      TextView materialTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
        break missingId;
      }

      id = R.id.material_title_text_view;
      TextView materialTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTitleTextView == null) {
        break missingId;
      }

      id = R.id.product_text_view;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      id = R.id.state_text_view;
      TextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view. The root cast throws a
      // ClassCastException if the root is not a RelativeLayout.
      return new ManufacturingDetailDialogBinding((RelativeLayout) rootView, backgroundView,
          btnWorkOrder, dateTextView, manufacturingNameTextView, materialTextView,
          materialTitleTextView, productTextView, qtyCountTextView, stateTextView);
    }
    // Resolves the numeric id to its resource name, which is the ID of the first child in lookup
    // order that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
