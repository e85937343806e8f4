/*
 * Shows a dialog holding a custom view that draws a hue ring around a disc filled with the current
 * color. Touching or dragging on the ring sets the disc's color from the touch angle; pressing the
 * disc and releasing inside it confirms the color. The dialog wraps the caller's listener so that
 * confirming forwards the color and dismisses, while cancelling the dialog calls onCancel and
 * dismisses.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * 원형 색상 선택 다이얼로그
 */
public class RoundColorPickerDialog extends Dialog
{
	/**
	 * colorChanged receives the confirmed ARGB color; onCancel is called when the dialog is
	 * cancelled.
	 */
	public interface OnRoundColorChangedListener
	{
		public void colorChanged(int color);
		public void onCancel();
	}

	private OnRoundColorChangedListener mListener;
	private int mInitialColor;

	private static class ColorPickerView extends View
	{
		/**
		 * The view is a fixed square of 240 dip by 240 dip, and its center sits at 120 dip on both
		 * axes.
		 */
		private static final int CENTER_X = Utility.dipToPixels(120f);
		private static final int CENTER_Y = Utility.dipToPixels(120f);
		private static final int CENTER_RADIUS = Utility.dipToPixels(35f);

		private Paint mPaint;
		private Paint mCenterPaint;
		private final int[] mColors;
		private OnRoundColorChangedListener mListener;
		private boolean mTrackingCenter;
		private boolean mHighlightCenter;

		private static final float PI = 3.1415925f;

		ColorPickerView(Context c, OnRoundColorChangedListener l, int color)
		{
			super(c);
			mListener = l;
			// The first and last colors are equal, so the gradient joins without a seam where the
			// angle wraps from 1 back to 0.
			mColors = new int[] {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

			// The gradient is centered at the origin because onDraw translates the canvas to the
			// view center before drawing.
			Shader s = new SweepGradient(0, 0, mColors, null);

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setShader(s);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(Utility.dipToPixels(30f));

			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(Utility.dipToPixels(10f));
		}

		private int ave(int s, int d, float p)
		{
			return s + Math.round(p * (d - s));
		}

		/**
		 * Maps unit onto the segments between neighbouring colors and blends each channel. For
		 * unit 0.25 with seven colors, p = 1.5, so i = 1 and p = 0.5; red blends 255 toward 0 as
		 * 255 + round(-127.5) = 128, giving alpha 255, red 128, green 0, blue 255.
		 */
		private int interpColor(int colors[], float unit)
		{
			if(unit <= 0)
			{
				return colors[0];
			}
			if(unit >= 1)
			{
				return colors[colors.length - 1];
			}

			float p = unit * (colors.length - 1);
			int i = (int) p;
			p -= i;

			int c0 = colors[i];
			int c1 = colors[i + 1];
			int a = ave(Color.alpha(c0), Color.alpha(c1), p);
			int r = ave(Color.red(c0), Color.red(c1), p);
			int g = ave(Color.green(c0), Color.green(c1), p);
			int b = ave(Color.blue(c0), Color.blue(c1), p);

			return Color.argb(a, r, g, b);
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(Canvas canvas)
		{
			// Pulls the radius in by half the stroke so the ring's outer edge meets the view edge:
			// 120 - 15 = 105 dip.
			float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;

			canvas.translate(CENTER_X, CENTER_X);
			RectF oval = new RectF(-r, -r, r, r);
			canvas.drawOval(oval, mPaint);
			canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);

			// While a press that began in the disc is held, a halo of radius CENTER_RADIUS plus
			// the stroke width is drawn, fully opaque when the finger is inside the disc and half
			// transparent when it has slid out.
			if(mTrackingCenter)
			{
				int color = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);

				if(mHighlightCenter)
				{
					mCenterPaint.setAlpha(0xFF);
				}
				else
				{
					mCenterPaint.setAlpha(0x80);
				}

				canvas.drawCircle(0, 0, CENTER_RADIUS + mCenterPaint.getStrokeWidth(), mCenterPaint);
				mCenterPaint.setStyle(Paint.Style.FILL);
				// setAlpha changed the paint's color, so the color saved above is restored for the
				// next fill.
				mCenterPaint.setColor(color);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX() - CENTER_X;
			float y = event.getY() - CENTER_Y;
			boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_RADIUS;

			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					mTrackingCenter = inCenter;

					if(inCenter)
					{
						mHighlightCenter = true;
						invalidate();
						break;
					}
					// fall through: a touch outside the center picks a color right away

				case MotionEvent.ACTION_MOVE:
					if(mTrackingCenter)
					{
						if(mHighlightCenter != inCenter)
						{
							mHighlightCenter = inCenter;
							invalidate();
						}
					}
					else
					{
						// Screen y grows downward, so a touch straight above the center gives
						// angle -PI/2, unit -0.25, then 0.75, which blends colors[4] and
						// colors[5].
						float angle = (float) Math.atan2(y, x);
						// Need to turn angle [-PI ... PI] into unit [0....1]
						float unit = angle / (2 * PI);

						if(unit < 0)
						{
							unit += 1;
						}

						mCenterPaint.setColor(interpColor(mColors, unit));

						invalidate();
					}

					break;

				case MotionEvent.ACTION_UP:

					// A color is confirmed only when the press started in the disc and also ended
					// inside it; a release elsewhere just removes the halo.
					if(mTrackingCenter)
					{
						if(inCenter)
						{
							mListener.colorChanged(mCenterPaint.getColor());
						}
						mTrackingCenter = false; // so we draw w/o halo
						invalidate();
					}

					break;
			}

			// Returning true for every event keeps the move and up events of a gesture coming to
			// this view.
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Wraps the caller's listener so that each callback also dismisses the dialog after
		// forwarding.
		OnRoundColorChangedListener l = new OnRoundColorChangedListener()
		{
			@Override
			public void colorChanged(int color)
			{
				mListener.colorChanged(color);
				dismiss();
			}

			@Override
			public void onCancel()
			{
				mListener.onCancel();
				dismiss();
			}
		};

		RelativeLayout layout = new RelativeLayout(getContext());
		View colorpick = new ColorPickerView(getContext(), l, mInitialColor);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		colorpick.setLayoutParams(layoutParams);
		layout.addView(colorpick);

		setContentView(layout);
		setTitle("Select Color");
		
		// Cancelling the dialog informs the caller through onCancel, then dismisses.
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mListener.onCancel();
				dismiss();
			}
		});
	}

	public RoundColorPickerDialog(Context context, OnRoundColorChangedListener listener, int initialColor)
	{
		super(context);

		mListener = listener;
		mInitialColor = initialColor;
	}
}
