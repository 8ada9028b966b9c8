/*
 * Wraps an adapter that also implements EndlessAdapter and adds one pending row after its items
 * while appending and fetching are both enabled. When the ListView asks for that row, it is
 * inflated once and an AppendTask runs cacheInBackground on a worker thread, then appendCachedData
 * on the UI thread. The task then clears the pending view and notifies observers, so a new pending
 * row is built if more data remains. After a failed load, showReloadView can turn the row into a
 * reload button that restarts this cycle.
 */
package com.commonsware.cwac.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bririzo.merp.R;

/**
 * BaseEndlessAdapter extends AdapterWrapper to provide "endless" behavior for a
 * ListView: while more data can be appended, an extra pending row is shown at the
 * end of the list, and showing it starts loading the next chunk of data.
 */
public class BaseEndlessAdapter extends AdapterWrapper implements EndlessAdapter {

    private final Context mContext;
    /**
     * View used for appending data loading indicator
     */
    protected View pendingView = null;

    /**
     * Used to determine if the AdapterWrapper can supply more data.
     */
    protected boolean keepOnAppending = true;

    /**
     * Whether fetching more data (and showing the pending row) is enabled.
     */
    private boolean fetchEnabled = true;

    /**
     * Constructor wrapping a supplied EndlessAdapter
     */
    public BaseEndlessAdapter(EndlessAdapter wrapped, Context ctx) {
        // Requiring an EndlessAdapter here is what lets cacheInBackground and appendCachedData
        // cast the wrapped adapter without a check.
        super(wrapped);
        this.mContext = ctx;
    }

    /**
     * Returns whether fetching more data is enabled or not
     *
     * @return true if the adapter fetches data, false if not
     */
    public boolean isFetchEnabled() {
        return fetchEnabled;
    }

    /**
     * Enables or disables fetching more data. Notifies the adapter if the
     * visibility of the pending row changes.
     *
     * @param fetchEnabled True to enable fetch data, false to disable
     */
    public void setFetchEnabled(boolean fetchEnabled) {
        // The row is visible only when both flags are true, so old and new visibility are
        // compared. Example: keepOnAppending true and fetchEnabled going from true to false gives
        // old true and new false, so getCount drops by one and observers are notified. If
        // keepOnAppending is already false, nothing is sent.
        boolean fetchOldValue = keepOnAppending && this.fetchEnabled;
        boolean newFetchValue = keepOnAppending & fetchEnabled;

        this.fetchEnabled = fetchEnabled;

        if (fetchOldValue != newFetchValue) {
            notifyDataSetChanged();
        }
    }

    /**
     * How many items are in the list.
     *
     * @return Always the same as the wrapped adapter if not keep on appending, else wrapped + 1
     */
    @Override
    public int getCount() {
        // Example: with 10 wrapped items and both flags true this returns 11, and position 10 is
        // the pending row.
        if (keepOnAppending && fetchEnabled) {
            return (super.getCount() + 1); // +1 - the pending view
        }
        return (super.getCount());
    }

    /**
     * Returns true if keep on appending mode is turned on. False if is turned off, or if
     * fetching is disabled.
     *
     * @return keepOnAppending value.
     */
    public boolean isKeepOnAppending() {
        return (keepOnAppending && fetchEnabled);
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps the ListView from recycling the pending row into other
        // positions or passing it back as a convertView.
        if (position == getWrappedAdapter().getCount())
            return IGNORE_ITEM_VIEW_TYPE;
        else
            return super.getItemViewType(position);
    }

    /**
     * Views returned from getView() of this class open a new viewType, so we need to  increase the
     * value returned from the wrapped Adapter.
     *
     * @return  wrapped adapter viewTypeCount + 1
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    /**
     * If the position equals the data that the wrapped Adapter can supply,
     * then pendingView is returned, if not the wrapped adapter's getView()
     * is returned.
     *
     * @param position of view to get
     * @param convertView recycled view or null
     * @param parent ViewGroup
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position==super.getCount() && keepOnAppending && fetchEnabled) {
            // Inflating and loading only while no pending view exists means repeated getView calls
            // during one load return the same view and start no second task.
            if (pendingView == null) {
                pendingView=getPendingView(parent);
                executeAsyncDataLoading();
            }
            return (pendingView);
        }

        return(super.getView(position, convertView, parent));
    }

    /**
     * Returns view used for appending data loading indicator.
     *
     * @param parent ViewGroup of the list (not used for inflation)
     * @return View the pending view
     */
    private View getPendingView(ViewGroup parent) {
        // The layout must contain the loading, reload and btn_reload views that showReloadView
        // looks up.
        return LayoutInflater.from(mContext).inflate(R.layout.list_item_loading, null);
    }

    /**
     * Asynchronously appends extra data.
     */
    public void executeAsyncDataLoading() {
        new AppendTask().execute();
    }

    /**
     * Show appending reloader row instead of appending loading row
     * Subclasses can override this method to supply views and its properties to display fail message
     */
    public void showReloadView(final Throwable e) {

        // Keeping this true keeps the pending row counted, so the reload view stays in the list.
        keepOnAppending = true;

        onException(pendingView, e);

        if (pendingView!=null) {
            pendingView.findViewById(R.id.loading).setVisibility(View.GONE);
            pendingView.findViewById(R.id.reload).setVisibility(View.VISIBLE);
            pendingView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing pendingView and notifying makes the list rebind the last row, so
                    // getView inflates a fresh loading row and starts another AppendTask.
                    keepOnAppending = true;
                    pendingView = null;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Subclasses override this method to do stuff if any exception occurred during loading more data.
     *
     * @param pendingView the current pending view, may be null
     * @param e exception throws
     * @return whether to keep on appending
     */
    public boolean onException(View pendingView, Throwable e) {
        // The default only logs and returns false; AppendTask stores that in keepOnAppending, so
        // after a failure the pending row disappears unless a subclass returns true.
        android.util.Log.e("BaseEndlessAdapter", "Exception in cacheInBackground()", e);
        return false;
    }

    /**
     * Subclasses implement these methods
     */
    @Override
    public boolean cacheInBackground() {
        // Runs on the AsyncTask worker thread, and its boolean becomes keepOnAppending.
        return((EndlessAdapter)getWrappedAdapter()).cacheInBackground();
    }

    @Override
    public void appendCachedData() {
        ((EndlessAdapter)getWrappedAdapter()).appendCachedData();
    }

    public ListAdapter getWrapped() {
        return(getWrappedAdapter());
    }

    class AppendTask extends AsyncTask<Void, Void, Exception> {
        /**
         * Set on the worker thread and read in onPostExecute; it stays false if cacheInBackground
         * throws.
         */
        private boolean keepOnAppendingResult;
        @Override
        protected Exception doInBackground(Void... params) {
            Exception e = null;
            try {
                keepOnAppendingResult = cacheInBackground();
            } catch (Exception t) {
                // The exception is returned rather than thrown, so the failure is handled on the
                // UI thread.
                e = t;
            }
            return e;
        }

        @Override
        protected void onPostExecute(Exception e) {
            // Assigned before the branch so the error path can replace it with onException's
            // answer.
            keepOnAppending = keepOnAppendingResult;
            if (e == null)
                appendCachedData();
            else
                keepOnAppending = onException(pendingView, e);

            // Cleared before notifying, so the rebind inflates a new pending view and starts the
            // next load if keepOnAppending is still true.
            pendingView = null;
            notifyDataSetChanged();
        }
    }
}
