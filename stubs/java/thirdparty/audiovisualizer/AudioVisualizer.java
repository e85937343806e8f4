/*
 * Stand-in for the vendored audio visualizer view (thirdparty.audiovisualizer, not served by the
 * registries reachable here). start(sessionId) attaches an android.media.audiofx.Visualizer to the
 * audio session (0 = the output mix) and draws its waveform as a line; stop() releases it. Where
 * the Visualizer cannot be had (no RECORD_AUDIO, no effect on the device) it draws a flat line.
 */
package thirdparty.audiovisualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public class AudioVisualizer extends View {

	private Visualizer m_Visualizer = null;
	private byte[] m_Waveform = null;
	private float[] m_Points = null;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AudioVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Paint.setColor(0xFF0D9BD8);
		m_Paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void start(int nAudioSessionId) {
		stop();
		try {
			m_Visualizer = new Visualizer(nAudioSessionId);
			m_Visualizer.setEnabled(false);
			m_Visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			m_Visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
					m_Waveform = waveform;
					postInvalidate();
				}

				@Override
				public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, false);
			m_Visualizer.setEnabled(true);
		} catch (Throwable e) {
			stop();
		}
	}

	public void stop() {
		if (m_Visualizer != null) {
			try {
				m_Visualizer.setEnabled(false);
				m_Visualizer.release();
			} catch (Throwable ignored) {
			}
			m_Visualizer = null;
		}
		m_Waveform = null;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float fMid = getHeight() / 2f;
		byte[] waveform = m_Waveform;
		if (waveform == null || waveform.length < 2) {
			canvas.drawLine(0, fMid, getWidth(), fMid, m_Paint);
			return;
		}
		// Samples are unsigned 8 bit, 128 is silence.
		if (m_Points == null || m_Points.length != (waveform.length - 1) * 4) m_Points = new float[(waveform.length - 1) * 4];
		float fStep = getWidth() / (float) (waveform.length - 1);
		for (int i = 0; i < waveform.length - 1; i++) {
			m_Points[i * 4] = i * fStep;
			m_Points[i * 4 + 1] = fMid + ((byte) (waveform[i] + 128)) * fMid / 128f;
			m_Points[i * 4 + 2] = (i + 1) * fStep;
			m_Points[i * 4 + 3] = fMid + ((byte) (waveform[i + 1] + 128)) * fMid / 128f;
		}
		canvas.drawLines(m_Points, m_Paint);
	}
}
