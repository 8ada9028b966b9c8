/*
 * Builds a calendar view description from an ErpDataset by parsing its XML arch into a
 * CalendarModel and pairing it with the dataset's field definitions. builderFromTemplate prepends
 * an XML declaration, feeds the bytes to an Android pull parser with namespace processing off,
 * moves to the root tag and hands the parser to CalendarXmlParser.parse. The constructor is
 * private, so this factory is the only way to obtain an instance. CalendarModel holds the view
 * name, its fields, arch attribute flags and the names of the start, end, duration and color
 * fields. CalendarField holds the settings of a single field. Every class here is Serializable, so
 * the field maps and values they hold must be serializable too.
 */
package com.bririzo.merp.ui.util.calendar;

import android.util.Xml;

import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CalendarViewBuilder implements Serializable {
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private final CalendarModel mCalendarModel;

    /**
     * Stored as the same map the dataset returned, with no copy made.
     */
    private final Map<String, ErpField> mFieldDefinitions;

    public static class CalendarModel implements Serializable {
        private String mName;
        /**
         * Starts empty, so getFields is non-null unless setFields is given null.
         */
        private List<CalendarField> mFields = new ArrayList<>();
        /**
         * There is no setter, so callers fill these flags through the map that getArchAttrs
         * returns.
         */
        private final HashMap<String, Boolean> mArchAttrs = new HashMap<>();
        private String mDateStartField;
        private String mColorField;
        private String mDateEndField;
        private String mDurationField;

        public String getName() {
            return mName;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public List<CalendarField> getFields() {
            return mFields;
        }

        public void setFields(List<CalendarField> mFields) {
            this.mFields = mFields;
        }

        public HashMap<String, Boolean> getArchAttrs() {
            return mArchAttrs;
        }

        public void setDateStartField(String mDateStartField) {
            this.mDateStartField = mDateStartField;
        }

        public String getDateStartField() {
            return mDateStartField;
        }

        public void setColorField(String mColorField) {
            this.mColorField = mColorField;
        }

        public String getColorField() {
            return mColorField;
        }

        public void setDateEndField(String mDateEndField) {
            this.mDateEndField = mDateEndField;
        }

        public String getDateEndField() {
            return mDateEndField;
        }

        public void setDurationField(String mDurationField) {
            this.mDurationField = mDurationField;
        }

        public String getDurationField() {
            return mDurationField;
        }
    }

    public static class CalendarField implements Serializable {

        private String mName;

        private String mOnChangeFunction;

        private String mDomain;

        private String mContext;

        private boolean invisible;

        private HashMap<String, Object> mModifiers;

        private String mWidgetName;

        public void setName(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Shows the field name, which is null until setName is called.
         */
        public String toString() {
            return getName();
        }

        public void setModifiers(HashMap<String, Object> mModifiers) {
            this.mModifiers = mModifiers;
        }

        public HashMap<String, Object> getModifiers() {
            return mModifiers;
        }

        public boolean isInvisible() {
            return invisible;
        }

        public void setInvisible(boolean invisible) {
            this.invisible = invisible;
        }

        public String getWidgetName() {
            return mWidgetName;
        }

        public void setWidgetName(String mWidgetName) {
            this.mWidgetName = mWidgetName;
        }

        public void setContext(String mContext) {
            this.mContext = mContext;
        }

        public String getContext() {
            return mContext;
        }

        public void setOnChangeFunction(String mOnChangeFunction) {
            this.mOnChangeFunction = mOnChangeFunction;
        }

        public String getOnChangeFunction() {
            return mOnChangeFunction;
        }

        public void setDomain(String domain) {
            this.mDomain = domain;
        }

        public String getDomain() {
            return mDomain;
        }
    }

    public static CalendarViewBuilder builderFromTemplate(ErpDataset calendarView) {
        try {
            String xmlArch = XML_HEADER + calendarView.getArch();
            XmlPullParser parser = Xml.newPullParser();

            // Passing a null encoding to setInput below lets the parser take the encoding from the
            // prepended declaration.
            InputStream is = new ByteArrayInputStream(xmlArch.getBytes());

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);

            // This skips leading whitespace and positions the parser on the root start tag, which
            // is the state CalendarXmlParser.parse is handed; any other content here throws.
            parser.nextTag();

            CalendarModel model = CalendarXmlParser.parse(parser);

            return new CalendarViewBuilder(model, calendarView.getFields());

        } catch (Exception e) {
            // Every failure, including a null dataset or a malformed or null arch, is rethrown
            // unchecked, so callers get no checked parse exception.
            throw new RuntimeException(e);
        }
    }

    private CalendarViewBuilder(CalendarModel model, Map<String, ErpField> mFieldDefinitions) {
        mCalendarModel = model;
        this.mFieldDefinitions = mFieldDefinitions;
    }

    public CalendarModel getCalendarModel() {
        return mCalendarModel;
    }

    public Map<String, ErpField> getFieldDefinitions() {
        return mFieldDefinitions;
    }
}
