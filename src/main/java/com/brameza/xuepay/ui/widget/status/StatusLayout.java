/*
 * Lays a full-size panel with a message and a retry button over the layout's other children for
 * the loading, failure, offline and error states. Every public show method goes through show,
 * which builds the panel on first use and afterwards only restyles it; showContent hides it. The
 * panel is clickable, so touches do not reach the page beneath while it is visible.
 */
package com.brameza.xuepay.ui.widget.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 页面状态：在网页上方盖一层（加载中、加载失败、网络错误、出错），带重试按钮
 */
public class StatusLayout extends FrameLayout {
    private LinearLayout overlay;
    private TextView message;
    private Button retry;

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading(int color) {
        show(color, R.string.status_loading, null);
    }

    public void showContent() {
        if (overlay != null) {
            overlay.setVisibility(GONE);
        }
    }

    public void showLoadFailed(int color, OnClickListener listener) {
        show(color, R.string.err_load_data, listener);
    }

    public void showNetworkError(int color, OnClickListener listener) {
        show(color, R.string.err_network_unaviliable, listener);
    }

    public void showError(int color, OnClickListener listener) {
        show(color, R.string.status_error, listener);
    }

    private void show(int color, int text, OnClickListener listener) {
        // The panel is built lazily, so a StatusLayout that never shows a state adds no children,
        // and later calls reuse the same three views.
        if (overlay == null) {
            overlay = new LinearLayout(getContext());
            overlay.setOrientation(LinearLayout.VERTICAL);
            overlay.setGravity(Gravity.CENTER);
            overlay.setClickable(true);
            message = new TextView(getContext());
            message.setId(R.id.status_message);
            retry = new Button(getContext());
            retry.setId(R.id.status_retry);
            retry.setText(R.string.status_retry);
            overlay.addView(message);
            overlay.addView(retry);
            addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        overlay.setBackgroundColor(color);
        message.setText(text);
        retry.setOnClickListener(listener);
        // Loading passes a null listener, so its panel has no retry button. Because the same
        // button is reused, its listener is replaced on every call.
        retry.setVisibility(listener == null ? GONE : VISIBLE);
        overlay.setVisibility(VISIBLE);
    }
}
