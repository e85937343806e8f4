package com.selvevo.VideoOffice.DesktopShare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selvevo.VideoOffice.Common.UI.DefaultScaleDragGestureDetector;

/**
 * Shows the shared desktop. The image is fitted to the view and can be zoomed by pinching and,
 * outside capture mode, panned with one finger. In capture mode (the viewer controls the remote
 * desktop) taps, holds and moves become remote mouse events in DSScaleDragGestureDetector, which
 * maps touches to desktop pixels through getImageMatrix().
 */
public class DSImageView extends ImageView implements DefaultScaleDragGestureDetector.OnScaleDragListener
{
	private static final float			MAX_ZOOM			= 8.0f;		// times the fitted scale

	private DSScaleDragGestureDetector	m_GestureDetector	= null;
	private final Matrix				m_Matrix			= new Matrix();
	private float						m_fFitScale			= 1.0f;
	private boolean						m_bCaptureMode		= false;
	private boolean						m_bCaptureModeDrag	= false;	// remote button held
	private volatile boolean			m_bDrawing			= false;
	View								m_OverlayView		= null;		// redrawn when the image moves

	public DSImageView( Context context )
	{
		super( context );
		setScaleType( ScaleType.MATRIX );
		m_GestureDetector = new DSScaleDragGestureDetector( context, this );
		m_GestureDetector.setOnScaleDragListener( this );
	}

	public boolean isDrawing()
	{
		return m_bDrawing;
	}

	public void setCaptureMode( boolean bCaptureMode )
	{
		m_bCaptureMode = bCaptureMode;
		m_bCaptureModeDrag = false;
	}

	public boolean isCaptureMode()
	{
		return m_bCaptureMode;
	}

	public void setCaptureModeDrag( boolean bDrag )
	{
		m_bCaptureModeDrag = bDrag;
	}

	@Override
	public void setImageBitmap( Bitmap bm )
	{
		super.setImageBitmap( bm );
		FitImage();
	}

	@Override
	public void setImageResource( int resId )
	{
		super.setImageResource( resId );
		FitImage();
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );
		FitImage();
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		m_bDrawing = true;
		try
		{
			super.onDraw( canvas );
		}
		finally
		{
			m_bDrawing = false;
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		return m_GestureDetector.onTouchEvent( event );
	}

	@Override
	public void onDrag( float dx, float dy )
	{
		// in capture mode one finger moves the remote cursor instead
		if ( m_bCaptureMode )
		{
			return;
		}
		m_Matrix.postTranslate( dx, dy );
		ApplyMatrix();
	}

	@Override
	public void onScale( float scaleFactor, float focusX, float focusY )
	{
		if ( m_bCaptureModeDrag )
		{
			return;
		}
		float fScale = GetScale();
		float fNewScale = Math.max( m_fFitScale, Math.min( m_fFitScale * MAX_ZOOM, fScale * scaleFactor ) );
		m_Matrix.postScale( fNewScale / fScale, fNewScale / fScale, focusX, focusY );
		ApplyMatrix();
	}

	// fits the whole image into the view, centred
	private void FitImage()
	{
		Drawable drawable = getDrawable();
		int nWidth = getWidth();
		int nHeight = getHeight();
		if ( drawable == null || nWidth <= 0 || nHeight <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 )
		{
			return;
		}

		m_fFitScale = Math.min( (float) nWidth / drawable.getIntrinsicWidth(), (float) nHeight / drawable.getIntrinsicHeight() );
		m_Matrix.setScale( m_fFitScale, m_fFitScale );
		ApplyMatrix();
	}

	private float GetScale()
	{
		float[] values = new float[9];
		m_Matrix.getValues( values );
		return values[Matrix.MSCALE_X];
	}

	// keeps the image centred when smaller than the view and covering it when larger
	private void ApplyMatrix()
	{
		Drawable drawable = getDrawable();
		if ( drawable != null )
		{
			RectF rect = new RectF( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			m_Matrix.mapRect( rect );

			float fDx = ( rect.width() <= getWidth() ) ? ( getWidth() - rect.width() ) / 2 - rect.left : Math.max( getWidth() - rect.right, Math.min( 0, -rect.left ) );
			float fDy = ( rect.height() <= getHeight() ) ? ( getHeight() - rect.height() ) / 2 - rect.top : Math.max( getHeight() - rect.bottom, Math.min( 0, -rect.top ) );
			m_Matrix.postTranslate( fDx, fDy );
		}

		setImageMatrix( m_Matrix );
		if ( m_OverlayView != null )
		{
			m_OverlayView.invalidate();
		}
	}
}
