/*
 * Draws an animated ring chart: a translucent full track, a coloured arc growing clockwise from
 * six o'clock, and a number with a label in the middle. setType picks the arc colour and label.
 * setProgress clamps to 0 to 100 and starts a two-second animation whose frames write sweepAngle
 * and valueText. onSizeChanged fixes the circle rectangle, text sizes and baselines that onDraw
 * reads.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 预览用的圆弧饼状图
 */
public class OilPreviewArcChart extends View 
{

	private float sweepAngle=0;//饼图的当前绘制角度
	private float targetProgress=0;//目标进度
	private float maxProgress=100;//能显示的最大进度
	private int progressColor;//圆圈的颜色
	
	private String valueText=null;//进度数值
	private String labelText=null;//类型：eg "健康指数"
	
	private float diameter;//整个圆圈的直径
	private float valueBaseline;//valueText的基线
	private float labelBaseline;//labelText的基线

	//-----------------------------------------------------------------
	private float strokeWidth;
	private Paint trackPaint;//有白色背景圆圈的画笔
	private Paint progressPaint;//绘制圆弧的画笔
	private Paint valuePaint;//绘制中间进度的画笔
	private Paint labelPaint;//绘制中间类型的画笔
	private RectF arcRect;//矩形
	//-----------------------------------------------------------------
	private class ArcAnimation extends Animation
	{
		@Override
		protected void applyTransformation(float interpolatedTime,Transformation t)
		{
			// interpolatedTime runs from 0 to 1, so with target 75 a frame at 0.5 gives a
			// 135-degree sweep and the text "37", the cast truncating 37.5.
			sweepAngle=targetProgress/maxProgress*360*interpolatedTime;
			valueText=String.valueOf((int)(targetProgress*interpolatedTime));
			invalidate();
		}
	}
	//-----------------------------------------------------------------
	public OilPreviewArcChart(Context context)
	{
		super(context);
		initPaints(context);
	}
	public OilPreviewArcChart(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		initPaints(context);
	}
	public OilPreviewArcChart(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		initPaints(context);
	}
	//-----------------------------------------------------------------

	protected void initPaints(Context context)
	{
		strokeWidth=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
		trackPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(Color.argb(89, 255, 255, 255));//半透明的白色画笔
		trackPaint.setStrokeWidth(strokeWidth);
		
		progressPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		
		valuePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.WHITE);
		labelPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.WHITE);
		arcRect=new RectF();
	}
	public void setType(int type)
	{
		// Types other than 0 and 1 change nothing, leaving the previous colour and label.
		switch(type)
		{
		case 0:
			progressColor=0xFFFF1717;
			progressPaint.setColor(progressColor);
			labelText="风险因子";
			break;
		case 1:
			progressColor=0xFF3BEE33;
			progressPaint.setColor(progressColor);
			labelText="健康指数";
			break;
		}
	}
	
	public void setProgress(float progress)
	{
		if(progress>=100)
			progress=100;
		else if(progress<=0)
			progress=0;
		targetProgress=progress;
		// Each call starts a new animation from a zero sweep and replaces any running one, so the
		// arc regrows from empty rather than from its current angle.
		Animation animation=new ArcAnimation();
		animation.setInterpolator(new AccelerateDecelerateInterpolator());//加速减速
		animation.setDuration(2000);
		startAnimation(animation);
	}

	public void setText(String text)
	{
		// Overrides the label chosen by setType until setType is called again.
		labelText=text;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w,int h, int oldw, int oldh)
	{
		// Fits the circle to the shorter side. The stroke is centred on arcRect's edge, so half of
		// it lies outside. With w 300, h 200 and a 6 px stroke, the diameter is 194 and arcRect
		// runs from 3 to 197 vertically.
		if(w>h)
		{
			diameter=Math.max(h-strokeWidth, 0);//防止直径为负数
			arcRect.left=(w-diameter)/2.0f+strokeWidth/2.0f;
			arcRect.right=arcRect.left+diameter;
			arcRect.top=strokeWidth/2.0f;
			arcRect.bottom=arcRect.top +diameter;//直径
		}
		else
		{
			diameter=Math.max(w-strokeWidth*2, 0);
			arcRect.left=strokeWidth/2.0f;//将这个矩形左移动线宽的一半
			arcRect.right=arcRect.left+diameter;
			arcRect.top=(h-diameter)/2.0f+strokeWidth/2.0f;
			arcRect.bottom=arcRect.top+diameter;
		}
		
		// A 194 px circle gives a value text size of about 88 and a label size of about 24.
		valuePaint.setTextSize(diameter/2.2f);
		labelPaint.setTextSize(diameter/8.0f);
		
		// The baselines are measured from the circle's outer top, scaled by the diameter. The value
		// sits at 2/3 of the diameter. The label top is at 14/18, since fm.ascent is negative.
		valueBaseline=arcRect.top-strokeWidth/2.0f+diameter*2/3.0f;
		Paint.FontMetrics fm=labelPaint.getFontMetrics();//字体度量
		labelBaseline=arcRect.top-strokeWidth/2.0f+diameter*14/18.0f-fm.ascent;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawCircle(arcRect.centerX(), arcRect.centerY(), arcRect.width()/2, trackPaint);//白色圆圈
		canvas.save();
		// drawArc counts 0 degrees at three o'clock; turning the canvas 90 degrees clockwise moves
		// the arc's start to six o'clock.
		canvas.rotate(90, arcRect.centerX(), arcRect.centerY());//这里对整个画布进行旋转
		canvas.drawArc(arcRect, 0, sweepAngle, false, progressPaint);//drawArc: 以矩形区域的中心为圆心可以画个弧形
		canvas.restore();//恢复一开始对画布的操作
		
		// valueText stays null until the first animation frame, so no number shows before
		// setProgress.
		if(!TextUtils.isEmpty(valueText))
		{
			float width=valuePaint.measureText(valueText);
			canvas.drawText(valueText, arcRect.centerX()-width/2, valueBaseline, valuePaint);
		}
		if(!TextUtils.isEmpty(labelText))
		{
			float width=labelPaint.measureText(labelText);
			canvas.drawText(labelText,arcRect.centerX()-width/2,labelBaseline,labelPaint);
		}
	}
	//-----------------------------------------------------------------
	
	

}
