package com.garrorio.android.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user swipe rows of a ListView away, with undo. A row dragged sideways past a third of
 * the list's width slides out and its position becomes a pending dismiss; a drag released
 * earlier springs back. A pending dismiss is undone with undoPendingDismiss (the fragments do it
 * when the row is tapped) and carried out by processPendingDismisses, which also runs when a new
 * touch goes down on another row or, with makeScrollListener, when the list starts scrolling.
 * Carrying out means one onDismiss call with all pending positions, highest first.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(View listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final ArrayList<Integer> mPendingPositions = new ArrayList<>();
    private boolean mEnabled = true;
    private boolean mSwiping;
    private float mDownX, mDownY;
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /**
     * While disabled, touches are left to the list and no swipe starts.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * No swipe is looked for while the list scrolls under the finger, and the scroll carries out
     * the pending dismisses.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean touchScroll = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                setEnabled(!touchScroll);
                if (touchScroll) {
                    processPendingDismisses();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    public boolean existPendingDismisses(int position) {
        return mPendingPositions.contains(position);
    }

    /**
     * Brings the row back and forgets its dismiss.
     */
    public void undoPendingDismiss(int position) {
        if (mPendingPositions.remove(Integer.valueOf(position))) {
            restore(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));
        }
    }

    public void processPendingDismisses() {
        if (mPendingPositions.isEmpty()) {
            return;
        }
        Collections.sort(mPendingPositions, Collections.<Integer>reverseOrder());
        int[] positions = new int[mPendingPositions.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = mPendingPositions.get(i);
        }
        mPendingPositions.clear();
        // The slid-out views are reused for the rows that move up, so they are put back first.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            restore(mListView.getChildAt(i));
        }
        mCallbacks.onDismiss(mListView, positions);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (!mEnabled) {
                    return false;
                }
                View row = rowAt((int) event.getX(), (int) event.getY());
                int position = row == null ? ListView.INVALID_POSITION : mListView.getPositionForView(row);
                if (!mPendingPositions.isEmpty() && !mPendingPositions.contains(position)) {
                    processPendingDismisses();
                    return false;
                }
                if (row != null && position != ListView.INVALID_POSITION && !mPendingPositions.contains(position)
                        && mCallbacks.canDismiss(position)) {
                    mDownView = row;
                    mDownPosition = position;
                    mDownX = event.getX();
                    mDownY = event.getY();
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDownView == null || !mEnabled) {
                    return false;
                }
                float deltaX = event.getX() - mDownX;
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(event.getY() - mDownY)) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list forgets the press, so the swipe neither scrolls nor clicks it.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth()));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                boolean swiped = mSwiping;
                if (mSwiping) {
                    float deltaX = event.getX() - mDownX;
                    if (Math.abs(deltaX) > mListView.getWidth() / 3f) {
                        mDownView.setTranslationX(deltaX > 0 ? mListView.getWidth() : -mListView.getWidth());
                        mDownView.setAlpha(0f);
                        mPendingPositions.add(mDownPosition);
                    } else {
                        restore(mDownView);
                    }
                }
                reset();
                return swiped;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    restore(mDownView);
                }
                reset();
                return false;
        }
        return false;
    }

    private View rowAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private static void restore(View row) {
        if (row != null) {
            row.setTranslationX(0f);
            row.setAlpha(1f);
        }
    }

    private void reset() {
        mSwiping = false;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
    }
}
