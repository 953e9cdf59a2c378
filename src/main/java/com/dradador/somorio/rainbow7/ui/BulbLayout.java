/*
 * Relative layout that resizes its bulb action child so it sits inside the inner circle of its
 * brightness seek arc. After each measure and each layout pass, it looks up both children by id
 * among its direct children and, once the arc reports positive radii, sets the action layout's
 * width and height from those radii. The arc radii are only known after the arc has been measured,
 * so the sizing is repeated on later passes.
 */
package com.dradador.somorio.rainbow7.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradador.somorio.rainbow7.R;
import com.dradador.somorio.rainbow7.util.LOG;
import com.triggertrap.seekarc.SeekArc;

public class BulbLayout extends RelativeLayout {

    public BulbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BulbLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // These two sizes are computed only for the log lines below and do not affect measurement.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the arc has measured and can report its radii.
        BulbSetChildActionArea();

        LOG.log(this.getClass(), "BulbLayout...Call. onMeasure widthMeasureSpec " + widthMeasureSpec + "\t heightMeasureSpec " + heightMeasureSpec);
        LOG.log(this.getClass(), "BulbLayout...Call. onMeasure height " + height + "\t width " + width);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LOG.log(this.getClass(), "BulbLayout...Call. onLayout");
        BulbSetChildActionArea();
    }


    /**
     * Searches direct children only, returning the first match or null; views nested deeper are
     * not found.
     */
    private View findChildById(int id) {
        View ret = null;
        if (getChildCount() > 0) {

            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getId() == id) {
                    ret = getChildAt(i);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Height is 1.5 times the arc's touch ignore radius and width is twice the arc radius less the
     * arc's left padding. For example, radius 200, left padding 20 and ignore radius 100 give
     * width 360 and height 150.
     */
    public void BulbSetChildActionArea() {

        SeekArc seekArcBrightNess = (SeekArc) findChildById(R.id.seekArc);
        ViewGroup bulbActionLayout = (ViewGroup) findChildById(R.id.bulbActionLayout);

        LOG.log(this.getClass(), "BulbLayout...Call. BulbSetChildActionArea " + seekArcBrightNess + "\t bulbActionLayout " + bulbActionLayout);

        if (seekArcBrightNess != null && bulbActionLayout != null) {
            float insideRadus = seekArcBrightNess.getmTouchIgnoreRadius();
            float arcRadious = seekArcBrightNess.getmArcRadius();

            int height = (int) Math.abs(insideRadus * 1.5);
            int width = (int) Math.abs((arcRadious - seekArcBrightNess.getPaddingLeft()) * 2);

            // Fit the action layout inside the transparent circle of the arc.
            if (arcRadious > 0 && insideRadus > 0 && bulbActionLayout != null) {
                LOG.log(this.getClass(), "...insideRadus " + insideRadus + "\t width " + width + "\t height " + height);

                bulbActionLayout.getLayoutParams().width = width;
                bulbActionLayout.getLayoutParams().height = height;
                // Changing layout params directly does not request a layout, so forceLayout marks
                // the child for the next layout pass and postInvalidate schedules a redraw.
                bulbActionLayout.forceLayout();
                bulbActionLayout.postInvalidate();
            }
        }
    }
}
