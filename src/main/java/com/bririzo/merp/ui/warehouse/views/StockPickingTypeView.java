/*
 * Shows one StockPickingType as its display name and a count of ready pickings. Both texts are
 * rendered through displayValue, which runs after inflation and again on each setRecord call.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;

public class StockPickingTypeView extends RelativeLayout{

    private TextView mDisplayNameView;
    private TextView mPickingsCountView;

    private StockPickingType mRecord;

    public StockPickingTypeView(Context context) {
        super(context);
    }

    public StockPickingTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockPickingTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDisplayNameView = (TextView) findViewById(R.id.display_name);
        mPickingsCountView = (TextView) findViewById(R.id.pickings_count);
        // Usually runs with no record yet, so both texts start blank. setRecord must only be
        // called after this point, because displayValue writes to these views.
        displayValue();
    }

    private void displayValue(){
        if(mRecord == null){
            mDisplayNameView.setText("");
            mPickingsCountView.setText("");
        }else{
            mDisplayNameView.setText(mRecord.getDisplayName());
            int readyCount = mRecord.getReadyCount();
            // The count line appears only when the count is positive. For example, 3 shows "3
            // picking(s)", while 0 or a negative count leaves the line empty.
            if(readyCount > 0){
                mPickingsCountView.setText(readyCount + " picking(s)");
            }else{
                mPickingsCountView.setText("");
            }
        }
    }

    /**
     * The record replaces any earlier one, and passing null blanks both texts.
     */
    public void setRecord(StockPickingType record){
        mRecord = record;
        displayValue();
    }
}
