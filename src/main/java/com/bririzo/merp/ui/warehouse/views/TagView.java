/*
 * Shows a wrapping row of selectable filter chips, one inflated button per FilterItem in mTags.
 * Every change to the list goes through drawTags, which discards all child views and rebuilds
 * them, so the views hold no state beyond what each FilterItem holds. Nothing is drawn until the
 * first global layout pass sets mInitialized, and tags added earlier appear at that point. A click
 * toggles a tag on its own, or, when multi-select is off, also clears every other tag.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.bririzo.merp.R;

import java.util.ArrayList;
import java.util.List;

public class TagView extends FlexboxLayout {
    /**
     * Live backing list: getTags hands out this same instance, and addTags replaces it with a new
     * one.
     */
    private List<FilterItem> mTags = new ArrayList<>();
    private OnTagClickListener mClickListener;
    private OnTagDeleteListener mDeleteListener;
    private OnTagLongClickListener mTagLongClickListener;
    private LayoutInflater mInflater;

    private int tagMargin;
    private int topMargin;
    /**
     * True lets several tags be checked at once; false makes a click uncheck every other tag.
     */
    private boolean isMultiSelect = true;

    public TagView(Context context) {
        super(context, null);
        initialize(context, null, 0);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    public interface OnTagClickListener {
        void onTagClick(FilterItem value, int position);
    }
    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, FilterItem tag, int position);
    }
    public interface OnTagLongClickListener {
        void onTagLongClick(FilterItem tag, int position);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mClickListener = listener;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.isMultiSelect = multiSelect;
    }

    /**
     * Set once by the first global layout callback. Until then drawTags returns at once, so tags
     * added before layout are only rendered on that callback.
     */
    private boolean mInitialized = false;
    private void initialize(Context context, AttributeSet attrs, int defStyle) {

        setFlexWrap(FlexWrap.WRAP);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!mInitialized) {
                mInitialized = true;
                drawTags();
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TagView, defStyle, defStyle);

        // Both margins read styleable index 1 and fall back to 4dp, converted to pixels for the
        // current display density.
        tagMargin = (int) a.getDimension(1, dipToPx(getContext(), 4F));
        topMargin = (int) a.getDimension(1, dipToPx(getContext(), 4F));

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void drawTags() {
        if (!mInitialized) {
            return;
        }

        // Full rebuild: the positions captured below are recomputed each time, so after remove(0)
        // the former second tag reports position 0.
        removeAllViews();

        int position = 0;
        for (final FilterItem tag : mTags) {
            View view = mInflater.inflate(R.layout.component_filter_button, null);

            final TextView tv = view.findViewById(R.id.item_name);
            tv.setText(tag.getText());

            setBackground(tag.isChecked(), view, tv);

            int finalPosition = position;
            // The listener is told before the toggle, so it sees the tag's checked state from
            // before this click.
            view.setOnClickListener((v) -> {
                if (mClickListener != null) {
                    mClickListener.onTagClick(tag, finalPosition);
                }
                setCheck(tag, view, tv);
            });

            view.setOnLongClickListener(v -> {
                if (mTagLongClickListener != null) {
                    mTagLongClickListener.onTagLongClick(tag, finalPosition);
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            });

            LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Only left and top margins are set, spacing each chip from its previous neighbour and
            // from the row above.
            lp.leftMargin = tagMargin;
            lp.topMargin = topMargin;

            addView(view, lp);

            position++;
        }
    }

    /**
     * In multi-select only this view's colours are updated in place; single-select changes other
     * tags too, so it rebuilds every view.
     */
    private void setCheck(FilterItem item, View view, TextView textView) {
        if (isMultiSelect) {
            item.changeChecked();
            setBackground(item.isChecked(), view, textView);
        } else {
            unSelectOther(item);
        }
    }

    /**
     * Toggles the clicked tag and unchecks the rest, matched by equals(). Example: with A checked,
     * clicking B leaves B checked and A unchecked; clicking B again leaves none checked.
     */
    private void unSelectOther(FilterItem tag) {
        tag.changeChecked();
        for (FilterItem item : mTags) {
            if (!item.equals(tag)) {
                item.setChecked(false);
            }
        }
        drawTags();
    }

    private void setBackground(boolean isChecked, View view, TextView textView) {
        view.setBackgroundResource(isChecked ?  R.drawable.bg_filter_button_checked : R.drawable.bg_filter_button);
        // Checked chips get white text on the checked background; unchecked chips get black text
        // on the normal one.
        textView.setTextColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
    }

    // add item
    public void addTag(FilterItem tag) {
        mTags.add(tag);
        drawTags();
    }

    /**
     * Null leaves the current tags untouched; any other list, even an empty one, replaces them
     * with a copy of its elements.
     */
    public void addTags(List<FilterItem> tagList) {
        if (tagList == null) {
            return;
        }
        mTags = new ArrayList<>();
        if (tagList.isEmpty()) {
            drawTags();
        }
        for (FilterItem t : tagList) {
            mTags.add(t);
        }
        drawTags();
    }

    public List<FilterItem> getTags() {
        return mTags;
    }

    /**
     * Indexes at or beyond the current size are ignored and cause no redraw.
     */
    public void remove(int index) {
        if (index < mTags.size()) {
            mTags.remove(index);
            drawTags();
        }
    }

    private int dipToPx(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, metrics);
    }
}
