/*
 * Keeps a CoordinatorLayout child at a vertical offset chosen by its state and animates between
 * offsets. onLayoutChild lays the child out, records it as the sheet and shifts it to the offset
 * for the current state. setState stores the state before the first layout; after that it calls
 * settle, which animates the top edge to the target. settle reports onSlide on each frame and
 * onStateChanged for settling and the final state. Positions are measured from expandedTop.
 */
package com.belnerel.bk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * The top counterpart of BottomSheetBehavior: the sheet hangs from the top of its
 * CoordinatorLayout and slides up out of sight when hidden. States use BottomSheetBehavior's
 * numbers (2 settling, 3 expanded, 4 collapsed, 5 hidden) and are changed by setState, which
 * animates the sheet and reports each step to the TopSheetCallback.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    /**
     * Starts collapsed, which offsetFor turns into a shift of the height minus peekHeight above
     * the laid-out place.
     */
    private int state = STATE_COLLAPSED;
    private boolean hideable;
    private int peekHeight;
    @Nullable
    private V sheet;
    @Nullable
    private TopSheetCallback callback;
    @Nullable
    private ValueAnimator animator;

    public TopSheetBehavior() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        return (TopSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        // Skipped while an animation runs; the next frame moves the sheet by its difference from
        // the current top, which puts it back on track.
        if (animator == null || !animator.isRunning()) {
            ViewCompat.offsetTopAndBottom(child, offsetFor(child, state));
        }
        return true;
    }

    /**
     * How far above its laid-out place the sheet sits in a state: 0 when expanded, all of its
     * height but the peek when collapsed, its whole height when hidden.
     */
    private int offsetFor(V child, int state) {
        if (state == STATE_HIDDEN) {
            return -child.getHeight();
        } else if (state == STATE_COLLAPSED) {
            // For example, height 300 with peekHeight 80 gives -220, leaving 80 px showing; max
            // keeps a peek taller than the sheet from pushing it down.
            return -Math.max(0, child.getHeight() - peekHeight);
        }
        return 0;
    }

    public boolean isHideable() {
        return hideable;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public int getState() {
        return state;
    }

    /**
     * STATE_HIDDEN is ignored unless the sheet is hideable. Before the first layout the state is
     * only stored.
     */
    public void setState(int state) {
        if (state == this.state || (state == STATE_HIDDEN && !hideable)) {
            return;
        }
        final V child = sheet;
        if (child == null || !ViewCompat.isLaidOut(child)) {
            // Stored without any callback; the next onLayoutChild applies it as an offset.
            this.state = state;
            return;
        }
        settle(child, state);
    }

    private void settle(final V child, final int target) {
        if (animator != null) {
            // Listeners are removed first because cancel still ends the animation, which would
            // otherwise report the old target state.
            animator.removeAllListeners();
            animator.cancel();
        }
        final int from = child.getTop();
        // Target top in parent coordinates; for example, no padding or margin and a 300 px sheet
        // give -300 for hidden.
        final int to = expandedTop(child) + offsetFor(child, target);
        // True when the top moves down, that is, when the sheet comes into view.
        final boolean opening = to > from;
        setStateInternal(STATE_SETTLING);
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (Integer) animation.getAnimatedValue();
                // offsetTopAndBottom is relative, so the step is the animated top minus the
                // current top.
                ViewCompat.offsetTopAndBottom(child, top - child.getTop());
                dispatchSlide(child, opening);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setStateInternal(target);
            }
        });
        animator.start();
    }

    private int expandedTop(V child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Parent top padding plus the child's top margin is where the top sits when expanded,
        // matching offsetFor's 0.
        int top = child.getParent() instanceof View ? ((View) child.getParent()).getPaddingTop() : 0;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            top += ((ViewGroup.MarginLayoutParams) params).topMargin;
        }
        return top;
    }

    private void dispatchSlide(V child, boolean opening) {
        if (callback != null) {
            int height = child.getHeight();
            // The top's distance from its expanded place as a fraction of height. For example, top
            // -150 on a 300 px sheet gives -0.5. A zero height gives 0 instead of dividing by
            // zero.
            float offset = height == 0 ? 0f : (float) (child.getTop() - expandedTop(child)) / height;
            callback.onSlide(child, offset, opening);
        }
    }

    private void setStateInternal(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (sheet != null && callback != null) {
            callback.onStateChanged(sheet, state);
        }
    }

    public void setTopSheetCallback(@Nullable TopSheetCallback callback) {
        this.callback = callback;
    }

    public abstract static class TopSheetCallback {
        public abstract void onStateChanged(@NonNull View topSheet, int newState);

        /**
         * slideOffset is 0 when expanded and -1 when fully hidden; isOpening tells the direction.
         */
        public abstract void onSlide(@NonNull View topSheet, float slideOffset, @Nullable Boolean isOpening);
    }
}
