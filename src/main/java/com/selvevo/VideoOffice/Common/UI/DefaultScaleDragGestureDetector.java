package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Feeds a view's touches to a pinch detector and a tap detector. Subclasses get single taps
 * (once they are sure no double tap follows) through onSingleTab and double taps through
 * onDoubleTab; the view that owns the detector gets pinches and one-finger drags through its
 * OnScaleDragListener.
 */
public class DefaultScaleDragGestureDetector {

	public interface OnScaleDragListener {
		/** One finger moved by dx, dy pixels (not during a pinch). */
		void onDrag(float dx, float dy);

		/** A pinch changed the span by scaleFactor around focusX, focusY. */
		void onScale(float scaleFactor, float focusX, float focusY);
	}

	private final ScaleGestureDetector m_ScaleDetector;
	private final GestureDetector m_TapDetector;
	private OnScaleDragListener m_Listener = null;

	public DefaultScaleDragGestureDetector(Context context) {
		m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float fScale = detector.getScaleFactor();
				if (Float.isNaN(fScale) || Float.isInfinite(fScale)) return false;
				if (m_Listener != null) m_Listener.onScale(fScale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});

		m_TapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onSingleTab(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				onDoubleTab(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (m_ScaleDetector.isInProgress() || e2.getPointerCount() > 1) return false;
				if (m_Listener != null) m_Listener.onDrag(-distanceX, -distanceY);
				return true;
			}
		});
	}

	public void setOnScaleDragListener(OnScaleDragListener listener) {
		m_Listener = listener;
	}

	public boolean isScaling() {
		return m_ScaleDetector.isInProgress();
	}

	public void onSingleTab(float x, float y) {
	}

	public void onDoubleTab(float x, float y) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		m_ScaleDetector.onTouchEvent(event);
		m_TapDetector.onTouchEvent(event);
		return true;
	}
}
