/*
 * Draws a round loading indicator: a faint filled disc, a ring whose sweep gradient turns with a
 * rotation matrix, a dot circling on the ring, a radial glow, a white centre and a centred text
 * label. The constructor posts the spinner runnable, which advances the shared angle and matrix
 * every 130 ms and invalidates until stopped is set. Paints are built in initPaints from size and
 * height, which onMeasure fixes and onSizeChanged then passes on. animateFinish fades the ring and
 * dot, resizes radii and swaps text and centre colours over 500 ms, then sets stopped and calls
 * the listener; restart undoes this and posts the spinner again.
 */
package com.solrera.oilcivil.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.solrera.oilcivil.R;

public class LoadingProgressView extends View
{
	/**
	 * Callback run when the finish animation reaches its last value; it is stored by setAnimate.
	 */
	public static interface OnFinishListener
	{
		public void onFinished ();
	}

	private static final String TAG = "LoadingView";
	private int size;
	private int height;
	private Paint bgPaint;
	private Paint ringPaint;
	private Paint glowPaint;
	private Paint innerPaint;
	private Paint textPaint;
	private Paint dotPaint;
	private Paint dotCenterPaint;
	private Shader sweepShader;
	/**
	 * Dot position in degrees, kept in 0..345 by the modulo in spinner and advanced in step with
	 * rotationMatrix.
	 */
	private int angle;
	/**
	 * Gathers one postRotate per tick about the centre; drawRing concatenates it so the sweep
	 * gradient turns. restart does not reset it.
	 */
	private Matrix rotationMatrix = new Matrix();
	private String text;
	/**
	 * Radii as fractions of size: background 1/2, ring and dot orbit 13/32, glow 3/8, centre 5/16.
	 * At size 300 these are 150, 121.875, 112.5 and 93.75. Each instance has its own array. The
	 * finish animation changes entries 1 and 3.
	 */
	private float[] radiusRatios = new float[]{1f / 2f, 13f / 32f, 3f / 8f, 5f / 16};
	private float textBaseline;
	private int color;
	private ValueAnimator animator;
	private OnFinishListener listener;
	/**
	 * Set when the finish animation ends; the spinner then stops reposting itself, and restart
	 * acts only while it is true.
	 */
	private boolean stopped;

	public LoadingProgressView (Context context, AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		post (spinner);
		setText ("66%");
	}

	public LoadingProgressView (Context context)
	{
		this (context, null);
	}

	public LoadingProgressView (Context context, AttributeSet attrs)
	{
		this (context, attrs, 0);
	}

	public void setColor (int color)
	{
		this.color = color;
		initPaints (color);
	}

