/*
 * Search box for a menu action view that suggests matches as the user types and turns a chosen
 * suggestion into a SearchViewBuilder filter. Typing runs SearchAdapter's Filter. That Filter gets
 * a builder from the SearchCallback, queries the ERP data service for each relational or text
 * filter field, and matches predefined filter titles against the text. It then publishes a flat
 * list of SearchGroup rows. Choosing a row, or pressing the keyboard search action, goes through
 * filterSelected, which passes the filter to the callback, collapses the menu item and hides the
 * keyboard. The resource model, action domain and action context are read when filtering runs, so
 * they should be set before the user types.
 */
package com.bririzo.merp.ui.util.components;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.CollapsibleActionView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.search.SearchViewBuilder;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements both CollapsibleActionView and the MenuItemCompat expand listener, so platform and
 * compat callbacks reach the same expand and collapse handling.
 */
public class CustomSearchView extends LinearLayout implements CollapsibleActionView, MenuItemCompat.OnActionExpandListener {
    /**
     * Model name passed to loadData for text-field lookups; stays null until setResourceModel is
     * called.
     */
    private String mResourceModel;
    private AutoCompleteTextView mSearchView;
    private View mClearButton;
    private View mHintLabel;
    private View mSearchHintIcon;
    /**
     * Supplies the builder on each filtering pass and receives the chosen filter; with none set,
     * filtering yields no rows and selections apply nothing.
     */
    private SearchCallback searchCallback;
    private MenuItem mMenuItem;
    /**
     * Domain converted by setActionDomain; it is merged into text-field queries only when it is a
     * Collection.
     */
    private Object mActionDomain;
    /**
     * Passed unchanged to loadData as its context argument.
     */
    private Object actionContext;

