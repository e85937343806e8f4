/*
 * Renders a 20 ms stretch of 16-bit audio samples as a waveform path into an offscreen bitmap,
 * then stretches that bitmap over a caller-supplied canvas. surfaceChanged sizes the bitmap (at
 * most 640×480) and computes scale factors, setData redraws the bitmap, and draw blits it. These
 * three synchronize on this object, so a blit never sees a half-drawn or replaced bitmap. Until
 * surfaceChanged runs, both scale factors stay 1.
 */
package com.selvevo.VideoOffice.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;

public class OscilliscopeHelper 
{
	SurfaceHolder m_pHolder =null;
	
	String m_strGraphName =null;
	Bitmap m_OscBitmap =null;
	Canvas m_OscCanvas =null;
	Paint m_OscPaint =null;	
	
	/**
	 * Initial bitmap size, replaced by surfaceChanged whenever the capped surface size differs.
	 */
	int m_nBitmapWidth =360;
	int m_nBitmapHeight =120;
	
	int m_nScaledWidth =360;
	int m_nScaledHeight =120;
	
	short m_nSurfaceWidth =0;
	short m_nSurfaceHeight =0;
	
	float m_fScale =1.0f;
	
	float m_fScaleSx =1.0f;
	float m_fScaleSy =1.0f;
	
	/**
	 * Offsets in bitmap units, because draw applies them after canvas.scale.
	 */
	float m_fScaledMoveX =0;
	float m_fScaledMoveY =0;
	
	int m_nSamplerate =16000;	
	
	Paint m_OutputPaint =null; 
	
	/**
	 * True only while DrawOscilliscope is running.
	 */
	boolean m_bOscUpdate =false;
	boolean m_bOscDisplay =false;	
	
	public OscilliscopeHelper()
	{
		m_OscPaint =new Paint();
		m_OscPaint.setColor(Color.WHITE);
		m_OscPaint.setAntiAlias(true);
        m_OscPaint.setStyle(Paint.Style.STROKE);
        m_OscPaint.setStrokeJoin(Paint.Join.ROUND);
        m_OscPaint.setStrokeCap(Paint.Cap.ROUND);
        m_OscPaint.setStrokeWidth(2);
        
        m_OscBitmap =Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
        m_OscCanvas =new Canvas(m_OscBitmap);
        m_OscBitmap.eraseColor(Color.TRANSPARENT);
	}
	
	public void release()
    {
		if(m_OscBitmap!=null)
		{
			m_OscBitmap.recycle();
			m_OscBitmap =null;
		}
		m_OscCanvas =null;
		m_OscBitmap =null;
		m_OscCanvas =null;
		m_OscPaint =null;
    }	
	
	/**
	 * Walks one pixel column at a time, stepping pcnt samples per column, and stops early at the
	 * first column whose sample index reaches nTotalCount. Each column's y is the smaller of the
	 * sample at its index and the sample pcnt further on.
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
	           // temp is 0 on the first pass, so column 0 reads sample 0 and each later column
	           // advances by pcnt.
	           start_index +=temp;
	           temp =pcnt;
	           
	           offset =(int)start_index;
	           if(offset>=nTotalCount)
	        	   break;
	           
	           // Maps -32768..32767 onto 0..bh. With bh 120, sample 0 gives 60 and -32768 gives 0;
	           // canvas y grows downward, so positive samples plot below the middle.
	           value =(int) ((((float)pBuf[offset]+32768)/65536)*bh);
        
	           pre_value =value;
	           if(offset+pcnt<nTotalCount)
	           {
	        	   // Compound assignment truncates offset+pcnt back to int.
	        	   offset +=pcnt;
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
	
	public void surfaceChanged(int w, int h, int maxW, int maxH)
	{
		try
		{
	        m_nSurfaceWidth =(short)w;
	        m_nSurfaceHeight =(short)h;
			// Caps the bitmap at 640×480 and skips resizing when either bound is not positive.
			int bw =Math.min(maxW, 640);
			int bh =Math.min(maxH, 480);
			if(bw>0 && bh>0)
			{
				synchronized(this)
				{
				// Recreated only on a size change, and inside the lock so draw and setData never
				// use a recycled bitmap.
				if(m_nBitmapWidth!=bw || m_nBitmapHeight!=bh)
				{		 
		   			m_nBitmapWidth =bw;
		   			m_nBitmapHeight =bh;
		   	        
		   	        if(m_OscBitmap!=null)
		   			{
		   	        	m_OscBitmap.recycle();
		   	        	m_OscBitmap =null;
		   			}
		   			m_OscCanvas =null;
		   	        m_OscBitmap =Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
		   	        m_OscCanvas =new Canvas(m_OscBitmap);
		   	        m_OscBitmap.eraseColor(Color.TRANSPARENT);
				}
				}

				// Independent x and y factors stretch the bitmap to fill the surface, e.g. 720×240
				// over 360×120 gives 2 and 2. The scaled size then equals the surface, so the
				// centring offsets come out near 0.
				m_fScaleSx =(float)m_nSurfaceWidth / (float)m_nBitmapWidth;
				m_fScaleSy =(float)m_nSurfaceHeight / (float)m_nBitmapHeight;
				m_fScale =Math.max(m_fScaleSx, m_fScaleSy);
				
				m_nScaledWidth =(int) ((float)m_nBitmapWidth * m_fScaleSx);
				m_nScaledHeight =(int) ((float)m_nBitmapHeight * m_fScaleSy);
				
		        m_fScaledMoveX =(((int)((float)m_nSurfaceWidth - (float)m_nScaledWidth) / 2) / m_fScaleSx);
		        m_fScaledMoveY =(((int)((float)m_nSurfaceHeight - (float)m_nScaledHeight) / 2) / m_fScaleSy);	
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * save and restore undo the scale, leaving the caller's canvas transform unchanged.
	 */
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.scale(m_fScaleSx, m_fScaleSy);
		synchronized(this)
        {
    		canvas.drawBitmap(m_OscBitmap, m_fScaledMoveX, m_fScaledMoveY, m_OscPaint);
        }	
		canvas.restore();
	}
	
	/**
	 * Clears and redraws under the same lock as draw, with the stroke recoloured to nColor.
	 */
	public void setData(short[] dataA, int dataCount, int nColor)
	{
		synchronized(this)
		{
			m_OscBitmap.eraseColor(Color.TRANSPARENT);
			m_OscPaint.setColor(nColor);
			DrawOscilliscope(m_OscCanvas, dataA, dataCount, m_OscPaint);
		}
	}
	
	public void clear()
	{
		m_OscBitmap.eraseColor(Color.TRANSPARENT);
	}
}
