/*
 * Draws an HSV colour wheel as two stacked circles: a hue sweep gradient under a white radial
 * gradient that fades out toward the rim, plus a ring marker at the selected point. The selection
 * lives in the shared hsv array. setColor fills it from a colour, touches rewrite hue and
 * saturation from the finger's angle and distance, and onDraw and getColor read it back.
 * onSizeChanged has to run before drawing or touching, since it sets the centre, the radius and
 * the gradients that both of them use.
 */
package com.dradador.somorio.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: hue goes around the centre, saturation grows from white in the middle to the
 * full colour at the rim. Touching the wheel selects the colour under the finger; on release the
 * OnClickColorPicker listener is called with this view, and getColor() gives the picked colour.
 */
public class ColorPicker extends View {

    public interface OnClickColorPicker {
        void OnClickColor(View view);
    }

    /**
     * Seven opaque stops whose first and last are equal, so the sweep closes with no seam where
     * the angle wraps from 360 back to 0.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds hue in degrees and saturation and value in 0..1; it starts as white (saturation 0),
     * and every touch forces value back to 1.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private float centerX, centerY, radius;
    private OnClickColorPicker listener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        // A stroke of 3 dp; the same width also insets the wheel radius, and three widths make the
        // marker's radius.
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.BLACK);
    }

    public void setOnClickColorPicker(OnClickColorPicker listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 200 dp square; resolveSize lets an exact or smaller parent spec override it.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int innerW = w - getPaddingLeft() - getPaddingRight();
        int innerH = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + innerW / 2f;
        centerY = getPaddingTop() + innerH / 2f;
        // Radius is half the smaller inner side minus the stroke width, so the marker stays inside
        // at the rim; a 600x400 inner area with a 6 px stroke gives 200 - 6 = 194. It is clamped
        // to at least 1 because RadialGradient rejects a radius of zero or less.
        radius = Math.max(1f, Math.min(innerW, innerH) / 2f - markerPaint.getStrokeWidth());
        wheelPaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
        whitePaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        canvas.drawCircle(centerX, centerY, radius, whitePaint);
        // The marker sits where the current hue and saturation are on the wheel.
        double angle = Math.toRadians(hsv[0]);
        // Polar to screen: hue 90 with saturation 0.5 on radius 100 puts the marker at (cx, cy +
        // 50), below the centre, since screen y grows downward.
        float x = centerX + (float) Math.cos(angle) * hsv[1] * radius;
        float y = centerY + (float) Math.sin(angle) * hsv[1] * radius;
        canvas.drawCircle(x, y, markerPaint.getStrokeWidth() * 3, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts outside the wheel is not consumed, so the rest of that
                // gesture is not delivered here.
                if (distance > radius) {
                    return false;
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the finger drags
                    // on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the touched point is selected at once
            case MotionEvent.ACTION_MOVE:
                // The sweep gradient runs clockwise from 3 o'clock, the same way as the angle here.
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                // atan2 gives -180..180, so negative angles are shifted into 0..360; -90 (straight
                // up) becomes hue 270.
                hsv[0] = hue < 0 ? hue + 360f : hue;
                // Saturation is the distance divided by the radius, capped at 1 so a drag past the
                // rim stays on the rim colour.
                hsv[1] = Math.min(1f, distance / radius);
                hsv[2] = 1f;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // performClick also triggers any ordinary OnClickListener set on the view before
                // the colour callback runs.
                performClick();
                if (listener != null) {
                    listener.OnClickColor(this);
                }
                return true;
            default:
                return true;
        }
    }
}
