package com.rey.material.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OvalBulbDrawable extends OvalShadowDrawable {
    /**
     * Upward shift of the oval, 18 pixels.
     */
    public final int MARGIN_BULB_TOP = 5 + 13;

    // OvalShadowDrawable keeps its paint, rect and sizes private, so this class has its own.
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTempRect = new RectF();

    public OvalBulbDrawable(int radius, ColorStateList backgroundColor, float radiusToShadow, float shadowToTopOffset, int animDuration) {
        super(radius, backgroundColor, radiusToShadow, shadowToTopOffset, animDuration);
    }

    @Override
    public void draw(Canvas canvas) {
        int state = canvas.save();
        int mRadius = getRadius();
        float mShadowSize = getShadowSize();
        // Moves the origin to the circle centre, past the shadow band.
        canvas.translate(mShadowSize + mRadius, mShadowSize + mRadius);

        mTempRect.set(-mRadius, -mRadius, mRadius, mRadius);

        // The colour of the current state.
        mPaint.setColor(getColor().getColorForState(getState(), getColor().getDefaultColor()));

        // Oval at 70% of the radius, shifted up by the top margin
        int width = (int) (mRadius * 0.7);
        // Radius 40 gives width 28 and rect (-28, -46, 28, 10).
        RectF rect = new RectF(-width, -width - MARGIN_BULB_TOP, width, width - MARGIN_BULB_TOP);

        canvas.drawOval(rect, mPaint);

        // Undoes the translation for later drawing.
        canvas.restoreToCount(state);
    }

}
