// Stand-in for the BottomBar library's com.roughike.bottombar.OnTabSelectListener.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
