package com.selvevo.VideoOffice.DesktopShare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Draws the remote desktop's mouse cursor over the DSImageView, at the desktop position mapped
 * through the image's matrix. SetMousePosition is called from the desktop-share receive thread.
 */
public class DSDrawView extends View
{
	private static final float	CURSOR_SIZE		= 18.0f;		// arrow height in view pixels

	private DSImageView			m_ImageView		= null;
	private volatile int		m_nCursorX		= -1;			// desktop pixels, -1 before the first
	private volatile int		m_nCursorY		= -1;
	private final float[]		m_Point			= new float[2];
	private final int[]			m_Location		= new int[2];
	private final int[]			m_ImageLocation	= new int[2];
	private final Path			m_Path			= new Path();
	private final Paint			m_PaintFill;
	private final Paint			m_PaintEdge;

	public DSDrawView( Context context, DSImageView imageView )
	{
		super( context );
		m_ImageView = imageView;
		m_ImageView.m_OverlayView = this;

		m_PaintFill = new Paint( Paint.ANTI_ALIAS_FLAG );
		m_PaintFill.setStyle( Paint.Style.FILL );
		m_PaintFill.setColor( 0xFFFFFFFF );

		m_PaintEdge = new Paint( Paint.ANTI_ALIAS_FLAG );
		m_PaintEdge.setStyle( Paint.Style.STROKE );
		m_PaintEdge.setStrokeWidth( 1.5f );
		m_PaintEdge.setColor( 0xFF000000 );
	}

	public void Close()
	{
		if ( m_ImageView != null && m_ImageView.m_OverlayView == this )
		{
			m_ImageView.m_OverlayView = null;
		}
		m_ImageView = null;
	}

	public void SetMousePosition( int nX, int nY )
	{
		m_nCursorX = nX;
		m_nCursorY = nY;
		postInvalidate();
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		DSImageView imageView = m_ImageView;
		if ( imageView == null || m_nCursorX < 0 || m_nCursorY < 0 || DSGlobal.g_ImageBitmap == null )
		{
			return;
		}

		m_Point[0] = m_nCursorX;
		m_Point[1] = m_nCursorY;
		imageView.getImageMatrix().mapPoints( m_Point );
		imageView.getLocationInWindow( m_ImageLocation );
		getLocationInWindow( m_Location );
		float fX = m_Point[0] + m_ImageLocation[0] - m_Location[0];
		float fY = m_Point[1] + m_ImageLocation[1] - m_Location[1];

		// arrow pointer with its tip at the cursor
		m_Path.reset();
		m_Path.moveTo( fX, fY );
		m_Path.lineTo( fX, fY + CURSOR_SIZE );
		m_Path.lineTo( fX + CURSOR_SIZE * 0.3f, fY + CURSOR_SIZE * 0.75f );
		m_Path.lineTo( fX + CURSOR_SIZE * 0.7f, fY + CURSOR_SIZE * 0.7f );
		m_Path.close();
		canvas.drawPath( m_Path, m_PaintFill );
		canvas.drawPath( m_Path, m_PaintEdge );
	}
}
