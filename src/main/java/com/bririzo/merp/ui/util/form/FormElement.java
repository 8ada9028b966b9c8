/*
 * Holds one node of a form tree: a tag, an optional label and an ordered list of children that
 * FormViewBuilder fills through getChildren().
 */
package com.bririzo.merp.ui.util.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a parsed form view. Plain elements (sheet, group, notebook, page...) hold children;
 * FormField is the leaf for a field.
 */
public class FormElement implements Serializable {

    private String mTag;
    private String mLabel;
    private final List<FormElement> mChildren = new ArrayList<>();

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    /**
     * The element's "string" attribute, such as a page or group title.
     */
    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public List<FormElement> getChildren() {
        return mChildren;
    }

    /**
     * FormViewBuilder adds children only to elements that return true here, so a subclass that
     * returns false gets none from the arch.
     */
    public boolean isContainer() {
        return true;
    }
}
