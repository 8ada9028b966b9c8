/*
 * Binds the login server layout, whose root is a ConstraintLayout, to typed fields for its
 * buttons, a server URL input with its TextInputLayout, text views and a nested ConstraintLayout.
 * inflate reads the layout and hands the root to bind. bind finds ten children by id in a fixed
 * order and throws NullPointerException naming the first absent one. The root itself also fills
 * customConstraintLayout, so rootView and that field hold the same object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

/**
 * Each public field is non-null once bind returns, so callers need no null checks.
 */
public final class FragmentLoginServerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLsLogin;

  @NonNull
  public final Button btnLsSubscriptionButton;

  @NonNull
  public final Button btnSelectExistingUser;

  /**
   * Same object as rootView, taken from a cast of the root rather than an id lookup.
   */
  @NonNull
  public final ConstraintLayout customConstraintLayout;

  @NonNull
  public final ImageButton dropDownMenuBtn;

  /**
   * Found by id among the root's descendants, so it is a different ConstraintLayout from the root.
   */
  @NonNull
  public final ConstraintLayout idLayoutLoginServerConfig;

  @NonNull
  public final TextView infoMessage;

  @NonNull
  public final TextInputEditText serverUrl;

  @NonNull
  public final TextInputLayout textField;

  @NonNull
  public final TextView versionAppName;

  @NonNull
  public final TextView writeToUsButton;

  /**
   * Private, so instances come only from bind. Two ConstraintLayout parameters and four
   * TextView-typed parameters mean a swapped argument order would still compile, so the order must
   * match the fields.
   */
  private FragmentLoginServerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnLsLogin, @NonNull Button btnLsSubscriptionButton,
      @NonNull Button btnSelectExistingUser, @NonNull ConstraintLayout customConstraintLayout,
      @NonNull ImageButton dropDownMenuBtn, @NonNull ConstraintLayout idLayoutLoginServerConfig,
      @NonNull TextView infoMessage, @NonNull TextInputEditText serverUrl,
      @NonNull TextInputLayout textField, @NonNull TextView versionAppName,
      @NonNull TextView writeToUsButton) {
    this.rootView = rootView;
    this.btnLsLogin = btnLsLogin;
    this.btnLsSubscriptionButton = btnLsSubscriptionButton;
    this.btnSelectExistingUser = btnSelectExistingUser;
    this.customConstraintLayout = customConstraintLayout;
    this.dropDownMenuBtn = dropDownMenuBtn;
    this.idLayoutLoginServerConfig = idLayoutLoginServerConfig;
    this.infoMessage = infoMessage;
    this.serverUrl = serverUrl;
    this.textField = textField;
    this.versionAppName = versionAppName;
    this.writeToUsButton = writeToUsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows the return type to ConstraintLayout, so callers get it without casting.
    return rootView;
  }

  @NonNull
  public static FragmentLoginServerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout params, then attaches by hand. A true attachToParent therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_login_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginServerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id of the most recent lookup. After a break it names the first missing
    // view.
    missingId: {
      id = R.id.btn_ls_login;
      Button btnLsLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLsLogin == null) {
        break missingId;
      }

      id = R.id.btn_ls_subscription_button;
      Button btnLsSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (btnLsSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.btn_select_existing_user;
      Button btnSelectExistingUser = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectExistingUser == null) {
        break missingId;
      }

      // Placed after the three button lookups, so a missing button is reported before a wrong root
      // type. A root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout customConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.dropDownMenuBtn;
      ImageButton dropDownMenuBtn = ViewBindings.findChildViewById(rootView, id);
      if (dropDownMenuBtn == null) {
        break missingId;
      }

      id = R.id.id_layout_login_server_config;
      // The generic lookup casts at this assignment. A view with this id that is not a
      // ConstraintLayout throws ClassCastException.
      ConstraintLayout idLayoutLoginServerConfig = ViewBindings.findChildViewById(rootView, id);
      if (idLayoutLoginServerConfig == null) {
        break missingId;
      }

      id = R.id.info_message;
      TextView infoMessage = ViewBindings.findChildViewById(rootView, id);
      if (infoMessage == null) {
        break missingId;
      }

      id = R.id.serverUrl;
      TextInputEditText serverUrl = ViewBindings.findChildViewById(rootView, id);
      if (serverUrl == null) {
        break missingId;
      }

      id = R.id.textField;
      TextInputLayout textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      id = R.id.versionAppName;
      TextView versionAppName = ViewBindings.findChildViewById(rootView, id);
      if (versionAppName == null) {
        break missingId;
      }

      id = R.id.writeToUsButton;
      TextView writeToUsButton = ViewBindings.findChildViewById(rootView, id);
      if (writeToUsButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. The root is passed both as rootView and as
      // customConstraintLayout.
      return new FragmentLoginServerBinding((ConstraintLayout) rootView, btnLsLogin,
          btnLsSubscriptionButton, btnSelectExistingUser, customConstraintLayout, dropDownMenuBtn,
          idLayoutLoginServerConfig, infoMessage, serverUrl, textField, versionAppName,
          writeToUsButton);
    }
    // Example: if serverUrl is absent, the checks from btn_ls_login through info_message pass, and
    // the block breaks with id equal to R.id.serverUrl. The exception then names that id, and the
    // later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
