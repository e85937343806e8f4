/*
 * Oscilloscope as a SurfaceView: it draws 20 ms of 16-bit samples as a waveform into a 360×120
 * offscreen bitmap and stretches it over the view in draw. setData redraws the bitmap and
 * schedules a repaint through a Handler at most once per 60 ms; surfaceChanged recomputes the
 * stretch factors from the new surface size but does not resize the bitmap. setInfo sets the
 * sample rate that decides how many samples fill the width. setData and draw both lock on the
 * bitmap object.
 */
package com.selvevo.VideoOffice.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class OscilliscopeView extends SurfaceView implements SurfaceHolder.Callback  
{
	SurfaceHolder m_pHolder =null;
	
	String m_strGraphName =null;
	Bitmap m_OscBitmap =null;
	Canvas m_OscCanvas =null;
	Paint m_OscPaint =null;	
	
	int m_nBitmapWidth =360;
	int m_nBitmapHeight =120;
	
	int m_nScaledWidth =360;
	int m_nScaledHeight =120;
	
	short m_nSurfaceWidth =0;
	short m_nSurfaceHeight =0;
	
	float m_fScale =1.0f;
	
	float m_fScaleSx =1.0f;
	float m_fScaleSy =1.0f;
	
	float m_fScaledMoveX =0;
	float m_fScaledMoveY =0;
	
	int m_nSamplerate =16000;	
	
	Paint m_OutputPaint =null; 
	
	boolean m_bOscUpdate =false;
	boolean m_bOscDisplay =false;

	
	/**
	 * Every constructor runs init, which registers this view for its own surface callbacks.
	 */
	public OscilliscopeView(Context p_Context, AttributeSet attrs, int defStyle) 
    {
		super(p_Context, attrs);
		init();
        
	}
	
	public OscilliscopeView(Context p_Context, AttributeSet attrs) 
	{
		super(p_Context, attrs);	
		init();
	}
	
	public OscilliscopeView(Context p_Context) 
	{
		super(p_Context);
		init();
	}
	
	/**
	 * Creates the paint and bitmap before any surface exists, so setData can be called right after
	 * construction.
	 */
	public void init()
	{
		m_pHolder = getHolder();
		m_pHolder.addCallback(this); 
		this.setBackgroundColor(Color.TRANSPARENT);
		
		m_OscPaint =new Paint();
		m_OscPaint.setColor(Color.WHITE);
		m_OscPaint.setAntiAlias(true);
        m_OscPaint.setStyle(Paint.Style.STROKE);
        m_OscPaint.setStrokeJoin(Paint.Join.ROUND);
        m_OscPaint.setStrokeCap(Paint.Cap.ROUND);
        m_OscPaint.setStrokeWidth(1);
        
        m_OscBitmap =Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
        m_OscCanvas =new Canvas(m_OscBitmap);
        m_OscBitmap.eraseColor(Color.TRANSPARENT);
	}
	
	public void release()
    {
		if(m_OscBitmap!=null)
		{
			if(m_OscBitmap!=null)
			{
				m_OscBitmap.recycle();
				m_OscBitmap =null;
			}
			m_OscCanvas =null;
		}
		m_OscBitmap =null;
		m_OscCanvas =null;
		m_OscPaint =null;
    }
	
	/**
	 * Same column walk as the helper: pcnt samples per column, y is the smaller of two samples
	 * pcnt apart, and the loop stops at the first index reaching nTotalCount.
	 */
	public void DrawOscilliscope(Canvas p_Canvas, short[] pBuf, int nTotalCount, Paint p_Paint)
	{
		m_bOscUpdate =true;
		try
		{
			int i, offset, value;
			int bw =m_nBitmapWidth;
			int bh =m_nBitmapHeight;
			// samples per pixel over a 20 ms window
			float pcnt =(float)(m_nSamplerate*0.02/bw);
			
			float start_index =0;
	        float temp =0;
	
	        int pre_value =0;
	        
	        Path path =new Path();
			
			for(i=0; i<bw; i++)
	        {
	           start_index +=temp;
	           temp =pcnt;
	           
	           offset =(int)start_index;
	           if(offset>=nTotalCount)
	        	   break;
	           
	           // Maps -32768..32767 onto 0..bh, e.g. sample 0 becomes 60 at height 120; larger
	           // samples plot lower on screen.
	           value =(int) ((((float)pBuf[offset]+32768)/65536)*bh);
        
	           pre_value =value;
	           if(offset+pcnt<nTotalCount)
	           {
	        	   offset =(int) (offset+pcnt);
	        	   pre_value =(int) ((((float)pBuf[offset]+32768)/65536)*bh);
	           }
	           if(value>pre_value)
	        	   value =pre_value;
	              
	           if(i==0)
	        	   path.moveTo((float)i, (float)value);
	           else
	        	   path.lineTo((float)i, (float)value);
	        }
	        p_Canvas.drawPath(path, p_Paint);	        
		}
		catch(Exception ex){ex.printStackTrace();}
		m_bOscUpdate =false;
	}


	/**
	 * Stretch factors: a 720×360 surface over 360×120 gives x 2 and y 3. The scaled size then
	 * equals the surface, so the centring offsets come out near 0.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		m_nSurfaceWidth =(short)w;
        m_nSurfaceHeight =(short)h;
        
		m_fScaleSx =(float)m_nSurfaceWidth / (float)m_nBitmapWidth;
		m_fScaleSy =(float)m_nSurfaceHeight / (float)m_nBitmapHeight;
		m_fScale =Math.max(m_fScaleSx, m_fScaleSy);
		
		m_nScaledWidth =(int) ((float)m_nBitmapWidth * m_fScaleSx);
		m_nScaledHeight =(int) ((float)m_nBitmapHeight * m_fScaleSy);
		
        m_fScaledMoveX =(((int)((float)m_nSurfaceWidth - (float)m_nScaledWidth) / 2) / m_fScaleSx);
        m_fScaledMoveY =(((int)((float)m_nSurfaceHeight - (float)m_nScaledHeight) / 2) / m_fScaleSy);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// SurfaceView does not draw by default; clearing willNotDraw lets invalidation reach draw.
		setWillNotDraw(false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
	}
	
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.scale(m_fScaleSx, m_fScaleSy);
		// Locks on the bitmap that setData also locks on, so the bitmap is never blitted
		// mid-redraw.
		synchronized(m_OscBitmap)
        {
    		canvas.drawBitmap(m_OscBitmap, m_fScaledMoveX, m_fScaledMoveY, m_OscPaint);
        }	
		canvas.restore();
	}
	
	/**
	 * Built with the Looper of the thread that constructs the view; each message it receives
	 * triggers one postInvalidate.
	 */
	private Handler m_hUpdateBitmap =new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message p_Msg) 
		{  
			postInvalidate();
			return true;
		}
	});
	
	public void setData(short[] dataA, int dataCount, int nColor)
	{
		synchronized(m_OscBitmap)
		{
			m_OscBitmap.eraseColor(Color.TRANSPARENT);
			m_OscPaint.setColor(nColor);
			DrawOscilliscope(m_OscCanvas, dataA, dataCount, m_OscPaint);
			// Skips scheduling while a repaint is already pending, so a burst of setData calls
			// within 60 ms produces one repaint.
			if(m_hUpdateBitmap.hasMessages(0)==false)
				m_hUpdateBitmap.sendEmptyMessageDelayed(0, 60);
		}
	}	
	
	public void clear()
	{
		m_OscBitmap.eraseColor(Color.TRANSPARENT);
		// Repaints at once, without the 60 ms delay used by setData.
		postInvalidate();
	}
	
	/**
	 * The sample rate sets the samples per column: 8000 Hz gives 160 samples over 360 columns,
	 * about 0.444 per column.
	 */
	public void setInfo(String strGraphName, int nSamplerate)
	{
		m_strGraphName =strGraphName;
		m_nSamplerate =nSamplerate;
	}
	
}
