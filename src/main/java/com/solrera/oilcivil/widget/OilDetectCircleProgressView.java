/*
 * Draws a circular progress gauge: an optional bitmap masked into a ring, a glowing progress arc
 * from twelve o'clock, a white centre disc with a pointer turned by progress, and the percentage
 * with an optional caption. The constructor fixes sizes and colours and builds the paints.
 * onSizeChanged then derives a chain of nested square rectangles, the pointer path and fitted text
 * sizes from the padded view size. onDraw only reads those cached values, so setProgress and
 * setText just store a value and invalidate, and size-dependent values are valid only after the
 * first onSizeChanged.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.solrera.oilcivil.R;

import java.util.Locale;

/**
 * 石油检测中的圆形进度控件
 */
public class OilDetectCircleProgressView extends View
{
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF42D3C6;
    private static final int WHITE_COLOR = 0xffffffff;
    private static final int DEFAULT_GLOW_COLOR = 0xFF2A36B1;
    private static final int DEFAULT_TEXT_COLOR = 0xFF606060;

    // some define constant
    private static final String SIGN = "%";
    private float valueTextSize;
    private float percentTextSize;
    private float percentWidth;
    private float percentBaselineOffset;
    private float titleTextSize;
    private float valueBaseline;
    private float titleBaseline;

    // default values
    private float strokeWidth;
    private float innerStrokeWidth = 4;
    private float centerInset;
    private float blurRadius;
    private float innerBlurRadius;

    private int progressColor = DEFAULT_PROGRESS_COLOR;
    private int glowColor = WHITE_COLOR;
    private int innerGlowColor = DEFAULT_GLOW_COLOR;
    private int textColor = DEFAULT_TEXT_COLOR;

    /**
     * Expected range is 0 to 100 but it is never clamped; every draw turns it into a sweep of
     * progress / 100 * 360 degrees.
     */
    private float progress = 0;

    private String centerText = "准备中";

    // paint
    private Paint fillPaint;
    private Paint progressPaint;
    private Paint glowPaint;
    private Paint centerPaint;
    private Paint innerGlowPaint;
    private Paint textPaint;
    private PorterDuffXfermode xfermode;

    // some rectF
    private RectF bounds;// 整个View的区域矩形
    private RectF outerRect;// 整个View的区域矩形缩小了一个模糊半径的矩形
    private RectF progressRect;// 进度条矩形
    private RectF strokeRect;// 进度圈内侧的矩形
    private RectF centerRect;// 中心圆的矩形
    private RectF innerGlowRect;// 中心圆带光晕颜色的时候所在的矩形
    private RectF textBoundsRect;// 正方形中间的文字内切圆的矩形

    // center bitmap
    private BitmapDrawable centerImage;
    private Path pointerPath;//中心进度的小三角形
    private float scale;
    private float bitmapOffset;




    public OilDetectCircleProgressView(Context context)
    {
        this(context, null);
    }

