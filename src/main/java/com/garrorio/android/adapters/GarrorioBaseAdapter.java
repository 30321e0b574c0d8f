package com.garrorio.android.adapters;

import android.widget.BaseAdapter;

/**
 * Common base of the app's list adapters. Rows are identified by their position unless an adapter
 * says otherwise.
 */
public abstract class GarrorioBaseAdapter extends BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }
}
