// Stand-in for com.bossbk.tablayout.OnTabSelectedListener (a QMUITabSegment fork no registry here serves);
// only the members the app calls.
package com.bossbk.tablayout;

public interface OnTabSelectedListener {
    void onTabSelected(int index);
}
