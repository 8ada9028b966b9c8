/*
 * Gives typed access to the many views of the fragment_stock_picking layout, whose root is a
 * LinearLayout. The inflate methods create the view tree detached, add it to a parent only when
 * asked, and pass it to bind; bind may also be called directly on an existing tree. bind looks up
 * every view by resource id in the order the fields are declared. No view is optional: the holder
 * is built only when all are found, otherwise bind throws naming the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

/**
 * All view fields are final and set once by the private constructor, which only bind calls, so a
 * holder never refers to a partial set of views.
 */
public final class FragmentStockPickingBinding implements ViewBinding {
  /**
   * Exposed through getRoot; unlike the other fields it comes from no lookup, being the view
   * passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below holds the descendant with the matching id that bind found, typed as
   * the widget class expected for that id.
   */
  @NonNull
  public final TextView accountIdView;

  @NonNull
  public final TextView assignedView;

  /**
   * The nine Button fields starting here are only bound by id; nothing in this class attaches
   * listeners or changes their state.
   */
  @NonNull
  public final Button btnAddPackages;

  @NonNull
  public final Button btnCheckAvailability;

  @NonNull
  public final Button btnCompleteTransfer;

  @NonNull
  public final Button btnPrint;

  @NonNull
  public final Button btnQualityChecks;

  @NonNull
  public final Button btnRedjepacket;

  @NonNull
  public final Button btnReserve;

  @NonNull
  public final Button btnSign;

  @NonNull
  public final Button btnStartTransfer;

  /**
   * Typed as the androidx CardView, so the view with id cardView must be that class or a subclass,
   * or bind fails with ClassCastException.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView checkerIdView;

  @NonNull
  public final TextView commentView;

  @NonNull
  public final ImageView copyDetailsToClipboard;

  @NonNull
  public final FrameLayout freightServiceLayout;

  /**
   * EditText fields like this one give callers direct access to the entered text; the class itself
   * neither reads nor validates it.
   */
  @NonNull
  public final EditText freightServiceView;

  @NonNull
  public final TextView operationCommentView;

  /**
   * Typed as the Material TextInputLayout; bind finds it by its own id, independently of the
   * EditText fields.
   */
  @NonNull
  public final TextInputLayout packageInputView;

  @NonNull
  public final FrameLayout packageLayout;

  @NonNull
  public final EditText packageView;

  /**
   * This LinearLayout is distinct from the root, even though the root is also a LinearLayout; it
   * comes from its own lookup of packer_layout.
   */
  @NonNull
  public final LinearLayout packerLayout;

  @NonNull
  public final EditText packerView;

  @NonNull
  public final TextView pickerIdView;

  @NonNull
  public final TextInputLayout qtyInputView;

  @NonNull
  public final FrameLayout qtyPackageLayout;

  @NonNull
  public final EditText qtyView;

  /**
   * sameDayEligible is a plain TextView like its neighbours; bind neither reads nor sets its text.
   */
  @NonNull
  public final TextView sameDayEligible;

  @NonNull
  public final TextView stateIdView;

  @NonNull
  public final TextView textViewBackOrder;

  @NonNull
  public final TextView textViewCarrier;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDest;

  @NonNull
  public final TextView textViewItems;

  @NonNull
  public final TextView textViewPartner;

  @NonNull
  public final TextView textViewPriority;

  @NonNull
  public final TextView textViewShippingWeight;

  @NonNull
  public final TextView textViewSku;

  @NonNull
  public final TextView textViewSourceDocument;

  @NonNull
  public final TextView textViewWeight;

  @NonNull
  public final TextView trackingRef;

  @NonNull
  public final TextView tvAvailability;

  @NonNull
  public final TextView tvCity;

  @NonNull
  public final TextView tvOrderNr;

  @NonNull
  public final TextView tvPackCount;

  @NonNull
  public final TextView tvRecipientName;

  @NonNull
  public final TextView tvVendorRef;

  @NonNull
  public final TextView tvWave;

  @NonNull
  public final TextView warningLabel;

