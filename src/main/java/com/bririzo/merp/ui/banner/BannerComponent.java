/*
 * Header view that shows the text of one BannerData and opens its URL when tapped. Its content
 * layout is inflated into the view once XML inflation finishes. After that, setData and the close
 * button both go through refreshBannerState to decide visibility. Closing is remembered in
 * mUserClosed, so data set later does not bring the banner back.
 */
package com.bririzo.merp.ui.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.dto.response.BannerData;
import com.bririzo.merp.util.ValueHelper;

/**
 * Small header banner, which should be displayed on client side with data fetched from server
 */
public class BannerComponent extends FrameLayout implements View.OnClickListener {
    private TextView mBannerTextData;
    private BannerData mData;
    /**
     * Set by the close button and never reset in this class.
     */
    private boolean mUserClosed;

    public BannerComponent(Context context) {
        super(context);
    }

    public BannerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The content is attached to this FrameLayout here rather than in the constructors, so the
        // child views exist only after inflation from XML completes.
        inflate(getContext(), R.layout.component_banner_content, this);

        // find controls
        mBannerTextData = (TextView) findViewById(R.id.banner_text_data);

        // add listeners
        ImageButton closeBtn = (ImageButton) findViewById(R.id.banner_close_btn);
        closeBtn.setOnClickListener(createCloseListener());
        setClickable(true);
        setOnClickListener(this);

        // initial state for component
        refreshBannerState();
    }

    private OnClickListener createCloseListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserClosed = true;
                refreshBannerState();
            }
        };
    }

    private void refreshBannerState() {
        if (mUserClosed || mData == null || ValueHelper.isEmpty(mData.getText())) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mBannerTextData.setText(mData.getText());
        }
    }

    public void setData(BannerData data) {
        Log.d("mERP", "BannerComponent.setData(" + data + ")");
        mData = data;
        refreshBannerState();
    }

    @Override
    public void onClick(View v) {
        // A tap with no data or an empty URL does nothing; otherwise an ACTION_VIEW intent is
        // started, and any exception from it, such as no activity able to handle the URL, is
        // caught and dropped.
        if (mData != null && !ValueHelper.isEmpty(mData.getUrl())) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mData.getUrl()));
                getContext().startActivity(i);
            } catch (Exception ignore) {
            }
        }
    }
}
