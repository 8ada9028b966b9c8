/*
 * Turns one calendar element into a CalendarModel in a single forward pass over an XmlPullParser.
 * It reads the start tag's attributes first, then the direct field children up to the matching end
 * tag. Fields keep document order, and other or nested elements are skipped. Field modifiers
 * arrive as a JSON object string and are decoded with Gson.
 */
package com.bririzo.merp.ui.util.calendar;

import com.bririzo.merp.util.GsonHelper;
import com.google.gson.reflect.TypeToken;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a calendar view arch into a CalendarModel: the fields holding the start, end, duration
 * and colour of an entry, the boolean attributes, and one entry field for each field element.
 */
public class CalendarXmlParser {

    /**
     * The parser must stand on the calendar's start tag; it is left on its end tag.
     */
    public static CalendarViewBuilder.CalendarModel parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        CalendarViewBuilder.CalendarModel model = new CalendarViewBuilder.CalendarModel();
        model.setName(parser.getAttributeValue(null, "string"));
        model.setDateStartField(parser.getAttributeValue(null, "date_start"));
        model.setDateEndField(parser.getAttributeValue(null, "date_stop"));
        model.setDurationField(parser.getAttributeValue(null, "date_delay"));
        model.setColorField(parser.getAttributeValue(null, "color"));
        // Every attribute whose value reads as a boolean (0, 1, or true/false in any case) goes
        // into archAttrs. This includes attributes also read above when their value looks boolean.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String value = parser.getAttributeValue(i);
            if ("0".equals(value) || "1".equals(value) || "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                model.getArchAttrs().put(parser.getAttributeName(i), isTrue(value));
            }
        }
        // Remembering the calendar tag's depth lets the loop stop at its own end tag. Example: at
        // depth 1, a field's end tag reports depth 2, so the loop continues past it.
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            // Only direct children count, so a field inside another element is not taken.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == depth + 1
                    && "field".equals(parser.getName())) {
                CalendarViewBuilder.CalendarField field = new CalendarViewBuilder.CalendarField();
                field.setName(parser.getAttributeValue(null, "name"));
                field.setWidgetName(parser.getAttributeValue(null, "widget"));
                // A missing invisible attribute counts as false.
                field.setInvisible(isTrue(parser.getAttributeValue(null, "invisible")));
                field.setContext(parser.getAttributeValue(null, "context"));
                field.setDomain(parser.getAttributeValue(null, "domain"));
                field.setOnChangeFunction(parser.getAttributeValue(null, "on_change"));
                String modifiers = parser.getAttributeValue(null, "modifiers");
                // Without modifiers, the field gets an empty map instead of null.
                field.setModifiers(modifiers == null ? new HashMap<>() : GsonHelper.getGson().fromJson(modifiers,
                        new TypeToken<HashMap<String, Object>>() { }.getType()));
                model.getFields().add(field);
            }
        }
        return model;
    }

    /**
     * Only "1" or "true" in any case are true. Null and anything else are false.
     */
    private static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
