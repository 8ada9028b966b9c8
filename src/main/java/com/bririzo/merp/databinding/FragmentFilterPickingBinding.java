/*
 * Holds typed references to the views of the fragment_filter_picking layout so callers can use
 * them without looking each one up again. Control runs from either inflate overload into bind and
 * then into the private constructor. inflate builds the view tree, and bind finds each required
 * child by resource ID. bind then either builds the object or throws, naming the first ID it could
 * not find. Every reference is a final field set once in the constructor, and the object holds no
 * other state.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.views.TagView;

/**
 * Meets the ViewBinding contract through getRoot and otherwise exposes one public final field per
 * lookup in bind. Adding a view therefore means adding a field, a constructor parameter and its
 * assignment, a lookup step in bind, and an argument at the matching position in the constructor
 * call.
 */
public final class FragmentFilterPickingBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot. It is typed as CoordinatorLayout because bind
   * casts the view it receives to that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Fields are ordered by field name, and bind and the constructor use the same order. Each name
   * is the layout ID turned into camel case: R.id.carrier_layout becomes carrierLayout, while
   * R.id.additionLayout stays as it is.
   */
  @NonNull
  public final LinearLayout additionLayout;

  @NonNull
  public final LinearLayout assignee;

  @NonNull
  public final RelativeLayout carrierLayout;

  @NonNull
  public final LinearLayout companyLayout;

  @NonNull
  public final RelativeLayout deadlineContainer;

  @NonNull
  public final LinearLayout extraLayout;

  /**
   * Like every public field, this is non-null once construction finishes, because bind throws
   * before construction if any lookup returns null.
   */
  @NonNull
  public final ImageView imageClearDate;

  @NonNull
  public final ImageView imageClearDeadline;

  @NonNull
  public final ImageView imageClearLocation;

  @NonNull
  public final ImageView imageClearProductFilter;

  @NonNull
  public final ImageView ivClearCarrier;

  @NonNull
  public final ImageView ivClearCompany;

  @NonNull
  public final ImageView ivClearPartner;

  @NonNull
  public final ImageView ivClearPartnerTag;

  @NonNull
  public final ImageView ivClearReservationState;

  @NonNull
  public final ImageView ivClearSourceDoc;

  /**
   * The declared type is the app's own LoadingView. The view under R.id.loading_view must be that
   * class or a subclass, or the assignment in bind fails with a ClassCastException instead of
   * taking the missing-ID path.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RelativeLayout locationContainer;

  @NonNull
  public final LinearLayout locationLayout;

  /**
   * Uses the Material AppBarLayout type. The same type rule applies as for every field: the view's
   * runtime class must match what is declared here.
   */
  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final LinearLayout operationsTypeLayout;

  @NonNull
  public final LinearLayout partnerLayout;

  @NonNull
  public final RelativeLayout partnerTagLayout;

  @NonNull
  public final RelativeLayout productContainer;

  @NonNull
  public final LinearLayout reservationStateLayout;

  @NonNull
  public final RelativeLayout rlCompanyContainer;

  @NonNull
  public final RelativeLayout rlPartnerLayout;

  @NonNull
  public final RelativeLayout rlReservationState;

  /**
   * Declared as android.widget.Switch, not an AndroidX switch. The layout element with ID
   * saveFavorite must be an instance of that platform class for the lookup in bind to succeed.
   */
  @NonNull
  public final Switch saveFavorite;

  @NonNull
  public final LinearLayout scheduledDateLayout;

  @NonNull
  public final LinearLayout shippingTeam;

  @NonNull
  public final RelativeLayout sourceDocumentLayout;

  @NonNull
  public final TextView sourceLocationLabel;

  @NonNull
  public final LinearLayout statusLayout;

  /**
   * One of nine fields typed as the app's TagView. Each of these nine IDs must point at a TagView
   * or a subclass in the layout.
   */
  @NonNull
  public final TagView tagAdditionally;

  @NonNull
  public final TagView tagAssigned;

  @NonNull
  public final TagView tagAssignee;

  @NonNull
  public final TagView tagExtra;

  @NonNull
  public final TagView tagOperationsType;

  @NonNull
  public final TagView tagShippingTeam;

  @NonNull
  public final TagView tagState;

  @NonNull
  public final TagView tagTodayDate;

  @NonNull
  public final TagView tagWarehouse;

  @NonNull
  public final TextView textViewPickingDate;

  @NonNull
  public final TextView textViewPickingDeadline;

  @NonNull
  public final TextView textViewPickingProduct;

  @NonNull
  public final TextView textViewSourceLocation;

  /**
   * This is the AndroidX appcompat Toolbar, as chosen by the import, not android.widget.Toolbar. A
   * platform Toolbar under R.id.toolbar would fail the cast in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCarrier;

  @NonNull
  public final TextView tvCarrierTitle;

  @NonNull
  public final TextView tvCompanyText;

  @NonNull
  public final TextView tvCompanyTitle;

  @NonNull
  public final TextView tvPartner;

  @NonNull
  public final TextView tvPartnerTag;

  @NonNull
  public final TextView tvPartnerTagTitle;

  @NonNull
  public final TextView tvPartnerTitle;

  @NonNull
  public final TextView tvReservationState;

  @NonNull
  public final TextView tvReservationStateTitle;

  @NonNull
  public final TextView tvSourceDoc;

  @NonNull
  public final TextView tvSourceDocTitle;

  @NonNull
  public final TextView tvStatus;

  /**
   * Last field in name order. Its lookup is also the final step in bind before the object is
   * built.
   */
  @NonNull
  public final LinearLayout warehouseLayout;

  /**
   * Private, so bind is the only way to create an instance. Many parameters share a type, such as
   * the LinearLayouts, ImageViews and TextViews. Swapping two of them here or in the call in bind
   * still compiles but silently wires a field to the wrong view, so positions must be kept in
   * step.
   */
  private FragmentFilterPickingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout additionLayout, @NonNull LinearLayout assignee,
      @NonNull RelativeLayout carrierLayout, @NonNull LinearLayout companyLayout,
      @NonNull RelativeLayout deadlineContainer, @NonNull LinearLayout extraLayout,
      @NonNull ImageView imageClearDate, @NonNull ImageView imageClearDeadline,
      @NonNull ImageView imageClearLocation, @NonNull ImageView imageClearProductFilter,
      @NonNull ImageView ivClearCarrier, @NonNull ImageView ivClearCompany,
      @NonNull ImageView ivClearPartner, @NonNull ImageView ivClearPartnerTag,
      @NonNull ImageView ivClearReservationState, @NonNull ImageView ivClearSourceDoc,
      @NonNull LoadingView loadingView, @NonNull RelativeLayout locationContainer,
      @NonNull LinearLayout locationLayout, @NonNull AppBarLayout mainAppbar,
      @NonNull LinearLayout operationsTypeLayout, @NonNull LinearLayout partnerLayout,
      @NonNull RelativeLayout partnerTagLayout, @NonNull RelativeLayout productContainer,
      @NonNull LinearLayout reservationStateLayout, @NonNull RelativeLayout rlCompanyContainer,
      @NonNull RelativeLayout rlPartnerLayout, @NonNull RelativeLayout rlReservationState,
      @NonNull Switch saveFavorite, @NonNull LinearLayout scheduledDateLayout,
      @NonNull LinearLayout shippingTeam, @NonNull RelativeLayout sourceDocumentLayout,
      @NonNull TextView sourceLocationLabel, @NonNull LinearLayout statusLayout,
      @NonNull TagView tagAdditionally, @NonNull TagView tagAssigned, @NonNull TagView tagAssignee,
      @NonNull TagView tagExtra, @NonNull TagView tagOperationsType, @NonNull TagView tagShippingTeam,
      @NonNull TagView tagState, @NonNull TagView tagTodayDate, @NonNull TagView tagWarehouse,
      @NonNull TextView textViewPickingDate, @NonNull TextView textViewPickingDeadline,
      @NonNull TextView textViewPickingProduct, @NonNull TextView textViewSourceLocation,
      @NonNull Toolbar toolbar, @NonNull TextView tvCarrier, @NonNull TextView tvCarrierTitle,
      @NonNull TextView tvCompanyText, @NonNull TextView tvCompanyTitle, @NonNull TextView tvPartner,
      @NonNull TextView tvPartnerTag, @NonNull TextView tvPartnerTagTitle,
      @NonNull TextView tvPartnerTitle, @NonNull TextView tvReservationState,
      @NonNull TextView tvReservationStateTitle, @NonNull TextView tvSourceDoc,
      @NonNull TextView tvSourceDocTitle, @NonNull TextView tvStatus,
      @NonNull LinearLayout warehouseLayout) {
    // Only stores references and checks nothing. The non-null guarantee on the fields rests
    // entirely on the null checks in bind.
    this.rootView = rootView;
    this.additionLayout = additionLayout;
    this.assignee = assignee;
    this.carrierLayout = carrierLayout;
    this.companyLayout = companyLayout;
    this.deadlineContainer = deadlineContainer;
    this.extraLayout = extraLayout;
    this.imageClearDate = imageClearDate;
    this.imageClearDeadline = imageClearDeadline;
    this.imageClearLocation = imageClearLocation;
    this.imageClearProductFilter = imageClearProductFilter;
    this.ivClearCarrier = ivClearCarrier;
    this.ivClearCompany = ivClearCompany;
    this.ivClearPartner = ivClearPartner;
    this.ivClearPartnerTag = ivClearPartnerTag;
    this.ivClearReservationState = ivClearReservationState;
    this.ivClearSourceDoc = ivClearSourceDoc;
    this.loadingView = loadingView;
    this.locationContainer = locationContainer;
    this.locationLayout = locationLayout;
    this.mainAppbar = mainAppbar;
    this.operationsTypeLayout = operationsTypeLayout;
    this.partnerLayout = partnerLayout;
    this.partnerTagLayout = partnerTagLayout;
    this.productContainer = productContainer;
    this.reservationStateLayout = reservationStateLayout;
    this.rlCompanyContainer = rlCompanyContainer;
    this.rlPartnerLayout = rlPartnerLayout;
    this.rlReservationState = rlReservationState;
    this.saveFavorite = saveFavorite;
    this.scheduledDateLayout = scheduledDateLayout;
    this.shippingTeam = shippingTeam;
    this.sourceDocumentLayout = sourceDocumentLayout;
    this.sourceLocationLabel = sourceLocationLabel;
    this.statusLayout = statusLayout;
    this.tagAdditionally = tagAdditionally;
    this.tagAssigned = tagAssigned;
    this.tagAssignee = tagAssignee;
    this.tagExtra = tagExtra;
    this.tagOperationsType = tagOperationsType;
    this.tagShippingTeam = tagShippingTeam;
    this.tagState = tagState;
    this.tagTodayDate = tagTodayDate;
    this.tagWarehouse = tagWarehouse;
    this.textViewPickingDate = textViewPickingDate;
    this.textViewPickingDeadline = textViewPickingDeadline;
    this.textViewPickingProduct = textViewPickingProduct;
    this.textViewSourceLocation = textViewSourceLocation;
    this.toolbar = toolbar;
    this.tvCarrier = tvCarrier;
    this.tvCarrierTitle = tvCarrierTitle;
    this.tvCompanyText = tvCompanyText;
    this.tvCompanyTitle = tvCompanyTitle;
    this.tvPartner = tvPartner;
    this.tvPartnerTag = tvPartnerTag;
    this.tvPartnerTagTitle = tvPartnerTagTitle;
    this.tvPartnerTitle = tvPartnerTitle;
    this.tvReservationState = tvReservationState;
    this.tvReservationStateTitle = tvReservationStateTitle;
    this.tvSourceDoc = tvSourceDoc;
    this.tvSourceDocTitle = tvSourceDocTitle;
    this.tvStatus = tvStatus;
    this.warehouseLayout = warehouseLayout;
  }

  /**
   * Returns the same object that bind received and cast. It is never null because the constructor
   * only runs with a non-null root.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching. With a null parent, LayoutInflater ignores the root
   * element's layout_ attributes, so the caller must supply layout params if it adds the view
   * somewhere itself.
   */
  @NonNull
  public static FragmentFilterPickingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Callers must pass a non-null parent whenever attachToParent is true, because parent.addView is
   * then called on it.
   */
  @NonNull
  public static FragmentFilterPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. Given a parent, LayoutInflater still builds
    // matching LayoutParams for the root, and adding the view separately keeps root pointing at
    // the inflated layout rather than at the parent.
    View root = inflater.inflate(R.layout.fragment_filter_picking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds the freshly built tree. If the layout lacks any required ID, this call throws rather
    // than returning a partial binding.
    return bind(root);
  }

  /**
   * Looks up every required child of rootView in field-name order, storing each in a local. It
   * returns a new binding only if all lookups succeed. On the first null it leaves the labelled
   * block and throws a NullPointerException naming that ID, so a caller never sees an object with
   * some fields unset.
   */
  @NonNull
  public static FragmentFilterPickingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block has two exits. The return at its end is reached only when all lookups
    // succeed, and each break skips straight to building the error message below.
    missingId: {
      // Each step first stores the ID in id and only then looks it up. That order is what lets the
      // error path report exactly which view was absent.
      id = R.id.additionLayout;
      // findChildViewById is generic in its return type, so the target type comes from this
      // local's declaration. A view found under the ID but of another class causes a
      // ClassCastException here, not a break.
      LinearLayout additionLayout = ViewBindings.findChildViewById(rootView, id);
      if (additionLayout == null) {
        break missingId;
      }

      id = R.id.assignee;
      LinearLayout assignee = ViewBindings.findChildViewById(rootView, id);
      if (assignee == null) {
        break missingId;
      }

      id = R.id.carrier_layout;
      RelativeLayout carrierLayout = ViewBindings.findChildViewById(rootView, id);
      if (carrierLayout == null) {
        break missingId;
      }

      id = R.id.company_layout;
      LinearLayout companyLayout = ViewBindings.findChildViewById(rootView, id);
      if (companyLayout == null) {
        break missingId;
      }

      id = R.id.deadline_container;
      RelativeLayout deadlineContainer = ViewBindings.findChildViewById(rootView, id);
      if (deadlineContainer == null) {
        break missingId;
      }

      id = R.id.extraLayout;
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.imageClearDate;
      ImageView imageClearDate = ViewBindings.findChildViewById(rootView, id);
      if (imageClearDate == null) {
        break missingId;
      }

      id = R.id.image_clear_deadline;
      ImageView imageClearDeadline = ViewBindings.findChildViewById(rootView, id);
      if (imageClearDeadline == null) {
        break missingId;
      }

      id = R.id.imageClearLocation;
      ImageView imageClearLocation = ViewBindings.findChildViewById(rootView, id);
      if (imageClearLocation == null) {
        break missingId;
      }

      id = R.id.image_clear_product_filter;
      ImageView imageClearProductFilter = ViewBindings.findChildViewById(rootView, id);
      if (imageClearProductFilter == null) {
        break missingId;
      }

      id = R.id.iv_clear_carrier;
      ImageView ivClearCarrier = ViewBindings.findChildViewById(rootView, id);
      if (ivClearCarrier == null) {
        break missingId;
      }

      id = R.id.iv_clear_company;
      ImageView ivClearCompany = ViewBindings.findChildViewById(rootView, id);
      if (ivClearCompany == null) {
        break missingId;
      }

      id = R.id.iv_clear_partner;
      ImageView ivClearPartner = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPartner == null) {
        break missingId;
      }

      id = R.id.iv_clear_partner_tag;
      ImageView ivClearPartnerTag = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPartnerTag == null) {
        break missingId;
      }

      id = R.id.iv_clear_reservation_state;
      ImageView ivClearReservationState = ViewBindings.findChildViewById(rootView, id);
      if (ivClearReservationState == null) {
        break missingId;
      }

      id = R.id.iv_clear_source_doc;
      ImageView ivClearSourceDoc = ViewBindings.findChildViewById(rootView, id);
      if (ivClearSourceDoc == null) {
        break missingId;
      }

      // A failure here means the first sixteen lookups succeeded. The thrown message would then
      // name loading_view, because id was set just before this lookup.
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.locationContainer;
      RelativeLayout locationContainer = ViewBindings.findChildViewById(rootView, id);
      if (locationContainer == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.operationsTypeLayout;
      LinearLayout operationsTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationsTypeLayout == null) {
        break missingId;
      }

      id = R.id.partner_layout;
      LinearLayout partnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (partnerLayout == null) {
        break missingId;
      }

      id = R.id.partner_tag_layout;
      RelativeLayout partnerTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (partnerTagLayout == null) {
        break missingId;
      }

      id = R.id.product_container;
      RelativeLayout productContainer = ViewBindings.findChildViewById(rootView, id);
      if (productContainer == null) {
        break missingId;
      }

      id = R.id.reservation_state_layout;
      LinearLayout reservationStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (reservationStateLayout == null) {
        break missingId;
      }

      id = R.id.rl_company_container;
      RelativeLayout rlCompanyContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlCompanyContainer == null) {
        break missingId;
      }

      id = R.id.rl_partner_layout;
      RelativeLayout rlPartnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlPartnerLayout == null) {
        break missingId;
      }

      id = R.id.rl_reservation_state;
      RelativeLayout rlReservationState = ViewBindings.findChildViewById(rootView, id);
      if (rlReservationState == null) {
        break missingId;
      }

      // The lookup checks only that a view with this ID exists. Whether it really is a platform
      // Switch shows up only through the implicit cast on assignment.
      id = R.id.saveFavorite;
      Switch saveFavorite = ViewBindings.findChildViewById(rootView, id);
      if (saveFavorite == null) {
        break missingId;
      }

      id = R.id.scheduledDateLayout;
      LinearLayout scheduledDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateLayout == null) {
        break missingId;
      }

      id = R.id.shipping_team;
      LinearLayout shippingTeam = ViewBindings.findChildViewById(rootView, id);
      if (shippingTeam == null) {
        break missingId;
      }

      id = R.id.source_document_layout;
      RelativeLayout sourceDocumentLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocumentLayout == null) {
        break missingId;
      }

      id = R.id.sourceLocationLabel;
      TextView sourceLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationLabel == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.tag_additionally;
      TagView tagAdditionally = ViewBindings.findChildViewById(rootView, id);
      if (tagAdditionally == null) {
        break missingId;
      }

      id = R.id.tag_assigned;
      TagView tagAssigned = ViewBindings.findChildViewById(rootView, id);
      if (tagAssigned == null) {
        break missingId;
      }

      id = R.id.tag_assignee;
      TagView tagAssignee = ViewBindings.findChildViewById(rootView, id);
      if (tagAssignee == null) {
        break missingId;
      }

      id = R.id.tag_extra;
      TagView tagExtra = ViewBindings.findChildViewById(rootView, id);
      if (tagExtra == null) {
        break missingId;
      }

      id = R.id.tag_operations_type;
      TagView tagOperationsType = ViewBindings.findChildViewById(rootView, id);
      if (tagOperationsType == null) {
        break missingId;
      }

      id = R.id.tag_shipping_team;
      TagView tagShippingTeam = ViewBindings.findChildViewById(rootView, id);
      if (tagShippingTeam == null) {
        break missingId;
      }

      // Example: if the layout has every view before tag_state but not tag_state itself, id
      // becomes R.id.tag_state and this lookup returns null. The break then skips every later
      // lookup, including tag_today_date, tag_warehouse and the text views.
      id = R.id.tag_state;
      TagView tagState = ViewBindings.findChildViewById(rootView, id);
      if (tagState == null) {
        break missingId;
      }

      id = R.id.tag_today_date;
      TagView tagTodayDate = ViewBindings.findChildViewById(rootView, id);
      if (tagTodayDate == null) {
        break missingId;
      }

      id = R.id.tag_warehouse;
      TagView tagWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (tagWarehouse == null) {
        break missingId;
      }

      id = R.id.textViewPickingDate;
      TextView textViewPickingDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewPickingDate == null) {
        break missingId;
      }

      id = R.id.textViewPickingDeadline;
      TextView textViewPickingDeadline = ViewBindings.findChildViewById(rootView, id);
      if (textViewPickingDeadline == null) {
        break missingId;
      }

      id = R.id.text_view_picking_product;
      TextView textViewPickingProduct = ViewBindings.findChildViewById(rootView, id);
      if (textViewPickingProduct == null) {
        break missingId;
      }

      id = R.id.textViewSourceLocation;
      TextView textViewSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceLocation == null) {
        break missingId;
      }

      // The ID is R.id.toolbar. The local takes its type, the AndroidX Toolbar, from the import at
      // the top of the file.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_carrier;
      TextView tvCarrier = ViewBindings.findChildViewById(rootView, id);
      if (tvCarrier == null) {
        break missingId;
      }

      id = R.id.tv_carrier_title;
      TextView tvCarrierTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCarrierTitle == null) {
        break missingId;
      }

      id = R.id.tv_company_text;
      TextView tvCompanyText = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyText == null) {
        break missingId;
      }

      id = R.id.tv_company_title;
      TextView tvCompanyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyTitle == null) {
        break missingId;
      }

      id = R.id.tv_partner;
      TextView tvPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPartner == null) {
        break missingId;
      }

      id = R.id.tv_partner_tag;
      TextView tvPartnerTag = ViewBindings.findChildViewById(rootView, id);
      if (tvPartnerTag == null) {
        break missingId;
      }

      id = R.id.tv_partner_tag_title;
      TextView tvPartnerTagTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPartnerTagTitle == null) {
        break missingId;
      }

      id = R.id.tv_partner_title;
      TextView tvPartnerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPartnerTitle == null) {
        break missingId;
      }

      id = R.id.tv_reservation_state;
      TextView tvReservationState = ViewBindings.findChildViewById(rootView, id);
      if (tvReservationState == null) {
        break missingId;
      }

      id = R.id.tv_reservation_state_title;
      TextView tvReservationStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReservationStateTitle == null) {
        break missingId;
      }

      id = R.id.tv_source_doc;
      TextView tvSourceDoc = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceDoc == null) {
        break missingId;
      }

      id = R.id.tv_source_doc_title;
      TextView tvSourceDocTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceDocTitle == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Final lookup. Once it passes, every local in the block is known to be non-null, which is
      // the precondition the constructor call below relies on.
      id = R.id.warehouseLayout;
      LinearLayout warehouseLayout = ViewBindings.findChildViewById(rootView, id);
      if (warehouseLayout == null) {
        break missingId;
      }

      // Casts rootView to CoordinatorLayout. A root of any other class throws a ClassCastException
      // here even after all the children were found. The arguments follow the constructor's
      // parameter order, which is also the field-name order.
      return new FragmentFilterPickingBinding((CoordinatorLayout) rootView, additionLayout,
          assignee, carrierLayout, companyLayout, deadlineContainer, extraLayout, imageClearDate,
          imageClearDeadline, imageClearLocation, imageClearProductFilter, ivClearCarrier,
          ivClearCompany, ivClearPartner, ivClearPartnerTag, ivClearReservationState,
          ivClearSourceDoc, loadingView, locationContainer, locationLayout, mainAppbar,
          operationsTypeLayout, partnerLayout, partnerTagLayout, productContainer,
          reservationStateLayout, rlCompanyContainer, rlPartnerLayout, rlReservationState,
          saveFavorite, scheduledDateLayout, shippingTeam, sourceDocumentLayout, sourceLocationLabel,
          statusLayout, tagAdditionally, tagAssigned, tagAssignee, tagExtra, tagOperationsType,
          tagShippingTeam, tagState, tagTodayDate, tagWarehouse, textViewPickingDate,
          textViewPickingDeadline, textViewPickingProduct, textViewSourceLocation, toolbar,
          tvCarrier, tvCarrierTitle, tvCompanyText, tvCompanyTitle, tvPartner, tvPartnerTag,
          tvPartnerTagTitle, tvPartnerTitle, tvReservationState, tvReservationStateTitle,
          tvSourceDoc, tvSourceDocTitle, tvStatus, warehouseLayout);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full
    // "package:type/entry" name, such as one ending in "id/tag_state", and it throws
    // Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so inflate and bind either give back a fully populated
    // binding or end the call with an exception whose message names the first absent view in
    // field-name order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
