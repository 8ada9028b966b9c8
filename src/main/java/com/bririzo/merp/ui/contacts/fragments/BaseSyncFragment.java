/*
 * Base screen that lists the sync models of one sync type, chosen by the subclass, and sets up how
 * they sync. The models are read through ORMLite DAOs, each has an on/off toggle, and an optional
 * last row adds a custom model. onCreateView must run first to create the list, button and label,
 * then onActivityCreated loads the DAOs and fills the list. A shared-preference flag named by
 * getSyncKey enables or disables the sync button. Progress broadcasts for the same sync type
 * update the progress label through a main-thread handler.
 */
package com.bririzo.merp.ui.contacts.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.SyncFieldDao;
import com.bririzo.merp.orm.dao.SyncModelDao;
import com.bririzo.merp.orm.entity.SyncModelEntity;
import com.bririzo.merp.sync.SyncType;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseSyncFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Code of the only message the handler acts on; pending copies are removed before each new one
     * is queued.
     */
    private static final int MSG_REFRESH_LABEL = 1;

    private SyncModelDao mModelDao;
    private SyncFieldDao mFieldDao;

    private View mSyncButton;
    private BroadcastReceiver mReceiver;
    private TextView mProgressLabel;
    private ListView mList;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Skips the update when the view has not been created yet.
            if (msg.what == MSG_REFRESH_LABEL && mProgressLabel != null) {
                mProgressLabel.setText(msg.obj.toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_generic, container, false);

        mList = view.findViewById(R.id.list);
        mSyncButton = view.findViewById(R.id.btn_sync);
        mSyncButton.setOnClickListener(createOnSyncListener());
        mProgressLabel = (TextView) view.findViewById(R.id.progress_label);

        return view;
    }

    protected AddCustomModelFragment getNewModelFragment() {
        return AddCustomModelFragment.newInstance(getSyncType());
    }

    /**
     * One row per stored model of this sync type, plus a create row at the end when allowed; two
     * models with creation allowed give three rows.
     */
    protected ArrayList<SyncEntity> getAdapterItems() {
        ArrayList<SyncEntity> items = new ArrayList<>();

        List<SyncModelEntity> syncModels = mModelDao.getSyncModels(getSyncType());
        for (SyncModelEntity model : syncModels) {
            items.add(new SyncEntity(model.getTitle(), model.getDescription(),
                    model.getModel(), model.isCanRemove(), false));
        }

        if (canCreateNewModel()) {
            // The create row has no model name and can't be removed, so long-press gives it no
            // dialog.
            items.add(new SyncEntity(getString(R.string.add_custom_model), null, null, false, true));
        }

        return items;
    }

    /**
     * Subclasses can add conditions; by default the button is off while the sync-in-progress flag
     * for this key is set.
     */
    protected boolean isSyncButtonEnabled(Context context) {
        return !ErpPreference.isSyncInProgress(context, getSyncKey());
    }

    private AdapterView.OnItemLongClickListener createItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Returns false so the long-press is not consumed and no dialog opens during a
                // sync.
                if (ErpPreference.isSyncInProgress(getActivity(), getSyncKey())) {
                    return false;
                }

                final SyncEntity entity = (SyncEntity) parent.getAdapter().getItem(position);
                // Removable models get both clean and delete, other models get only clean, and the
                // create row gets neither.
                if (entity.mCanRemove) {
                    showCleanAndDeleteDialog(entity, true, true);
                    return true;
                } else if (!entity.mIsCreateItem) {
                    showCleanAndDeleteDialog(entity, true, false);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Items are listed clean first, then delete. Index 0 means clean when cleaning is offered, and
     * any other pick means delete; with both offered, index 1 deletes.
     */
    private void showCleanAndDeleteDialog(final SyncEntity entity, final boolean canClean, final boolean canDelete) {
        List<String> list = new ArrayList<>();
        if (canClean) {
            list.add(getString(R.string.format_clean_sync_model, entity.mName));
        }
        if (canDelete) {
            list.add(getString(R.string.format_delete_sync_model, entity.mName));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null);
        builder.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Runnable action = null;
                if (which == 0 && canClean) {
                    action = new Runnable() {
                        @Override
                        public void run() {
                            createCleanRunnable(entity.mModelName);
                        }
                    };
                } else if (canDelete) {
                    action = new Runnable() {
                        @Override
                        public void run() {
                            createDeleteRunnable(entity.mModelName);
                        }
                    };
                    // Removes the model's fields before the model itself and rebuilds the list on
                    // the UI thread. createDeleteRunnable runs afterwards on its own thread.
                    SyncModelEntity model = mModelDao.getSyncModel(getSyncType(), entity.mModelName);
                    mFieldDao.deleteModelFields(model);
                    mModelDao.deleteModel(model);
                    initListView();
                }
                if (action != null) {
                    // Clean and delete hooks run on a new background thread, not on the UI thread.
                    new Thread(action).start();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void initListView() {
        // Reads through mModelDao, so onActivityCreated must have obtained it first.
        mList.setAdapter(new SyncAdapter(getActivity(), getAdapterItems()));

        // Short clicks are wired only when both DAOs were loaded.
        if (mFieldDao != null && mModelDao != null) {
            mList.setOnItemClickListener(createItemClickListener());
        }
        mList.setOnItemLongClickListener(createItemLongClickListener());
    }

    /**
     * The create row opens the new-model screen, and every other row goes to itemClicked, which
     * subclasses can override.
     */
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SyncEntity syncItem = (SyncEntity) parent.getAdapter().getItem(position);
                if (syncItem.mIsCreateItem) {
                    pushFragment(getNewModelFragment());
                } else {
                    itemClicked(syncItem);
                }
            }
        };
    }


    protected void itemClicked(SyncEntity item) {
        pushFragment(SyncFieldsSetupFragment.newInstance(getSyncType(), item.getModelName()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // If the helper or a DAO can't be obtained, the error is logged and the DAOs stay
            // null.
            DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(),
                    DatabaseHelper.class);
            mModelDao = helper.getSyncModelDao();
            mFieldDao = helper.getSyncFieldDao();

        } catch (Exception e) {
            AnalyticsUtil.shared().logError("Unable to get field dao.", e);
        }

        // The list needs the DAOs just loaded, and the button state needs the views from
        // onCreateView.
        initListView();
        updateSyncButtonState(getActivity());

        // Lets the sync button follow changes to the in-progress flag while this fragment exists.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Context context = getActivity();
        // Preference changes can arrive after the fragment has left its activity.
        if (context == null) {
            return;
        }

        // Only the flag for this screen's sync key changes the button.
        if (getSyncKey().equals(key)) {
            updateSyncButtonState(context);
        }
    }

    private void updateSyncButtonState(Context context) {
        if (mSyncButton != null) {
            mSyncButton.setEnabled(isSyncButtonEnabled(context));
            // The progress label is shown only while the sync button is disabled.
            mProgressLabel.setVisibility(mSyncButton.isEnabled() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReceiver != null) {
            // The receiver is kept and registered again in onResume, so progress is received only
            // while the screen is resumed.
            BroadcastUtil.unRegisterReceiver(getActivity(), mReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mReceiver == null) {
            mReceiver = createProgressReceiver();
        }

        BroadcastUtil.registerProgressReceiver(getActivity(), mReceiver);
    }

    private BroadcastReceiver createProgressReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Serializable syncTypeName = intent.getSerializableExtra("BC_PROGRESS_TYPE");
                // Ignores progress broadcasts for other sync types.
                if (!getSyncType().equals(syncTypeName)) {
                    return;
                }
                String msg = intent.getStringExtra("BC_PROGRESS_MESSAGE");
                // Drops any queued update and waits 20 ms, so when several messages arrive within
                // 20 ms only the last one is shown.
                mHandler.removeMessages(MSG_REFRESH_LABEL);
                mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_REFRESH_LABEL, msg), 20);
            }
        };
    }

    protected class SyncAdapter extends BaseAdapter {

        private final Context mContext;
        private final ArrayList<SyncEntity> mItems;
        private final LayoutInflater mInflater;

        public SyncAdapter(Context context, ArrayList<SyncEntity> items) {
            this.mContext = context;
            this.mItems = items;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public SyncEntity getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when rows are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is passed in; every field is set again below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_sync_item, parent, false);
            }

            final SyncEntity entity = getItem(position);

            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);

            title.setText(entity.mName);
            subTitle.setText(entity.mSubTitle);
            subTitle.setVisibility(ValueHelper.isEmpty(entity.mSubTitle)
                    ? View.GONE : View.VISIBLE);

            toggleButton.setVisibility(entity.mIsCreateItem ? View.GONE : View.VISIBLE);
            // The old listener is cleared before setChecked, so restoring the state of a reused
            // row doesn't write the preference or open the fields screen for another model.
            toggleButton.setOnCheckedChangeListener(null);
            toggleButton.setChecked(ErpPreference.isSyncModelEnabled(mContext, entity.mModelName));
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!entity.mIsCreateItem) {
                        ErpPreference.setSyncModelEnabled(getActivity(), entity.mModelName, isChecked);
                        // Turning a model on also opens its field setup, while turning it off only
                        // saves the preference.
                        if (isChecked) {
                            itemClicked(entity);
                        }
                    }
                }
            });

            // check fields available for model
            toggleButton.setEnabled(false);
            // The toggle stays disabled when the DAOs are missing, for the create row, when the
            // model is not found, and when the model has no sync fields.
            if (mFieldDao != null && mModelDao != null && !entity.mIsCreateItem) {
                SyncModelEntity modelEntity = mModelDao.getSyncModel(getSyncType(),
                        entity.getModelName());
                if (modelEntity != null && !mFieldDao.getSyncFields(modelEntity).isEmpty()) {
                    toggleButton.setEnabled(true);
                }
            }

            return convertView;
        }
    }

    /**
     * Data for one list row; mIsCreateItem marks the add-custom-model row, and mCanRemove allows
     * deletion.
     */
    protected class SyncEntity implements Serializable {

        private final String mName;
        private final String mSubTitle;
        private final String mModelName;
        private final boolean mCanRemove;
        private final boolean mIsCreateItem;

        public SyncEntity(String name, String subTitle, String model, boolean canRemove, boolean isCreate) {
            this.mName = name;
            this.mSubTitle = subTitle;
            this.mModelName = model;
            this.mCanRemove = canRemove;
            this.mIsCreateItem = isCreate;
        }

        /**
         * The display name is returned.
         */
        @Override
        public String toString() {
            return mName;
        }

        public String getName() {
            return mName;
        }

        public String getSubTitle() {
            return mSubTitle;
        }

        public String getModelName() {
            return mModelName;
        }

        public boolean isCanRemove() {
            return mCanRemove;
        }

        public boolean isIsCreateItem() {
            return mIsCreateItem;
        }
    }

    /**
     * Name of the preference whose value ErpPreference.isSyncInProgress reads, and the key matched
     * in onSharedPreferenceChanged.
     */
    protected abstract String getSyncKey();

    /**
     * Selects the stored models, fields and progress broadcasts that this screen handles.
     */
    protected abstract SyncType getSyncType();

    protected abstract boolean canCreateNewModel();

    protected abstract View.OnClickListener createOnSyncListener();

    /**
     * Called on a background thread with the chosen model's name.
     */
    protected abstract void createCleanRunnable(String modelName);

    /**
     * Called on a background thread after its fields and model rows have already been deleted on
     * the UI thread.
     */
    protected abstract void createDeleteRunnable(String modelName);
}
