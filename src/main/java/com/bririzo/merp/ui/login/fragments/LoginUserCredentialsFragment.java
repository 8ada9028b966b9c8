/*
 * Second login step. From the arguments set by newInstance it reads the server URL and the
 * database list, prepares the database field, and applies any login or database passed through the
 * static fields. On submit it checks user and password and hands everything to LoadHelper.login.
 * The static group list is kept here for the login and logout code that stores per-user group
 * answers.
 */
package com.bririzo.merp.ui.login.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of the login: the user picks the database of the server found in the first step
 * and gives login and password; the account is then signed in.
 */
public class LoginUserCredentialsFragment extends BaseFragment {

    /**
     * Groups that decide the home menu on Odoo 15 and later. Their answers are kept per user at
     * login and dropped at logout.
     */
    public static final String[] GROUPS_V15 = {
            "stock.group_stock_manager",
            "stock.group_stock_user",
            "sales_team.group_sale_manager",
            "sales_team.group_sale_salesman",
            "sales_team.group_sale_salesman_all_leads",
            "purchase.group_purchase_manager",
            "purchase.group_purchase_user",
            "product_expiry.group_expiry_date_on_delivery_slip",
            "mrp.group_mrp_manager",
            "mrp.group_mrp_user",
            "hr.group_hr_manager",
            "hr.group_hr_user",
            "stock.group_production_lot",
            "stock.group_tracking_lot",
            "stock.group_tracking_owner",
            "product.group_stock_packaging",
            "stock.group_stock_sign_delivery",
    };

    /**
     * Keys are prefixed with the class name so they cannot clash with other argument keys.
     */
    private static final String ARG_SERVER_URL = "LoginUserCredentialsFragment.ARG_SERVER_URL";
    private static final String ARG_DATABASES = "LoginUserCredentialsFragment.ARG_DATABASES";

    /**
     * Login and database given in advance, e.g. by a stored account that needs its password
     * again; they are used once.
     */
    public static String sLogin;
    public static String sDatabase;

    private EditText mInputDatabase;
    private EditText mInputUser;
    private EditText mInputPassword;
    private ArrayList<String> mDatabases;

    /**
     * Use this instead of the constructor, because onCreateView reads both arguments and assumes
     * they exist.
     */
    public static LoginUserCredentialsFragment newInstance(String serverUrl, List<String> databases) {
        LoginUserCredentialsFragment fragment = new LoginUserCredentialsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERVER_URL, serverUrl);
        // Copied into an ArrayList because Bundle only stores string lists of that type.
        args.putStringArrayList(ARG_DATABASES, new ArrayList<>(databases));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_user, container, false);
        mDatabases = getArguments().getStringArrayList(ARG_DATABASES);

        mInputDatabase = root.findViewById(R.id.fakeSpinnerHeader);
        mInputUser = root.findViewById(R.id.input_lu_username);
        mInputPassword = root.findViewById(R.id.input_lu_password);

        // A single database is taken as is; with several the user picks one; with none it is
        // typed in.
        if (mDatabases.size() == 1) {
            mInputDatabase.setText(mDatabases.get(0));
        }
        if (mDatabases.size() > 1) {
            // With several databases the field is not focusable, so no keyboard opens; a click
            // opens the chooser instead.
            mInputDatabase.setFocusable(false);
            mInputDatabase.setOnClickListener(v -> chooseDatabase());
        }
        // Applied after the single-database default, so a database passed in advance wins over it.
        if (sDatabase != null) {
            mInputDatabase.setText(sDatabase);
            sDatabase = null;
        }
        if (sLogin != null) {
            mInputUser.setText(sLogin);
            sLogin = null;
        }

        root.findViewById(R.id.ic_visibility_password).setOnClickListener(v -> togglePassword());
        root.findViewById(R.id.btn_lu_login).setOnClickListener(v -> login());
        return root;
    }

    private void chooseDatabase() {
        String[] databases = mDatabases.toArray(new String[0]);
        new AlertDialog.Builder(mActivity)
                .setItems(databases, (dialog, which) -> mInputDatabase.setText(databases[which]))
                .show();
    }

    private void togglePassword() {
        // Only the variation bits are compared, so a password field is detected whatever other
        // flags it has.
        boolean hidden = (mInputPassword.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT
                | (hidden ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Setting the input type can move the cursor, so it is put back at the end of the text.
        mInputPassword.setSelection(mInputPassword.length());
    }

    private void login() {
        // Database and user are trimmed, but the password is kept exactly as typed, since spaces
        // can be part of it.
        String database = mInputDatabase.getText().toString().trim();
        String user = mInputUser.getText().toString().trim();
        String password = mInputPassword.getText().toString();
        // Only user and password are checked; an empty database is passed on as is.
        if (ValueHelper.isEmpty(user) || ValueHelper.isEmpty(password)) {
            Toast.makeText(mActivity, R.string.toast_invalid_credentials, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard(null);
        // The server URL comes from the arguments set by newInstance.
        LoadHelper.login(mActivity, getArguments().getString(ARG_SERVER_URL), database, user, password);
    }
}
