/*
 * Shows the saved user accounts and SaaS instances to switch between in a RecyclerView, using a
 * layout chosen through the fragment arguments. The view is inflated first. Once the host activity
 * exists, the adapters are built, the account list adapter is attached to the list, and selection
 * and delete listeners are wired onto the user account adapter. Selecting a user or an instance
 * passes it to LoadHelper or SaasService. Deleting one removes it through UserService and resets
 * the adapter, and if no user is left, the screen backs out.
 */
package com.bririzo.merp.ui.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.ui.login.LoginActivity;
import com.bririzo.merp.ui.login.adapters.AccountListAdapter;
import com.bririzo.merp.ui.login.adapters.UserAccountAdapter;
import com.bririzo.merp.ui.saas.remote.SaasService;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.util.LoadHelper;

public class SwitchUserFragment extends BaseFragment {

    /**
     * Bundle key for the layout resource id; newInstance writes it and getFragmentLayout reads it.
     */
    public static final String ARG_LAYOUT = "SwitchUserFragment.ARG_LAYOUT";

    private RecyclerView mList;

    /**
     * Receives the open and delete listeners; it is created in onActivityCreated and stays null
     * before then, which is why the delete callbacks check it.
     */
    private UserAccountAdapter mAdapter;
    private AccountListAdapter mAccountListAdapter;

    /**
     * Falls back to fragment_switch_user both when there are no arguments and when the arguments
     * lack ARG_LAYOUT, so a fragment built without newInstance still has a layout.
     */
    public int getFragmentLayout() {
        if (getArguments() != null) {
            return getArguments().getInt(ARG_LAYOUT, R.layout.fragment_switch_user);
        }
        return R.layout.fragment_switch_user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), container, false);
        // The list is kept here because onActivityCreated, which runs after this method, sets its
        // layout manager and adapter.
        mList = view.findViewById(R.id.expandable_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The second argument is true only when the host activity is a LoginActivity.
        mAdapter = new UserAccountAdapter(mActivity, (mActivity instanceof LoginActivity));
        mAccountListAdapter = new AccountListAdapter(mActivity);
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        mList.setAdapter(mAccountListAdapter);
        // The listeners come from factory methods whose callbacks read mAdapter and mActivity when
        // they fire, not when they are created.
        mAdapter.setOpenUserListener(createOpenUserListener());
        mAdapter.setOpenInstanceListener(createOpenInstanceListener());
    }

    private UserAccountAdapter.UserAccountSelectListener createOpenUserListener() {
        return new UserAccountAdapter.UserAccountSelectListener() {
            @Override
            public void userSelected(UserAccountEntity value) {
                LoadHelper.loadUser(mActivity, value);
            }

            @Override
            public void deleteUser(UserAccountEntity value) {
                UserService.deleteUser(mActivity, value);
                if (mAdapter != null) {
                    mAdapter.reset();
                    // When the deleted user was the last one, the now empty screen is left by
                    // triggering the activity's back navigation.
                    if (mAdapter.isEmpty()) {
                        getActivity().onBackPressed();
                    }
                }
            }
        };
    }

    private UserAccountAdapter.SaasInstanceSelectListener createOpenInstanceListener() {
        return new UserAccountAdapter.SaasInstanceSelectListener() {
            @Override
            public void instanceSelected(SaasEntity value) {
                SaasService.shared().loadInstance(mActivity, value);
            }

            @Override
            public void deleteInstance(SaasEntity value) {
                // Unlike deleteUser, removing an instance never leaves the screen, even when
                // nothing remains in the list.
                UserService.deleteInstance(mActivity, value);
                if (mAdapter != null) {
                    mAdapter.reset();
                }
            }
        };
    }

    /**
     * Builds the fragment with a given layout; passing it as arguments rather than a constructor
     * parameter lets the value survive the framework recreating the fragment.
     */
    public static SwitchUserFragment newInstance(int layout) {
        SwitchUserFragment fragment = new SwitchUserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LAYOUT, layout);
        fragment.setArguments(bundle);
        return fragment;
    }
}
