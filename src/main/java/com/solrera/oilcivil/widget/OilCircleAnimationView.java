/*
 * Draws three concentric rings that spin at fixed rates: a white half ring outside, a middle ring
 * of two 160-degree gradient arcs, and a thin white ring inside. Attaching to a window starts a
 * linear Animation whose applyTransformation stores the fraction in progress and invalidates;
 * onDraw turns progress times duration into start angles, so each ring turns at a set speed
 * whatever the duration. onSizeChanged places the three rectangles inside the largest centred
 * square and builds the gradients around the middle one. Detaching cancels the animation.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class OilCircleAnimationView extends View
{
    private RectF outerRect;
    private RectF middleRect;
    private RectF innerRect;
    private SweepGradient gradientFront;
    private SweepGradient  gradientBack;
    
    private Paint outerPaint;
    private Paint middlePaint;
    private Paint innerPaint;
    
    private float outerStrokeWidth;
    private float middleStrokeWidth;
    private float innerStrokeWidth;
    
    /**
     * Pass length in ms; 0 selects the looping 4000 ms mode in beginSpin. It also scales the
     * angles in onDraw.
     */
    private long duration = 0;
    /**
     * Once set by beginSpin it stays set until setDuration clears it.
     */
    private boolean looping;
    /**
     * Fraction of the current pass, 0 to 1, written by ProgressAnimation and read by onDraw.
     */
    private float progress = 0;
    
    private float outerGap;
    private float innerGap;

    private ProgressAnimation spinAnimation;



    private void beginSpin()
    {
        // Cancelling the previous animation leaves only one driving progress.
        if (spinAnimation != null && spinAnimation.hasEnded() == false)
        {
            spinAnimation.cancel();
        }

        spinAnimation = new ProgressAnimation();

        // A duration of 0 means looping forever with a 4000 ms cycle, on every attach until
        // setDuration sets another. A duration set beforehand plays one pass only.
        if (duration == 0 || looping)
        {
            looping = true;
            duration = 4000;
            spinAnimation.setRepeatMode(-1);
            spinAnimation.setRepeatCount(Animation.INFINITE);
        }
        // A linear interpolator keeps progress proportional to elapsed time, which gives the rings
        // constant speeds.
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(duration);
        startAnimation(spinAnimation);
    }


    private class ProgressAnimation extends Animation
    {
        public ProgressAnimation()
        {
        }
        
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Only records the fraction; the ring angles are worked out in onDraw.
            progress = interpolatedTime;
            invalidate();
        }
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        beginSpin();
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // onAttachedToWindow created spinAnimation, so it is set by the time the view detaches.
        spinAnimation.cancel();
        super.onDetachedFromWindow();
    }
    
    public void setDuration(long duration) {
        this.duration = duration;
        this.looping = false;
        // isActivated reflects the view's activated state, not attachment; when it is false the
        // new duration takes effect on the next attach.
        if(this.isActivated()){
            beginSpin();
        }
    }
    
    private void initResources(Context context)
    {
        outerRect = new RectF();
        middleRect = new RectF();
        innerRect = new RectF();
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        // Density converts the dp sizes to pixels; at density 2 the outer stroke is 12 px.
        outerStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        middleStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        innerStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        
        outerGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        innerGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(outerStrokeWidth);
        outerPaint.setColor(0xffffffff);
        
        middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        middlePaint.setStyle(Paint.Style.STROKE);
        middlePaint.setStrokeWidth(middleStrokeWidth);
        middlePaint.setColor(0xffffffff);
        
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(innerStrokeWidth);
        innerPaint.setColor(0xffffffff);
    }

    public OilCircleAnimationView(Context context)
    {
        super(context);
        initResources(context);
    }
    
    public OilCircleAnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initResources(context);
    }
    
    public OilCircleAnimationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initResources(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        
        // The parent's sizes are used as given for every mode, so an UNSPECIFIED spec may yield 0.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        int width = desiredWidth;
        int height = desiredHeight;
        
        // a wrap_content height follows the width
        setMeasuredDimension(width, heightSpecMode == MeasureSpec.AT_MOST ? width : height);  
    }    
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        int size = Math.min(w, h);
        
        outerRect.set((w - size) / 2f, (h -size) / 2f, (w + size) / 2f, (h + size) / 2f);
        // Strokes straddle their path, so insetting by half the stroke keeps the outer stroke
        // inside the square.
        outerRect.inset(outerStrokeWidth / 2, outerStrokeWidth / 2);
        
        middleRect.set(outerRect);
        // Moving inward by half the outer stroke, the gap and half the middle stroke leaves the
        // strokes outerGap apart. At density 1 on a 200 px view: outer 3..197, middle 15..185,
        // inner 30..170.
        middleRect.inset(outerStrokeWidth / 2 + outerGap + middleStrokeWidth / 2, outerStrokeWidth / 2 + outerGap + middleStrokeWidth / 2);
        
        innerRect.set(middleRect);
        innerRect.inset(middleStrokeWidth / 2 + innerGap + innerStrokeWidth / 2, middleStrokeWidth / 2 + innerGap + innerStrokeWidth / 2);
        
        Rect clipRect = new Rect();
        outerRect.round(clipRect);
        // Clip bounds are the outer square grown by its own width on every side, so at 200 px they
        // span -191 to 391.
        clipRect.inset((int) -outerRect.width(), (int) -outerRect.width());
        
        setClipBounds(clipRect);
        
        // Both gradients are centred on the rings, so when onDraw rotates the canvas their colours
        // turn with the arcs.
        gradientFront = new SweepGradient(middleRect.centerX(), middleRect.centerY(),
                new int[]{0xbffcf9a9, 0xbffffb9e, 0xbfffffff, 0xbfffffff}, 
                new float[]{0f, 0.25f, 0.5f, 1f});
        
        gradientBack = new SweepGradient(middleRect.centerX(), middleRect.centerY(),
                new int[]{0xbfffffff, 0xbfffffff, 0xbf39c8e9, 0xbfdaffaa, 0xbff9eb3a, 0xbff9eb3a},
                new float[]{0f, 0.65f, 0.75f, 0.85f, 0.95f, 1f});
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // duration / 1000 * progress is the seconds into the pass, so the outer ring turns 360
        // degrees a second, the middle 180 and the inner 90. Example at progress 0.5 of a 4000 ms
        // loop: outer 660 becomes 300, middle 330, inner 180.
        float outerStartAngle = -60f + (float)duration / 1000 * 360 * progress;
        float outerSweepAngle = 180;
        
        outerStartAngle = outerStartAngle % 360;
        
        canvas.drawArc(outerRect, outerStartAngle, outerSweepAngle, false, outerPaint);
        
        float middleStartAngle = -30f + (float)duration / 1000 * 180 * progress;
        float middleSweepAngle = 160;
        float middleAngle = middleStartAngle % 360;
        
        canvas.save();
        
        // Rotating the canvas instead of the start angle moves the gradients along with both arcs.
        canvas.rotate(middleAngle, middleRect.centerX(), middleRect.centerY());
        
        middlePaint.setShader(gradientFront);
        // Front arc spans 0 to 160 degrees and back arc 180 to 340, leaving two 20-degree gaps;
        // each takes its colours from its own gradient over those angles.
        canvas.drawArc(middleRect, 0, middleSweepAngle, false, middlePaint);
        
        middlePaint.setShader(gradientBack);
        canvas.drawArc(middleRect, 180, middleSweepAngle, false, middlePaint);
        
        canvas.restore();
        
        float innerStartAngle = (float)duration / 1000 * 90 * progress;
        float innerSweepAngle = 360;
        float innerAngle = innerStartAngle % 360;
        
        // A 360-degree sweep draws a closed ring, so its start angle does not change the shape.
        canvas.drawArc(innerRect, innerAngle, innerSweepAngle, false, innerPaint);
    }
}
