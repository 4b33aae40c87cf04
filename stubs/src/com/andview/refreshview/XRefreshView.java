// Stand-in for the XRefreshView library's XRefreshView: only the members this app calls.
package com.andview.refreshview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Pull-to-refresh container around one content view (a list, a scroll view, or the empty view
 * LoadViewHelper puts in its place).
 * <ul>
 * <li>Pulling down while the content is at its top (pull refresh enabled) shows the header; released
 * past the header's height it starts a refresh: the header stays and the listener's onRefresh() is
 * called. startRefresh() does the same from code. stopRefresh() hides the header again.</li>
 * <li>Pulling up while the content is at its bottom (pull load enabled) shows a footer; released
 * past its height it calls onLoadMore(false) and stays until stopLoadMore().</li>
 * </ul>
 * The header is a text line by default; setCustomHeaderView replaces it, and a header that
 * implements {@link IHeaderCallBack} is told the states and moves.
 */
public class XRefreshView extends FrameLayout {

    private static final int ANIM_DURATION = 250;
    /** The view moves half the finger's distance. */
    private static final float DRAG_RATE = 0.5f;

    private static final int STATE_NONE = 0;
    private static final int STATE_NORMAL = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_FINISH = 4;

    private View headerView;
    private IHeaderCallBack headerCallBack;
    private TextView footerView;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean pinnedContent;
    private SimpleXRefreshListener listener;

    private boolean refreshing;
    private boolean loading;
    private int headerState = STATE_NONE;
    /** > 0: header shown by that many px; < 0: footer shown. */
    private int offsetY;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean draggingDown;
    private ValueAnimator animator;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
        DefaultHeaderView defaultHeader = new DefaultHeaderView(context);
        headerView = defaultHeader;
        headerCallBack = defaultHeader;
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView = makeTextLine(context);
        footerView.setText("上拉加载更多");
        footerView.setVisibility(GONE);
        addView(footerView, 1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView makeTextLine(Context context) {
        TextView textView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        return textView;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * true: the content stays in place while the header is pulled down over it;
     * false: the content moves down with the header.
     */
    public void setPinnedContent(boolean pinned) {
        pinnedContent = pinned;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the header; if it implements IHeaderCallBack it is told states and moves.
     */
    public void setCustomHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        headerCallBack = header instanceof IHeaderCallBack ? (IHeaderCallBack) header : null;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addView(header, 0, params);
        headerState = STATE_NONE;
    }

    /**
     * Shows the header in its refreshing state and calls the listener's onRefresh(); does nothing
     * when pull refresh is disabled or a refresh or load is already running.
     */
    public void startRefresh() {
        if (!pullRefreshEnable || refreshing || loading) {
            return;
        }
        doRefresh();
    }

    /** Ends a running refresh: the header reports finish and slides away. */
    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        setHeaderState(STATE_FINISH);
        animateTo(0);
    }

    /** Ends a running load-more: the footer slides away. */
    public void stopLoadMore() {
        if (!loading) {
            return;
        }
        loading = false;
        footerView.setText("上拉加载更多");
        animateTo(0);
    }

    private void doRefresh() {
        refreshing = true;
        setHeaderState(STATE_REFRESHING);
        if (getHeaderHeight() > 0) {
            animateTo(getHeaderHeight());
        } else {
            // Not laid out yet: show the header once its height is known.
            post(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        animateTo(getHeaderHeight());
                    }
                }
            });
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void doLoadMore() {
        loading = true;
        footerView.setText("正在加载...");
        animateTo(-footerView.getHeight());
        if (listener != null) {
            listener.onLoadMore(false);
        }
    }

    private int getHeaderHeight() {
        if (headerCallBack != null && headerCallBack.getHeaderHeight() > 0) {
            return headerCallBack.getHeaderHeight();
        }
        return headerView == null ? 0 : headerView.getHeight();
    }

    private void setHeaderState(int state) {
        if (state == headerState) {
            return;
        }
        headerState = state;
        if (headerCallBack == null) {
            return;
        }
        switch (state) {
            case STATE_NORMAL:
                headerCallBack.onStateNormal();
                break;
            case STATE_READY:
                headerCallBack.onStateReady();
                break;
            case STATE_REFRESHING:
                headerCallBack.onStateRefreshing();
                break;
            case STATE_FINISH:
                headerCallBack.onStateFinish(true);
                break;
            default:
                break;
        }
    }

    private boolean isContent(View child) {
        return child != headerView && child != footerView;
    }

