/*
 * Keeps an in-memory cache of dataset definitions and model field maps, and loads whichever part
 * is missing from the server. loadDatasetDefinition finds the dataset by a key built from model,
 * domain id, filter and user locale. On success it passes through loadModelFields, which serves
 * the fields per model. The listener gets both results once they are available, or failedToLoad on
 * an error. The single shared instance needs init with a context before cleanCache can also clear
 * the action cache in the database.
 */
package com.bririzo.merp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDatasetResponse;
import com.bririzo.merp.remote.dto.response.ErpFieldsResponse;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class CacheDataHelper {

    /**
     * Joins model, domain id, filter and locale with '#'. For example, model "stock.picking" with
     * a null domain id, a null filter and a locale printed as en_US gives
     * "stock.picking#null#null#en_US".
     */
    private static final String KEY_FORMAT = "%1$s#%2$s#%3$s#%4$s";

    // Cache data using this holder
    private Map<String, ErpDataset> mCachedData = new WeakHashMap<>();

    // Cache fields using this holder
    private Map<String, HashMap<String, ErpField>> mCachedFields = new WeakHashMap<>();

    /**
     * Eager singleton; mContext stays null until init is called.
     */
    private static final CacheDataHelper INSTANCE = new CacheDataHelper();

    private Context mContext;

    private CacheDataHelper() {
    }

    /**
     * Stores the context for later database access; a second call replaces the first context.
     */
    public static void init(Context context) {
        INSTANCE.mContext = context;
    }

    public static CacheDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Without init, only a warning is logged for the database step, but both memory maps are still
     * cleared.
     */
    public void cleanCache() {
        if (mContext != null) {
            DatabaseHelper dbHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
            dbHelper.getCachedActionDao().cleanCache();
        } else {
            Log.w(Config.TAG, "Empty context. CacheDataHelper not initialized.");
        }
        mCachedData.clear();
        mCachedFields.clear();
    }

    /**
     * publishProgress and failedToLoad default to doing nothing, so only datasetLoaded has to be
     * implemented.
     */
    public abstract static class DatasetLoadListener {

        public void publishProgress(float progress) {
        }

        public abstract void datasetLoaded(ErpDataset result, HashMap<String, ErpField> resultFields);

        public void failedToLoad() {
        }
    }

    /**
     * Shorter form that always shows the progress dialog.
     */
    public void loadDatasetDefinition(Context context, String resourceModel, ErpId domainId, String filter, Object ordering,
                                      final DatasetLoadListener listener) {
        loadDatasetDefinition(context, resourceModel, domainId, filter, ordering, true, listener);
    }

    /**
     * This method gets dataset data and fields associated with that from cache or via loading
     *
     * @param context           - android context, needed to use progress dialog.
     * @param resourceModel     - ERP model.
     * @param domainId          - id of particular record.
     * @param filter            - passed to the dataset request and part of the cache key.
     * @param ordering          - passed to the dataset request.
     * @param showLoadingDialog - whether to show a progress dialog while loading.
     * @param listener          - listener waiting until all needed definitions will be loaded.
     */
    public void loadDatasetDefinition(Context context, final String resourceModel, ErpId domainId, String filter, Object ordering,
                                      boolean showLoadingDialog, final DatasetLoadListener listener) {
        if (listener == null) {
            return; // Useless to run without callback provided.
        }
        // Generate key for dataset
        final String dataSetKey = String.format(KEY_FORMAT, resourceModel, domainId, filter,
                ErpService.getInstance().getSession().getUserLocale());

        // Ordering is not part of the key, so requests that differ only in ordering share one
        // cached dataset. The maps hold weak keys, so an entry can drop out once nothing else
        // refers to its key string, which only leads to a reload.
        final ErpDataset model = mCachedData.get(dataSetKey);
        // With showLoadingDialog false the dialog is null, and that null is passed on to every
        // later DialogUtil call.
        final ProgressDialog progressDialog = showLoadingDialog ?
                DialogUtil.showProgress(R.string.progress_load_dataset, context) : null;
        // A cached dataset skips the network call but still needs its fields, which are cached
        // separately and keyed by model.
        if (model != null) {
            // Need to load fields in this case
            loadModelFields(resourceModel, model, listener, progressDialog, context);
        } else {
            // Data is not cached yet, load model
            ErpService.getInstance().getDataService().loadDataset(resourceModel, domainId, filter,
                    ordering, new JsonResponseHandler<ErpDatasetResponse>() {
                        @Override
                        public void onSuccess(ErpDatasetResponse result) {
                            // Put dataset into cache
                            mCachedData.put(dataSetKey, result.getResult());
                            // The dialog stays open here; loadModelFields changes its message and
                            // hides it once the fields arrive.
                            loadModelFields(resourceModel, result.getResult(), listener, progressDialog, context);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // The listener hears of the failure before the dialog closes, and the
                            // fields step is never reached.
                            listener.failedToLoad();
                            DialogUtil.hideDialog(progressDialog);
                        }

                        @Override
                        public void onFail(ErpBaseResponse message) {
                            super.onFail(message);
                            listener.failedToLoad();
                            DialogUtil.hideDialog(progressDialog);
                        }

                        @Override
                        public void publishProgress(float progress) {
                            // Each progress update refreshes the dialog text and is also forwarded
                            // to the listener.
                            DialogUtil.setMessage(progressDialog, R.string.progress_load_dataset_format, progress);
                            listener.publishProgress(progress);
                        }
                    });
        }
    }

    /**
     * Fields are keyed by model alone, not by locale or filter, so every dataset of one model
     * shares one field map. A null progress dialog arrives here when loading is silent.
     */
    public void loadModelFields(final String resourceModel, final ErpDataset model,
                                final DatasetLoadListener listener, final ProgressDialog progressDialog, Context context) {
        final HashMap<String, ErpField> fields = mCachedFields.get(resourceModel);
        if (fields != null) {
            // Fields are already loaded
            DialogUtil.hideDialog(progressDialog);
            listener.datasetLoaded(model, fields);
        } else {
            // Fields are not loaded, load fields
            DialogUtil.setMessage(context, progressDialog, R.string.progress_load_fields);
            // The second argument is passed as null. On success the returned map is both cached
            // and handed to the listener.
            ErpService.getInstance().getDataService().loadModelFields(resourceModel, null, new JsonResponseHandler<ErpFieldsResponse>() {
                @Override
                public void onSuccess(ErpFieldsResponse result) {
                    // Put fields into cache
                    mCachedFields.put(resourceModel, result.getResult());
                    // Hide progress and run success callback
                    DialogUtil.hideDialog(progressDialog);
                    listener.datasetLoaded(model, result.getResult());
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    listener.failedToLoad();
                    DialogUtil.hideDialog(progressDialog);
                }

                @Override
                public void onFail(ErpBaseResponse message) {
                    super.onFail(message);
                    listener.failedToLoad();
                    DialogUtil.hideDialog(progressDialog);
                }

                @Override
                public void publishProgress(float progress) {
                    DialogUtil.setMessage(progressDialog, R.string.progress_load_fields_format, progress);
                    listener.publishProgress(progress);
                }
            });
        }
    }
}
