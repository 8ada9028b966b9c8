/*
 * Extends ListAdapter with two paging calls meant to be made as a pair for each page, fetch before
 * append.
 */
package com.commonsware.cwac.adapter;

import android.widget.ListAdapter;

/**
 * A list adapter that can fetch its data page by page: cacheInBackground fetches the next page off
 * the UI thread and tells whether more may follow, appendCachedData adds the fetched page on the UI
 * thread.
 */
public interface EndlessAdapter extends ListAdapter {

    boolean cacheInBackground();

    void appendCachedData();
}
