package com.belnerel.bk.view.pinLockView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Number pad for a digital password: keys 1 to 9, 0 and "删除". Once pinLength digits are in,
 * the listener gets the PIN; attached IndicatorDots show how many digits are entered.
 */
public class PinLockView extends LinearLayout {

    private static final String KEY_DELETE = "删除";
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"", "0", KEY_DELETE}
    };

    private int pinLength = 4;
    private String pin = "";
    @Nullable
    private PinLockListener listener;
    @Nullable
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int keyHeight = (int) (64 * getResources().getDisplayMetrics().density);
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (final String key : row) {
                TextView keyView = new TextView(context);
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextColor(Color.parseColor("#333333"));
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, KEY_DELETE.equals(key) ? 16 : 26);
                if (!key.isEmpty()) {
                    keyView.setOnClickListener(v -> onKey(key));
                }
                rowLayout.addView(keyView, new LayoutParams(0, keyHeight, 1f));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onKey(String key) {
        if (KEY_DELETE.equals(key)) {
            if (pin.isEmpty()) {
                return;
            }
            pin = pin.substring(0, pin.length() - 1);
            updateDots();
            if (listener != null) {
                if (pin.isEmpty()) {
                    listener.onEmpty();
                } else {
                    listener.onPinChange(pin.length(), pin);
                }
            }
            return;
        }
        if (pin.length() >= pinLength) {
            return;
        }
        pin = pin + key;
        updateDots();
        if (listener != null) {
            if (pin.length() == pinLength) {
                listener.onComplete(pin);
            } else {
                listener.onPinChange(pin.length(), pin);
            }
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        indicatorDots.setPinLength(pinLength);
        updateDots();
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public int getPinLength() {
        return pinLength;
    }

    /**
     * Also clears the digits entered so far.
     */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        pin = "";
        if (indicatorDots != null) {
            indicatorDots.setPinLength(pinLength);
        }
    }

    /**
     * Removes every digit entered, e.g. after a wrong PIN.
     */
    public void clear() {
        pin = "";
        updateDots();
    }
}
