// Stand-in for the BottomBar library's com.roughike.bottombar.BottomBarTab: one tab showing its icon and title,
// its title blue when selected and dark grey otherwise.
package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {
    /**
     * The colours are fixed here, whereas the BottomBar library takes a tab's active and inactive
     * colours from the bar's settings.
     */
    private static final int ACTIVE_COLOR = 0xFF1565C0;
    private static final int INACTIVE_COLOR = 0xFF616161;
    private final TextView titleView;

    BottomBarTab(Context context, int id, String title, int icon) {
        super(context);
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        }
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(12);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        titleView.setTextColor(selected ? ACTIVE_COLOR : INACTIVE_COLOR);
    }
}
