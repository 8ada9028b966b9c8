/*
 * Parses a search arch into one SearchView that holds a flat list of searchable fields and a flat
 * list of filter groups: the top group first, then every group element in document order, nested
 * ones included. builderFromTemplate makes the top group from the root's string attribute and
 * calls parseChildren, which walks the direct children. Fields go to the view-wide list whatever
 * group holds them, filters go to the current block of the group being read, separators open a new
 * block, and group elements add a group and recurse. The lookup methods then search these lists by
 * name.
 */
package com.bririzo.merp.ui.util.search;

import android.util.Xml;

import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A search view parsed from its dataset's arch. Its fields can be searched by typed text or a
 * picked record; its filters are kept in groups (the top level and each group element), and
 * within a group in blocks that separators end.
 */
public class SearchViewBuilder implements Serializable {

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private final ErpDataset mDataset;
    private final SearchView mSearchView;

    /**
     * Parses the arch; a parse failure is rethrown unchecked, as in TreeViewBuilder.
     */
    public static SearchViewBuilder builderFromTemplate(ErpDataset dataset) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new ByteArrayInputStream((XML_HEADER + dataset.getArch()).getBytes()), null);
            parser.nextTag();
            SearchView searchView = new SearchView();
            // The top group is added before any parsing, so it always stays at index 0.
            FilterGroup topGroup = new FilterGroup(parser.getAttributeValue(null, "string"));
            searchView.mFilterGroups.add(topGroup);
            parseChildren(parser, dataset, searchView, topGroup);
            return new SearchViewBuilder(dataset, searchView);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private SearchViewBuilder(ErpDataset dataset, SearchView searchView) {
        mDataset = dataset;
        mSearchView = searchView;
    }

    private static void parseChildren(XmlPullParser parser, ErpDataset dataset, SearchView searchView, FilterGroup group)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        // Stops at this element's own end tag; the recursive call for a group returns on the
        // group's end tag, so the loop goes on with the next sibling.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                continue;
            }
            // Other tags are ignored together with everything inside them.
            switch (parser.getName()) {
                case "field": {
                    String name = parser.getAttributeValue(null, "name");
                    // A name missing from the dataset's field map, or a dataset with no map, gives
                    // a null definition.
                    ErpField definition = dataset.getFields() != null ? dataset.getFields().get(name) : null;
                    String title = parser.getAttributeValue(null, "string");
                    // The title is the arch's string when set, else the definition's getName(),
                    // else null when neither exists.
                    searchView.mFilterFields.add(new FilterField(name,
                            title != null || definition == null ? title : definition.getName(),
                            definition, parser.getAttributeValue(null, "filter_domain"),
                            parser.getAttributeValue(null, "operator")));
                    break;
                }
                case "filter":
                    // Filters always go to the last block of the current group, so filters after a
                    // separator join the block it opened.
                    group.getCurrentBlock().mFilters.add(new Filter(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "string"),
                            parser.getAttributeValue(null, "domain"),
                            parser.getAttributeValue(null, "context"),
                            isTrue(parser.getAttributeValue(null, "default"))));
                    break;
                case "separator":
                    // A separator with no filters after it, or one before the first filter, leaves
                    // an empty block in the group.
                    group.mBlocks.add(new FilterBlock());
                    break;
                case "group": {
                    // Subgroups go into the same flat list and are not nested under their parent;
                    // the filters inside them belong only to the subgroup.
                    FilterGroup subGroup = new FilterGroup(parser.getAttributeValue(null, "string"));
                    searchView.mFilterGroups.add(subGroup);
                    parseChildren(parser, dataset, searchView, subGroup);
                    break;
                }
            }
        }
    }

    private static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public ErpDataset getDataset() {
        return mDataset;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    /**
     * The first filter of that name in any group, or null.
     */
    public Filter getFilterByName(String name) {
        for (FilterGroup group : mSearchView.getFilterGroups()) {
            for (FilterBlock block : group.getBlocks()) {
                for (Filter filter : block.getFilters()) {
                    // Groups, blocks and filters are searched in stored order, so with duplicate
                    // names the earlier filter wins; a null name throws NullPointerException.
                    if (name.equals(filter.name)) {
                        return filter;
                    }
                }
            }
        }
        return null;
    }

    public FilterField getFilterFieldByName(String name) {
        for (FilterField field : mSearchView.getFilterFields()) {
            if (name.equals(field.name)) {
                return field;
            }
        }
        return null;
    }

    public static class SearchView implements Serializable {
        private final List<FilterField> mFilterFields = new ArrayList<>();
        private final List<FilterGroup> mFilterGroups = new ArrayList<>();

        public List<FilterField> getFilterFields() {
            return mFilterFields;
        }

        public List<FilterGroup> getFilterGroups() {
            return mFilterGroups;
        }
    }

    public static class FilterGroup implements Serializable {
        public final String title;
        private final List<FilterBlock> mBlocks = new ArrayList<>();

        FilterGroup(String title) {
            this.title = title;
            // Every group starts with one empty block, so getCurrentBlock always has a last
            // element to return.
            mBlocks.add(new FilterBlock());
        }

        public List<FilterBlock> getBlocks() {
            return mBlocks;
        }

        private FilterBlock getCurrentBlock() {
            return mBlocks.get(mBlocks.size() - 1);
        }
    }

    public static class FilterBlock implements Serializable {
        private final List<Filter> mFilters = new ArrayList<>();

        public List<Filter> getFilters() {
            return mFilters;
        }
    }

    /**
     * A named search: its domain (the arch's text, or a built list) and context.
     */
    public static class Filter implements Serializable {
        public final String name;
        public final String title;
        /**
         * Holds either the arch's domain string or, from createFilter, a list with one condition
         * array.
         */
        public final Object domain;
        public final Object context;
        private final boolean mDefault;

        public Filter(String name, String title, Object domain, Object context, boolean isDefault) {
            this.name = name;
            this.title = title;
            this.domain = domain;
            this.context = context;
            mDefault = isDefault;
        }

        public boolean isDefault() {
            return mDefault;
        }
    }

    /**
     * A field the view searches by. Its filter_domain, when given, is the domain with "self"
     * standing for the searched value.
     */
    public static class FilterField implements Serializable {
        public final String name;
        public final String title;
        public final ErpField fieldDefinition;
        private final String mFilterDomain;
        private final String mOperator;

        public FilterField(String name, String title, ErpField fieldDefinition, String filterDomain, String operator) {
            this.name = name;
            this.title = title;
            this.fieldDefinition = fieldDefinition;
            mFilterDomain = filterDomain;
            mOperator = operator;
        }

        /**
         * A picked record is searched by id; any other value with the view's filter_domain or
         * operator, by default ilike for text and = for the rest.
         */
        public Filter createFilter(Object value) {
            if (value instanceof ErpIdPair) {
                ErpIdPair pair = (ErpIdPair) value;
                // The record's name becomes the filter title, and its key is the value compared
                // with =.
                return new Filter(name, pair.getValue(),
                        Collections.singletonList(new Object[]{name, "=", pair.getKey()}), null, false);
            }
            // A null value is searched as empty text; null is not a CharSequence, so it also gets
            // = and a null compared value.
            String text = value != null ? value.toString() : "";
            if (mFilterDomain != null) {
                // Backslashes are doubled before quotes are escaped, so the backslash added before
                // a quote is not doubled again: a'b becomes 'a\'b'.
                String quoted = "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
                // Each whole word self is replaced by the quoted text, and quoteReplacement keeps
                // a $ or backslash in it from being read as a group reference;
                // [('name','ilike',self)] with a'b gives [('name','ilike','a\'b')].
                return new Filter(name, text, mFilterDomain.replaceAll("\\bself\\b", Matcher.quoteReplacement(quoted)), null, false);
            }
            String operator = mOperator != null ? mOperator : value instanceof CharSequence ? "ilike" : "=";
            // Text is compared in its string form, while other values are compared as they are: an
            // Integer 5 gives [name, "=", 5] with the title "5".
            return new Filter(name, text, Collections.singletonList(new Object[]{name, operator, value instanceof CharSequence ? text : value}), null, false);
        }
    }
}
