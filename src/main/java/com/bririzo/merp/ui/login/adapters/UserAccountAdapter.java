/*
 * Backs an expandable list of stored accounts, with each account's SaaS instances as its children.
 * reset loads both from the database into parallel lists, indexed by group position. Outside login
 * mode it skips the account that is currently active. Row and button clicks are passed to the two
 * listener interfaces, and nothing happens while a listener is unset.
 */
package com.bririzo.merp.ui.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.SaasDao;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored accounts as groups, each with its SaaS instances as children. Outside the login screen
 * the account in use is left out, since switching to it changes nothing.
 */
public class UserAccountAdapter extends BaseExpandableListAdapter {

    /**
     * Receives a click on an account row or on that row's delete button.
     */
    public interface UserAccountSelectListener {
        void userSelected(UserAccountEntity value);

        void deleteUser(UserAccountEntity value);
    }

    /**
     * Receives a click on an instance's select or delete button.
     */
    public interface SaasInstanceSelectListener {
        void instanceSelected(SaasEntity value);

        void deleteInstance(SaasEntity value);
    }

    private final Context mContext;
    /**
     * True on the login screen, where every stored account is listed.
     */
    private final boolean mLoginMode;
    private final UserAccountDao mUsersDao;
    private final SaasDao mSaasDao;
    /**
     * mUsers.get(i) and mInstances.get(i) belong to the same group. reset clears and refills them
     * together, so the two lists stay the same length.
     */
    private final List<UserAccountEntity> mUsers = new ArrayList<>();
    private final List<List<SaasEntity>> mInstances = new ArrayList<>();
    private UserAccountSelectListener mOpenUserListener;
    private SaasInstanceSelectListener mOpenInstanceListener;

    public UserAccountAdapter(Context context, boolean loginMode) {
        mContext = context;
        mLoginMode = loginMode;
        // Both DAOs come from the ORMLite helper shared through OpenHelperManager for this
        // context.
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        mUsersDao = helper.getUserAccountDao();
        mSaasDao = helper.getSaasDao();
        // Fills the lists at once, so the adapter has content before it is attached.
        reset();
    }

    public void setOpenUserListener(UserAccountSelectListener listener) {
        mOpenUserListener = listener;
    }

    public void setOpenInstanceListener(SaasInstanceSelectListener listener) {
        mOpenInstanceListener = listener;
    }

    /**
     * Reloads the accounts and their instances.
     */
    public void reset() {
        // The active account is looked up from the hash saved in the preferences. In login mode
        // none is looked up, so nothing is skipped.
        UserAccountEntity active = mLoginMode ? null
                : mUsersDao.getActiveUser(ErpPreference.getActiveUserHash(mContext));
        mUsers.clear();
        mInstances.clear();
        for (UserAccountEntity user : mUsersDao.getAll()) {
            // An account is treated as the active one when user name, server and database all
            // match. An account differing only in database is still listed.
            if (active != null && ValueHelper.eq(user.getUserName(), active.getUserName())
                    && ValueHelper.eq(user.getServerUri(), active.getServerUri())
                    && ValueHelper.eq(user.getDatabase(), active.getDatabase())) {
                continue;
            }
            mUsers.add(user);
            // The instances are loaded here, once per account and per reset, so getChildrenCount
            // stays a simple list read.
            mInstances.add(mSaasDao.findSaasInstances(user));
        }
        // Tells the list to redraw with the new groups and children.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mUsers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mInstances.get(groupPosition).size();
    }

    @Override
    public UserAccountEntity getGroup(int groupPosition) {
        return mUsers.get(groupPosition);
    }

    @Override
    public SaasEntity getChild(int groupPosition, int childPosition) {
        return mInstances.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds returns false because reset can shift every
        // position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views keep earlier listeners, so both click handlers are set again on every
            // bind for this position's account.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_exist_user, parent, false);
        }
        final UserAccountEntity user = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.title)).setText(user.getUserName());
        ((TextView) convertView.findViewById(R.id.sub_title)).setText(user.getServerUri() + "@" + user.getDatabase());
        convertView.setOnClickListener(v -> {
            if (mOpenUserListener != null) {
                mOpenUserListener.userSelected(user);
            }
        });
        convertView.findViewById(R.id.btn_delete).setOnClickListener(v -> {
            if (mOpenUserListener != null) {
                mOpenUserListener.deleteUser(user);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_exist_saas_instance, parent, false);
        }
        final SaasEntity instance = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.title)).setText(instance.getDatabase());
        ((TextView) convertView.findViewById(R.id.sub_title)).setText(instance.getHost());
        // Instances are chosen with their select button, not by clicking the row.
        convertView.findViewById(R.id.btn_select).setOnClickListener(v -> {
            if (mOpenInstanceListener != null) {
                mOpenInstanceListener.instanceSelected(instance);
            }
        });
        convertView.findViewById(R.id.btn_delete).setOnClickListener(v -> {
            if (mOpenInstanceListener != null) {
                mOpenInstanceListener.deleteInstance(instance);
            }
        });
        return convertView;
    }
}
