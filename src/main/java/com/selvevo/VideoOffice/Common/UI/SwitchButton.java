package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it and tells the
 * listener; setChecked only changes the state, so a recycled list row can be set before its new
 * listener is attached without reporting to the old one.
 */
public class SwitchButton extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchButton view, boolean isChecked);
	}

	private static final int COLOR_TRACK_ON = 0xFF0D9BD8;
	private static final int COLOR_TRACK_OFF = 0xFFBDBDBD;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private boolean m_bChecked = false;
	private OnCheckedChangeListener m_Listener = null;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_TrackRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	public void setChecked(boolean bChecked) {
		if (m_bChecked != bChecked) {
			m_bChecked = bChecked;
			invalidate();
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		m_Listener = listener;
	}

	@Override
	public boolean performClick() {
		m_bChecked = !m_bChecked;
		invalidate();
		if (m_Listener != null) m_Listener.onCheckedChanged(this, m_bChecked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float fDensity = getResources().getDisplayMetrics().density;
		int nWidth = resolveSize((int) (48 * fDensity) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int nHeight = resolveSize((int) (28 * fDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(nWidth, nHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		m_TrackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float fRadius = m_TrackRect.height() / 2;

		m_Paint.setColor(isEnabled() ? (m_bChecked ? COLOR_TRACK_ON : COLOR_TRACK_OFF) : COLOR_TRACK_OFF & 0x80FFFFFF);
		canvas.drawRoundRect(m_TrackRect, fRadius, fRadius, m_Paint);

		float fThumbRadius = fRadius * 0.8f;
		float fCx = m_bChecked ? m_TrackRect.right - fRadius : m_TrackRect.left + fRadius;
		m_Paint.setColor(COLOR_THUMB);
		canvas.drawCircle(fCx, m_TrackRect.centerY(), fThumbRadius, m_Paint);
	}
}
