/*
 * Gives typed access to the views of the list_item_so_po layout, a CardView root holding
 * twenty-two named children. These are paired title and value TextViews for customer name, order
 * date, salesperson, scheduled date, source document, untaxed amount and total. There are also a
 * status text, an assigned-user label and value, a sale name, a menu button, a LinearLayout popup
 * anchor and two plain Views. The inflate overloads inflate the layout and pass its root to bind.
 * bind resolves each child by id in field order and builds the binding only when all are present;
 * otherwise it throws naming the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemSoPoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * bottomAnchor and idSeparator are typed as plain View, so callers get only View methods from
   * them without a cast.
   */
  @NonNull
  public final View bottomAnchor;

  @NonNull
  public final TextView customerNameTextView;

  /**
   * Each Title field pairs with a TextView field of the same prefix. Both are plain TextViews, so
   * the type system does not keep them apart.
   */
  @NonNull
  public final TextView customerNameTitle;

  @NonNull
  public final View idSeparator;

  @NonNull
  public final TextView orderDateTextView;

  @NonNull
  public final TextView orderDateTitle;

  @NonNull
  public final LinearLayout popupAnchor;

  @NonNull
  public final AppCompatImageButton saleMenuButton;

  @NonNull
  public final TextView saleName;

  @NonNull
  public final TextView salespersonNameTextView;

  @NonNull
  public final TextView salespersonNameTitle;

  @NonNull
  public final TextView scheduledDateTextView;

  @NonNull
  public final TextView scheduledDateTitle;

  @NonNull
  public final TextView sourceDocTextView;

  @NonNull
  public final TextView sourceDocTitle;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView textViewAssignedUser;

  @NonNull
  public final TextView textViewUserLabel;

  @NonNull
  public final TextView totalTextView;

  @NonNull
  public final TextView totalTitle;

  @NonNull
  public final TextView untaxedAmountTextView;

  @NonNull
  public final TextView untaxedAmountTitle;

  /**
   * Takes twenty-three arguments in field order, and bind passes them by position. Reordering
   * parameters here must be matched in the call at the end of bind, or same-typed views such as a
   * title and its value would silently swap.
   */
  private ListItemSoPoBinding(@NonNull CardView rootView, @NonNull View bottomAnchor,
      @NonNull TextView customerNameTextView, @NonNull TextView customerNameTitle,
      @NonNull View idSeparator, @NonNull TextView orderDateTextView,
      @NonNull TextView orderDateTitle, @NonNull LinearLayout popupAnchor,
      @NonNull AppCompatImageButton saleMenuButton, @NonNull TextView saleName,
      @NonNull TextView salespersonNameTextView, @NonNull TextView salespersonNameTitle,
      @NonNull TextView scheduledDateTextView, @NonNull TextView scheduledDateTitle,
      @NonNull TextView sourceDocTextView, @NonNull TextView sourceDocTitle,
      @NonNull TextView statusTextView, @NonNull TextView textViewAssignedUser,
      @NonNull TextView textViewUserLabel, @NonNull TextView totalTextView,
      @NonNull TextView totalTitle, @NonNull TextView untaxedAmountTextView,
      @NonNull TextView untaxedAmountTitle) {
    this.rootView = rootView;
    this.bottomAnchor = bottomAnchor;
    this.customerNameTextView = customerNameTextView;
    this.customerNameTitle = customerNameTitle;
    this.idSeparator = idSeparator;
    this.orderDateTextView = orderDateTextView;
    this.orderDateTitle = orderDateTitle;
    this.popupAnchor = popupAnchor;
    this.saleMenuButton = saleMenuButton;
    this.saleName = saleName;
    this.salespersonNameTextView = salespersonNameTextView;
    this.salespersonNameTitle = salespersonNameTitle;
    this.scheduledDateTextView = scheduledDateTextView;
    this.scheduledDateTitle = scheduledDateTitle;
    this.sourceDocTextView = sourceDocTextView;
    this.sourceDocTitle = sourceDocTitle;
    this.statusTextView = statusTextView;
    this.textViewAssignedUser = textViewAssignedUser;
    this.textViewUserLabel = textViewUserLabel;
    this.totalTextView = totalTextView;
    this.totalTitle = totalTitle;
    this.untaxedAmountTextView = untaxedAmountTextView;
    this.untaxedAmountTitle = untaxedAmountTitle;
  }

  /**
   * Returns the CardView that bind received, the same object the caller inflated or passed in.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSoPoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so no layout params are derived from a container and the view
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSoPoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but false lets the parent supply layout params while the view stays
    // detached. The view is added by hand only when attachToParent is true, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_item_so_po, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSoPoBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bottom_anchor;
      // Bound as plain View, the lookup accepts any view class under bottom_anchor, so only its
      // presence is checked.
      View bottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnchor == null) {
        break missingId;
      }

      id = R.id.customer_name_text_view;
      TextView customerNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (customerNameTextView == null) {
        break missingId;
      }

      id = R.id.customer_name_title;
      TextView customerNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (customerNameTitle == null) {
        break missingId;
      }

      id = R.id.id_separator;
      View idSeparator = ViewBindings.findChildViewById(rootView, id);
      if (idSeparator == null) {
        break missingId;
      }

      id = R.id.order_date_text_view;
      TextView orderDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (orderDateTextView == null) {
        break missingId;
      }

      id = R.id.order_date_title;
      TextView orderDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderDateTitle == null) {
        break missingId;
      }

      id = R.id.popup_anchor;
      // findChildViewById returns whatever type the assignment expects. If popup_anchor were
      // another class, the implicit cast here would throw ClassCastException instead of breaking
      // out.
      LinearLayout popupAnchor = ViewBindings.findChildViewById(rootView, id);
      if (popupAnchor == null) {
        break missingId;
      }

      id = R.id.sale_menu_button;
      AppCompatImageButton saleMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (saleMenuButton == null) {
        break missingId;
      }

      id = R.id.sale_name;
      TextView saleName = ViewBindings.findChildViewById(rootView, id);
      if (saleName == null) {
        break missingId;
      }

      id = R.id.salesperson_name_text_view;
      TextView salespersonNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (salespersonNameTextView == null) {
        break missingId;
      }

      id = R.id.salesperson_name_title;
      TextView salespersonNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (salespersonNameTitle == null) {
        break missingId;
      }

      id = R.id.scheduled_date_text_view;
      TextView scheduledDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateTextView == null) {
        break missingId;
      }

      id = R.id.scheduled_date_title;
      TextView scheduledDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateTitle == null) {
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

      id = R.id.status_text_view;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      // These two ids are camel-cased in the layout, unlike the snake_case ids around them, and
      // the field names copy them as they are.
      id = R.id.textViewAssignedUser;
      TextView textViewAssignedUser = ViewBindings.findChildViewById(rootView, id);
      if (textViewAssignedUser == null) {
        break missingId;
      }

      id = R.id.textViewUserLabel;
      TextView textViewUserLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserLabel == null) {
        break missingId;
      }

      id = R.id.total_text_view;
      TextView totalTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalTextView == null) {
        break missingId;
      }

      id = R.id.total_title;
      TextView totalTitle = ViewBindings.findChildViewById(rootView, id);
      if (totalTitle == null) {
        break missingId;
      }

      id = R.id.untaxed_amount_text_view;
      TextView untaxedAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (untaxedAmountTextView == null) {
        break missingId;
      }

      id = R.id.untaxed_amount_title;
      TextView untaxedAmountTitle = ViewBindings.findChildViewById(rootView, id);
      if (untaxedAmountTitle == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups succeed. The arguments follow the constructor's
      // parameter order, and the cast requires the root to be a CardView.
      return new ListItemSoPoBinding((CardView) rootView, bottomAnchor, customerNameTextView,
          customerNameTitle, idSeparator, orderDateTextView, orderDateTitle, popupAnchor,
          saleMenuButton, saleName, salespersonNameTextView, salespersonNameTitle,
          scheduledDateTextView, scheduledDateTitle, sourceDocTextView, sourceDocTitle,
          statusTextView, textViewAssignedUser, textViewUserLabel, totalTextView, totalTitle,
          untaxedAmountTextView, untaxedAmountTitle);
    }
    // id holds the first failure. If bottom_anchor through order_date_text_view's predecessors are
    // found but order_date_text_view is not, the message names order_date_text_view and the
    // seventeen later lookups are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
