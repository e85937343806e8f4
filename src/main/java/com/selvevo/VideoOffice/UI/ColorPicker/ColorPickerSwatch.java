package com.selvevo.VideoOffice.UI.ColorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One round colour of the colour picker. The selected one carries a ring in a colour that stands
 * out from it. A tap reports the colour (ARGB) to the listener.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final int m_nColor;
	private final boolean m_bChecked;
	private final OnColorSelectedListener m_Listener;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerSwatch(Context context, int nColor, boolean bChecked, OnColorSelectedListener listener) {
		super(context);
		m_nColor = nColor;
		m_bChecked = bChecked;
		m_Listener = listener;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (m_Listener != null) m_Listener.onColorSelected(m_nColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float fCx = getWidth() / 2f;
		float fCy = getHeight() / 2f;
		float fRadius = Math.min(fCx, fCy);

		// A thin grey edge keeps white visible on a white popup.
		m_Paint.setStyle(Paint.Style.FILL);
		m_Paint.setColor(0xFFBDBDBD);
		canvas.drawCircle(fCx, fCy, fRadius, m_Paint);
		m_Paint.setColor(m_nColor);
		canvas.drawCircle(fCx, fCy, fRadius - 1, m_Paint);

		if (m_bChecked) {
			boolean bLight = (Color.red(m_nColor) * 299 + Color.green(m_nColor) * 587 + Color.blue(m_nColor) * 114) / 1000 > 160;
			m_Paint.setStyle(Paint.Style.STROKE);
			m_Paint.setStrokeWidth(fRadius / 6);
			m_Paint.setColor(bLight ? Color.BLACK : Color.WHITE);
			canvas.drawCircle(fCx, fCy, fRadius / 2, m_Paint);
		}
	}
}
