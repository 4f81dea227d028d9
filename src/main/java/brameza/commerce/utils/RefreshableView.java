/*
 * Frame layout that sees touches before its first child does. While the child is at its top, a
 * drag slides it down by half the drag distance, and the listener is called when the drag ends far
 * enough down.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器：内容在顶部时，向下拉超过 60dp 松手即刷新
 */
public class RefreshableView extends FrameLayout {
    private RefreshListener refreshListener;
    private float downY;
    private boolean pulling;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float pull = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A pull can start only when the child cannot scroll further up; the layout must
                // have a child here.
                pulling = !content.canScrollVertically(-1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a 200px drag moves the content 100px, while upward drags keep it at 0.
                if (pulling) content.setTranslationY(Math.max(pull, 0) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                boolean refresh = pulling && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && pull > 60 * getResources().getDisplayMetrics().density;
                pulling = false;
                if (refresh && refreshListener != null) refreshListener.onRefresh(this);
                break;
        }
        // Events are always passed on, so the child still scrolls and receives taps.
        return super.dispatchTouchEvent(ev);
    }

    public interface RefreshListener {
        void onRefresh(RefreshableView refreshableView);
    }
}
