package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * A ring with a bar drawn clockwise from the top over the progress, in degrees (0 to 360). The
 * centre shows the value the progress stands for on a scale of 0 to the max progress
 * (setMaxProgress), e.g. 180 degrees with max 100 shows 50.
 */
public class ProgressWheel extends View {

	private int m_nProgress = 0;
	private int m_nMaxProgress = 100;
	private int m_nBarColor = 0xFF0D9BD8;

	private final Paint m_RimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_BarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_TextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_Bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float fWidth = Utility.dipToPixels(8);
		m_RimPaint.setStyle(Paint.Style.STROKE);
		m_RimPaint.setStrokeWidth(fWidth);
		m_RimPaint.setColor(0x33000000);
		m_BarPaint.setStyle(Paint.Style.STROKE);
		m_BarPaint.setStrokeWidth(fWidth);
		m_BarPaint.setStrokeCap(Paint.Cap.ROUND);
		m_TextPaint.setTextAlign(Paint.Align.CENTER);
		m_TextPaint.setTextSize(Utility.dipToPixels(20));
	}

	public void resetCount() {
		m_nProgress = 0;
		invalidate();
	}

	public void setMaxProgress(int nMax) {
		m_nMaxProgress = nMax;
		invalidate();
	}

	public void setBarColor(int nColor) {
		m_nBarColor = nColor;
		invalidate();
	}

	public void setProgress(int nDegrees) {
		m_nProgress = Math.max(0, Math.min(360, nDegrees));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int nSize = Utility.dipToPixels(100);
		setMeasuredDimension(resolveSize(nSize, widthMeasureSpec), resolveSize(nSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float fInset = m_BarPaint.getStrokeWidth() / 2;
		float fSide = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float fLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - fSide) / 2;
		float fTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - fSide) / 2;
		m_Bounds.set(fLeft + fInset, fTop + fInset, fLeft + fSide - fInset, fTop + fSide - fInset);

		canvas.drawArc(m_Bounds, 0, 360, false, m_RimPaint);
		m_BarPaint.setColor(m_nBarColor);
		canvas.drawArc(m_Bounds, -90, m_nProgress, false, m_BarPaint);

		String strValue = Integer.toString(Math.round(m_nProgress * (float) m_nMaxProgress / 360f));
		m_TextPaint.setColor(m_nBarColor);
		float fBaseline = m_Bounds.centerY() - (m_TextPaint.descent() + m_TextPaint.ascent()) / 2;
		canvas.drawText(strValue, m_Bounds.centerX(), fBaseline, m_TextPaint);
	}
}
