// Stand-in for bubble.drawable.BubbleDrawable (a speech-bubble drawable library no registry here serves);
// only the members the app calls: a rounded rectangle in one colour with a triangular arrow on its top (or
// bottom) edge and a soft shadow around it.
package bubble.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class BubbleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int cornerRadius;
    private final int arrowHeight;
    private final int arrowSide;
    private final int arrowGravity;
    private final float shadowRadius;
    private int arrowOffset = -1;

    /**
     * @param color        fill colour
     * @param cornerRadius corner radius in px
     * @param arrowHeight  arrow height in px (the arrow is twice as wide)
     * @param shadowAlpha  shadow opacity, 0 to 1
     * @param arrowSide    Gravity.TOP or Gravity.BOTTOM: the edge that carries the arrow
     * @param arrowGravity Gravity.LEFT, CENTER or RIGHT: where on that edge the arrow sits
     * @param shadowRadius shadow blur radius in px; the bubble is inset by it
     */
    public BubbleDrawable(int color, int cornerRadius, int arrowHeight, float shadowAlpha, int arrowSide,
                          int arrowGravity, float shadowRadius) {
        this.cornerRadius = cornerRadius;
        this.arrowHeight = arrowHeight;
        this.arrowSide = arrowSide;
        this.arrowGravity = arrowGravity;
        this.shadowRadius = shadowRadius;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, 0, 0, Color.argb(Math.round(shadowAlpha * 255), 0, 0, 0));
        }
    }

    /** Distance in px from the bubble's left (or right, for Gravity.RIGHT) edge to the arrow's centre. */
    public void setArrowOffset(int offset) {
        arrowOffset = offset;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        buildPath(bounds);
    }

    private void buildPath(Rect bounds) {
        path.reset();
        boolean bottom = (arrowSide & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        RectF body = new RectF(bounds.left + shadowRadius, bounds.top + shadowRadius,
                bounds.right - shadowRadius, bounds.bottom - shadowRadius);
        if (bottom) {
            body.bottom -= arrowHeight;
        } else {
            body.top += arrowHeight;
        }
        if (body.width() <= 0 || body.height() <= 0) {
            return;
        }
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);

        float offset = arrowOffset >= 0 ? arrowOffset : cornerRadius + arrowHeight;
        float centerX;
        switch (arrowGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                centerX = body.left + offset;
                break;
            case Gravity.RIGHT:
                centerX = body.right - offset;
                break;
            default:
                centerX = body.centerX();
        }
        centerX = Math.max(body.left + arrowHeight, Math.min(body.right - arrowHeight, centerX));
        Path arrow = new Path();
        float base = bottom ? body.bottom : body.top;
        float tip = bottom ? body.bottom + arrowHeight : body.top - arrowHeight;
        // the base sinks 1px into the body so that no seam shows between them
        float overlap = bottom ? -1 : 1;
        arrow.moveTo(centerX - arrowHeight, base + overlap);
        arrow.lineTo(centerX, tip);
        arrow.lineTo(centerX + arrowHeight, base + overlap);
        arrow.close();
        path.op(arrow, Path.Op.UNION);
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty()) {
            buildPath(getBounds());
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
