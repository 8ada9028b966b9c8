/*
 * Wraps the item_product_history layout, a CardView with eleven TextViews, and exposes each
 * TextView as a public final field so calling code can set text without searching the tree.
 * inflate builds the tree from the layout and passes it to bind; bind can also be used on its own
 * with an already-built root. bind checks the eleven IDs one after another and calls the private
 * constructor only when all are present, so a returned binding never holds a null reference. The
 * first missing child ends the call with an exception that names its ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemProductHistoryBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; holds the same object bind received, cast to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView analyticAccountTextView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView destinationLocationTextView;

  @NonNull
  public final TextView partnerTextView;

  @NonNull
  public final TextView quantityTextView;

  @NonNull
  public final TextView quantityTitle;

  @NonNull
  public final TextView sourceDocTextView;

  @NonNull
  public final TextView sourceDocTitle;

  @NonNull
  public final TextView sourceLocationTextView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView transferRefTextView;

  /**
   * Private so that instances come only from bind, which guarantees all eleven TextViews were
   * found before this runs.
   */
  private ItemProductHistoryBinding(@NonNull CardView rootView,
      @NonNull TextView analyticAccountTextView, @NonNull TextView dateTextView,
      @NonNull TextView destinationLocationTextView, @NonNull TextView partnerTextView,
      @NonNull TextView quantityTextView, @NonNull TextView quantityTitle,
      @NonNull TextView sourceDocTextView, @NonNull TextView sourceDocTitle,
      @NonNull TextView sourceLocationTextView, @NonNull TextView statusTextView,
      @NonNull TextView transferRefTextView) {
    this.rootView = rootView;
    this.analyticAccountTextView = analyticAccountTextView;
    this.dateTextView = dateTextView;
    this.destinationLocationTextView = destinationLocationTextView;
    this.partnerTextView = partnerTextView;
    this.quantityTextView = quantityTextView;
    this.quantityTitle = quantityTitle;
    this.sourceDocTextView = sourceDocTextView;
    this.sourceDocTitle = sourceDocTitle;
    this.sourceLocationTextView = sourceLocationTextView;
    this.statusTextView = statusTextView;
    this.transferRefTextView = transferRefTextView;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower CardView type.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the new tree is left unattached.
   */
  @NonNull
  public static ItemProductHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here: giving a parent lets the inflater derive layout params from it,
    // and the actual attachment is left to the check that follows.
    View root = inflater.inflate(R.layout.item_product_history, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true, which also makes a non-null parent a precondition.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root built by other means as well; it must be a CardView with all eleven IDs
   * somewhere beneath it.
   */
  @NonNull
  public static ItemProductHistoryBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup leaves id at that child's ID and breaks out of this block. For example, if
    // date_text_view is absent, id equals R.id.date_text_view and the nine lookups after it never
    // run.
    missingId: {
      id = R.id.analytic_account_text_view;
      TextView analyticAccountTextView = ViewBindings.findChildViewById(rootView, id);
      if (analyticAccountTextView == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.destination_location_text_view;
      TextView destinationLocationTextView = ViewBindings.findChildViewById(rootView, id);
      if (destinationLocationTextView == null) {
        break missingId;
      }

      id = R.id.partner_text_view;
      TextView partnerTextView = ViewBindings.findChildViewById(rootView, id);
      if (partnerTextView == null) {
        break missingId;
      }

      id = R.id.quantity_text_view;
      TextView quantityTextView = ViewBindings.findChildViewById(rootView, id);
      if (quantityTextView == null) {
        break missingId;
      }

      id = R.id.quantity_title;
      TextView quantityTitle = ViewBindings.findChildViewById(rootView, id);
      if (quantityTitle == null) {
        break missingId;
      }

      id = R.id.source_doc_text_view;
      TextView sourceDocTextView = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocTextView == null) {
        break missingId;
      }

      id = R.id.source_doc_title;
      TextView sourceDocTitle = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocTitle == null) {
        break missingId;
      }

      id = R.id.source_location_text_view;
      TextView sourceLocationTextView = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationTextView == null) {
        break missingId;
      }

      id = R.id.status_text_view;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.transfer_ref_text_view;
      TextView transferRefTextView = ViewBindings.findChildViewById(rootView, id);
      if (transferRefTextView == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; a root of another class still fails here
      // with ClassCastException.
      return new ItemProductHistoryBinding((CardView) rootView, analyticAccountTextView,
          dateTextView, destinationLocationTextView, partnerTextView, quantityTextView,
          quantityTitle, sourceDocTextView, sourceDocTitle, sourceLocationTextView, statusTextView,
          transferRefTextView);
    }
    // Reached only through break. getResourceName gives the full package:type/entry form, for
    // example com.bririzo.merp:id/date_text_view.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as NullPointerException, so code that catches other exception types
    // around bind will not see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
