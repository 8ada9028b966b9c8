/*
 * Gives typed access to the views of the customer creation layout, whose root is a RelativeLayout
 * holding a scroll view with editable text fields, two radio buttons, address and company sections
 * and a confirm button. Both inflate methods inflate the layout and then call bind. Callers that
 * already have an inflated root call bind directly. bind looks up eighteen child views by id and
 * then either builds the object through the private constructor or throws, naming the first id it
 * could not find. After that, the public final fields hold those views for the life of the object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * View Binding for R.layout.fragment_customer_creation
 */
public final class FragmentCustomerCreationBinding implements ViewBinding {
  /**
   * The inflated root that getRoot returns. bind passes a cast of the same root view to both this
   * field and mainLayout, so the two fields always refer to one object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout addressEditableLayoutId;

  @NonNull
  public final LinearLayout addressNonEditableLayoutId;

  @NonNull
  public final TextView addressTvId;

  @NonNull
  public final EditText cityId;

  @NonNull
  public final EditText commentId;

  @NonNull
  public final RadioButton companyButtonId;

  @NonNull
  public final EditText companyId;

  @NonNull
  public final LinearLayout companyLayoutId;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final EditText countryId;

  @NonNull
  public final EditText emailId;

  @NonNull
  public final RadioButton individualButtonId;

  /**
   * This is not a child view: bind fills it by casting the root itself, so it is the same instance
   * that getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final EditText nameId;

  @NonNull
  public final EditText phoneId;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EditText stateId;

  @NonNull
  public final EditText streetId;

  @NonNull
  public final EditText zipCodeId;

  /**
   * Private, so every instance comes from bind, which calls this only after all eighteen lookups
   * have returned non-null views.
   */
  private FragmentCustomerCreationBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout addressEditableLayoutId,
      @NonNull LinearLayout addressNonEditableLayoutId, @NonNull TextView addressTvId,
      @NonNull EditText cityId, @NonNull EditText commentId,
      @NonNull RadioButton companyButtonId, @NonNull EditText companyId,
      @NonNull LinearLayout companyLayoutId, @NonNull Button confirmButton,
      @NonNull EditText countryId, @NonNull EditText emailId,
      @NonNull RadioButton individualButtonId, @NonNull RelativeLayout mainLayout,
      @NonNull EditText nameId, @NonNull EditText phoneId, @NonNull ScrollView scrollView,
      @NonNull EditText stateId, @NonNull EditText streetId, @NonNull EditText zipCodeId) {
    this.rootView = rootView;
    this.addressEditableLayoutId = addressEditableLayoutId;
    this.addressNonEditableLayoutId = addressNonEditableLayoutId;
    this.addressTvId = addressTvId;
    this.cityId = cityId;
    this.commentId = commentId;
    this.companyButtonId = companyButtonId;
    this.companyId = companyId;
    this.companyLayoutId = companyLayoutId;
    this.confirmButton = confirmButton;
    this.countryId = countryId;
    this.emailId = emailId;
    this.individualButtonId = individualButtonId;
    this.mainLayout = mainLayout;
    this.nameId = nameId;
    this.phoneId = phoneId;
    this.scrollView = scrollView;
    this.stateId = stateId;
    this.streetId = streetId;
    this.zipCodeId = zipCodeId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The return type is narrowed to RelativeLayout, so callers need no cast. bind has already
    // cast the root, so this holds for every instance.
    return rootView;
  }

  @NonNull
  public static FragmentCustomerCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from the XML are not built against
    // any container. Use the three-argument form when the view will be placed in a known
    // ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomerCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attaching so that the inflater returns the layout's own root rather than
    // the parent. Attaching is then done by hand below, and the view handed to bind is always the
    // layout root.
    View root = inflater.inflate(R.layout.fragment_customer_creation, parent, false);
    // attachToParent may be true only when parent is non-null, because addView is called on parent
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomerCreationBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. Each step assigns it before the lookup, so after a
    // break it names the view that was missing.
    int id;
    // Any lookup that returns null breaks out of this labelled block to the throw below. Only the
    // first missing id, in the order listed, is reported, even if later ones are missing too.
    missingId: {
      id = R.id.address_editable_layout_id;
      LinearLayout addressEditableLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (addressEditableLayoutId == null) {
        break missingId;
      }

      id = R.id.address_non_editable_layout_id;
      LinearLayout addressNonEditableLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (addressNonEditableLayoutId == null) {
        break missingId;
      }

      id = R.id.address_tv_id;
      TextView addressTvId = ViewBindings.findChildViewById(rootView, id);
      if (addressTvId == null) {
        break missingId;
      }

      id = R.id.city_id;
      EditText cityId = ViewBindings.findChildViewById(rootView, id);
      if (cityId == null) {
        break missingId;
      }

      id = R.id.comment_id;
      EditText commentId = ViewBindings.findChildViewById(rootView, id);
      if (commentId == null) {
        break missingId;
      }

      id = R.id.company_button_id;
      RadioButton companyButtonId = ViewBindings.findChildViewById(rootView, id);
      if (companyButtonId == null) {
        break missingId;
      }

      id = R.id.company_id;
      EditText companyId = ViewBindings.findChildViewById(rootView, id);
      if (companyId == null) {
        break missingId;
      }

      id = R.id.company_layout_id;
      LinearLayout companyLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (companyLayoutId == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.country_id;
      EditText countryId = ViewBindings.findChildViewById(rootView, id);
      if (countryId == null) {
        break missingId;
      }

      id = R.id.email_id;
      EditText emailId = ViewBindings.findChildViewById(rootView, id);
      if (emailId == null) {
        break missingId;
      }

      id = R.id.individual_button_id;
      RadioButton individualButtonId = ViewBindings.findChildViewById(rootView, id);
      if (individualButtonId == null) {
        break missingId;
      }

      // The root is the main layout itself, so it is cast rather than searched for, because
      // findChildViewById searches only below the root. A root of any other type throws
      // ClassCastException here.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.name_id;
      EditText nameId = ViewBindings.findChildViewById(rootView, id);
      if (nameId == null) {
        break missingId;
      }

      id = R.id.phone_id;
      EditText phoneId = ViewBindings.findChildViewById(rootView, id);
      if (phoneId == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.state_id;
      EditText stateId = ViewBindings.findChildViewById(rootView, id);
      if (stateId == null) {
        break missingId;
      }

      id = R.id.street_id;
      EditText streetId = ViewBindings.findChildViewById(rootView, id);
      if (streetId == null) {
        break missingId;
      }

      id = R.id.zip_code_id;
      EditText zipCodeId = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeId == null) {
        break missingId;
      }

      return new FragmentCustomerCreationBinding((RelativeLayout) rootView,
          addressEditableLayoutId, addressNonEditableLayoutId, addressTvId, cityId, commentId,
          companyButtonId, companyId, companyLayoutId, confirmButton, countryId, emailId,
          individualButtonId, mainLayout, nameId, phoneId, scrollView, stateId, streetId, zipCodeId);
    }
    // getResourceName turns the numeric id into its full resource name, of the form
    // package:id/city_id, so the message shows which view is absent from the layout. The failure
    // is reported as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
