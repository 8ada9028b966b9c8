/*
 * List adapter showing the SaaS instances stored for one user account, chosen by its index
 * mCurrentAccount into the list of all accounts from the database. reset reloads that account list
 * and the current account's instances, which also go into the mInstances map, then refreshes the
 * list. Each row shows an instance's database and host, with buttons that load the instance
 * through SaasService or delete it through UserService. deleteUser removes an account, pulls the
 * index back inside the shorter list and resets.
 */
package com.bririzo.merp.ui.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.dao.SaasDao;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.ui.saas.remote.SaasService;

import java.util.HashMap;
import java.util.List;

public class SaasListAdapter extends BaseAdapter {
    private final SaasDao mSaasDao;
    private final UserAccountDao mUsersDao;
    private List<SaasEntity> mSaasEntities;
    /**
     * Position in the list returned by mUsersDao.getAll(), not an account id, so its meaning
     * depends on that list's order.
     */
    private int mCurrentAccount;
    private List<UserAccountEntity> mUsers;
    /**
     * Cache of instance lists per account; reset clears it each time.
     */
    private final HashMap<UserAccountEntity, List<SaasEntity>> mInstances = new HashMap<>();
    private LayoutInflater mInflater;
    private final Context mContext;

    public SaasListAdapter(Context context, int currentAccount) {
        mCurrentAccount = currentAccount;
        mContext = context;
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        mSaasDao = helper.getSaasDao();
        mUsersDao = helper.getUserAccountDao();
        mInflater = LayoutInflater.from(context);
        reset();
    }

    public void reset() {
        mUsers = mUsersDao.getAll();
        mInstances.clear();
        // The map was cleared just above, so this lookup finds nothing; the instances are always
        // read from the DAO and then stored under the current account.
        mSaasEntities = mInstances.get(mUsers.get(mCurrentAccount));
        if (mSaasEntities == null) {
            mSaasEntities = mSaasDao.findSaasInstances(mUsers.get(mCurrentAccount));
            mInstances.put(mUsers.get(mCurrentAccount), mSaasEntities);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSaasEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mSaasEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay stable across reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView title, subTitle;
        final Button selectInstance;
        final ImageButton deleteInstance;
        // Recycled row views are reused, and both listeners are replaced on each bind so the
        // buttons act on the item now at this position.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.list_item_exist_saas_instance, parent, false);
        }
        title = (TextView)convertView.findViewById(R.id.title);
        subTitle = (TextView)convertView.findViewById(R.id.sub_title);
        selectInstance = (Button)convertView.findViewById(R.id.btn_select);
        deleteInstance = (ImageButton)convertView.findViewById(R.id.btn_delete);
        final SaasEntity item = mSaasEntities.get(position);
        title.setText(item.getDatabase());
        subTitle.setText(item.getHost());
        selectInstance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaasService.shared().loadInstance(mContext, item);
            }
        });
        deleteInstance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.deleteInstance(mContext, item);
            }
        });
        return convertView;
    }

    public void deleteUser(UserAccountEntity user) {
        UserService.deleteUser(mContext, user);
        // mCurrentAccount indexes into the shorter user list, so it moves back to the last
        // position when it falls past the end.
        int count = mUsersDao.getAll().size();
        if (mCurrentAccount >= count && count > 0) mCurrentAccount = count - 1;
        reset();
    }
}
