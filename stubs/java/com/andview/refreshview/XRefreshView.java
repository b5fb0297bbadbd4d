// Stand-in for XRefreshView (com.huxq17.xrefreshview, not served here): a vertical container
// around one RecyclerView with pull-down refresh and load-more at the bottom, only the members
// the app calls.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private XRefreshViewListener listener;
    private RecyclerView.OnScrollListener userScrollListener;
    private RecyclerView recyclerView;
    private boolean pullLoadEnable;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;
    private float downY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView) child;
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        if (userScrollListener != null) {
                            userScrollListener.onScrollStateChanged(rv, newState);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        if (userScrollListener != null) {
                            userScrollListener.onScrolled(rv, dx, dy);
                        }
                        // Reaching the bottom by scrolling down loads the next page.
                        if (dy > 0 && autoLoadMore && !rv.canScrollVertically(1)) {
                            notifyLoadMore();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && recyclerView != null) {
            float dy = ev.getY() - downY;
            if (dy > 0 && !recyclerView.canScrollVertically(-1)) {
                return true;
            }
            if (dy < 0 && !recyclerView.canScrollVertically(1)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > 0) {
                // Any downward drag, however short, starts a refresh here. The library only
                // refreshes once its header has been pulled far enough, and this stub draws no
                // header at all.
                startRefresh();
            } else if (dy < 0) {
                notifyLoadMore();
            }
        }
        return true;
    }

    /** Starts a pull-down refresh as if the user had pulled the list. */
    public void startRefresh() {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        loadComplete = false;
        listener.onRefresh(true);
    }

    /** Asks for the next page, as reaching the bottom of the list does. */
    public void notifyLoadMore() {
        if (!pullLoadEnable || loadingMore || loadComplete || listener == null) {
            return;
        }
        loadingMore = true;
        listener.onLoadMore(false);
    }

    /**
     * Only clears the flag. The library also animates its header back, and this stub has no header
     * to hide.
     */
    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        loadingMore = false;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setOnRecyclerViewScrollListener(RecyclerView.OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * This setter and the four below have empty bodies here, so pinned time, horizontal-move
     * handling, release-to-load and the pull-up options have no effect, whereas the library
     * applies them.
     */
    public void setPinnedTime(int pinnedTime) {
    }

    public void setMoveForHorizontal(boolean isForHorizontalMove) {
    }

    public void enableReleaseToLoadMore(boolean enable) {
    }

    public void enableRecyclerViewPullUp(boolean enable) {
    }

    public void enablePullUpWhenLoadCompleted(boolean enable) {
    }
}
