/*
 * Draws a vertical level meter with MAX_VOLUME cells stacked bottom to top inside a border a
 * quarter of the view's width. SetVolume stores a fill level and a second level that marks one
 * cell, then requests a redraw. onDraw repaints everything into an offscreen bitmap: it clears it,
 * shades the view, paints every cell dim, brightens cells 1 up to the fill level, paints the one
 * cell at the second level, and copies the result to the screen. The color tables are parsed once
 * into static arrays shared by all instances.
 */
package com.selvevo.VideoOffice.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.selvevo.VideoOffice.Global;

public class VolumeMeter extends View 
{
	/**
	 * Both levels are meant to lie in 0..MAX_VOLUME; level 0 lights no cell.
	 */
	public static final byte MAX_VOLUME = 10;
	
	/**
	 * Twelve dim colors; onDraw reads only entries 1 to 10, one per cell from the bottom up.
	 */
	private static String[]	m_DimColorString = new String[] 
	{
		"#00400000",
		"#40108400",
		"#40108400",
			
		"#40298400",
		"#405A8400",
		"#405A8400",

		"#40848400",
		"#40845200",
		"#40842900",

		"#40940000",
		"#40A50000",
		"#40A50000",
	};
		
	/**
	 * Parsed only on the first init call; every later instance reuses the static array.
	 */
	private static int[] m_DimColor = null;
			
	/**
	 * Bright colors, indexed like the dim ones. SetVolume also reads the entry at nSecondVolume,
	 * and GetRotateColor cycles through all 12 entries.
	 */
	private static String[] m_ColorString =	new String[] 
	{
		"#FF94FF00",							//불투명
		"#FF94FF00",
		"#FF94FF00",
			
		"#FFADFF00",
		"#FFDEFF00",
		"#FFDEFF00",

		"#FFFFFF00",
		"#FFFFD600",
		"#FFFFAD00",
		
		"#FFFF6B00",
		"#FFFF0000",
		"#FFFF0000",
	};
	
	private static int[] m_Color = null;
	
	/**
	 * The bright color of the last second level, read by GetCurrentColor; it stays white until
	 * SetVolume changes a level.
	 */
	private int m_nCurrentColor = 0xFFFFFFFF;
	
	private int m_nColorIndex = 0;
	
	private Xfermode	m_xfermodeClear = null;
	private Bitmap      m_Bitmap        = null;
	private Canvas		m_Canvas        = null;
	private Paint		m_DrawPaint     = null;
	private Rect		m_MarginRect    = new Rect(0,0,0,0);
	private Rect		m_DrawRect      = new Rect(0,0,0,0);
	private float		m_fCellHeight   = 0;
	
	private int			m_nViewWidth	= 0;
	private int			m_nViewHeight	= 0;
	private int			m_nSecondVolume	= 0;
	private int			m_nVolume		= 0;
			
	public VolumeMeter(Context context)
	{
		super(context);
		init(context);
	}
	