	/**
	 * Rebuilds every paint from scratch, so it also resets the alphas and colours the finish
	 * animation changed. Shader centres, stroke widths, glow radius and text size come from size
	 * and height at call time.
	 */
	private void initPaints (int color)
	{
		bgPaint = new Paint ();
		bgPaint.setColor (color);
		bgPaint.setAntiAlias (true);
		bgPaint.setStyle (Paint.Style.FILL);
		bgPaint.setAlpha (25);

		ringPaint = new Paint ();
		ringPaint.setAlpha (255);
		ringPaint.setAntiAlias (true);
		ringPaint.setStyle (Paint.Style.STROKE);
		float ringSize = size / 16.0F;
		ringPaint.setStrokeWidth (ringSize);
		sweepShader = new SweepGradient (size / 2, height / 2, new int[]{0, this.color}, null);
		ringPaint.setShader (sweepShader);


		innerPaint = new Paint ();
		innerPaint.setAlpha (255);
		innerPaint.setColor (getResources ().getColor (R.color.white_real));
		innerPaint.setAntiAlias (true);
		innerPaint.setStyle (Paint.Style.FILL);

		glowPaint = new Paint ();
		glowPaint.setAlpha (255);
		glowPaint.setAntiAlias (true);
		glowPaint.setStyle (Paint.Style.FILL);
		glowPaint.setStrokeWidth (size / 16.0F);
		RadialGradient glowShader = new RadialGradient (size / 2, height / 2, size * radiusRatios[2], this.color, 0, Shader.TileMode.CLAMP);
		glowPaint.setShader (glowShader);

		dotPaint = new Paint ();
		dotPaint.setAlpha (255);
		dotPaint.setAntiAlias (true);
		dotPaint.setColor (color);
		dotPaint.setStyle (Paint.Style.FILL);

		dotCenterPaint = new Paint ();
		dotCenterPaint.setAlpha (255);
		dotCenterPaint.setAntiAlias (true);
		dotCenterPaint.setColor (getResources ().getColor (R.color.white_real));
		dotCenterPaint.setStyle (Paint.Style.FILL);

		textPaint = new Paint ();
		// Text height is a quarter of size, 75 px at size 300.
		textPaint.setTextSize (size / 4.0F);
		textPaint.setColor (color);


	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = measureSize (widthMeasureSpec);
		int height = measureSize (heightMeasureSpec);
		this.setMeasuredDimension (width, height);
		size = this.getMeasuredWidth ();
		this.height = this.getMeasuredHeight ();
		// Both fields take the smaller dimension while the view still reports its full measured
		// size, so drawing uses a square at the top-left corner.
		size = this.height = Math.min (size, this.height);

	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged (w, h, oldw, oldh);
		// Paints are first created here, after onMeasure has set size and height.
		setColor (getResources ().getColor (R.color.brand_tab));
		// Puts the baseline half of ascent minus descent below the middle, so the midpoint between
		// the glyph top and bottom lies at height / 2.
		textBaseline = (height / 2) + ((Math.abs (textPaint.ascent ()) - (textPaint.descent ())) / 2);
	}

	public void setText (String text)
	{
		this.text = text;
	}

	private int measureSize (int spec)
	{
		int mode = MeasureSpec.getMode (spec);
		int size = MeasureSpec.getSize (spec);
		// EXACTLY keeps the given size, AT_MOST caps it at 300 and UNSPECIFIED uses 300. Example:
		// AT_MOST 500 gives 300, AT_MOST 200 gives 200.
		if (mode == MeasureSpec.EXACTLY)
		{

		} else if (mode == MeasureSpec.AT_MOST)
		{
			size = Math.min (300, size);
		} else
		{
			size = 300;
		}
		return size;
	}

	@Override
	protected void onDraw (Canvas canvas)
	{
		// Later layers paint over earlier ones: the glow and white centre cover the inner half of
		// the ring stroke, and the text sits on top.
		drawBackground (canvas);
		drawRing (canvas);
		drawOrbit (canvas);
		drawGlow (canvas);
		drawCenter (canvas);
		drawText (canvas);
	}

	private void drawOrbit (Canvas canvas)
	{
		// Places the dot on the ring's centreline, 0 degrees being right of centre and angles
		// growing clockwise on screen. At size 300 and angle 90 it sits at (150, 271.875).
		double curLeft = (size / 2) + size * radiusRatios[1] * Math.cos (angle * Math.PI / 180);
		double curTop = (height / 2) + size * radiusRatios[1] * Math.sin (angle * Math.PI / 180);
		// Integer division gives radii of 12 and 8 at size 300; the white core is drawn over the
		// coloured dot.
		canvas.drawCircle ((float) curLeft, (float) curTop, size / 24, dotPaint);
		canvas.drawCircle ((float) curLeft, (float) curTop, size / 36, dotCenterPaint);
	}

	/**
	 * Degrees per tick; with the 130 ms delay a full turn takes 24 ticks, 3120 ms.
	 */
	private int rotationStep = 15;

	private void drawBackground (Canvas canvas)
	{
		canvas.drawCircle (size / 2, height / 2, size * radiusRatios[0], bgPaint);
	}

	private void drawRing (Canvas canvas)
	{
		canvas.save ();
		canvas.concat (rotationMatrix);
		canvas.drawCircle (size / 2, height / 2, size * radiusRatios[1], ringPaint);
		canvas.restore ();
	}

