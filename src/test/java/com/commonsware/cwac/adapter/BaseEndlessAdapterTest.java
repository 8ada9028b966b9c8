/*
 * Checks that BaseEndlessAdapter wraps an adapter implementing EndlessAdapter, shows one loading
 * row after its data, and fetches the next page only when that row's view is requested.
 * PagedAdapter serves two fixed pages: cacheInBackground takes the next page and reports whether
 * another follows, and appendCachedData adds it. The test polls getCount with waitForCount while
 * idling the main looper, because the load finishes asynchronously.
 */
package com.commonsware.cwac.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseEndlessAdapterTest {

    /** Two pages of names, fetched one at a time. */
    static class PagedAdapter extends ArrayAdapter<String> implements EndlessAdapter {
        private final List<List<String>> mPages = Arrays.asList(Arrays.asList("a", "b", "c"), Arrays.asList("d", "e"));
        private int mNextPage;
        /**
         * Set by cacheInBackground and read by appendCachedData, so the two have to run in that
         * order.
         */
        private List<String> mFetched;

        PagedAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public boolean cacheInBackground() {
            // The first call takes page 0 and leaves mNextPage at 1, and 1 < 2 gives true. The
            // second takes page 1, and 2 < 2 gives false, so no third fetch follows.
            mFetched = mPages.get(mNextPage++);
            return mNextPage < mPages.size();
        }

        @Override
        public void appendCachedData() {
            addAll(mFetched);
        }
    }

    private static void waitForCount(BaseEndlessAdapter adapter, int count) throws InterruptedException {
        // Polls at most 500 times 10 ms, about 5 s, and returns silently on timeout, so it is the
        // assertions that follow which catch a load that never finished.
        for (int i = 0; i < 500 && adapter.getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showingTheEndOfTheListLoadsTheNextPageUntilNoneIsLeft() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PagedAdapter paged = new PagedAdapter(context);
        BaseEndlessAdapter adapter = new BaseEndlessAdapter(paged, context);
        FrameLayout list = new FrameLayout(context);

        // An empty list shows only the loading row; showing it fetches the first page.
        assertEquals(1, adapter.getCount());
        adapter.getView(0, null, list);
        waitForCount(adapter, 4);
        assertEquals(3, paged.getCount());
        // 4 is the 3 data rows plus the loading row, which stays because the first page reported
        // that more follows.
        assertEquals(4, adapter.getCount());

        // Rows of data do not fetch; the loading row at the end does.
        adapter.getView(2, null, list);
        // Still 3, because position 2 is a data row and does not fetch.
        assertEquals(3, paged.getCount());
        adapter.getView(3, null, list);
        waitForCount(adapter, 5);
        // Page two is appended after page one, in order.
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), Arrays.asList(paged.getItem(0), paged.getItem(1), paged.getItem(2), paged.getItem(3), paged.getItem(4)));
        // The last page said no more may follow, so the loading row is gone.
        assertEquals(5, adapter.getCount());
    }
}
