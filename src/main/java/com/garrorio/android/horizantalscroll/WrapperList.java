package com.garrorio.android.horizantalscroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontally scrolling row showing every view of its adapter side by side. The row is built
 * again whenever the adapter reports a change, with fresh views each time, since the adapters'
 * rows differ by type (content, ad, discover-more tile).
 */
public class WrapperList extends HorizontalScrollView {
    private final LinearLayout mRow;
    private BaseAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public WrapperList(Context context) {
        this(context, null);
    }

    public WrapperList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the adapter (the previous one is no longer observed) and shows its views. The
     * views come from the adapter, which holds its own context.
     */
    public void setAdapter(Context context, BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    private void fill() {
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // An adapter that fails to bind a row returns null; that row is left out.
            View item = mAdapter.getView(i, null, mRow);
            if (item != null) {
                mRow.addView(item);
            }
        }
    }
}
