/*
 * Draws a 0 to 100 gauge whose arc opens below its centre and is split into four coloured bands,
 * with ticks, scale numbers, a translucent centre disc, a needle and a text label, and animates
 * the needle from 0 to the value given to setProgress. onSizeChanged computes all geometry from
 * the view height into the shared rects and float fields, and each draw helper reads them.
 * setProgress starts a DialAnimation whose frames write currentProgress and invalidate. drawNeedle
 * then turns that value into an angle and a band colour.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.solrera.oilcivil.R;

/**
 * 油质评测界面的评测表盘
 */
public class OilPreviewDialView extends View{

	// 绘图需要用到的东西
	/**
	 * 画笔
	 */
	private Paint arcPaint, scaleTextPaint, centerPaint, needleFillPaint, needleStrokePaint, labelPaint;

	/**
	 * 大圆，小圆
	 */
	private RectF dialRect, innerRect, pivotRect;

	/**
	 * 上下文和标签文字
	 */
	private Context context;
	private String labelText;

	/**
	 * 右边剩余角度
	 */
	private float gapAngle;

	/**
	 * 充满角度
	 */
	private float sweepAngle;

	/**
	 * 笔触粗细
	 */
	private float strokeWidth;

	/**
	 * 字体尺寸
	 */
	private float scaleTextSize;

	/**
	 * 字的y坐标
	 */
	private float scaleTextY;

	/**
	 * 字的中心y坐标
	 */
	private float scaleTextCenterY;

	/**
	 * 标签y坐标
	 */
	private float labelY;

	/**
	 * 短标记长度
	 */
	private float shortTickLength;

	/**
	 * 长标记长度
	 */
	private float longTickLength;

	/**
	 * 动画
	 */
	private DialAnimation animator;

	// 动画相关
	/**
	 * 目标进度
	 */
	private float targetProgress = 80;

	/**
	 * 当前进度
	 */
	private float currentProgress = 0;

	/**
	 * 各分段颜色
	 */
	private int segmentColors[] = {

			Color.rgb(231,56,40),

			Color.rgb(247,181,44),

			Color.rgb(0, 161, 153),

			Color.rgb(141, 194, 31)
	};

	/**
	 * 进度分界点
	 */
	private float segmentThresholds[] = {

			100 * 52 / 160f,

			100 * 88 / 160f,

			100 * 124 / 160f,

			100
	};

	/**
	 * 分界点比例
	 */
	private float segmentFractions[] = {

			segmentThresholds[0] / 100,

			(segmentThresholds[1] - segmentThresholds[0]) / 100,

			(segmentThresholds[2] - segmentThresholds[1]) / 100,

			(segmentThresholds[3] - segmentThresholds[2]) / 100
	};

	public OilPreviewDialView(Context context) {

		super(context);

		initialize(context);
	}

	public OilPreviewDialView(Context context, AttributeSet attrs) {

		super(context, attrs);

		initialize(context);
	}

