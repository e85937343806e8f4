/*
 * Draws a 5 px outline around the view in a configured color and blinks it by changing its alpha
 * while volume signals arrive. setVolume with a level above 1 restarts a handler-driven loop that
 * ramps the alpha down and back up. Each step draws into an offscreen bitmap and invalidates the
 * view, and onDraw copies that bitmap to the screen. Drawing into the bitmap happens only while
 * Global.g_bVideoRender is set. The bitmap is created lazily at view size and is discarded on
 * resize or Close.
 */
package com.selvevo.VideoOffice.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;

public class VolumeIndicator extends View
{
	private Bitmap m_Bitmap = null;
	private Canvas m_Canvas = null;
	private Paint  m_Paint = null;
	private int	m_nBitmapWidth = 0;
	private int	m_nBitmapHeight = 0;
	
	private int m_nColor = 0xFF00FFFF;
	/**
	 * Blink state: the alpha (0..255) moves by m_nAlphaDelta on each step. m_nBlinkCount counts
	 * down the steps; once it reaches 0, the loop stops at the next step that finds alpha at 0.
	 */
	private int m_nAlpha = 255;
	private int m_nAlphaDelta = 5;
	private int m_nInitBlinkCount = 10;
	private int m_nBlinkCount = m_nInitBlinkCount;
	private int m_nBlinkInterval = 20;
	
	private boolean m_bUpdate = false;
	
	public VolumeIndicator(Context context) 
	{
		super(context);
		init(context);
	}
	
	public VolumeIndicator(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	public VolumeIndicator(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context)
	{
		m_nColor = StartupParam.m_nVolumeIndicatorColor;
		m_Paint = new Paint();
		m_Paint.setColor(m_nColor);
		m_Paint.setAntiAlias(true);
		// STROKE style with width 5 makes drawRect trace only the edge of the view, not fill it.
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeJoin(Paint.Join.ROUND);
		m_Paint.setStrokeCap(Paint.Cap.ROUND);
		m_Paint.setStrokeWidth(5);
	}
	
	/**
	 * Creates the bitmap and its canvas only once onSizeChanged has supplied a positive size;
	 * until then both stay null.
	 */
	private void initBitmap()
	{
		if(m_Bitmap == null)
		{
			if(m_nBitmapWidth > 0 && m_nBitmapHeight > 0)
			{
				m_Bitmap  = Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
				m_Canvas = new Canvas(m_Bitmap);
				m_Bitmap.eraseColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * Draws into the offscreen bitmap and then calls invalidate(), which schedules onDraw to copy
	 * the bitmap to the screen. m_bUpdate skips a nested call during the draw.
	 */
	private void drawBlink(Canvas canvas, Paint paint)
	{
		if(Global.g_bVideoRender)
		{
			if(!m_bUpdate)
			{
				m_bUpdate = true;
				canvas.drawRect(0f, 0f, (float)m_nBitmapWidth, (float)m_nBitmapHeight, paint);
				invalidate();
				m_bUpdate = false;
			}
		}
	}
	
	/**
	 * Erases the bitmap and redraws the outline at once in nColor as given. Later blink steps
	 * reuse this color with their own alpha.
	 */
	public void setColor(int nColor)
	{
		m_nColor = nColor;
		if(m_Bitmap == null)
			initBitmap();
		
		if(m_Bitmap != null)
		{
			synchronized (m_Bitmap) 
			{
				m_Bitmap.eraseColor(Color.TRANSPARENT);
				m_Paint.setColor(nColor);
				drawBlink(m_Canvas, m_Paint);
			}
		}
	}
	
	/**
	 * Each message is one blink step. Trace from alpha 255: the alpha falls by 10 every 20 ms down
	 * to 5, then -5 clamps to 0 and delta becomes 80. The next steps come 1 ms apart at 80, 160
	 * and 240, then 320 clamps to 255 and delta returns to -10.
	 */
	private Handler m_hBlinkHander = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			//실행횟수 감소
			m_nBlinkCount--;

			if(m_nBlinkCount <= 0 && m_nAlpha <= 0) //지정된 실행횟수를 초과한 경우
			{
				//투명하게 그린다.
				m_nAlpha = 0;

				int nColor = ColorUtils.setAlphaComponent(m_nColor, m_nAlpha);
				if(m_Paint != null && m_Canvas != null)
				{
					m_Paint.setColor(nColor);
					drawBlink(m_Canvas, m_Paint);
				}
			}
			else
			{
				//투명도를 변경하면서 다시그린다.
				m_nAlpha = m_nAlpha + m_nAlphaDelta;

				if(m_nAlpha > 255)
				{
					m_nAlphaDelta = -10;
					m_nAlpha = 255;
				}
				else if(m_nAlpha <= 0)
				{
					m_nAlphaDelta = m_nBlinkInterval * 4;
					m_nAlpha = 0;
				}

				// Without a canvas (before the first size, or after Close), no next message is
				// posted, so the loop stops here.
				if(m_Paint != null && m_Canvas != null)
				{
					int nColor = ColorUtils.setAlphaComponent(m_nColor, m_nAlpha);
					m_Paint.setColor(nColor);
					
					drawBlink(m_Canvas, m_Paint);
			        //지정간격 후 새로운 블링크
			        m_hBlinkHander.sendEmptyMessageDelayed(0, m_nAlphaDelta > 0 ? 1 : m_nBlinkInterval);
				}
			}
			
			return true;
		}
	});
	
	
	/**
	 * Dropping the pending message before reposting keeps only one loop running, however often a
	 * loud level arrives.
	 */
	public void setVolume(int nVolume) 
	{
		//신호가 온 경우
		if(nVolume > 1)
		{
			//블링크 횟수를 다시주고
			m_nBlinkCount = m_nInitBlinkCount;
			
			//기존에 발송중인 블링크제어를 삭제하고
			m_hBlinkHander.removeMessages(0);
			
			//빨리 재발송을 한다.
			m_hBlinkHander.sendEmptyMessageDelayed(0, 1);
		}
		else
		{
			//신호가 없으면 더이상 보내지 않도록 실행횟수만 줄여준다.
			m_nBlinkCount--;
			
			//하한선을 제한한다.
			if(m_nBlinkCount < 0) 
				m_nBlinkCount = 0;
		}
	}
	
	/**
	 * A later onDraw or setColor rebuilds the bitmap, because the stored size is kept.
	 */
	public void Close()
	{
		//새로운 블링크 해제
		m_hBlinkHander.removeMessages(0);
		
		if(m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		
		m_Canvas = null;
	}
	
	/**
	 * The outline stays blank after a resize until a blink step or setColor draws again.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		m_nBitmapWidth = w;
		m_nBitmapHeight = h;
		
		if(m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		
		m_Canvas = null;
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		if(m_Bitmap == null)
			initBitmap();
		
		//비트맵이 생성되었다면
		if(m_Bitmap != null)
		{
			// Locks the same bitmap that setColor draws under.
			synchronized (m_Bitmap) 
			{
				//그려준다.
				canvas.drawBitmap(m_Bitmap, 0, 0, m_Paint);
			}
		}
	}
}
