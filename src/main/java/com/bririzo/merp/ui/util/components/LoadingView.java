/*
 * Overlay that shows a spinner with a loading message, a failure message with a reload button, or
 * nothing. Public calls only post messages to a Handler on the main looper, so view changes always
 * run on the main thread. The latest visibility request wins, because each start or stop call
 * removes pending visibility messages before posting its own a few milliseconds later. Progress
 * text is posted separately. Child views are inflated in onFinishInflate, so that must have run
 * before the other methods are used.
 */
package com.bririzo.merp.ui.util.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririzo.merp.R;

public class LoadingView extends LinearLayout {

    /**
     * The first three codes change visibility and are cleared together; the fourth only updates
     * the title.
     */
    private static final int MSG_STOP_OK = 1;
    private static final int MSG_STOP_RELOAD = 2;
    private static final int MSG_START = 3;
    private static final int MSG_PUBLISH_PROGRESS = 4;

    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_OK:
                    setVisibility(GONE);
                    break;

                case MSG_STOP_RELOAD:
                    setVisibility(VISIBLE);
                    mProgressBar.setVisibility(GONE);
                    mReloadBtn.setVisibility(VISIBLE);
                    mTitle.setText(R.string.message_failed_to_load);
                    break;

                case MSG_START:
                    setVisibility(VISIBLE);
                    mProgressBar.setVisibility(VISIBLE);
                    mReloadBtn.setVisibility(GONE);
                    mTitle.setText(R.string.progress_loading);
                    break;

                case MSG_PUBLISH_PROGRESS:
                    String text = (String) msg.obj;
                    mTitle.setText(text);
                    break;
            }
        }
    };

    /**
     * Set at once by start and stop calls, before the posted message changes the screen, so it
     * follows the latest request rather than what is shown.
     */
    private boolean isLoading;
    private ProgressBar mProgressBar;
    private Button mReloadBtn;
    private TextView mTitle;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.component_loading_view, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mReloadBtn = (Button) findViewById(R.id.btn_reload);
        mTitle = (TextView) findViewById(R.id.progress_title);
    }

    public void setOnReloadClickListener(View.OnClickListener listener) {
        mReloadBtn.setOnClickListener(listener);
    }

    private void cleanVisibilityMessages() {
        mHandler.removeMessages(MSG_STOP_OK);
        mHandler.removeMessages(MSG_STOP_RELOAD);
        mHandler.removeMessages(MSG_START);
    }

    public void startLoading() {
        isLoading = true;
        cleanVisibilityMessages();
        // A stop call within these 5 ms removes this message, so the spinner never appears.
        mHandler.sendEmptyMessageDelayed(MSG_START, 5);
    }

    public void stopLoading(boolean withReload, long delayedTime) {
        isLoading = false;
        cleanVisibilityMessages();
        // delayedTime is added to the base 5 ms; for example 1000 applies the result after 1005 ms
        // unless another start or stop call comes first.
        mHandler.sendEmptyMessageDelayed(withReload ? MSG_STOP_RELOAD : MSG_STOP_OK, 5 + delayedTime);
    }

    public void stopLoading() {
        stopLoading(false);
    }

    public void stopLoading(boolean withReload) {
        isLoading = false;
        cleanVisibilityMessages();
        mHandler.sendEmptyMessageDelayed(withReload ? MSG_STOP_RELOAD : MSG_STOP_OK, 5);
    }

    public void setProgress(int template, float value) {
        String stringValue = getContext().getString(template, value);
        mHandler.removeMessages(MSG_PUBLISH_PROGRESS);
        // Only the newest progress text is kept: a new call within 80 ms replaces the pending one,
        // and stop calls do not remove it.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_PUBLISH_PROGRESS, stringValue), 80);
    }

    public boolean isLoading() {
        return isLoading;
    }
}
