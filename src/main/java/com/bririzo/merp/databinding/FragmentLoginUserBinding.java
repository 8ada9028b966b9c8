/*
 * Wraps the inflated login-user layout so callers reach its ten widgets through typed final fields
 * instead of repeated view lookups. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or hands an already inflated root straight to bind.
 * bind resolves every widget once, in a fixed order, and only then calls the private constructor.
 * An instance therefore exists only when all ten views were found; otherwise bind throws, naming
 * the first view it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class FragmentLoginUserBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout
   * rather than as a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLoginMicrosoft;

  @NonNull
  public final Button btnLuLogin;

  @NonNull
  public final TextInputLayout databaseInputLayout;

  @NonNull
  public final EditText fakeSpinnerHeader;

  @NonNull
  public final ImageView icVisibilityPassword;

  @NonNull
  public final TextInputLayout ilUser;

  @NonNull
  public final EditText inputLuPassword;

  @NonNull
  public final EditText inputLuUsername;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextView versionAppName;

  /**
   * Private, so bind is the only way to build an instance; by the time this runs, bind has already
   * checked every argument against null.
   */
  private FragmentLoginUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnLoginMicrosoft, @NonNull Button btnLuLogin,
      @NonNull TextInputLayout databaseInputLayout, @NonNull EditText fakeSpinnerHeader,
      @NonNull ImageView icVisibilityPassword, @NonNull TextInputLayout ilUser,
      @NonNull EditText inputLuPassword, @NonNull EditText inputLuUsername,
      @NonNull TextInputLayout passwordInputLayout, @NonNull TextView versionAppName) {
    this.rootView = rootView;
    this.btnLoginMicrosoft = btnLoginMicrosoft;
    this.btnLuLogin = btnLuLogin;
    this.databaseInputLayout = databaseInputLayout;
    this.fakeSpinnerHeader = fakeSpinnerHeader;
    this.icVisibilityPassword = icVisibilityPassword;
    this.ilUser = ilUser;
    this.inputLuPassword = inputLuPassword;
    this.inputLuUsername = inputLuUsername;
    this.passwordInputLayout = passwordInputLayout;
    this.versionAppName = versionAppName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the returned root is not placed in any view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching, so that the returned View is
    // the layout's own root, which bind needs; a given parent can still shape the root's layout
    // params before the manual attach below.
    View root = inflater.inflate(R.layout.fragment_login_user, parent, false);
    // With attachToParent true the parent must not be null; a null parent here makes addView throw
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginUserBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and reports its resource name.
    int id;
    // Each failed lookup jumps straight past the return with id still holding the identifier that
    // failed. For example, if btn_lu_login is absent, id equals R.id.btn_lu_login when the block
    // is left, and none of the eight later views are checked.
    missingId: {
      id = R.id.btn_login_microsoft;
      // The generic lookup result is cast to the declared local type, so a view of another class
      // under this id fails with ClassCastException instead of yielding null.
      Button btnLoginMicrosoft = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginMicrosoft == null) {
        break missingId;
      }

      id = R.id.btn_lu_login;
      Button btnLuLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLuLogin == null) {
        break missingId;
      }

      id = R.id.databaseInputLayout;
      TextInputLayout databaseInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (databaseInputLayout == null) {
        break missingId;
      }

      id = R.id.fakeSpinnerHeader;
      EditText fakeSpinnerHeader = ViewBindings.findChildViewById(rootView, id);
      if (fakeSpinnerHeader == null) {
        break missingId;
      }

      id = R.id.ic_visibility_password;
      ImageView icVisibilityPassword = ViewBindings.findChildViewById(rootView, id);
      if (icVisibilityPassword == null) {
        break missingId;
      }

      id = R.id.il_user;
      TextInputLayout ilUser = ViewBindings.findChildViewById(rootView, id);
      if (ilUser == null) {
        break missingId;
      }

      id = R.id.input_lu_password;
      EditText inputLuPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLuPassword == null) {
        break missingId;
      }

      id = R.id.input_lu_username;
      EditText inputLuUsername = ViewBindings.findChildViewById(rootView, id);
      if (inputLuUsername == null) {
        break missingId;
      }

      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.versionAppName;
      TextView versionAppName = ViewBindings.findChildViewById(rootView, id);
      if (versionAppName == null) {
        break missingId;
      }

      // Casting assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with a ClassCastException.
      return new FragmentLoginUserBinding((ConstraintLayout) rootView, btnLoginMicrosoft,
          btnLuLogin, databaseInputLayout, fakeSpinnerHeader, icVisibilityPassword, ilUser,
          inputLuPassword, inputLuUsername, passwordInputLayout, versionAppName);
    }
    // getResourceName turns the numeric id into its full resource name for the message; an id with
    // no name would make this throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
