/*
 * Displays a banner view with a message and an optional positive button. Every constructor
 * inflates the banner_view layout into this frame through init and caches the message and button
 * text views. The setters then change the label text, the button's visibility and the click
 * listener. The lookup also runs again in onFinishInflate when the view comes from XML, so the
 * cached references point at the inflated children in both paths.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bririzo.merp.R;

public class BannerView extends FrameLayout {

    private TextView bannerMessage;
    private TextView positiveBtn;

    /**
     * The setters below need this lookup. onFinishInflate runs only when the view is inflated from
     * XML, so init also performs it for views built in code.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bannerMessage = findViewById(R.id.banner_message);
        positiveBtn = findViewById(R.id.btn_ok);
    }

    public BannerView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    /**
     * Like the other setters, this needs bannerMessage to have been found by init or
     * onFinishInflate. It takes a resource id, not literal text.
     */
    public void setMessage(@StringRes int resMessage){
        bannerMessage.setText(resMessage);
    }

    public void setPositiveBtnLabel(@StringRes int resLabel){
        positiveBtn.setText(resLabel);
    }

    public void setPositiveBtnVisibility(boolean visible){
        // GONE rather than INVISIBLE, so a hidden button also frees its space in the banner
        // layout.
        positiveBtn.setVisibility(visible ? VISIBLE: GONE);
    }

    public void setPositiveAction(View.OnClickListener listener){
        positiveBtn.setOnClickListener(listener);
    }

    /**
     * Passing this as the root attaches the inflated layout as children of the frame. Because of
     * that, the findViewById calls that follow can locate banner_message and btn_ok. The attribute
     * set is accepted but not read here.
     */
    private void init(AttributeSet set) {
        // Setup view
        LayoutInflater.from(getContext()).inflate(R.layout.banner_view, this);
        bannerMessage = findViewById(R.id.banner_message);
        positiveBtn = findViewById(R.id.btn_ok);
    }
}