	public VolumeMeter(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	public VolumeMeter(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context)
	{
		setBackgroundColor(Color.TRANSPARENT);
		if(m_DimColor == null)
		{
			m_DimColor = new int[m_DimColorString.length];
			for(int i=0; i<m_DimColorString.length; i++)
				m_DimColor[i] = Color.parseColor(m_DimColorString[i]);
		}
		
		if(m_Color == null)
		{
			m_Color = new int[m_ColorString.length];
			for(int i=0; i<m_ColorString.length; i++)
				m_Color[i] = Color.parseColor(m_ColorString[i]);
		}		
		
		if(m_xfermodeClear == null)
			m_xfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		
		if(m_DrawPaint == null)
			m_DrawPaint = new Paint();
	}
	
	/**
	 * A later onDraw rebuilds the bitmap, because the stored size is kept.
	 */
	public void Close()
	{
		if(m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		m_Canvas = null;
	}
	
	public int GetCurrentColor()
	{
		return m_nCurrentColor;
	}
	
	public int GetRotateColor()
	{		
		// The index is incremented before the read, so the first call returns entry 1, and entry 0
		// comes only after wrapping past 11.
		m_nColorIndex++;
		if(m_nColorIndex >= m_Color.length)
			m_nColorIndex = 0;
		
		return m_Color[m_nColorIndex];
	}
	
	public void SetVolume(int nVolume, int nSecondVolume)
	{
		// Updates are ignored while the app is paused or closing.
		if(!Global.g_bAppPaused && !Global.g_bWantClose)
		{
			// Redraws only when either level changed. postInvalidate lets this be called from any
			// thread.
			if(m_nVolume != nVolume || m_nSecondVolume != nSecondVolume)
			{
				m_nVolume = nVolume;
				m_nSecondVolume = nSecondVolume;			
				// nSecondVolume indexes the 12-entry table directly, so it must lie in 0..11.
				m_nCurrentColor = m_Color[nSecondVolume];			
				this.postInvalidate();
			}
		}
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Built at the size recorded by onSizeChanged and reused for every frame.
		if(m_Bitmap == null && m_nViewWidth > 0 && m_nViewHeight > 0) 
		{
			m_Bitmap	= Bitmap.createBitmap(m_nViewWidth, m_nViewHeight, Bitmap.Config.ARGB_8888);
			m_Canvas	= new Canvas(m_Bitmap);
		}
		
		if(m_Bitmap != null && m_Canvas != null)
		{
			float nViewWidth	= getWidth();
			float nViewHeight	= getHeight();
			
			// CLEAR erases the last frame so a lower level leaves no bright cells behind, then a
			// black fill at alpha 40 shades the whole view.
			m_DrawRect.left		= 0;
			m_DrawRect.top		= 0;
			m_DrawRect.right	= (int)nViewWidth;
			m_DrawRect.bottom	= (int)nViewHeight;
			
			//이전볼륨값을 모두 지우고
			m_DrawPaint.setXfermode(m_xfermodeClear);
			m_DrawPaint.setStyle(Paint.Style.FILL);
			m_Canvas.drawRect(m_DrawRect, m_DrawPaint);
			
			//전체 바를 투명하게 표시
			m_DrawPaint.setXfermode(null);
			m_DrawPaint.setStyle(Paint.Style.FILL);
			m_DrawPaint.setColor(Color.argb(40, 0, 0, 0));
			m_Canvas.drawRect(m_DrawRect, m_DrawPaint);
			
			//기본 세로색
			for(int i=1; i<=MAX_VOLUME; i++)
			{
				m_DrawPaint.setStyle(Paint.Style.FILL);
				m_DrawPaint.setColor(m_DimColor[i]);		
				m_DrawRect.left = m_MarginRect.left;
				// Cell i sits MAX_VOLUME-i cells below the top margin, so cell 1 is at the bottom.
				// With w=40 and h=200, the margin spans 10..190 and each cell is 18 px: cell 1
				// covers 172..190 and cell 10 covers 10..28.
				m_DrawRect.top = (int)(m_MarginRect.top + ((MAX_VOLUME-i)*m_fCellHeight));
				m_DrawRect.right = m_MarginRect.right;
				m_DrawRect.bottom = (int)(m_DrawRect.top + m_fCellHeight);	
				m_Canvas.drawRect(m_DrawRect, m_DrawPaint);
								
				m_DrawPaint.setStyle(Paint.Style.STROKE);
				// Dim cells get a half-transparent black outline; lit cells get an opaque one.
				m_DrawPaint.setColor(0x80000000);
				m_Canvas.drawRect(m_DrawRect, m_DrawPaint);
			}		
			
			//지정된 볼륨까지만 세로색 표시
			if(m_nVolume > 0)
			{
				// Lit cells paint over the dim ones from 1 up to m_nVolume.
				for(int i=1; i<=m_nVolume; i++)
				{
					m_DrawPaint.setStyle(Paint.Style.FILL);
					m_DrawPaint.setColor(m_Color[i]);		
					m_DrawRect.left = m_MarginRect.left;
					m_DrawRect.top = (int)(m_MarginRect.top + ((MAX_VOLUME-i)*m_fCellHeight));
					m_DrawRect.right = m_MarginRect.right;
					m_DrawRect.bottom = (int)(m_DrawRect.top + m_fCellHeight);	
					m_Canvas.drawRect(m_DrawRect, m_DrawPaint);
					
					m_DrawPaint.setStyle(Paint.Style.STROKE);
					m_DrawPaint.setColor(0xFF000000);
					m_Canvas.drawRect(m_DrawRect, m_DrawPaint);	
				}
			}
			
			//실제 볼륨값만큼만 기둥을 그림
			if(m_nSecondVolume > 0)
			{
				// Only the single cell at m_nSecondVolume is painted here, not a column up to it.
				m_DrawPaint.setStyle(Paint.Style.FILL);
				m_DrawPaint.setColor(m_Color[m_nSecondVolume]);		
				m_DrawRect.left = m_MarginRect.left;
				m_DrawRect.top = (int)(m_MarginRect.top + ((MAX_VOLUME-m_nSecondVolume)*m_fCellHeight));
				m_DrawRect.right = m_MarginRect.right;
				m_DrawRect.bottom = (int)(m_DrawRect.top + m_fCellHeight);	
				m_Canvas.drawRect(m_DrawRect, m_DrawPaint);
				
				m_DrawPaint.setStyle(Paint.Style.STROKE);
				m_DrawPaint.setColor(0xFF000000);
				m_Canvas.drawRect(m_DrawRect, m_DrawPaint);	
			}
			
			//비트맵 출력
			canvas.drawBitmap(m_Bitmap, 0, 0, null);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		m_nViewWidth    = w;
		m_nViewHeight   = h;
		
		// All four margins come from the width, top and bottom included, so the border is a
		// quarter of the width on every side. m_fCellHeight then splits the remaining height into
		// 10 cells.
		m_MarginRect.left		= (int)(w/4.0);
		m_MarginRect.top		= (int)(w/4.0);
		m_MarginRect.right		= (int)((w - w/4.0));
		m_MarginRect.bottom		= (int)(h - w/4.0);
		
		m_fCellHeight = m_MarginRect.height() / (float)MAX_VOLUME;
		
		// The bitmap is dropped so the next onDraw rebuilds it at the new size.
		if(m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		m_Canvas = null;
	}
}
