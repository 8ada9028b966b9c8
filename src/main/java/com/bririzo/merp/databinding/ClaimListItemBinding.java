/*
 * Turns the claim_list_item layout into a CardView root and fifteen typed child references: a
 * plain View, an AppCompatImageButton and thirteen TextViews. inflate builds the views and hands
 * the root to bind. bind looks up each id in a fixed order, stops at the first absent one, and
 * throws a NullPointerException naming it. Otherwise it builds a binding whose final public fields
 * are all non-null. The constructor is private, so bind is the only path to an instance, and the
 * references stay fixed for the binding's lifetime.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ClaimListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed only as View, so any view class under this id satisfies bind, unlike the typed fields
   * below, which must match their declared class.
   */
  @NonNull
  public final View idSeparator;

  @NonNull
  public final TextView locationValue;

  @NonNull
  public final AppCompatImageButton menuButton;

  @NonNull
  public final TextView packageValue;

  @NonNull
  public final TextView productValue;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvInvoice;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPartner;

  @NonNull
  public final TextView tvResponsible;

  @NonNull
  public final TextView updateDateTitle;

  @NonNull
  public final TextView updateDateValue;

  @NonNull
  public final TextView updatedByTitle;

  @NonNull
  public final TextView updatedByValue;

  /**
   * Parameters arrive in the same order as the lookups in bind; swapping two of the same type
   * would compile but bind the wrong views.
   */
  private ClaimListItemBinding(@NonNull CardView rootView, @NonNull View idSeparator,
      @NonNull TextView locationValue, @NonNull AppCompatImageButton menuButton,
      @NonNull TextView packageValue, @NonNull TextView productValue,
      @NonNull TextView textViewState, @NonNull TextView tvDate, @NonNull TextView tvInvoice,
      @NonNull TextView tvName, @NonNull TextView tvPartner, @NonNull TextView tvResponsible,
      @NonNull TextView updateDateTitle, @NonNull TextView updateDateValue,
      @NonNull TextView updatedByTitle, @NonNull TextView updatedByValue) {
    this.rootView = rootView;
    this.idSeparator = idSeparator;
    this.locationValue = locationValue;
    this.menuButton = menuButton;
    this.packageValue = packageValue;
    this.productValue = productValue;
    this.textViewState = textViewState;
    this.tvDate = tvDate;
    this.tvInvoice = tvInvoice;
    this.tvName = tvName;
    this.tvPartner = tvPartner;
    this.tvResponsible = tvResponsible;
    this.updateDateTitle = updateDateTitle;
    this.updateDateValue = updateDateValue;
    this.updatedByTitle = updatedByTitle;
    this.updatedByValue = updatedByValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ClaimListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; the root's layout_ attributes are applied only
    // once the caller places the root in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClaimListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, addView attaches the view below,
    // and a null parent then fails there.
    View root = inflater.inflate(R.layout.claim_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClaimListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its id before searching, so a break leaves id pointing at the first view
    // not found. For example, if tv_date is absent, the searches for id_separator through
    // textViewState have already succeeded, and tv_date is reported.
    missingId: {
      id = R.id.id_separator;
      View idSeparator = ViewBindings.findChildViewById(rootView, id);
      if (idSeparator == null) {
        break missingId;
      }

      id = R.id.location_value;
      TextView locationValue = ViewBindings.findChildViewById(rootView, id);
      if (locationValue == null) {
        break missingId;
      }

      id = R.id.menu_button;
      // The generic lookup casts to AppCompatImageButton on assignment, so a view with this id of
      // another class throws ClassCastException here rather than being reported as missing.
      AppCompatImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.package_value;
      TextView packageValue = ViewBindings.findChildViewById(rootView, id);
      if (packageValue == null) {
        break missingId;
      }

      id = R.id.product_value;
      TextView productValue = ViewBindings.findChildViewById(rootView, id);
      if (productValue == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_invoice;
      TextView tvInvoice = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoice == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_partner;
      TextView tvPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPartner == null) {
        break missingId;
      }

      id = R.id.tv_responsible;
      TextView tvResponsible = ViewBindings.findChildViewById(rootView, id);
      if (tvResponsible == null) {
        break missingId;
      }

      id = R.id.update_date_title;
      TextView updateDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateDateTitle == null) {
        break missingId;
      }

      id = R.id.update_date_value;
      TextView updateDateValue = ViewBindings.findChildViewById(rootView, id);
      if (updateDateValue == null) {
        break missingId;
      }

      id = R.id.updated_by_title;
      TextView updatedByTitle = ViewBindings.findChildViewById(rootView, id);
      if (updatedByTitle == null) {
        break missingId;
      }

      id = R.id.updated_by_value;
      TextView updatedByValue = ViewBindings.findChildViewById(rootView, id);
      if (updatedByValue == null) {
        break missingId;
      }

      // Requires the layout's root to be a CardView; any other root throws ClassCastException even
      // when all fifteen children were found.
      return new ClaimListItemBinding((CardView) rootView, idSeparator, locationValue, menuButton,
          packageValue, productValue, textViewState, tvDate, tvInvoice, tvName, tvPartner,
          tvResponsible, updateDateTitle, updateDateValue, updatedByTitle, updatedByValue);
    }
    // Converts the failing int id into its package:type/entry resource name, so the message names
    // the view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
