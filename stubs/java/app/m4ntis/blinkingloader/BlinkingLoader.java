/*
 * Stand-in for the vendored BlinkingLoader view (app.m4ntis.blinkingloader, not served by the
 * registries reachable here). Three dots that light up one after the other while a page loads,
 * from the time the view is attached until stoptBlinking() (spelled as the callers spell it).
 */
package app.m4ntis.blinkingloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BlinkingLoader extends View {

	private static final int DOTS = 3;
	private static final long STEP_MS = 300;

	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_nLit = 0;
	private boolean m_bBlinking = true;

	private final Runnable m_Step = new Runnable() {
		@Override
		public void run() {
			m_nLit = (m_nLit + 1) % DOTS;
			invalidate();
			postDelayed(this, STEP_MS);
		}
	};

	public BlinkingLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stoptBlinking() {
		m_bBlinking = false;
		removeCallbacks(m_Step);
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (m_bBlinking) postDelayed(m_Step, STEP_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(m_Step);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float fDensity = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (60 * fDensity), widthMeasureSpec), resolveSize((int) (20 * fDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float fCell = getWidth() / (float) DOTS;
		float fRadius = Math.min(fCell, getHeight()) / 3f;
		for (int i = 0; i < DOTS; i++) {
			m_Paint.setColor(m_bBlinking && i == m_nLit ? 0xFF0D9BD8 : 0x550D9BD8);
			canvas.drawCircle(fCell * i + fCell / 2, getHeight() / 2f, fRadius, m_Paint);
		}
	}
}
