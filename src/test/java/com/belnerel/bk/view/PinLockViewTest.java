/*
 * Checks the callback order of a 4-digit PinLockView: each digit reports the new length, deleting
 * back to nothing reports empty, the fourth digit reports completion with the pin instead of a
 * length, and clear starts a fresh entry.
 */
package com.belnerel.bk.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belnerel.bk.view.pinLockView.PinLockListener;
import com.belnerel.bk.view.pinLockView.PinLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinLockViewTest {
    private final StringBuilder events = new StringBuilder();

    @Test
    public void completesAtPinLengthAndStartsOverAfterClear() {
        PinLockView view = new PinLockView(RuntimeEnvironment.getApplication());
        view.setPinLength(4);
        view.setPinLockListener(new PinLockListener() {
            public void onComplete(String pin) { events.append("done:").append(pin).append(' '); }
            public void onEmpty() { events.append("empty "); }
            public void onPinChange(int length, String pin) { events.append(length).append(' '); }
        });
        // The 5 after 1234 adds no event, as the pin is already full.
        for (String k : new String[]{"1", "删除", "1", "2", "3", "4", "5"}) {
            NumKeyboardViewTest.key(view, k).performClick();
        }
        assertEquals("1 empty 1 2 3 done:1234 ", events.toString());
        // After clear, 9876 counts from length 1 again and completes.
        view.clear();
        for (String k : new String[]{"9", "8", "7", "6"}) {
            NumKeyboardViewTest.key(view, k).performClick();
        }
        assertEquals("1 empty 1 2 3 done:1234 1 2 3 done:9876 ", events.toString());
    }
}
