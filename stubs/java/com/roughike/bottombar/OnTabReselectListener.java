// Stand-in for the BottomBar library's com.roughike.bottombar.OnTabReselectListener.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
