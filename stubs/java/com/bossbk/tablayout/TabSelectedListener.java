// Stand-in for com.bossbk.tablayout.TabSelectedListener (a QMUITabSegment fork no registry here serves);
// only the members the app calls.
package com.bossbk.tablayout;

public abstract class TabSelectedListener implements OnTabSelectedListener {
    public TabSelectedListener() {
    }
}
