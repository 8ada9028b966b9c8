/*
 * Turns a tree arch into a TreeViewBuilder.Tree. parse reads the root's attributes, then walks the
 * direct children and builds a TreeField for each field element through parseField.
 * parseModifiers, isBoolean and isTrue are helpers with package access that other classes in the
 * package can share.
 */
package com.bririzo.merp.ui.util.tree;

import com.bririzo.merp.util.GsonHelper;
import com.google.gson.reflect.TypeToken;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a tree view arch into a TreeViewBuilder.Tree: the tree's title, edit mode and boolean
 * attributes (create, edit, delete...), and one column for each field element.
 */
public class TreeXmlParser {

    /**
     * The parser must stand on the tree's start tag; it is left on its end tag.
     */
    public static TreeViewBuilder.Tree parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        TreeViewBuilder.Tree tree = new TreeViewBuilder.Tree();
        tree.setName(parser.getAttributeValue(null, "string"));
        tree.setEditMode(TreeEditMode.get(parser.getAttributeValue(null, "editable")));
        // Every attribute whose value is 0, 1, true or false is stored under its name as a
        // Boolean, whatever that name is; other values, such as editable="top", are left out.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String value = parser.getAttributeValue(i);
            if (isBoolean(value)) {
                tree.getArchAttrs().put(parser.getAttributeName(i), isTrue(value));
            }
        }
        int depth = parser.getDepth();
        // Only direct children of the tree are read: fields nested inside other elements are
        // skipped, and the loop ends on the tree's own end tag.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == depth + 1
                    && "field".equals(parser.getName())) {
                tree.getFields().add(parseField(parser));
            }
        }
        return tree;
    }

    private static TreeViewBuilder.TreeField parseField(XmlPullParser parser) {
        TreeViewBuilder.TreeField field = new TreeViewBuilder.TreeField();
        field.setName(parser.getAttributeValue(null, "name"));
        field.setWidgetName(parser.getAttributeValue(null, "widget"));
        field.setInvisible(isTrue(parser.getAttributeValue(null, "invisible")));
        field.setContext(parser.getAttributeValue(null, "context"));
        field.setDomain(parser.getAttributeValue(null, "domain"));
        field.setOnChangeFunction(parser.getAttributeValue(null, "on_change"));
        field.setModifiers(parseModifiers(parser.getAttributeValue(null, "modifiers")));
        return field;
    }

    /**
     * The modifiers attribute is JSON; a field without one gets an empty map.
     */
    static HashMap<String, Object> parseModifiers(String modifiers) {
        if (modifiers == null) {
            return new HashMap<>();
        }
        HashMap<String, Object> map = GsonHelper.getGson().fromJson(modifiers,
                new TypeToken<HashMap<String, Object>>() { }.getType());
        // Gson gives null for an empty string, and that case also ends up as an empty map.
        return map != null ? map : new HashMap<>();
    }

    static boolean isBoolean(String value) {
        // 0 and 1 must match exactly, while true and false match in any letter case.
        return "0".equals(value) || "1".equals(value) || "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
