// Stand-in for com.bossbk.tablayout.QMUITabSegment (a QMUITabSegment fork no registry here serves);
// only the members the app calls: a horizontal strip of text tabs with selected / normal colours and an
// indicator under the selected tab, that tells its listeners and a linked ViewPager which tab is selected.
package com.bossbk.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends HorizontalScrollView {
    private final LinearLayout content;
    private final TabAdapter adapter = new TabAdapter();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private int selectedColor = Color.BLACK;
    private int normalColor = Color.GRAY;
    private int tabTextSize;
    private int itemSpace;
    private Drawable indicator;
    private int currentIndex = -1;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        content = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                drawIndicator(canvas);
            }
        };
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setWillNotDraw(false);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static class Tab {
        private CharSequence text;

        public Tab(CharSequence text) {
            this.text = text;
        }

        public CharSequence getText() {
            return text;
        }
    }

    /** The tabs of the strip. */
    public class TabAdapter {
        private final List<Tab> tabs = new ArrayList<>();

        public int getSize() {
            return tabs.size();
        }

        public Tab getItem(int index) {
            return tabs.get(index);
        }
    }

    public TabAdapter getAdapter() {
        return adapter;
    }

    public QMUITabSegment addTab(Tab tab) {
        adapter.tabs.add(tab);
        notifyDataChanged();
        return this;
    }

    public void replaceTab(int index, Tab tab) {
        if (index < 0 || index >= adapter.tabs.size()) {
            return;
        }
        adapter.tabs.set(index, tab);
        notifyDataChanged();
    }

    /** Lays the tabs out again from the adapter, keeping the selection. */
    public void notifyDataChanged() {
        content.removeAllViews();
        for (int i = 0; i < adapter.tabs.size(); i++) {
            final int index = i;
            TextView view = new TextView(getContext());
            view.setText(adapter.tabs.get(i).getText());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            view.setOnClickListener(v -> selectTab(index));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                lp.leftMargin = itemSpace;
            }
            content.addView(view, lp);
        }
        if (currentIndex >= adapter.tabs.size()) {
            currentIndex = -1;
        }
        updateTabColors();
    }

    public void selectTab(int index) {
        if (index < 0 || index >= adapter.tabs.size() || index == currentIndex) {
            return;
        }
        currentIndex = index;
        updateTabColors();
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onTabSelected(index);
        }
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Links the tabs to the pager both ways; the tab titles stay those added with addTab. */
    public void setupWithViewPager(ViewPager pager, boolean useAdapterTitle) {
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        // Linking here neither selects the pager's current page nor follows later changes to the
        // pager's adapter, whereas QMUITabSegment does both.
        viewPager = pager;
        if (pager == null) {
            return;
        }
        if (useAdapterTitle && pager.getAdapter() != null) {
            adapter.tabs.clear();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                adapter.tabs.add(new Tab(pager.getAdapter().getPageTitle(i)));
            }
            notifyDataChanged();
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
    }

    public void setDefaultSelectedColor(int color) {
        selectedColor = color;
        updateTabColors();
    }

    public void setDefaultNormalColor(int color) {
        normalColor = color;
        updateTabColors();
    }

    public void setTabTextSize(int textSizePx) {
        tabTextSize = textSizePx;
        for (int i = 0; i < content.getChildCount(); i++) {
            ((TextView) content.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    public void setItemSpaceInScrollMode(int space) {
        itemSpace = space;
        for (int i = 1; i < content.getChildCount(); i++) {
            ((LinearLayout.LayoutParams) content.getChildAt(i).getLayoutParams()).leftMargin = space;
        }
        content.requestLayout();
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicator = drawable;
        content.invalidate();
    }

    private void updateTabColors() {
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView view = (TextView) content.getChildAt(i);
            view.setTextColor(i == currentIndex ? selectedColor : normalColor);
            view.setSelected(i == currentIndex);
        }
        content.invalidate();
    }

    private void drawIndicator(Canvas canvas) {
        if (indicator == null || currentIndex < 0 || currentIndex >= content.getChildCount()) {
            return;
        }
        View tab = content.getChildAt(currentIndex);
        int height = (int) (2 * getResources().getDisplayMetrics().density);
        indicator.setBounds(tab.getLeft(), content.getHeight() - height, tab.getRight(), content.getHeight());
        indicator.draw(canvas);
    }
}