    public CustomSearchView(Context context) {
        super(context);
        inflateContent(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateContent(context);
    }

    public void setActionContext(Object context) {
        actionContext = context;
    }

    /**
     * Inflates the layout into this view and wires the clear button, text watcher, keyboard action
     * and item clicks to one shared SearchAdapter. Every constructor calls it, so the child views
     * exist as soon as construction ends.
     */
    private void inflateContent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.menu_search, this);
        mSearchHintIcon = findViewById(R.id.hintSearchIcon);
        mSearchView = (AutoCompleteTextView) findViewById(R.id.search_input);
        mHintLabel = findViewById(R.id.qs_hint);
        mClearButton = findViewById(R.id.qs_btn_clear);
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher below, which brings the hint back.
                mSearchView.setText("");
            }
        });
        final SearchAdapter adapter = new SearchAdapter(context);
        mSearchView.setAdapter(adapter);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the hint label and icon and hides the clear button; any text
                // does the reverse, so these three views always follow the text length.
                if (mSearchView.getText().length() < 1) {
                    mClearButton.setVisibility(INVISIBLE);
                    mHintLabel.setVisibility(VISIBLE);
                    mSearchHintIcon.setVisibility(VISIBLE);
                } else {
                    mClearButton.setVisibility(VISIBLE);
                    mHintLabel.setVisibility(INVISIBLE);
                    mSearchHintIcon.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action with at least one suggestion consumes the event;
                // returning false otherwise leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && adapter.getCount()> 0) {
                    // Search (first element as a default)
                    SearchGroup filter = adapter.getItem(0);
                    // The first row may be a relational header or a count row, for which
                    // createFilter gives null; the view still collapses and the keyboard still
                    // hides.
                    filterSelected(filter);
                    result = true;
                }
                return result;
            }
        });
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= adapter.getCount()) {
                    // Position is out of the adapter range
                    return;
                }
                SearchGroup filter = adapter.getItem(position);
                filterSelected(filter);
            }
        });
    }

    /**
     * Hands the row's filter to the callback only when both exist, but collapsing and hiding the
     * keyboard happen in every case, so even a row without a filter closes the search.
     */
    private void filterSelected(SearchGroup filter) {
        SearchViewBuilder.Filter f = filter.createFilter();
        if (f != null && searchCallback != null) {
            // Set filter only if it is possible
            searchCallback.applyFilter(f);
        }
        if (mMenuItem != null) {
            // Collapsing also reaches onMenuItemActionCollapse through the listener registered in
            // setMenuItem, which hides the keyboard as well.
            MenuItemCompat.collapseActionView(mMenuItem);
        }
        hideKeyboard();
    }

    @Override
    public void onActionViewExpanded() {
        // Each expansion starts fresh: focus first so the keyboard targets this field, clear the
        // text (which resets the hint through the watcher), and close any dropdown left open.
        mSearchView.requestFocus();
        mSearchView.setText("");
        mSearchView.dismissDropDown();
        /* Show the keyboard */
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard without waiting for the user to tap the field.
        inputMethodManager.showSoftInput(mSearchView, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onActionViewCollapsed() {
        hideKeyboard();
    }

    private void hideKeyboard() {
        /* Hide the keyboard */
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides whatever soft keyboard is attached to the field's window.
        inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    public String getResourceModel() {
        return mResourceModel;
    }

    public void setResourceModel(String resourceModel) {
        mResourceModel = resourceModel;
    }

    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    /**
     * Stores the item so filterSelected can collapse it, and registers this view as its expand
     * listener; without this call selections do not collapse the menu.
     */
    public void setMenuItem(MenuItem menuItem) {
        mMenuItem = menuItem;
        MenuItemCompat.setOnActionExpandListener(menuItem, this);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        onActionViewExpanded();
        return true;  // Return true to expand action view
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        onActionViewCollapsed();
        return true;  // Return true to collapse action view
    }

    public void setActionDomain(Object domain) {
        // Converts the given domain with two new empty ErpRecord arguments; the result is only
        // used later if it comes out as a Collection.
        mActionDomain = ValueHelper.getDomain(domain, new ErpRecord(), new ErpRecord());
    }

    /**
     * Link to the screen that owns the list: getBuilder is called on every filtering pass,
     * applyFilter once per selection that yields a filter.
     */
    public static interface SearchCallback {
        public void applyFilter(SearchViewBuilder.Filter filter);
        public SearchViewBuilder getBuilder();
    }

    /**
     * One dropdown row whose role depends on which fields are filled: a count above zero marks a
     * count row, searchFilter a predefined filter, a null value a field header, and a value a
     * concrete match. createFilter, isEnabled and getView test these roles in that order.
     */
    public static class SearchGroup {
        SearchViewBuilder.Filter searchFilter;
        SearchViewBuilder.FilterField searchField;
        CharSequence query;
        ErpIdPair value;
        Integer count;

        public SearchGroup(int count) {
            this(null, null, null, null, count);
        }

        public SearchGroup(SearchViewBuilder.Filter filter, CharSequence query) {
            this(filter, null, query, null, null);
        }

        public SearchGroup(SearchViewBuilder.FilterField filterField, CharSequence query) {
            this(filterField, query, null);
        }

        public SearchGroup(SearchViewBuilder.FilterField filterField, CharSequence query, ErpIdPair value) {
            this(null, filterField, query, value, null);
        }

        public SearchGroup(SearchViewBuilder.Filter filter, SearchViewBuilder.FilterField filterField, CharSequence query, ErpIdPair value, Integer count) {
            this.searchFilter = filter;
            this.searchField = filterField;
            this.query = query;
            this.value = value;
            this.count = count;
        }

        public boolean isCount() {
            // Null and zero both mean this is not a count row.
            return count != null && count > 0;
        }

        public boolean isHeader() {
            // Any row without a value counts as a header, including count and filter rows, so
            // callers check isCount and isFilter first.
            return value == null;
        }

        public boolean isFilter() {
            return searchFilter != null;
        }

        /**
         * Count rows give no filter and filter rows return their own. For field rows, a relational
         * header gives null because the user must pick one of its values, a text header filters on
         * the typed query, and a value row on its ErpIdPair. For example, a CHAR header with query
         * "acme" yields searchField.createFilter("acme").
         */
        public SearchViewBuilder.Filter createFilter() {
            if (isCount()) {
                return null;
            }
            if (isFilter()) {
                return searchFilter;
            }
            if (searchField != null) {
                switch (searchField.fieldDefinition.getFieldType()) {
                    case MANY_2_MANY:
                    case MANY_2_ONE:
                    case ONE_2_MANY:
                    case ONE_2_ONE:
                        if (isHeader()) {
                            return null;
                        }
                }
                return searchField.createFilter(value == null ? query : value);
            }
            // A row with neither a filter nor a field has nothing to filter on.
            return null;
        }
    }

    /**
     * Holds the SearchGroup rows for the dropdown; its own Filter replaces ArrayAdapter's default
     * text matching, so rows come only from the builder and the data service.
     */
    private class SearchAdapter extends ArrayAdapter<SearchGroup> {
        private final Context mContext;

        public SearchAdapter(Context context) {
            super(context, R.layout.list_item_quick_search);
            mContext = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // Count rows and relational headers are disabled so they cannot be clicked, since they
            // only label the rows under them; text headers and all other rows keep the default.
            SearchGroup group = getItem(position);
            if (group.isCount()) {
                // No actions on counter
                return false;
            }
            if (!group.isFilter() && group.isHeader()) {
                switch (group.searchField.fieldDefinition.getFieldType()) {
                    case MANY_2_MANY:
                    case MANY_2_ONE:
                    case ONE_2_MANY:
                    case ONE_2_ONE: {
                        // Related. We will expand it actually
                        return false;
                    }
                }
            }
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; every branch below sets both child
            // visibilities, so a previous row's visibility never carries over.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_quick_search, parent, false);
            }
            SearchGroup item = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.group_title);
            TextView value = (TextView) convertView.findViewById(R.id.group_value);
            // Branch order matches createFilter: count row, predefined filter, header, then a
            // value row showing the match's display value.
            if (item.isCount()) {
                title.setVisibility(GONE);
                value.setVisibility(VISIBLE);
                value.setText(getResources().getString(R.string.format_quick_search_count, item.count));
            } else if (item.isFilter()) {
                title.setVisibility(VISIBLE);
                value.setVisibility(GONE);
                title.setText(getResources().getString(R.string.format_quick_search_filter_title, item.searchFilter.title));
            } else if (item.isHeader()) {
                title.setVisibility(VISIBLE);
                value.setVisibility(GONE);
                switch (item.searchField.fieldDefinition.getFieldType()) {
                    case MANY_2_MANY:
                    case MANY_2_ONE:
                    case ONE_2_MANY:
                    case ONE_2_ONE: {
                        title.setText(item.searchField.title);
                        break;
                    }

                    case CHAR:
                    case HTML:
                    case TEXT: {
                        // The formatted title goes through Html.fromHtml, so markup in the format
                        // resource is rendered rather than shown as text.
                        title.setText(Html.fromHtml(getResources().getString(
                                R.string.format_quick_search_group_title,
                                item.searchField.title,
                                item.query)));
                        break;
                    }
                }
            } else {
                title.setVisibility(GONE);
                value.setVisibility(VISIBLE);
                value.setText(item.value.getValue());
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Builds a new Filter on each call; as with android.widget.Filter, performFiltering
            // runs on a worker thread and publishResults on the UI thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    SearchViewBuilder builder = null;
                    if (searchCallback != null) {
                        // Load from the external callback
                        builder = searchCallback.getBuilder();
                    }
                    // Returning null here makes publishResults leave the list empty.
                    if (ValueHelper.isEmpty(constraint) || builder == null || builder.getDataset() == null) {
                        // There is nothing to search for
                        return null;
                    }
                    ErpDataService dataService = ErpService.getInstance().getDataService();
                    final List<SearchGroup> groups = new ArrayList<SearchGroup>();
                    // Each field with a definition adds rows by type: relational fields through
                    // nameSearch on the related model, text fields through loadData on
                    // mResourceModel. Other types add nothing. Rows reach groups from inside the
                    // response handlers.
                    for(final SearchViewBuilder.FilterField filterField : builder.getSearchView().getFilterFields()) {
                        final ErpField field = filterField.fieldDefinition;
                        if (field == null) {
                            continue;
                        }
                        // The same header serves both branches; for text fields its createFilter
                        // also supplies the domain for the record query.
                        final SearchGroup header = new SearchGroup(filterField, constraint);
                        switch (field.getFieldType()) {
                            case MANY_2_MANY:
                            case MANY_2_ONE:
                            case ONE_2_MANY:
                            case ONE_2_ONE: {
                                String relation = field.getRelation();
                                dataService.nameSearch(constraint, relation, null, null, null, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                                    @Override
                                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> data) {
                                        // A relational field with no matches adds no header at
                                        // all.
                                        if (data.result.isEmpty()) {
                                            return;
                                        }
                                        groups.add(header);
                                        // At most 10 matches are listed, then one count row for
                                        // the rest; for example 25 results give a header, 10 value
                                        // rows and a count row of 15.
                                        int counter = 0;
                                        for(ErpIdPair value : data.result) {
                                            if (counter >= 10) {
                                                break;
                                            }
                                            groups.add(new SearchGroup(filterField, constraint, value));
                                            counter += 1;
                                        }
                                        int remainder = data.result.size() - counter;
                                        if (remainder > 0) {
                                            groups.add(new SearchGroup(remainder));
                                        }
                                    }
                                }, false);
                                break;
                            }

                            case CHAR:
                            case HTML:
                            case TEXT: {
                                // Text headers are added before the query runs and whatever its
                                // outcome, so the typed text can always be applied as a field
                                // filter.
                                groups.add(header);
                                SearchViewBuilder.Filter filter = header.createFilter();
                                if (filter != null) {
                                    // The query domain is the action domain followed by the header
                                    // filter's domain, each merged only when it is a Collection.
                                    List<Object> domain = new ArrayList<Object>();
                                    if (mActionDomain instanceof Collection) {
                                        domain.addAll((Collection<?>) mActionDomain);
                                    }
                                    Object filterDomain = ValueHelper.getDomain(filter.domain, new ErpRecord(), new ErpRecord());
                                    if (filterDomain instanceof Collection) {
                                        domain.addAll((Collection<?>) filterDomain);
                                    }
                                    // Requests only the id, name and display_name fields of
                                    // mResourceModel records matching the merged domain.
                                    dataService.loadData(mResourceModel, ErpRecord.fields(new String[]{"id", "name", "display_name"}), actionContext, domain, new ErpPageController(0, 10, ""), new JsonResponseHandler<ErpDataResponse>() {
                                        @Override
                                        public void onSuccess(ErpDataResponse data) {
                                            for(ErpRecord record : data.getResult().getRecords()) {
                                                groups.add(new SearchGroup(filterField, constraint, ValueHelper.dataToErpIdPair(record)));
                                            }
                                            // getLength is the full match count, so the difference
                                            // is what was not returned; for example a length of 37
                                            // with 10 records adds a count row of 27.
                                            int remainder = data.getResult().getLength() - data.getResult().getRecords().size();
                                            if (remainder > 0) {
                                                groups.add(new SearchGroup(remainder));
                                            }
                                        }
                                    }, false);
                                }
                                break;
                            }
                        }
                    }
                    // Predefined filters match when their title contains the text, ignoring case;
                    // for example "arch" matches a title "Archived". Filters with empty titles are
                    // skipped.
                    for(SearchViewBuilder.FilterGroup group : builder.getSearchView().getFilterGroups()) {
                        for (SearchViewBuilder.FilterBlock block : group.getBlocks()) {
                            for(SearchViewBuilder.Filter filter : block.getFilters()) {
                                if (ValueHelper.isEmpty(filter.title)) {
                                    continue;
                                }
                                if (!filter.title.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    continue;
                                }
                                groups.add(new SearchGroup(filter, constraint));
                            }
                        }
                    }

                    // An empty list returns null, the same as having nothing to search for.
                    if (!groups.isEmpty()) {
                        FilterResults results = new FilterResults();
                        results.count = groups.size();
                        results.values = groups;
                        return results;
                    }
                    return null;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Old rows are cleared first in every case, so an empty or null result leaves
                    // the dropdown empty.
                    clear();
                    if (results == null || results.values == null) {
                        notifyDataSetChanged();
                        return;
                    }
                    List<SearchGroup> groups = (List<SearchGroup>) results.values;
                    for(SearchGroup group : groups) {
                        add(group);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }
}
