/*
 * Shows a label and a value as two TextViews found by the ids label and value. Those views come
 * either from a layout resource named in the XML attributes, which is inflated into this layout,
 * or from child views declared in XML and picked up in onFinishInflate. The setters, colour
 * helpers and getters all work on those two views, so one of these sources must supply them before
 * any setter is called; the context-only constructor supplies neither. Instance state keeps only
 * the label and value text, saved by this view itself instead of by its children.
 */
package com.bririzo.merp.ui.widgets.text.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;

import com.bririzo.merp.R;

/**
 * Reusable component to represent label and value
 */
public class SimpleTextField extends LinearLayout {
	private TextView mLabel;
	private TextView mValue;
	/**
	 * Value colour as first read from the layout, used by resetValueTextColor to undo
	 * setTextColor.
	 */
	private int defTextColor;

	public SimpleTextField(final Context context) {
		super(context);
		applyAttributes(null);
	}

	public SimpleTextField(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public SimpleTextField(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SimpleTextField(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAttributes(attrs);
	}

	/**
	 * Reads the styleable at index 0 as a layout resource and at index 1 as a label string.
	 * getResourceId returns 0 when either is absent, so the checks against zero skip inflation or
	 * labelling. With attrs null nothing is read, and both views stay unset until onFinishInflate.
	 */
	private void applyAttributes(final AttributeSet attrs) {
		if (attrs == null) {
			return;
		}

		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleTextField, 0, 0);
		try {
			final int layoutRes = a.getResourceId(0, 0);
			final int labelResId = a.getResourceId(1, 0);

			// Check if layout file was parsed before set label
			if (layoutRes > 0) {
				// Attaching to this makes the inflated views children of this layout, so
				// findViewById below can reach them; the layout must contain a TextView with id
				// value, since its colour is read at once.
				LayoutInflater.from(getContext()).inflate(layoutRes, this);

				// Get inner views
				mLabel = (TextView) findViewById(R.id.label);
				mValue = (TextView) findViewById(R.id.value);
				// The colour is captured right after inflation, before any setTextColor call, so
				// resetValueTextColor restores the layout's own colour. For value views declared
				// as XML children it is captured in onFinishInflate.
				defTextColor = mValue.getCurrentTextColor();
			}

			// Set label
			if (mLabel != null && labelResId > 0) {
				mLabel.setText(labelResId);
			}
		} finally {
			// Recycled in finally so the TypedArray is returned even when inflation throws.
			a.recycle();
		}
	}

	@VisibleForTesting
	public TextView getValueView() {
		return mValue;
	}

	/**
	 * Runs after XML children are added; fields already set from the inflated layout are kept, so
	 * only a null field is filled from the children.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Try get label view, if it was not get yet
		if (mLabel == null) {
			mLabel = (TextView) findViewById(R.id.label);
		}

		// Try get value view, if it was not get yet
		if (mValue == null) {
			mValue = (TextView) findViewById(R.id.value);
			if (mValue != null) {
				defTextColor = mValue.getCurrentTextColor();
			}
		}
	}

	public void setTextColor(@ColorInt int color) { mValue.setTextColor(color); }

	public void resetValueTextColor() {
		mValue.setTextColor(defTextColor);
	}

	public void setLabel(@StringRes final int labelResId) {
		mLabel.setText(labelResId);
	}

	public void setLabel(CharSequence label) {
		mLabel.setText(label);
	}

	public void setValue(@StringRes final int valueResId) {
		mValue.setText(valueResId);
	}

	public void setValue(CharSequence value) {
		mValue.setText(value);
	}

	public void setValueVisibility(boolean visible) {
		mValue.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setData(@StringRes final int labelResId, @StringRes final int valueResId) {
		setLabel(labelResId);
		setValue(valueResId);
	}

	public void setData(@StringRes final int labelResId, CharSequence value) {
		setLabel(labelResId);
		setValue(value);
	}

	public void setData(CharSequence label, CharSequence value) {
		setLabel(label);
		setValue(value);
	}

	public void setData(CharSequence label, @StringRes final int valueResId) {
		setLabel(label);
		setValue(valueResId);
	}

	/**
	 * Returns an empty string instead of failing when no label view was found, which also keeps
	 * saved state free of null text.
	 */
	public String getLabel() {
		return mLabel != null ? mLabel.getText().toString() : "";
	}

	public String getValue() {
		return mValue != null ? mValue.getText().toString() : "";
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, getLabel(), getValue());
	}

	/**
	 * The cast assumes the state came from onSaveInstanceState above; the label is restored only
	 * when a label view exists, while the value is always set.
	 */
	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		final SavedState savedState = (SavedState) state;

		super.onRestoreInstanceState(savedState.getSuperState());
		if (mLabel != null) {
			setLabel(savedState.getLabel());
		}
		setValue(savedState.getValue());
	}

	/**
	 * Freezing only this view keeps the inner TextViews, which share the ids label and value
	 * across every SimpleTextField, from saving state under the same ids, where one field would
	 * overwrite another; their text travels in SavedState instead.
	 */
	@Override
	protected void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}

	private static class SavedState extends BaseSavedState {
		private final String mLabel;
		private final String mValue;

		/**
		 * Reads in the same order writeToParcel writes: parent state, then label, then value.
		 */
		public SavedState(final Parcel in) {
			super(in);
			mLabel = in.readString();
			mValue = in.readString();
		}

		public SavedState(final Parcelable superState, final String label, final String value) {
			super(superState);
			mLabel = label;
			mValue = value;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(mLabel);
			dest.writeString(mValue);
		}

		/**
		 * Get label
		 * @return String!
		 */
		public String getLabel() {
			return mLabel;
		}

		/**
		 * Get value
		 * @return String!
		 */
		public String getValue() {
			return mValue;
		}

		/**
		 * Parcel unmarshalling looks up this static field to rebuild SavedState through the Parcel
		 * constructor.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(final Parcel parcel) {
				return new SavedState(parcel);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};
	}
}
