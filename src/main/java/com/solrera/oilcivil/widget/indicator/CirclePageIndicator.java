/*
 * Draws a row of dots, one for each page of an attached ViewPager: the selected page's dot is
 * filled white and the others are white rings. setViewPager needs a pager whose adapter is already
 * set. It subscribes to page selections, which update current and repaint. It also subscribes to
 * adapter changes, which request a new layout so the measured width follows the page count. With
 * no pager or adapter, the view measures zero dots and draws nothing.
 */
package com.solrera.oilcivil.widget.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One dot a page of the ViewPager it follows, centred in the view; the current page's dot is
 * filled, the others are outlined.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp converted to pixels. The gap between dots equals one diameter, and
        // the ring stroke is a third of the radius.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        gap = radius * 2;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(0xFFFFFFFF);
    }

    /**
     * getAdapter() is dereferenced at once, so the adapter must be set before this call. Each call
     * adds another page listener and data observer to the pager it is given.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                requestLayout();
            }
        });
        current = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one dot plus the stroke width, because half the stroke lies outside the
        // radius on each side.
        int height = (int) (radius * 2 + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        // Wrap content is the dots with their gaps, one a page.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // With a 3 px radius (gap 6, stroke 1) and 4 pages, the width is 4 × 12 − 6 + 1 = 43 px
        // plus padding. With no pages, max() holds it at 0 instead of −5.
        int width = (int) Math.ceil(Math.max(0, count * (radius * 2 + gap) - gap + strokePaint.getStrokeWidth()))
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 2 + gap;
        // The row spans step × count − gap and is centred across the whole width, then offset by
        // one radius to reach the first centre. For width 43 and 4 pages: (43 − 48 + 6) / 2 + 3 =
        // 3.5, so the dots sit at 3.5, 15.5, 27.5 and 39.5.
        float x = (getWidth() - step * count + gap) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == current ? fillPaint : strokePaint);
        }
    }

    /**
     * Left empty, so the filled dot jumps when a page is selected rather than moving during a
     * drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