    private boolean canContentScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child) && child.getVisibility() == VISIBLE
                    && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    private void applyOffset(int offset) {
        int delta = offset - offsetY;
        offsetY = offset;
        if (headerView != null) {
            headerView.setTranslationY(Math.max(offset, 0));
        }
        footerView.setTranslationY(Math.min(offset, 0));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child)) {
                child.setTranslationY(pinnedContent && offset > 0 ? 0 : offset);
            }
        }
        if (offset >= 0 && delta != 0) {
            int headerHeight = getHeaderHeight();
            double percent = headerHeight > 0 ? (double) offset / headerHeight : 0;
            if (headerCallBack != null) {
                headerCallBack.onHeaderMove(percent, offset, delta);
            }
            if (listener != null) {
                listener.onHeaderMove(percent, offset);
            }
        }
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (target == offsetY) {
            return;
        }
        animator = ValueAnimator.ofInt(offsetY, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (offsetY == 0 && !refreshing) {
                    headerState = STATE_NONE;
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header sits just above the top edge and the footer just below the bottom edge;
        // translation brings them in.
        int width = right - left;
        if (headerView != null) {
            int h = headerView.getMeasuredHeight();
            headerView.layout(getPaddingLeft(), -h, width - getPaddingRight(), 0);
        }
        int height = bottom - top;
        footerView.layout(getPaddingLeft(), height, width - getPaddingRight(),
                height + footerView.getMeasuredHeight());
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The header is drawn last so it shows over pinned content.
        int headerIndex = headerView == null ? -1 : indexOfChild(headerView);
        if (headerIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return headerIndex;
        }
        return i < headerIndex ? i : i + 1;
    }

    private boolean tryStartDrag(float y) {
        float dy = y - downY;
        if (refreshing || loading) {
            return false;
        }
        if (dy > touchSlop && pullRefreshEnable && !canContentScroll(-1)) {
            draggingDown = true;
        } else if (dy < -touchSlop && pullLoadEnable && !canContentScroll(1)) {
            draggingDown = false;
        } else {
            return false;
        }
        dragging = true;
        lastY = y;
        if (animator != null) {
            animator.cancel();
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    tryStartDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !tryStartDrag(y)) {
                    return true;
                }
                int move = (int) ((y - lastY) * DRAG_RATE);
                if (move == 0) {
                    return true;
                }
                lastY = y;
                if (draggingDown) {
                    int offset = Math.max(0, offsetY + move);
                    applyOffset(offset);
                    int headerHeight = getHeaderHeight();
                    setHeaderState(headerHeight > 0 && offset >= headerHeight ? STATE_READY : STATE_NORMAL);
                } else {
                    int offset = Math.min(0, offsetY + move);
                    applyOffset(offset);
                    footerView.setText(-offset >= footerView.getHeight() ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (draggingDown) {
            int headerHeight = getHeaderHeight();
            if (headerHeight > 0 && offsetY >= headerHeight) {
                doRefresh();
            } else {
                animateTo(0);
            }
        } else {
            int footerHeight = footerView.getHeight();
            if (footerHeight > 0 && -offsetY >= footerHeight) {
                doLoadMore();
            } else {
                footerView.setText("上拉加载更多");
                animateTo(0);
            }
        }
    }

    /**
     * Listener with empty defaults; callers override what they need.
     */
    public static class SimpleXRefreshListener {

        /** A refresh started (pull released past the header, or startRefresh()). */
        public void onRefresh() {
        }

        /** A load-more started (pull up released past the footer). */
        public void onLoadMore(boolean isSilence) {
        }

        /**
         * The header moved.
         *
         * @param headerMovePercent visible part of the header / header height
         * @param offsetY           visible height of the header in px
         */
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }

    /** Header used until setCustomHeaderView: one line of state text. */
    private static class DefaultHeaderView extends TextView implements IHeaderCallBack {

        DefaultHeaderView(Context context) {
            super(context);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
            setText("下拉刷新");
        }

        @Override
        public void onStateNormal() {
            setText("下拉刷新");
        }

        @Override
        public void onStateReady() {
            setText("松开刷新");
        }

        @Override
        public void onStateRefreshing() {
            setText("正在刷新...");
        }

        @Override
        public void onStateFinish(boolean success) {
            setText(success ? "刷新完成" : "刷新失败");
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
        }

        @Override
        public int getHeaderHeight() {
            return getHeight();
        }
    }
}
