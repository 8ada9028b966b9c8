/*
 * Holds the parsed attributes of one form field, mostly as plain strings set by whoever builds the
 * form description. setWidget keeps both the raw widget name and the FormWidget resolved from it,
 * and setCustomLabel normalizes labels that start with an underscore. equals and hashCode compare
 * the same set of stored attributes. Two fields therefore match only when all of them are equal,
 * including the status-bar state list and the barcode settings.
 */
package com.bririzo.merp.ui.util.form;

import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.util.FormWidget;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class FormField extends FormElement {

    private String mName;
    private String mContext;
    /**
     * Starts as UNDEFINED, so getWidget returns a value even if setWidget is never called.
     */
    private FormWidget mWidget = FormWidget.UNDEFINED;
    private String mWidgetName;
    private String mOnChangeFunction;
    private String mDomain;
    private String mCustomLabel;
    private boolean mInvisible;
    /**
     * Both flags take part in equals and hashCode like the other attributes.
     */
    private boolean mVisibleModifier;
    private boolean mRequired;

    /**
     * Created empty and returned as the same instance by getStatusBarVisibleStates, so callers
     * fill it in place.
     */
    private List<String> mStatusBarVisibleStates = new ArrayList<>();
    
    private BarcodeSettings mBarcodeSettings;

    /**
     * Boxed so that null, meaning not set, stays distinct from false; equals treats null as equal
     * only to null.
     */
    private Boolean mReadonly;
    private String mPlaceholder;

    private String mFilename;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return getName();
    }

    public void setContext(String context) {
        mContext = context;
    }

    public String getContext() {
        return mContext;
    }

    public void setWidget(String widget) {
        // mWidgetName keeps the exact string passed in, while mWidget holds what FormWidget.get
        // maps it to; both take part in equals.
        mWidgetName = widget;
        mWidget = FormWidget.get(widget);
    }

    public FormWidget getWidget() {
        return mWidget;
    }

    @Override
    public boolean isContainer() {
        // Every FormField reports false, marking it as a leaf element rather than one that holds
        // other elements.
        return false;
    }

    public void setOnChangeFunction(String onChangeFunction) {
        mOnChangeFunction = onChangeFunction;
    }

    public String getOnChangeFunction() {
        return mOnChangeFunction;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setCustomLabel(String customLabel) {
        this.mCustomLabel = customLabel;
        // replace removes every underscore, not just the leading one: "_Total_Qty" becomes
        // "TotalQty", while "Total_Qty" is kept unchanged. startsWith is reached only when
        // ValueHelper.isEmpty reports the label as non-empty.
        if (!ValueHelper.isEmpty(customLabel) && mCustomLabel.startsWith("_")) {
            mCustomLabel = mCustomLabel.replace("_", "");
        }
    }

    public String getCustomLabel() {
        return mCustomLabel;
    }

    public void setInvisible(boolean invisible) {
        this.mInvisible = invisible;
    }

    public boolean isInvisible() {
        return mInvisible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain FormField, even
        // with identical attributes.
        if (o == null || getClass() != o.getClass()) return false;

        FormField formField = (FormField) o;

        if (mInvisible != formField.mInvisible) return false;
        if (mVisibleModifier != formField.mVisibleModifier) return false;
        if (mRequired != formField.mRequired) return false;
        if (mName != null ? !mName.equals(formField.mName) : formField.mName != null) return false;
        if (mContext != null ? !mContext.equals(formField.mContext) : formField.mContext != null)
            return false;
        if (mWidget != formField.mWidget) return false;
        if (mWidgetName != null ? !mWidgetName.equals(formField.mWidgetName) : formField.mWidgetName != null)
            return false;
        if (mOnChangeFunction != null ? !mOnChangeFunction.equals(formField.mOnChangeFunction) : formField.mOnChangeFunction != null)
            return false;
        if (mDomain != null ? !mDomain.equals(formField.mDomain) : formField.mDomain != null)
            return false;
        if (mCustomLabel != null ? !mCustomLabel.equals(formField.mCustomLabel) : formField.mCustomLabel != null)
            return false;
        if (mStatusBarVisibleStates != null ? !mStatusBarVisibleStates.equals(formField.mStatusBarVisibleStates) : formField.mStatusBarVisibleStates != null)
            return false;
        if (mReadonly != null ? !mReadonly.equals(formField.mReadonly) : formField.mReadonly != null)
            return false;
        if (mPlaceholder != null ? !mPlaceholder.equals(formField.mPlaceholder) : formField.mPlaceholder != null)
            return false;
        if (mBarcodeSettings != null ? !mBarcodeSettings.equals(formField.mBarcodeSettings) : formField.mBarcodeSettings != null)
            return false;

        // The filename check is last, so equality holds only when every earlier comparison has
        // passed as well.
        return !(mFilename != null ? !mFilename.equals(formField.mFilename) : formField.mFilename != null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so any new attribute must be added to both; since all
        // are mutable, changing one after the field is placed in a HashMap or HashSet leaves it
        // under a stale hash.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mContext != null ? mContext.hashCode() : 0);
        result = 31 * result + (mWidget != null ? mWidget.hashCode() : 0);
        result = 31 * result + (mWidgetName != null ? mWidgetName.hashCode() : 0);
        result = 31 * result + (mOnChangeFunction != null ? mOnChangeFunction.hashCode() : 0);
        result = 31 * result + (mDomain != null ? mDomain.hashCode() : 0);
        result = 31 * result + (mCustomLabel != null ? mCustomLabel.hashCode() : 0);
        result = 31 * result + (mInvisible ? 1 : 0);
        result = 31 * result + (mStatusBarVisibleStates != null ? mStatusBarVisibleStates.hashCode() : 0);
        result = 31 * result + (mReadonly != null ? mReadonly.hashCode() : 0);
        result = 31 * result + (mPlaceholder != null ? mPlaceholder.hashCode() : 0);
        result = 31 * result + (mBarcodeSettings != null ? mBarcodeSettings.hashCode() : 0);
        result = 31 * result + (mVisibleModifier ? 1 : 0);
        result = 31 * result + (mRequired ? 1 : 0);
        result = 31 * result + (mFilename != null ? mFilename.hashCode() : 0);
        return result;
    }


    public List<String> getStatusBarVisibleStates() {
        // Returns the live list, so additions by callers change this field's equals and hashCode.
        return mStatusBarVisibleStates;
    }

    public void setReadonly(Boolean readonly) {
        this.mReadonly = readonly;
    }

    public Boolean getReadonly() {
        return mReadonly;
    }

    public void setPlaceholder(String placeholder) {
        this.mPlaceholder = placeholder;
    }

    public String getPlaceholder() {
        return mPlaceholder;
    }

    public BarcodeSettings getBarcodeSettings() {
        return mBarcodeSettings;
    }

    public void setBarcodeSettings(BarcodeSettings barcodeSettings) {
        mBarcodeSettings = barcodeSettings;
    }

    public String getWidgetName() {
        return mWidgetName;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String mFilename) {
        // The parameter named mFilename shadows the field, so this.mFilename is needed for the
        // assignment to reach the field.
        this.mFilename = mFilename;
    }
}
