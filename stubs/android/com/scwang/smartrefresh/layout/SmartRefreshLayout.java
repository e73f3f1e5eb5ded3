// Stand-in for SmartRefreshLayout 1.x: a FrameLayout around one scrolling child that asks its listener for more when pulled past the end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private OnLoadmoreListener loadmoreListener;
    private ProgressBar footer;
    private boolean enableRefresh = true, loading, pulled;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    /**
     * This only stores the flag, because this stub has no pull-down refresh at all. In the
     * library, the flag turns its pull-to-refresh header on and off.
     */
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    /**
     * This only sets the overscroll mode of a first child that exists at call time. In the
     * library, the flag controls the layout's own bounce past the content's ends.
     */
    public void setEnableOverScrollBounce(boolean enable) {
        if (getChildCount() > 0) getChildAt(0).setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public boolean isLoading() {
        return loading;
    }

    public void finishLoadmore() {
        loading = false;
        if (footer != null) footer.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulled && downY - ev.getY() > touchSlop
                && getChildCount() > 0 && !getChildAt(0).canScrollVertically(1)) {
            pulled = true;
            loadmore();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadmore() {
        if (loading || loadmoreListener == null) return;
        loading = true;
        if (footer == null) {
            footer = new ProgressBar(getContext());
            addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        footer.setVisibility(VISIBLE);
        loadmoreListener.onLoadmore(this);
    }
}