	public OilPreviewDialView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initialize(context);
	}

	/**
	 * 先初始化画笔，矩形，字符串等。
	 * @param context
     */
	private void initialize(Context context){

		this.context = context;

		this.labelText = context.getString(R.string.oil_evaluate);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		dialRect = new RectF();
		innerRect = new RectF();
		pivotRect = new RectF();

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		// Arc and needle strokes are 1.5dp. The same width feeds the tick compensation below and
		// originY in drawArcsAndTicks.
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, metrics);
		arcPaint.setStrokeWidth(strokeWidth);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(Color.argb(89, 255, 255, 255));

		scaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scaleTextPaint.setColor(0xff7b7b7b);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xff7b7b7b);

		needleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needleFillPaint.setStyle(Paint.Style.FILL);

		needleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needleStrokePaint.setStyle(Paint.Style.STROKE);
		needleStrokePaint.setStrokeWidth(strokeWidth);

		// 刻度长度加上半个笔触宽度作为补偿
		shortTickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics) + strokeWidth / 2;
		// With originY = dialRect.top + strokeWidth / 2, each tick runs from the inner edge of the
		// arc's stroke to exactly 6dp or 12dp above the arc's centre line.
		longTickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics) + strokeWidth / 2;
	}

	/**
	 * 设置并开始动画
	 * @param progress
     */
	public void setProgress(float progress){

		targetProgress = progress;
		// Resetting here makes the needle restart from 0 even when an earlier animation had
		// already moved it.
		currentProgress = 0;

		startProgressAnimation();
	}

	/**
	 * 开始动画
	 */
	private void startProgressAnimation(){

		// The earlier DialAnimation is cancelled before being replaced, so only the new one drives
		// currentProgress.
		if(null != animator){
			animator.cancel();
		}

		currentProgress = 0;

		animator = new DialAnimation();
		// DecelerateInterpolator makes interpolatedTime rise fast and then slow, so over the 2000
		// ms the needle sweeps quickly at first and eases into targetProgress.
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(2000);
		startAnimation(animator);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthSize,height = heightSize;

		// 根据固定的一边推算另一边
		if(widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.EXACTLY){
			// Width is derived from a fixed height as (heightSize minus vertical padding plus
			// horizontal padding) times 1.2. For example, heightSize 175 with no padding gives
			// width 210.
			width = (int) ((heightSize - getPaddingTop() - getPaddingBottom() + getPaddingLeft() + getPaddingRight()) * 1.2f);
		}

		if(heightMode == MeasureSpec.AT_MOST && widthMode == MeasureSpec.EXACTLY){
			// 0.833 is roughly 1 / 1.2, so an exact width of 210 with no padding gives (int)
			// 174.93 = 174.
			height = (int) ((widthSize - getPaddingLeft() - getPaddingRight() + getPaddingTop() + getPaddingBottom()) * 0.833f);
		}

		// 宽高都没有固定值时使用默认尺寸
		if(widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST){

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			// The 210 by 175 dp default keeps the same 6:5 ratio as the two branches above.
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, metrics);
			height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, metrics);

		}

		// Any other mode pair, such as both EXACTLY or an UNSPECIFIED side, keeps the spec sizes
		// unchanged.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

        /*
         * Calculate the long ticks semicircle that marks the scale
         */
		float dialSize = h * 6 / 7f;
		// 按照度量得出的高度
		dialRect.set((w - dialSize) / 2, h - dialSize, (w + dialSize) / 2, h);
		// 刻度的宽度（实际上是内侧半径）
		float innerSize = h / 35f;
		// 往内缩小短半径
		innerRect.set(dialRect);
		// With h = 175, dialSize is 150, so dialRect spans y 25 to 175 with centre y 100 and
		// radius 75. The inset of h / 35 = 5 gives innerRect radius 70.
		innerRect.inset(innerSize, innerSize);

		// The needle's pivot circle has radius h / 25 (7 for h = 175) around the shared centre.
		float pivotSize = h / 25f;
		pivotRect.set(innerRect.centerX() - pivotSize, innerRect.centerY() - pivotSize,
				innerRect.centerX() + pivotSize, innerRect.centerY() + pivotSize);

		// 需要画出角度的度数
		// 画出圆心右侧的刻度
		gapAngle = (float) Math.toDegrees(Math.acos(h * 2 / 5f / (dialSize / 2)));
		// gapAngle is how far below the horizontal each arc end lies, chosen so the ends sit 2h/5
		// to either side of the centre. With h = 175, acos(70 / 75) is about 21.0°, so sweepAngle
		// is about 222.0°.
		sweepAngle = 180 + 2 * gapAngle;

		// Adjusts text metrics
		scaleTextSize = h / 15f;
		scaleTextPaint.setTextSize(scaleTextSize);
		Paint.FontMetrics metrics = scaleTextPaint.getFontMetrics();
		// The baseline is set so the text's descent rests just above the outer ends of the long
		// ticks.
		scaleTextY = dialRect.top - longTickLength - metrics.descent;
		// This point is used only as the pivot when drawScaleNumbers turns each number upright. It
		// lies two thirds of the text height above the tick ends.
		scaleTextCenterY = dialRect.top - longTickLength - ((metrics.descent - metrics.ascent) / 1.5f);

		// Adjusts label text metrics
		labelPaint.setTextSize(18 * h / 175f);
		// Label text is 18 px when h is 175. Its metrics place the text's top h × 20 / 175 below
		// the dial centre, which is y 120 for h = 175.
		metrics = labelPaint.getFontMetrics();
		// The label sits below the dial's centre.
		labelY =  dialRect.centerY() + h * 20/175f - metrics.ascent;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		drawArcsAndTicks(canvas);

		drawScaleNumbers(canvas);

		// The disc is painted after the arcs, ticks and numbers but before the needle, so it
		// shades the face inside the arcs without hiding the needle.
		drawCenterDisc(canvas);

		drawNeedle(canvas);

		drawLabel(canvas);
	}

	/**
	 * 绘制圆圈和线
	 * @param canvas    画布
	 */
	private void drawArcsAndTicks(Canvas canvas){

		float sweep = 0;
		// Canvas angles grow clockwise from 3 o'clock, so the bands start gapAngle below the left
		// horizontal. The thresholds 32.5, 55, 77.5 and 100 give fractions 0.325, 0.225, 0.225 and
		// 0.225. These sum to 1, so the last band ends gapAngle below the right horizontal.
		float sum = -180 - gapAngle;

		// 两处都有四种颜色
		for(int i =0;i < 4;i++){

			sweep = sweepAngle * segmentFractions[i];

			arcPaint.setColor(segmentColors[i]);

			canvas.drawArc(dialRect, sum, sweep, false, arcPaint);

			sum += sweep;
		}

		canvas.save();

		// Rotating by -90 - gapAngle carries a vertical line at the dial's top onto the arc's
		// start. Each tick is then drawn as the same vertical line while the canvas steps round.
		canvas.rotate(-90 - gapAngle, dialRect.centerX(), dialRect.centerY());

		// 滚动角度

		int colorIndex = 0;
		boolean shouldIncrementColor;
		// There are 40 steps of sweepAngle / 40, one per 2.5 on the 0 to 100 scale, plus one final
		// tick after the loop.
		float angle = sweepAngle / 40;

		arcPaint.setColor(segmentColors[0]);

		float centerX = dialRect.centerX();
		float originY = dialRect.top + strokeWidth / 2;

		// Draws ticks
		for(int i = 0;i < 40;i++){

			// Each tick is 2.5 on a scale from 0 to 100
			shouldIncrementColor = i * 2.5f >= segmentThresholds[colorIndex] && i * 2.5f < 100;

			// The colour switches on the first tick at or past each threshold: i = 13 (32.5), 22
			// (55) and 31 (77.5). The < 100 test keeps colorIndex at most 3, and one step per tick
			// suffices because the thresholds are more than 2.5 apart.
			if(shouldIncrementColor){

				colorIndex++;
				arcPaint.setColor(segmentColors[colorIndex]);
			}

			// Every 8 ticks (20 on the scale) a long tick is drawn
			if(i % 8 == 0){

				// Draws long tick
				canvas.drawLine(centerX, originY - longTickLength, centerX, originY, arcPaint);

			}else{

				// Draws short tick
				canvas.drawLine(centerX, originY - shortTickLength, centerX, originY, arcPaint);
			}

			// 旋转画布
			canvas.rotate(angle, dialRect.centerX(), dialRect.centerY());
		}

		// Draws last tick
		canvas.drawLine(centerX, originY - longTickLength,  centerX, originY,  arcPaint);

		// After 40 rotations the extra long tick drawn just before this sits at the arc's end,
		// marking 100 in the last band's colour. restore then undoes every rotation.
		canvas.restore();
	}

	/**
	 * 绘制刻度
	 * @param canvas    画布
	 */
	private void drawScaleNumbers(Canvas canvas){

		float angle = -90 - gapAngle;

		// Six numbers 0, 20, …, 100 sit sweepAngle / 5 apart, matching the long ticks at every 8th
		// of the 40 steps.
		float step = (sweepAngle / 5);
		float textWidth;
		String scaleText;

		canvas.save();

		// 切换到一个圆的边上
		canvas.rotate(angle, dialRect.centerX(), dialRect.centerY());

		// angle tracks the canvas's total rotation about the centre. Turning by -angle about the
		// text's own pivot, then back, cancels it, so each number is drawn upright while its
		// position follows the dial.
		for(int i = 0;i <= 5;i++){

			scaleText = String.valueOf(i * 20);
			// 得到字符长度
			textWidth = scaleTextPaint.measureText(scaleText);

			// 保持文字正着
			canvas.rotate(-angle, dialRect.centerX(), scaleTextCenterY);
			// 绘制文字
			canvas.drawText(scaleText, dialRect.centerX() - textWidth / 2, scaleTextY, scaleTextPaint);
			// 旋转画布
			canvas.rotate(angle, dialRect.centerX(), scaleTextCenterY);

			// Kept in step with the rotation below so the next number's counter-rotation matches.
			angle += step;

			// 旋转画布
			canvas.rotate(step, dialRect.centerX(), dialRect.centerY());
		}

		canvas.restore();
	}

	/**
	 * 绘制位于表盘中心的白色背景
	 * @param canvas    画布
	 */
	private void drawCenterDisc(Canvas canvas){

		// The radius innerRect.width() / 2 (70 for h = 175) stays inside the radius of 75 used by
		// the coloured arcs, leaving them visible around the disc.
		canvas.drawCircle(innerRect.centerX(), innerRect.centerY(), innerRect.width() / 2, centerPaint);
	}

	/**
	 * 绘制指针
	 * @param canvas    画布
	 */
	private void drawNeedle(Canvas canvas){

		// Progress 0 points at the arc's start and 100 at its end. For h = 175, progress 50 gives
		// -90 - 21.0 + 111.0 = 0°, which is straight up.
		float angle = -90 - gapAngle + (sweepAngle * currentProgress / 100f);

        /*
         * Adjusts needle's color
         */
		for(int i = 0;i < 4;i++){

			// 检查当前进度是否小于最高分
			if(currentProgress < segmentThresholds[i]){

				// The needle takes the colour of the first band whose upper threshold is greater
				// than the progress. For example, 40 gives the second colour, since 40 < 55 but
				// not < 32.5.
				needleFillPaint.setColor(segmentColors[i]);
				needleStrokePaint.setColor(segmentColors[i]);

				break;
			}
		}

		// At exactly 100 no threshold is greater, so the last colour is set here. Above 100
		// neither branch sets a colour, so the paints keep their previous one.
		if(currentProgress == 100){

			needleFillPaint.setColor(segmentColors[3]);
			needleStrokePaint.setColor(segmentColors[3]);
		}

		// The needle is drawn straight up from the centre to innerRect's top, and the canvas
		// rotation turns it into place.
		canvas.save();

		// Rotates canvas
		canvas.rotate(angle, dialRect.centerX(), dialRect.centerY());
		// Draws the needle's pivot point
		canvas.drawCircle(pivotRect.centerX(), pivotRect.centerY(),
				pivotRect.width() / 2, needleFillPaint);
		// Draws the needle
		canvas.drawLine(innerRect.centerX(), innerRect.top,
				innerRect.centerX(), innerRect.centerY(), needleStrokePaint);

		canvas.restore();
	}

	/**
	 * 绘制标签
	 * @param canvas    画布
	 */
	private void drawLabel(Canvas canvas){

		// The measured width centres the label horizontally on the dial.
		float strLeng = labelPaint.measureText(labelText);

		canvas.drawText(labelText, dialRect.centerX() - strLeng / 2,
				labelY, labelPaint);

	}

	/**
	 * 动画
	 *     目标-当前
	 */
	private class DialAnimation extends Animation{

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// interpolatedTime runs from 0 to 1, so currentProgress climbs from 0 to
			// targetProgress. invalidate makes onDraw show each step.
			currentProgress = targetProgress * interpolatedTime;

			invalidate();
		}

	}
}
