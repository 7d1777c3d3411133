/*
 * Shared helpers for the screen tests: db blocks the test thread on work run on another thread,
 * await polls a condition while draining the main looper, and started, rows and click read or
 * drive an activity's views.
 */
package com.belnerel.bk.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.belnerel.bk.db.GenerateDefUserData;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the screens' tests: database work off the main thread, waiting for Rx results. */
final class Screens {
    /**
     * A fresh single-thread executor runs the work and get() blocks until it ends; an exception
     * thrown by the work comes back wrapped in ExecutionException.
     */
    static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    static void visitor() throws Exception {
        db(() -> GenerateDefUserData.INSTANCE.generateDefUserData().blockingGet());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of draining the main looper and sleeping 10 ms, about 5 seconds,
        // after which the final assert fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the activity to start another and gives that intent. */
    static Intent started(Activity activity) throws InterruptedException {
        // Peeking leaves the intent in place while polling; getNext then removes it, so a later
        // call waits for a later start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static int rows(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
