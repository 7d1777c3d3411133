/*
 * Drives NumKeyboardView by clicking its keys, found by their label text, and reads the two input
 * views it writes to: the equation view holds the typed expression and the money view its current
 * value. A listener counts saves, 1 for onSave and 10 for onSaveAndContinue, so one number tells
 * which fired.
 */
package com.belnerel.bk.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnerel.bk.view.numKeyboard.KeyboardListener;
import com.belnerel.bk.view.numKeyboard.NumEquationView;
import com.belnerel.bk.view.numKeyboard.NumKeyboardView;
import com.belnerel.bk.view.numKeyboard.NumMoneyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumKeyboardViewTest {
    private NumKeyboardView keyboard;
    private final NumMoneyView money = new NumMoneyView(RuntimeEnvironment.getApplication());
    private final NumEquationView equation = new NumEquationView(RuntimeEnvironment.getApplication());
    private int saves;

    @Before
    public void setUp() {
        keyboard = new NumKeyboardView(RuntimeEnvironment.getApplication());
        keyboard.setInputView(money, equation);
        keyboard.setKeyboardListener(new KeyboardListener() {
            public void onSave() { saves++; }
            public void onSaveAndContinue() { saves += 10; }
        });
    }

    /**
     * Depth-first search for the first TextView whose text equals the label; gives null when none
     * matches, and press then throws NullPointerException.
     */
    static View key(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void press(String... keys) {
        for (String k : keys) key(keyboard, k).performClick();
    }

    @Test
    public void sumIsShownWorkedOutAndSavedAfterEquals() {
        press("1", "2", "+", "5", ".", "5");
        assertEquals("12+5.5", equation.getText().toString());
        assertEquals("17.5", money.getText().toString());
        // Equals empties the expression and keeps the worked-out 17.5 without saving; only 完成
        // saves.
        press("=");
        assertEquals("", equation.getText().toString());
        assertEquals("17.5", money.getText().toString());
        assertEquals(0, saves);
        press("完成");
        assertEquals(1, saves);
    }

    @Test
    public void decimalsOperatorsAndDeleteFollowTheRules() {
        // The leading 0 gives way to 7, and the third decimal digit is dropped: 7.12.
        press("0", "7", ".", "1", "2", "3");
        assertEquals("7.12", money.getText().toString());
        // Minus replaces plus; 7.12 - 9 = -1.88, and the next minus carries that result into a new
        // expression.
        press("+", "-", "9", "-");
        assertEquals("-1.88-", equation.getText().toString());
        // Three deletes strip the trailing minus and both 8s, leaving -1. as the money.
        press("删除", "删除", "删除");
        assertEquals("-1.", money.getText().toString());
        press("再记");
        assertEquals(10, saves);
        keyboard.clear();
        assertEquals("", money.getText().toString());
    }
}
