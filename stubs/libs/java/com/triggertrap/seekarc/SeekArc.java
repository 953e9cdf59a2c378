// Stand-in for the SeekArc library (com.triggertrap.seekarc), written from this app's calls; not the library's code.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring from 0 to 255 that starts at the top and runs clockwise (or not): a thin arc in the arc
 * colour, the progress over it in the progress colour, and a centre filled with the bulb colour.
 * Touching the ring (outside the touch-ignore radius) sets the progress.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);

        void onSeekArcOnMeaSure(SeekArc seekArc);
    }

    /**
     * The top of the scale is fixed at 255 here, while the library takes its maximum from the
     * view's XML attributes and defaults to 100.
     */
    private static final int MAX = 255;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBulbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final float mProgressWidth;
    private int mProgress;
    private boolean mClockwise = true;
    private float mArcRadius;
    private float mTouchIgnoreRadius;
    private OnSeekArcChangeListener mListener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        // The attribute set goes only to View, so arc, progress and colour settings given in XML
        // are ignored and the fixed defaults below apply, unlike the library, which reads its own
        // styleable attributes here.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mProgressWidth = 8 * density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2 * density);
        mArcPaint.setColor(Color.GRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mProgressWidth);
        mProgressPaint.setColor(Color.CYAN);
        mBulbPaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int side = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        mArcRadius = Math.max(0, (side - mProgressWidth) / 2);
        mTouchIgnoreRadius = Math.max(0, mArcRadius - 3 * mProgressWidth);
        float cx = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
        mArcRect.set(cx - mArcRadius, cy - mArcRadius, cx + mArcRadius, cy + mArcRadius);
        if (mListener != null) {
            mListener.onSeekArcOnMeaSure(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mArcRadius <= 0) {
            return;
        }
        canvas.drawCircle(mArcRect.centerX(), mArcRect.centerY(), mArcRadius - mProgressWidth, mBulbPaint);
        // No thumb is drawn at the end of the progress arc, unlike the library, which draws its
        // thumb drawable there.
        canvas.drawArc(mArcRect, -90, 360, false, mArcPaint);
        float sweep = 360f * mProgress / MAX;
        canvas.drawArc(mArcRect, -90, mClockwise ? sweep : -sweep, false, mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - mArcRect.centerX();
        float dy = event.getY() - mArcRect.centerY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(dx, dy) < mTouchIgnoreRadius) {
                    return false;
                }
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                updateOnTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }

    private void updateOnTouch(float dx, float dy) {
        // angle from the top, clockwise, 0..360
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        if (!mClockwise) {
            angle = 360 - angle;
        }
        setProgress((int) Math.round(angle * MAX / 360), true);
    }

    private void setProgress(int progress, boolean fromUser) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, fromUser);
        }
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setClockwise(boolean clockwise) {
        mClockwise = clockwise;
        invalidate();
    }

    public void setArcColor(int color) {
        mArcPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setmBulbColor(int color) {
        mBulbPaint.setColor(color);
        invalidate();
    }

    public void setRoundedEdges(boolean rounded) {
        Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        mArcPaint.setStrokeCap(cap);
        mProgressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mListener = listener;
    }

    public float getmArcRadius() {
        return mArcRadius;
    }

    public float getmTouchIgnoreRadius() {
        return mTouchIgnoreRadius;
    }
}