  /**
   * The parameter order must match the argument list in bind exactly. Many parameters share the
   * TextView type, so a swapped pair would still compile but bind views to the wrong fields.
   */
  private FragmentStockPickingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountIdView, @NonNull TextView assignedView,
      @NonNull Button btnAddPackages, @NonNull Button btnCheckAvailability,
      @NonNull Button btnCompleteTransfer, @NonNull Button btnPrint,
      @NonNull Button btnQualityChecks, @NonNull Button btnRedjepacket, @NonNull Button btnReserve,
      @NonNull Button btnSign, @NonNull Button btnStartTransfer, @NonNull CardView cardView,
      @NonNull TextView checkerIdView, @NonNull TextView commentView,
      @NonNull ImageView copyDetailsToClipboard, @NonNull FrameLayout freightServiceLayout,
      @NonNull EditText freightServiceView, @NonNull TextView operationCommentView,
      @NonNull TextInputLayout packageInputView, @NonNull FrameLayout packageLayout,
      @NonNull EditText packageView, @NonNull LinearLayout packerLayout,
      @NonNull EditText packerView, @NonNull TextView pickerIdView,
      @NonNull TextInputLayout qtyInputView, @NonNull FrameLayout qtyPackageLayout,
      @NonNull EditText qtyView, @NonNull TextView sameDayEligible, @NonNull TextView stateIdView,
      @NonNull TextView textViewBackOrder, @NonNull TextView textViewCarrier,
      @NonNull TextView textViewDate, @NonNull TextView textViewDest, @NonNull TextView textViewItems,
      @NonNull TextView textViewPartner, @NonNull TextView textViewPriority,
      @NonNull TextView textViewShippingWeight, @NonNull TextView textViewSku,
      @NonNull TextView textViewSourceDocument, @NonNull TextView textViewWeight,
      @NonNull TextView trackingRef, @NonNull TextView tvAvailability, @NonNull TextView tvCity,
      @NonNull TextView tvOrderNr, @NonNull TextView tvPackCount, @NonNull TextView tvRecipientName,
      @NonNull TextView tvVendorRef, @NonNull TextView tvWave, @NonNull TextView warningLabel) {
    // The constructor only assigns and checks nothing, because bind has already stopped at any
    // lookup that returned null.
    this.rootView = rootView;
    this.accountIdView = accountIdView;
    this.assignedView = assignedView;
    this.btnAddPackages = btnAddPackages;
    this.btnCheckAvailability = btnCheckAvailability;
    this.btnCompleteTransfer = btnCompleteTransfer;
    this.btnPrint = btnPrint;
    this.btnQualityChecks = btnQualityChecks;
    this.btnRedjepacket = btnRedjepacket;
    this.btnReserve = btnReserve;
    this.btnSign = btnSign;
    this.btnStartTransfer = btnStartTransfer;
    this.cardView = cardView;
    this.checkerIdView = checkerIdView;
    this.commentView = commentView;
    this.copyDetailsToClipboard = copyDetailsToClipboard;
    this.freightServiceLayout = freightServiceLayout;
    this.freightServiceView = freightServiceView;
    this.operationCommentView = operationCommentView;
    this.packageInputView = packageInputView;
    this.packageLayout = packageLayout;
    this.packageView = packageView;
    this.packerLayout = packerLayout;
    this.packerView = packerView;
    this.pickerIdView = pickerIdView;
    this.qtyInputView = qtyInputView;
    this.qtyPackageLayout = qtyPackageLayout;
    this.qtyView = qtyView;
    this.sameDayEligible = sameDayEligible;
    this.stateIdView = stateIdView;
    this.textViewBackOrder = textViewBackOrder;
    this.textViewCarrier = textViewCarrier;
    this.textViewDate = textViewDate;
    this.textViewDest = textViewDest;
    this.textViewItems = textViewItems;
    this.textViewPartner = textViewPartner;
    this.textViewPriority = textViewPriority;
    this.textViewShippingWeight = textViewShippingWeight;
    this.textViewSku = textViewSku;
    this.textViewSourceDocument = textViewSourceDocument;
    this.textViewWeight = textViewWeight;
    this.trackingRef = trackingRef;
    this.tvAvailability = tvAvailability;
    this.tvCity = tvCity;
    this.tvOrderNr = tvOrderNr;
    this.tvPackCount = tvPackCount;
    this.tvRecipientName = tvRecipientName;
    this.tvVendorRef = tvVendorRef;
    this.tvWave = tvWave;
    this.warningLabel = warningLabel;
  }

  /**
   * getRoot narrows the ViewBinding return type to LinearLayout, so callers can use layout methods
   * on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStockPickingBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the same as inflating with no parent: the root gets no parent-derived layout
    // parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStockPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value equal to the layout's own root, which bind
    // casts to LinearLayout. With true it would return the parent instead. A true attachToParent
    // still needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_stock_picking, parent, false);
    if (attachToParent) {
      // addView appends the root as the parent's last child, using the layout parameters the
      // inflater generated from that parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStockPickingBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one breaks out and is reported.
    int id;
    // id is overwritten before each lookup and read only after a break leaves the labeled block,
    // so at that point it names the lookup that failed.
    missingId: {
      id = R.id.account_id_view;
      // findChildViewById searches the descendants of rootView, not rootView itself. The result is
      // cast on assignment, so a match of the wrong class throws ClassCastException instead of
      // reaching the missing-view report.
      TextView accountIdView = ViewBindings.findChildViewById(rootView, id);
      if (accountIdView == null) {
        break missingId;
      }

      id = R.id.assigned_view;
      TextView assignedView = ViewBindings.findChildViewById(rootView, id);
      if (assignedView == null) {
        break missingId;
      }

      // The buttons are checked in declaration order. When several ids are absent, only the first
      // in this sequence is reported, and adding it back exposes the next one on a later run.
      id = R.id.btn_add_packages;
      Button btnAddPackages = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPackages == null) {
        break missingId;
      }

      id = R.id.btn_check_availability;
      Button btnCheckAvailability = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckAvailability == null) {
        break missingId;
      }

      id = R.id.btn_complete_transfer;
      Button btnCompleteTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteTransfer == null) {
        break missingId;
      }

      id = R.id.btn_print;
      Button btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.btn_quality_checks;
      Button btnQualityChecks = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityChecks == null) {
        break missingId;
      }

      id = R.id.btn_redjepacket;
      Button btnRedjepacket = ViewBindings.findChildViewById(rootView, id);
      if (btnRedjepacket == null) {
        break missingId;
      }

      id = R.id.btn_reserve;
      Button btnReserve = ViewBindings.findChildViewById(rootView, id);
      if (btnReserve == null) {
        break missingId;
      }

      id = R.id.btn_sign;
      Button btnSign = ViewBindings.findChildViewById(rootView, id);
      if (btnSign == null) {
        break missingId;
      }

      id = R.id.btn_start_transfer;
      Button btnStartTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTransfer == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.checker_id_view;
      TextView checkerIdView = ViewBindings.findChildViewById(rootView, id);
      if (checkerIdView == null) {
        break missingId;
      }

      id = R.id.comment_view;
      TextView commentView = ViewBindings.findChildViewById(rootView, id);
      if (commentView == null) {
        break missingId;
      }

      id = R.id.copy_details_to_clipboard;
      ImageView copyDetailsToClipboard = ViewBindings.findChildViewById(rootView, id);
      if (copyDetailsToClipboard == null) {
        break missingId;
      }

      id = R.id.freight_service_layout;
      FrameLayout freightServiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (freightServiceLayout == null) {
        break missingId;
      }

      // An EditText is required here. A plain TextView with this id fails the cast, since EditText
      // is the subclass and not the other way round.
      id = R.id.freight_service_view;
      EditText freightServiceView = ViewBindings.findChildViewById(rootView, id);
      if (freightServiceView == null) {
        break missingId;
      }

      id = R.id.operation_comment_view;
      TextView operationCommentView = ViewBindings.findChildViewById(rootView, id);
      if (operationCommentView == null) {
        break missingId;
      }

      // This TextInputLayout and the FrameLayout and EditText after it are separate lookups. bind
      // does not check how they are nested, only that each id exists somewhere below the root.
      id = R.id.package_input_view;
      TextInputLayout packageInputView = ViewBindings.findChildViewById(rootView, id);
      if (packageInputView == null) {
        break missingId;
      }

      id = R.id.package_layout;
      FrameLayout packageLayout = ViewBindings.findChildViewById(rootView, id);
      if (packageLayout == null) {
        break missingId;
      }

      id = R.id.package_view;
      EditText packageView = ViewBindings.findChildViewById(rootView, id);
      if (packageView == null) {
        break missingId;
      }

      id = R.id.packer_layout;
      LinearLayout packerLayout = ViewBindings.findChildViewById(rootView, id);
      if (packerLayout == null) {
        break missingId;
      }

      id = R.id.packer_view;
      EditText packerView = ViewBindings.findChildViewById(rootView, id);
      if (packerView == null) {
        break missingId;
      }

      id = R.id.picker_id_view;
      TextView pickerIdView = ViewBindings.findChildViewById(rootView, id);
      if (pickerIdView == null) {
        break missingId;
      }

      id = R.id.qty_input_view;
      TextInputLayout qtyInputView = ViewBindings.findChildViewById(rootView, id);
      if (qtyInputView == null) {
        break missingId;
      }

      id = R.id.qty_package_layout;
      FrameLayout qtyPackageLayout = ViewBindings.findChildViewById(rootView, id);
      if (qtyPackageLayout == null) {
        break missingId;
      }

      // qty_view is the last EditText looked up; like the other inputs, its content is left as the
      // inflater produced it.
      id = R.id.qty_view;
      EditText qtyView = ViewBindings.findChildViewById(rootView, id);
      if (qtyView == null) {
        break missingId;
      }

      id = R.id.same_day_eligible;
      TextView sameDayEligible = ViewBindings.findChildViewById(rootView, id);
      if (sameDayEligible == null) {
        break missingId;
      }

      id = R.id.state_id_view;
      TextView stateIdView = ViewBindings.findChildViewById(rootView, id);
      if (stateIdView == null) {
        break missingId;
      }

      // The eleven textView lookups from here all expect a TextView. Changing one of these views
      // to another widget class means changing its local, its field and its constructor parameter
      // together.
      id = R.id.textViewBackOrder;
      TextView textViewBackOrder = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackOrder == null) {
        break missingId;
      }

      id = R.id.textViewCarrier;
      TextView textViewCarrier = ViewBindings.findChildViewById(rootView, id);
      if (textViewCarrier == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDest;
      TextView textViewDest = ViewBindings.findChildViewById(rootView, id);
      if (textViewDest == null) {
        break missingId;
      }

      id = R.id.textViewItems;
      TextView textViewItems = ViewBindings.findChildViewById(rootView, id);
      if (textViewItems == null) {
        break missingId;
      }

      id = R.id.textViewPartner;
      TextView textViewPartner = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartner == null) {
        break missingId;
      }

      id = R.id.textViewPriority;
      TextView textViewPriority = ViewBindings.findChildViewById(rootView, id);
      if (textViewPriority == null) {
        break missingId;
      }

      id = R.id.textViewShippingWeight;
      TextView textViewShippingWeight = ViewBindings.findChildViewById(rootView, id);
      if (textViewShippingWeight == null) {
        break missingId;
      }

      id = R.id.textViewSku;
      TextView textViewSku = ViewBindings.findChildViewById(rootView, id);
      if (textViewSku == null) {
        break missingId;
      }

      id = R.id.textViewSourceDocument;
      TextView textViewSourceDocument = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceDocument == null) {
        break missingId;
      }

      id = R.id.textViewWeight;
      TextView textViewWeight = ViewBindings.findChildViewById(rootView, id);
      if (textViewWeight == null) {
        break missingId;
      }

      // trackingRef follows neither the textView nor the tv naming, but the same rule applies: it
      // is required, looked up once and typed as a TextView.
      id = R.id.tracking_ref;
      TextView trackingRef = ViewBindings.findChildViewById(rootView, id);
      if (trackingRef == null) {
        break missingId;
      }

      id = R.id.tv_availability;
      TextView tvAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailability == null) {
        break missingId;
      }

      id = R.id.tv_city;
      TextView tvCity = ViewBindings.findChildViewById(rootView, id);
      if (tvCity == null) {
        break missingId;
      }

      id = R.id.tv_order_nr;
      TextView tvOrderNr = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNr == null) {
        break missingId;
      }

      id = R.id.tv_pack_count;
      TextView tvPackCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPackCount == null) {
        break missingId;
      }

      id = R.id.tv_recipient_name;
      TextView tvRecipientName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientName == null) {
        break missingId;
      }

      id = R.id.tv_vendor_ref;
      TextView tvVendorRef = ViewBindings.findChildViewById(rootView, id);
      if (tvVendorRef == null) {
        break missingId;
      }

      id = R.id.tv_wave;
      TextView tvWave = ViewBindings.findChildViewById(rootView, id);
      if (tvWave == null) {
        break missingId;
      }

      // warning_label is the last check; reaching the return below means every lookup found a view
      // of its declared class.
      id = R.id.warning_label;
      TextView warningLabel = ViewBindings.findChildViewById(rootView, id);
      if (warningLabel == null) {
        break missingId;
      }

      // The root cast runs only after all lookups pass. A missing child is therefore reported
      // before a root that is not a LinearLayout throws ClassCastException here.
      return new FragmentStockPickingBinding((LinearLayout) rootView, accountIdView, assignedView,
          btnAddPackages, btnCheckAvailability, btnCompleteTransfer, btnPrint, btnQualityChecks,
          btnRedjepacket, btnReserve, btnSign, btnStartTransfer, cardView, checkerIdView,
          commentView, copyDetailsToClipboard, freightServiceLayout, freightServiceView,
          operationCommentView, packageInputView, packageLayout, packageView, packerLayout,
          packerView, pickerIdView, qtyInputView, qtyPackageLayout, qtyView, sameDayEligible,
          stateIdView, textViewBackOrder, textViewCarrier, textViewDate, textViewDest,
          textViewItems, textViewPartner, textViewPriority, textViewShippingWeight, textViewSku,
          textViewSourceDocument, textViewWeight, trackingRef, tvAvailability, tvCity, tvOrderNr,
          tvPackCount, tvRecipientName, tvVendorRef, tvWave, warningLabel);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view. Example: if every view up to tv_wave is found but warning_label is not, id still
    // holds R.id.warning_label and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