    public OilDetectCircleProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Defaults are in dp and converted to pixels first, so styled attributes only override them.
     * When attrs are present, the drawable at index 0 must be a BitmapDrawable or construction
     * throws. Without attrs centerImage stays null, and the ring image is left out.
     */
    public OilDetectCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, displayMetrics);
        centerInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, displayMetrics);
        blurRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        innerBlurRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OilDetectCircleProgressView, defStyleAttr, 0);
            strokeWidth = a.getDimension(R.styleable.OilDetectCircleProgressView_progressStrokeWidth, strokeWidth);
            centerInset = a.getDimension(R.styleable.OilDetectCircleProgressView_centerInset, centerInset);

            blurRadius = a.getDimension(R.styleable.OilDetectCircleProgressView_glowBlurRadius, blurRadius);
            innerBlurRadius = a.getDimension(R.styleable.OilDetectCircleProgressView_innerBlurRadius, innerBlurRadius);

            progressColor = a.getColor(R.styleable.OilDetectCircleProgressView_progressColor, progressColor);
            glowColor = a.getColor(R.styleable.OilDetectCircleProgressView_glowColor, glowColor);
            innerGlowColor = a.getColor(R.styleable.OilDetectCircleProgressView_innerGlowColor, innerGlowColor);

            final Drawable d = a.getDrawable(R.styleable.OilDetectCircleProgressView_outCircleImage);
            if (d instanceof BitmapDrawable) {
                centerImage = (BitmapDrawable) d;
                adjustImageBounds();
            } else {
                a.recycle();
                throw new IllegalArgumentException("You must set bitmap or mipmap to 'outCircleImage' attr");
            }
            a.recycle();
        }

        initPaints();
    }

    /**
     * Sets the drawable bounds to the largest centred square of its intrinsic size, so measuring
     * and scaling treat the image as square. For 200 x 120, dx is 40 and the bounds become 40, 0,
     * 160, 120; an odd difference leaves the square one pixel wider than tall.
     */
    private void adjustImageBounds() {
        int width = centerImage.getIntrinsicWidth();
        int height = centerImage.getIntrinsicHeight();

        if (width >= height) {
            int dx = (width - height) / 2;
            centerImage.setBounds(dx, 0, width - dx, height);
        } else {
            int dy = (height - width) / 2;
            centerImage.setBounds(0, dy, width, height - dy);
        }
    }

    private void initPaints() {

        // BlurMaskFilter is not supported by hardware-accelerated drawing on many Android
        // versions, so the view renders on a software layer.
        setHardwareAccelerationEnabled(false);

        bounds = new RectF();
        outerRect = new RectF();
        progressRect = new RectF();
        strokeRect = new RectF();
        centerRect = new RectF();
        innerGlowRect = new RectF();
        textBoundsRect = new RectF();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xff00ff00);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setColor(glowColor);
        glowPaint.setStrokeWidth(strokeWidth);
        // OUTER blur paints only the halo outside the stroke, and progressPaint draws the solid
        // arc over it afterwards.
        glowPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));

        innerGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerGlowPaint.setStyle(Paint.Style.STROKE);
        innerGlowPaint.setColor(innerGlowColor);
        innerGlowPaint.setStrokeWidth(2);
        innerGlowPaint.setMaskFilter(new BlurMaskFilter(innerBlurRadius, BlurMaskFilter.Blur.OUTER));

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);

        // SRC_IN keeps source pixels only where the destination already has alpha; drawOuterImage
        // uses this to clip the bitmap to the ring it draws first.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    public void setHardwareAccelerationEnabled(boolean isEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int type = isEnabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE;
            setLayerType(type, null);
        } else {
            Logger.e("Cannot enable/disable hardware acceleration for devices below API level 11.");
        }
    }

    /**
     * 设置进度
     * @param progress 进度是0~100
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String centerText)
    {
        this.centerText = centerText;
        invalidate();
    }

    /**
     * Only AT_MOST sides change: with the other side EXACTLY the content area is made square,
     * otherwise the cropped image size plus padding is used, capped at the offered size. Example:
     * height EXACTLY 300 with 10 px top and bottom padding and 20 px left and right gives width
     * 280 + 40 = 320.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST)
        {
            if (heightMode == MeasureSpec.EXACTLY) {
                width = height - getPaddingTop() - getPaddingBottom() + getPaddingLeft() + getPaddingRight();
            }
            else if (centerImage != null)
            {
                final int imageWidth = centerImage.getBounds().width();
                width = Math.min(imageWidth + getPaddingLeft() + getPaddingRight(), width);
            }
        }
        if (heightMode == MeasureSpec.AT_MOST)
        {
            if (widthMode == MeasureSpec.EXACTLY) {
                height = width - getPaddingLeft() - getPaddingRight() + getPaddingTop() + getPaddingBottom();
            }
            else if (centerImage != null) {
                final int imageHeight = centerImage.getBounds().height();
                height = Math.min(imageHeight + getPaddingTop() + getPaddingBottom(), height);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Works in the padded content area, then trims the longer side evenly to a centred square;
        // a 400 x 300 view without padding gives bounds 50, 0, 350, 300.
        bounds.left = getPaddingLeft();
        bounds.right = w - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = h - getPaddingBottom();

        if (bounds.width() > bounds.height()) 
        {//如果当前的宽大于高，则左右内缩成正方形
            float widthInset = (bounds.width() - bounds.height()) / 2;
            bounds.inset(widthInset, 0);
        } else if (bounds.width() < bounds.height()) 
        {//如果当前的宽小于高，则上下内缩成正方形
            float heightInset = (bounds.height() - bounds.width()) / 2;
            bounds.inset(0, heightInset);
        }

        outerRect.set(bounds);
        outerRect.inset(blurRadius, blurRadius);

        progressRect.set(outerRect);
        progressRect.inset(strokeWidth / 2, strokeWidth / 2);// 进度条绘制在线宽的中线上

        // 进度圈内侧的矩形区域
        strokeRect.set(outerRect);
        strokeRect.inset(strokeWidth, strokeWidth);

        // 绘制白色中心圆用的区域矩形
        centerRect.set(strokeRect);
        // Each rect is inset from the one before, so this order matters. With outerRect 300 px
        // wide, a 27 px stroke and a 25 px centerInset, the disc is 300 - 54 - 50 = 196 px wide.
        centerRect.inset(centerInset, centerInset);

        // 绘制有光晕颜色的圆形用的矩形区域
        innerGlowRect.set(centerRect);
        innerGlowRect.inset(innerStrokeWidth / 2, innerStrokeWidth / 2);

        // 文字所在内切圆的区域范围
        textBoundsRect.set(centerRect);
        textBoundsRect.inset(innerStrokeWidth * 1.5f, innerStrokeWidth * 1.5f);

        //--------------------------------------------------------------------------------
        // 计算目标图片的缩放比例
        scale = centerImage == null ? 1 : outerRect.width() / centerImage.getBounds().width();//实际的缩放比例

        // drawOuterImage scales the canvas before drawing the bitmap, so the position is divided
        // by scale to land at outerRect.left afterwards; scale is 1 when there is no image.
        bitmapOffset = outerRect.left / scale;//bitmap偏移坐标




        pointerPath = getTrianglePathWhenProgressIsZero();

        calculateTextSize(0.3846154f);//如果第一次调用字体大小为0，文字是看不见的
    }

    /**
     * Recursive fit. It has no lower bound on textScaleVal, so it relies on isTextFitting
     * eventually passing as the size shrinks. valueBottomY is a vertical position at 8/13
     * of the disc height, used as the value baseline region.
     */
    private void calculateTextSize(float textScaleVal) {
        Logger.d(" ===== calculateTextSize ===== ");
        final float valueBottomY = centerRect.top + centerRect.width() * 8.0f / 13.0f;
        // Example: a 260 px disc puts valueBottomY 160 px below its top and starts with a 100 px
        // value, a 40 px percent sign and, once it fits, a 30 px title.
        valueTextSize = centerRect.width() * textScaleVal;

        textPaint.setTextSize(valueTextSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting descent puts the lowest glyph edge on valueBottomY, while valueTop treats
        // the full text size as the height above that line.
        valueBaseline = valueBottomY - fm.descent;
        final float valueTop = valueBottomY - valueTextSize;
        // "100" is measured as the widest value, so the fitted size does not change as the number
        // changes.
        final float width100 = textPaint.measureText("100");
        // The offset is the value's descent less the percent sign's, so both glyphs end at the
        // same line.
        percentBaselineOffset = fm.descent;

        percentTextSize = valueTextSize / 2.5f;
        textPaint.setTextSize(percentTextSize);
        percentBaselineOffset -= textPaint.getFontMetrics().descent;

        percentWidth = textPaint.measureText(SIGN);

        // The test box is half the combined width of value and sign on each side of centre; each
        // failure retries 0.05 smaller, so about 0.385 becomes about 0.335, then 0.285.
        if (!isTextFitting((width100 + percentWidth) / 2.0f, valueTop, valueBottomY)) {
            calculateTextSize(textScaleVal - 0.05f);
        } else {
            titleTextSize = (percentTextSize * 3.0f / 4.0f);
            textPaint.setTextSize(titleTextSize);
            fm = textPaint.getFontMetrics();
            // fm.top is negative, so subtracting it places the top of the title's tallest glyphs
            // at valueBottomY, directly under the value.
            titleBaseline = valueBottomY - fm.top;
        }
    }

    /**
     * Checks that the corners of a box 2 x halfWidth wide, centred horizontally, at topY and
     * baselineY lie inside the circle of textBoundsRect; by symmetry one corner per row suffices,
     * and squared distances avoid a square root. Example: radius 120, halfWidth 80 and a row 60
     * above centre give 6400 + 3600 = 10000 <= 14400, so that row fits.
     */
    private boolean isTextFitting(float halfWidth, float topY, float baselineY) {
        float y1 = topY - textBoundsRect.centerY();
        float y2 = baselineY - textBoundsRect.centerY();
        float radius = textBoundsRect.width() / 2.0f;

        float square1 = y1 * y1 + halfWidth * halfWidth;
        float square2 = halfWidth * halfWidth + y2 * y2;
        float square3 = radius * radius;

        Logger.d(square1 + " " + square2 + " " + square3);

        if (square1 <= square3 && square2 <= square3) return true;
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the layering: ring image, then arcs over it, then the white disc and
        // pointer, then the text on top.
        if (centerImage != null) drawOuterImage(canvas);
        drawProgressArc(canvas);
        drawCenterCircle(canvas);
        drawProgressText(canvas);
    }

    private void drawOuterImage(Canvas canvas) {
        // The new layer starts transparent, so SRC_IN below sees only the ring's pixels, not what
        // is already on the canvas.
        int layer = canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(progressColor);
        canvas.drawArc(progressRect, 0, 360, false, fillPaint);//外部的圆圈

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xff00ff00);
        fillPaint.setXfermode(xfermode);
        canvas.scale(scale, scale);
        canvas.drawBitmap(centerImage.getBitmap(), bitmapOffset, bitmapOffset, fillPaint);
        fillPaint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    private void drawProgressArc(Canvas canvas) {
        // Starting at -90 puts zero at twelve o'clock, and the sweep runs clockwise.
        canvas.drawArc(progressRect, -90, (progress / 100) * 360, false, glowPaint);//进度条的光晕
        canvas.drawArc(progressRect, -90, (progress / 100) * 360, false, progressPaint);//进度条
    }

    private void drawCenterCircle(Canvas canvas) {
        canvas.drawCircle(centerRect.centerX(), centerRect.centerY(), centerRect.width()/2, centerPaint);

        if (progress > 5) //进度大于5的时候才画带着颜色的那个小圆
        {
            canvas.drawArc(innerGlowRect, -90, (progress / 100) * 360, false, innerGlowPaint);//小圆圈
        }

        // The rotation stays inside this layer and restoreToCount removes it before the text is
        // drawn; at progress 25 the pointer, built at twelve o'clock, turns 90 degrees to three
        // o'clock.
        int layer = canvas.saveLayer(bounds, centerPaint, Canvas.ALL_SAVE_FLAG);
        canvas.rotate((progress / 100) * 360, centerRect.centerX(), centerRect.centerY());
        canvas.drawPath(pointerPath, centerPaint);
        canvas.restoreToCount(layer);
    }

    private void drawProgressText(Canvas canvas) {
        textPaint.setFakeBoldText(true);

        // %.0f rounds, so 99.6 prints "100"; the branch below is chosen by progress, not by the
        // printed string.
        final String valueString = String.format(Locale.getDefault(), "%.0f", progress);
        textPaint.setTextSize(valueTextSize);
        float valueWidth = textPaint.measureText(valueString);

        // At 100 and above, value and sign shift left by half the sign's width so the pair is
        // centred. Example: centre 200, value 120 wide and sign 30 wide give value 125 to 245 and
        // sign 245 to 275, centred on 200. Below 100 only the number is centred, with the sign to
        // its right.
        if (progress >= 100) {
            canvas.drawText(valueString, centerRect.centerX() - valueWidth / 2 - percentWidth / 2, valueBaseline, textPaint);
            textPaint.setTextSize(percentTextSize);
            canvas.drawText(SIGN, valueWidth / 2 + centerRect.centerX() - percentWidth / 2, valueBaseline + percentBaselineOffset, textPaint);
        } else {
            canvas.drawText(valueString, centerRect.centerX() - valueWidth / 2, valueBaseline, textPaint);
            textPaint.setTextSize(percentTextSize);
            canvas.drawText(SIGN, valueWidth / 2 + centerRect.centerX(), valueBaseline + percentBaselineOffset, textPaint);
        }



        if (!TextUtils.isEmpty(centerText))
        {
            // draw center position text
            textPaint.setFakeBoldText(false);
            textPaint.setTextSize(titleTextSize);

            final float titleWidth = textPaint.measureText(centerText);
            canvas.drawText(centerText, centerRect.centerX() - titleWidth / 2,
                    titleBaseline, textPaint);
        }
    }

    /**
     * Builds the pointer at zero progress: an apex above the disc, edges down to two points on its
     * rim, and the rim arc between them. The half-base is r sin 45 degrees, and the apex lies that
     * same distance above the chord. Example: centerInset 50 and a 200 px disc give r 25,
     * half-base about 17.7, alpha about 10.2 degrees, chord 98.4 and apex 116.1 above centre,
     * inside the gap to the ring.
     */
    private Path getTrianglePathWhenProgressIsZero() {
        float r = centerInset / 2;
        float halfBottomLen = (float) (r * Math.sin(Math.PI / 4));
        float alpha = (float) Math.toDegrees(Math.asin(2 * halfBottomLen / centerRect.width()));
        float high = (float) Math.sqrt(Math.pow(centerRect.width() / 2, 2) - Math.pow(halfBottomLen, 2));
        float y = (float) (high + Math.sin(Math.PI / 4) * r);

        Path triangle = new Path();
        triangle.moveTo(centerRect.centerX(), (centerRect.centerY() - y));
        triangle.lineTo(centerRect.centerX() - halfBottomLen, (centerRect.centerY() - high));

        triangle.arcTo(centerRect, -90 - alpha, alpha * 2, false);
        triangle.close();
        return triangle;
    }
}
