package com.garrorio.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the player queue. Its nested interfaces mirror ViewPager's, and as they extend
 * them, ViewPager's setPageTransformer and setOnPageChangeListener take them as they are.
 */
public class VelocityViewPager extends ViewPager {

    public interface PageTransformer extends ViewPager.PageTransformer {
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public VelocityViewPager(Context context) {
        super(context);
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
