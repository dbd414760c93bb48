/*
 * Draws a score gauge made of a shallow arc whose ends meet the view's bottom edge, a wider outer
 * arc, labelled ticks for 10 to 100, a needle, and four level markers with text, one of them
 * highlighted by score band. onSizeChanged derives every rect, path, text size and baseline from
 * the width, and the draw helpers read them. Canvas rotations about the shared arc centre place
 * the ticks, the needle and the markers. setResult picks a label set and animates animatedScore
 * through ScoreAnimation, while setAnimProgress sets it at once. Both end in a redraw.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Transformation;

public class OilResultView extends View {
    private Paint translucentFillPaint,
            ringStrokePaint,
            scaleTextPaint,
            knobPaint,
            needlePaint,
            segmentPaint,
            levelTextPaint;

    private RectF mainArcRect,
            outerArcRect,
            segmentInnerRect,
            segmentOuterRect,
            segmentRingRect;

    private Path needlePath;

    private float triangleSize,
            scaleTextY,
            levelLabelY,
            arcSweep,
            outerArcSweep,
            segmentStrokeWidth,
            tickLength,
            innerKnobRadius,
            outerKnobRadius,
            thinStrokeWidth,
            thickStrokeWidth;

    private int[] segmentColors;
    /**
     * The four texts are drawn under the four markers in order. setTextLevel replaces the whole
     * array.
     */
    private String[] levelLabels;

    /**
     * animatedScore is the only value the draw helpers read. targetScore is the end value that
     * ScoreAnimation scales by interpolatedTime.
     */
    private float animatedScore = 0;
    private float targetScore = 0;

    private ScoreAnimation animator;

    public OilResultView(Context context){

        super(context);

        initialize(context);
    }

    public OilResultView(Context context, AttributeSet attrs){

        super(context, attrs);

        initialize(context);
    }

    public OilResultView(Context context, AttributeSet attrs, int defStyleAttr){

        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    private void initialize(Context context){

        translucentFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        translucentFillPaint.setStyle(Paint.Style.FILL);
        translucentFillPaint.setColor(Color.argb(40, 255, 255, 255));

        ringStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringStrokePaint.setStyle(Paint.Style.STROKE);
        ringStrokePaint.setColor(Color.argb(89, 255, 255, 255));

        scaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scaleTextPaint.setColor(Color.argb(186, 255, 255, 255));

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.argb(255, 255, 255, 255));
        knobPaint.setStyle(Paint.Style.FILL);

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(Color.rgb(160, 204, 67));

        segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setStyle(Paint.Style.FILL);

        levelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Stroke widths, tick length, knob radii and triangle side are fixed dp converted to
        // pixels. Every other size comes from the width in onSizeChanged.
        thinStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        thickStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        tickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
        innerKnobRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        outerKnobRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
        triangleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());

        segmentColors = new int[]{

                Color.rgb(231,56,40),

                Color.rgb(247,181,44),

                Color.rgb(0, 161, 153),

                Color.rgb(141, 194, 31)
        };

        levelLabels = new String[]{

                "劣质",

                "可疑",

                "合格",

                "优质"
        };

        mainArcRect = new RectF();
        outerArcRect = new RectF();
        segmentInnerRect = new RectF();
        segmentOuterRect = new RectF();
        segmentRingRect = new RectF();

        needlePath = new Path();
    }

    /**
     * 设置时启动动画
     *
     * @param animProgress
     */
    public void setResult(int textType, float animProgress){

        // Labels are chosen before the animation starts, so its first frame already shows the
        // right set.
        setTextLevel(textType);

        targetScore = animProgress;

        // setResult animates from 0 to the score, while setAnimProgress shows the score at once.
        startScoreAnimation();
    }

    /**
     * 根据类型切换等级文字
     * @param level
     */
    private void setTextLevel(int level){

        // Only type 3 swaps the labels. Other types get the default labels back.
        if(level == 3){

            levelLabels = new String[]{"掺假", "可疑", "纯正", "优质"};

            return;
        }

        levelLabels = new String[]{"劣质", "可疑", "合格", "优质"};

    }

    /**
     * 设置目标分数但是不启动动画
     *
     * @param animProgress 目标分数
     */
    public void setAnimProgress(float animProgress){

        // A running ScoreAnimation keeps writing animatedScore on later frames, now scaled from
        // this new targetScore.
        animatedScore = targetScore = animProgress;

        invalidate();
    }

    /**
     * 声明并开始动画
     */
    private void startScoreAnimation(){

        if(null != animator){

            // Only an animation that has not started is cancelled. One already running is replaced
            // when startAnimation installs the new one, which starts again from 0.
            if(!animator.hasStarted()){

                animator.cancel();
            }
        }

        animator = new ScoreAnimation();
        animator.setDuration(1500);
        // This interpolator dips below 0 and overshoots 1 before settling. The needle therefore
        // swings back first and then past the score, and for a moment drawSegments may light
        // marker 0 or no marker.
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        startAnimation(animator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize,height = heightSize;

        if(heightMode == MeasureSpec.AT_MOST){

            // Only an AT_MOST height is derived, at 7:18 of the width; width 360 gives height 140.
            // Width is always the spec size.
            height = (int) (width * 0.3888889f);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        /*
         * 首先计算弧的范围
         */

        // 要穿过的弦长的一半
        float chordLength = w * 0.31944445f;
        // 弧的高度
        float arcHeight = w * 19 / 180f;
        // This is the radius of a circle from a half-chord c and sagitta s: R = (c² + s²) / (2s).
        // With w = 360, c = 115 and s = 38, so R is about 193.0.
        float arcRadius = (chordLength * chordLength + arcHeight * arcHeight) / (2 * arcHeight);
        // The arc's top is s above the view's bottom and its centre lies below the view, so the
        // chord's ends fall on the bottom edge at ±c. With h = 140 the top is at y 102 and the
        // centre near y 295.
        mainArcRect.set(w / 2f - arcRadius,
                h - arcHeight,
                w / 2f + arcRadius,
                h - arcHeight + 2 * arcRadius);

        // 先求弦长一半对应的圆心角，再乘2
        arcSweep = (float) Math.toDegrees(Math.asin(chordLength / arcRadius)) * 2;

        // Calculates outer arc
        float offset = w / 12f;

        // The outer arc is concentric, with a radius w / 12 larger (about 223 for w = 360). Its
        // own half-chord w × 0.4861111 = 175 gives outerArcSweep near 103.4°, against arcSweep
        // near 73.1° for the main arc.
        outerArcRect.set(mainArcRect);
        outerArcRect.inset(-offset, -offset);

        float outerArcChordLength = w * 0.4861111f;
        outerArcSweep = (float) Math.toDegrees(Math.asin(outerArcChordLength / (outerArcRect.width() / 2))) * 2;

        // 调整字体大小和位置
        scaleTextPaint.setTextSize(w / 30f);
        Paint.FontMetrics metrics =  scaleTextPaint.getFontMetrics();
        // The baseline centres the numbers vertically between the outer and main arc tops. For w =
        // 360 that middle is y 87.
        scaleTextY = outerArcRect.top + (mainArcRect.top - outerArcRect.top) / 2 -
                (metrics.descent - metrics.ascent) / 2 - metrics.ascent;

        // 构建指针三角形的路径
        needlePath.reset();
        needlePath.moveTo(mainArcRect.centerX(), mainArcRect.top);
        // 0.866 is about sin 60°, so the triangle is equilateral with side triangleSize. Its apex
        // is on the main arc's top and its base lies below it.
        needlePath.lineTo(mainArcRect.centerX() - triangleSize / 2, mainArcRect.top + triangleSize * 0.866f);
        needlePath.lineTo(mainArcRect.centerX() + triangleSize / 2, mainArcRect.top + triangleSize * 0.866f);
        needlePath.close();

        // 调整分层环的大小
        offset = w / 12f;

        segmentStrokeWidth = w / 120f;
        // The marker circles have diameter w / 6 (60 for w = 360) and sit at the top of the view,
        // horizontally centred. drawSegments rotates them about the arc centre.
        segmentOuterRect.set(w / 2f - offset, 0, w / 2f + offset, offset * 2);
        segmentInnerRect.set(segmentOuterRect);
        segmentInnerRect.inset(segmentStrokeWidth, segmentStrokeWidth);
        segmentRingRect.set(segmentOuterRect);
        // Insetting by half the stroke makes a stroke of segmentStrokeWidth on this rect exactly
        // fill the band between the outer and inner circles.
        segmentRingRect.inset(segmentStrokeWidth / 2, segmentStrokeWidth / 2);

        levelTextPaint.setTextSize(segmentOuterRect.width() / 3.5f);
        metrics = levelTextPaint.getFontMetrics();
        // Label text is a 3.5th of the marker diameter, and its vertical middle is placed at the
        // marker's centre (top + offset).
        levelLabelY = segmentOuterRect.top + offset -
                (metrics.descent - metrics.ascent) / 2 - metrics.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawRings(canvas);

        drawTicks(canvas);

        drawNeedle(canvas);

        drawSegments(canvas);
    }

    /**
     * 绘制之前弧的背景
     * @param canvas 画布
     */
    private void drawRings(Canvas canvas){

        // Draws background disc
        canvas.drawCircle(mainArcRect.centerX(), mainArcRect.centerY(), mainArcRect.width() / 2, translucentFillPaint);

        // Draws main arc
        ringStrokePaint.setStrokeWidth(thinStrokeWidth);
        // The translucent disc above is the whole main circle, most of it below the view. Both
        // arcs are centred on -90°, straight up, spreading half their sweep to each side.
        canvas.drawArc(mainArcRect, -90 - arcSweep / 2, arcSweep, false, ringStrokePaint);

        ringStrokePaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawArc(outerArcRect, -90 - outerArcSweep / 2, outerArcSweep, false, ringStrokePaint);
    }

    /**
     * 绘制内层刻度
     * @param canvas    画布
     */
    private void drawTicks(Canvas canvas){

        // The arc is split into 11 steps. A score v sits -5.5 + v / 10 steps from the top, so 0
        // and 110 meet the arc's ends and the ticks for 10 to 100 run from -4.5 to +4.5 steps.
        float angle = arcSweep / 11;
        float centerX = mainArcRect.centerX();
        float centerY = mainArcRect.centerY();

        ringStrokePaint.setStrokeWidth(thinStrokeWidth);

        canvas.save();

        // Start at the tick for 10, 4.5 steps left of the top.
        canvas.rotate(-angle * 4.5f, centerX, centerY);

        String tickText;

        for(int i = 10;i <= 100;i += 10){

            tickText = String.valueOf(i);

            canvas.drawText(tickText, centerX - scaleTextPaint.measureText(tickText) / 2,
                    scaleTextY, scaleTextPaint);

            // 先画一条线
            canvas.drawLine(centerX, mainArcRect.top, centerX, mainArcRect.top + tickLength, ringStrokePaint);

            // 再旋转
            canvas.rotate(angle, centerX, centerY);
        }

        canvas.restore();
    }

    /**
     * 绘制指针
     * @param canvas    画布
     */
    private void drawNeedle(Canvas canvas){

        float angle = arcSweep / 11;

        canvas.save();

        // This uses the same scale as drawTicks. With a step near 6.65°, score 55 gives 0°
        // (straight up) and 100 points at the last tick. The pivot equals the main arc's centre
        // because outerArcRect is an inset copy.
        canvas.rotate(-angle * 5.5f + (angle * animatedScore / 10), outerArcRect.centerX(), outerArcRect.centerY());

        // Draws the inner circle
        canvas.drawCircle(outerArcRect.centerX(), outerArcRect.top, innerKnobRadius, knobPaint);
        // Draws the outer circle
        ringStrokePaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawCircle(outerArcRect.centerX(), outerArcRect.top, outerKnobRadius, ringStrokePaint);

        // Draws the triangle
        needlePaint.setStyle(Paint.Style.FILL);
        // The style is set before each use because one paint both fills the triangle and strokes
        // the strip.
        canvas.drawPath(needlePath, needlePaint);
        // Draws the strip
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeWidth(thinStrokeWidth);
        // The strip runs from the main arc's top down to the circle's centre, past the view's
        // bottom edge.
        canvas.drawLine(mainArcRect.centerX(), mainArcRect.top, mainArcRect.centerX(), mainArcRect.centerY(), needlePaint);

        canvas.restore();
    }

    /**
     * 绘制下方的四个圆点
     * @param canvas    画布
     */
    private void drawSegments(Canvas canvas){

        float angle = arcSweep / 11;

        canvas.save();

        float centerX = mainArcRect.centerX(),
                centerY = mainArcRect.centerY();

        // Markers land at -4, -1.33, +1.34 and +4.01 steps of arcSweep / 11 from the top, 2.67
        // steps apart.
        canvas.rotate(-angle * 4, centerX, centerY);

        boolean foreground;

        for(int i = 0;i < 4;i ++){

            // 四种情况
            switch(i){

                // The bands are below 30, 30 to under 60, 60 to under 80, and 80 to 100. A
                // negative score lights marker 0 and a score above 100 lights none.
                case 0:
                    foreground = animatedScore < 30;
                    break;

                case 1:
                    foreground = animatedScore >= 30 && animatedScore < 60;
                    break;

                case 2:
                    foreground = animatedScore >= 60 && animatedScore < 80;
                    break;

                case 3:
                    foreground = animatedScore >= 80 && animatedScore <= 100;
                    break;

                default:
                    foreground = false;
                    break;
            }

            if(foreground){

                // A highlighted marker is a white disc with the band colour on the smaller inner
                // disc, leaving a white border segmentStrokeWidth wide.
                segmentPaint.setStyle(Paint.Style.FILL);
                segmentPaint.setColor(Color.WHITE);

                // Draws outer segment
                canvas.drawCircle(segmentOuterRect.centerX(), segmentOuterRect.centerY(),
                        segmentOuterRect.width() / 2, segmentPaint);

                // Draws inner segment
                segmentPaint.setColor(segmentColors[i]);

                canvas.drawCircle(segmentInnerRect.centerX(), segmentInnerRect.centerY(),
                        segmentInnerRect.width() / 2, segmentPaint);
            }else{

                // Draws an outer translucent ring
                segmentPaint.setColor(Color.argb(76, Color.red(segmentColors[i]), Color.green(segmentColors[i]), Color.blue(segmentColors[i])));
                // A dimmed marker is the band colour at alpha 76 as a ring, plus a translucent
                // white inner disc.
                segmentPaint.setStyle(Paint.Style.STROKE);
                segmentPaint.setStrokeWidth(segmentStrokeWidth);

                canvas.drawArc(segmentRingRect, 0, 360, false, segmentPaint);

                // Draws an inner translucent disc
                segmentPaint.setColor(Color.argb(76, 255, 255, 255));
                segmentPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(segmentInnerRect.centerX(), segmentInnerRect.centerY(),
                        segmentInnerRect.width() / 2, segmentPaint);
            }

            // Index i reads levelLabels, and both label sets from setTextLevel have four entries.
            String text = levelLabels[i];
            float textWidth = levelTextPaint.measureText(text);

            // Draws the segment's text
            canvas.rotate(angle * 4 - angle * 2.67f * i, segmentOuterRect.centerX(), segmentOuterRect.centerY());

            if(foreground){

                levelTextPaint.setColor(0xffffffff);
            }else{

                levelTextPaint.setColor(Color.argb(96, 255, 255, 255));
            }

            canvas.drawText(text, segmentOuterRect.centerX() - textWidth / 2, levelLabelY,
                    levelTextPaint);

            // The turn before drawText, about the marker's own centre, cancels the accumulated
            // turn of -4 + 2.67i steps so the text stands upright. This line undoes that turn, and
            // the next one advances to the following marker.
            canvas.rotate(-(angle * 4 - angle * 2.67f * i), segmentOuterRect.centerX(), segmentOuterRect.centerY());
            canvas.rotate(angle * 2.67f, centerX, centerY);
        }

        canvas.restore();
    }

    /**
     * 渐渐升高的动画
     */
    private class ScoreAnimation extends Animation{

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each frame scales the target by the interpolated time and redraws.
            animatedScore = targetScore * interpolatedTime;

            invalidate();
        }

    }
}