	private void drawGlow (Canvas canvas)
	{
		canvas.drawCircle (size / 2, height / 2, size * radiusRatios[2], glowPaint);
	}

	private void drawCenter (Canvas canvas)
	{
		canvas.drawCircle (size / 2, height / 2, size * radiusRatios[3], innerPaint);
	}

	private void drawText (Canvas canvas)
	{
		float textWidth = textPaint.measureText (text);
		canvas.drawText (text, size / 2 - textWidth / 2, textBaseline, textPaint);
	}

	private Runnable spinner = new Runnable ()
	{
		@Override
		public void run ()
		{
			// Angle and matrix advance by the same step, so the dot keeps a fixed offset from the
			// ring's gradient.
			angle = (angle + rotationStep) % 360;
			rotationMatrix.postRotate (rotationStep, size / 2, height / 2);

			invalidate ();

			// for cancel
			if (!stopped)
			{
				postDelayed (spinner, 130);
			}
		}
	};


	public void setAnimate (OnFinishListener listener)
	{
		this.listener = listener;
	}

	public void animateFinish ()
	{
		// The animator is created once and reused; a call while it runs does nothing.
		if (animator == null)
		{
			animator = ValueAnimator.ofInt (0, 100);
		}
		if (!animator.isRunning ())
		{
			animator.setDuration (500).start ();
			// Clearing first leaves a single update listener across repeated finishes.
			animator.removeAllUpdateListeners ();
			animator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener ()
			{
				@Override
				public void onAnimationUpdate (ValueAnimator animation)
				{
					int value = (int) animation.getAnimatedValue ();
					float progress = (float) value / 100;
					// Example: value 40 gives progress 0.4 and alpha 153.
					int targetAlpha = (int) (255 - 255 * progress);
					ringPaint.setAlpha (targetAlpha);
					dotPaint.setAlpha (targetAlpha);
					dotCenterPaint.setAlpha (targetAlpha);

					// Ring and dot orbit shrink from 13/32 to 11/32 of size while the centre grows
					// from 5/16 to 13/32, at size 300 from 93.75 to 121.875.
					radiusRatios[1] = 13f / 32 - 1f / 16 * progress;
					radiusRatios[3] = 5f / 16 + 3f / 32 * progress;
					// Text moves from the brand colour to white while the centre moves from white
					// to the brand colour.
					blendColor (textPaint, getResources ().getColor (R.color.white_real), color, progress);
					blendColor (innerPaint, color, getResources ().getColor (R.color.white_real), progress);

					// The last frame keeps the finished sizes and colours until restart.
					if (value == 100)
					{
						stopped = true;
						listener.onFinished ();
					}

				}
			});
		}
	}

	private void blendColor (Paint paint, int colorLong, int colorShort, float progress)
	{
		// Linear blend per channel, colorShort at progress 0 and colorLong at 1; alpha is dropped
		// and the result is opaque. Example: red 200 in colorShort and 0 in colorLong gives 150 at
		// progress 0.25.
		int finalRed = (0x00ff0000 & colorShort) >> 16;
		int finalGreen = (0x0000ff00 & colorShort) >> 8;
		int finalBlue = (0x000000ff & colorShort);
		int longRed = (0x00ff0000 & colorLong) >> 16;
		int longGreen = (0x0000ff00 & colorLong) >> 8;
		int longBlue = (0x000000ff & colorLong);
		paint.setColor (Color.argb (255, (int) ((longRed - finalRed) * progress + finalRed), (int) ((longGreen - finalGreen) * progress + finalGreen), (int) ((longBlue - finalBlue) * progress + finalBlue)));
	}

	public void restart ()
	{
		if (stopped)
		{
			// Builds a new array because the finish animation altered this one.
			radiusRatios = new float[]{1f / 2f, 13f / 32f, 3f / 8f, 5f / 16};
			// setColor rebuilds the paints, restoring full alpha and the starting text and centre
			// colours.
			setColor (color);
			stopped = false;
			post (spinner);
		}

	}

}
