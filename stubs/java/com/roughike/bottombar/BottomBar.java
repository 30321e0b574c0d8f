// Stand-in for the BottomBar library's com.roughike.bottombar.BottomBar: a row of tabs read from the XML resource
// named by the layout attribute bb_tabXmlResource (<tabs><tab id=".." title=".." icon=".."/></tabs>). The first
// tab starts selected; selecting a tab tells the select listener, selecting the current one the reselect listener.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int current = -1;
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                readTabs(attrs.getAttributeResourceValue(i, 0));
            }
        }
        if (!tabs.isEmpty()) {
            current = 0;
            tabs.get(0).setSelected(true);
        }
    }

    private void readTabs(int xmlResource) {
        try (XmlResourceParser parser = getResources().getXml(xmlResource)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int titleResource = parser.getAttributeResourceValue(null, "title", 0);
                String title = titleResource != 0 ? getResources().getString(titleResource)
                        : parser.getAttributeValue(null, "title");
                final int position = tabs.size();
                BottomBarTab tab = new BottomBarTab(getContext(), parser.getAttributeResourceValue(null, "id", View.NO_ID),
                        title, parser.getAttributeResourceValue(null, "icon", 0));
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTabAtPosition(position);
                    }
                });
                tabs.add(tab);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the tabs of BottomBar", e);
        }
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    public void selectTabAtPosition(int position) {
        BottomBarTab tab = tabs.get(position);
        if (position == current) {
            if (reselectListener != null) {
                reselectListener.onTabReSelected(tab.getId());
            }
            return;
        }
        if (current >= 0) {
            tabs.get(current).setSelected(false);
        }
        current = position;
        tab.setSelected(true);
        if (selectListener != null) {
            selectListener.onTabSelected(tab.getId());
        }
    }

    /**
     * Only stores the listener: the BottomBar library's setOnTabSelectListener also reports the
     * current tab to the new listener at once, while this stub calls it only on later selections.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }
}
