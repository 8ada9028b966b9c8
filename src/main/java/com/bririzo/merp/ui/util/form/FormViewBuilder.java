/*
 * Parses a form arch into a FormElement tree and keeps it together with its dataset.
 * builderFromTemplate puts an XML header before the arch, moves the pull parser to the root start
 * tag and hands it to parseElement. parseElement recurses into each direct child and returns with
 * the parser on the element's own end tag. Elements named field become FormFields that parseField
 * fills from their attributes; all other elements are plain FormElements.
 */
package com.bririzo.merp.ui.util.form;

import android.util.Xml;

import com.bririzo.merp.remote.dto.response.model.ErpDataset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A form view parsed from its dataset's arch: a tree of FormElements whose leaves are the form's
 * FormFields. It is Serializable, so it can travel to the screen that edits the record.
 */
public class FormViewBuilder implements Serializable {

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private final ErpDataset mDataSet;
    private final FormElement mForm;

    /**
     * Parses the arch; a parse failure is rethrown unchecked, as in TreeViewBuilder.
     */
    public static FormViewBuilder builderFromTemplate(ErpDataset dataset) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // No encoding is passed, so the parser takes it from the prepended header.
            parser.setInput(new ByteArrayInputStream((XML_HEADER + dataset.getArch()).getBytes()), null);
            // nextTag skips the declaration and whitespace and stops on the root start tag, where
            // parseElement must begin.
            parser.nextTag();
            return new FormViewBuilder(parseElement(parser), dataset);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private FormViewBuilder(FormElement form, ErpDataset dataSet) {
        mForm = form;
        mDataSet = dataSet;
    }

    public FormElement getForm() {
        return mForm;
    }

    public ErpDataset getDataSet() {
        return mDataSet;
    }

    /**
     * Reads the element at the parser's start tag, up to its end tag. The views nested in a field
     * (of its one2many lines) are skipped.
     */
    private static FormElement parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        FormElement element = "field".equals(parser.getName()) ? parseField(parser) : new FormElement();
        element.setTag(parser.getName());
        element.setLabel(parser.getAttributeValue(null, "string"));
        int depth = parser.getDepth();
        // The loop ends only at the end tag of this element's own depth; end tags of deeper
        // elements have a greater depth and do not stop it.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            // Only direct children are parsed, and the recursive call returns on the child's end
            // tag, so that child's content is used up by it; inside a non-container the nested
            // tags are passed over unread.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == depth + 1
                    && element.isContainer()) {
                element.getChildren().add(parseElement(parser));
            }
        }
        return element;
    }

    private static FormField parseField(XmlPullParser parser) {
        FormField field = new FormField();
        field.setName(parser.getAttributeValue(null, "name"));
        field.setWidget(parser.getAttributeValue(null, "widget"));
        field.setContext(parser.getAttributeValue(null, "context"));
        field.setDomain(parser.getAttributeValue(null, "domain"));
        field.setOnChangeFunction(parser.getAttributeValue(null, "on_change"));
        field.setCustomLabel(parser.getAttributeValue(null, "string"));
        field.setPlaceholder(parser.getAttributeValue(null, "placeholder"));
        field.setFilename(parser.getAttributeValue(null, "filename"));
        // invisible is always set: false when the attribute is absent or holds anything other than
        // 1 or true.
        field.setInvisible(isTrue(parser.getAttributeValue(null, "invisible")));
        String readonly = parser.getAttributeValue(null, "readonly");
        // readonly is set only when present, so an absent attribute leaves FormField's own value.
        if (readonly != null) {
            field.setReadonly(isTrue(readonly));
        }
        String states = parser.getAttributeValue(null, "statusbar_visible");
        if (states != null) {
            // The value is split on commas together with any whitespace around them, so "draft,
            // open ,done" gives draft, open and done.
            field.getStatusBarVisibleStates().addAll(Arrays.asList(states.split("\\s*,\\s*")));
        }
        return field;
    }

    private static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
