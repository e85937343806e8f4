package com.selvevo.VideoOffice.DesktopShare;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that plays the controller's mouse on this device while my screen is
 * shared: a left button press, its moves and its release become one gesture stroke, and a cursor
 * dot follows the remote pointer. It registers itself in DSGlobal.g_MouseService while it runs.
 */
public class DSMouseService extends AccessibilityService
{
	private static final int	CURSOR_SIZE		= 24;

	private final Handler		m_hMain			= new Handler( Looper.getMainLooper() );
	private Path				m_Path			= null;		// stroke of the held left button
	private long				m_lDownTime		= 0;
	private CursorView			m_CursorView	= null;
	private WindowManager.LayoutParams	m_CursorParams	= null;

	@Override
	protected void onServiceConnected()
	{
		super.onServiceConnected();
		DSGlobal.g_MouseService = this;
	}

	@Override
	public boolean onUnbind( Intent intent )
	{
		Update( 0, 0, false );
		if ( DSGlobal.g_MouseService == this )
		{
			DSGlobal.g_MouseService = null;
		}
		return super.onUnbind( intent );
	}

	@Override
	public void onAccessibilityEvent( AccessibilityEvent event )
	{
	}

	@Override
	public void onInterrupt()
	{
	}

	/**
	 * A mouse packet in capture coordinates; fScale turns them into display pixels. State 1 down,
	 * 3 move, 2 up; only the left button (0) makes gestures.
	 */
	public void SetMouseEvent( DSPacket packet, float fScale )
	{
		int nX = (int) ( packet.nCursorX * fScale );
		int nY = (int) ( packet.nCursorY * fScale );

		Update( nX, nY, true );

		if ( packet.btKbdMouseButton != 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
		{
			return;
		}

		switch ( packet.btKbdMouseState )
		{
			case 1:
				m_Path = new Path();
				m_Path.moveTo( nX, nY );
				m_lDownTime = SystemClock.uptimeMillis();
				break;

			case 3:
				if ( m_Path != null )
				{
					m_Path.lineTo( nX, nY );
				}
				break;

			case 2:
				if ( m_Path != null )
				{
					m_Path.lineTo( nX, nY );
					long lDuration = Math.max( 1, SystemClock.uptimeMillis() - m_lDownTime );
					lDuration = Math.min( lDuration, GestureDescription.getMaxGestureDuration() );

					GestureDescription.Builder builder = new GestureDescription.Builder();
					builder.addStroke( new GestureDescription.StrokeDescription( m_Path, 0, lDuration ) );
					dispatchGesture( builder.build(), null, null );
					m_Path = null;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Moves the cursor dot to a display position, shown or hidden. Callable from any thread.
	 */
	public void Update( final int nX, final int nY, final boolean bShow )
	{
		m_hMain.post( new Runnable()
		{
			@Override
			public void run()
			{
				MoveCursor( nX, nY, bShow );
			}
		});
	}

	private void MoveCursor( int nX, int nY, boolean bShow )
	{
		try
		{
			WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
			if ( wm == null )
			{
				return;
			}

			if ( !bShow )
			{
				if ( m_CursorView != null )
				{
					wm.removeView( m_CursorView );
					m_CursorView = null;
				}
				return;
			}

			if ( m_CursorView == null )
			{
				m_CursorView = new CursorView( this );
				m_CursorParams = new WindowManager.LayoutParams( CURSOR_SIZE, CURSOR_SIZE,
						WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT );
				m_CursorParams.gravity = Gravity.LEFT | Gravity.TOP;
				m_CursorParams.x = nX;
				m_CursorParams.y = nY;
				wm.addView( m_CursorView, m_CursorParams );
			}
			else
			{
				m_CursorParams.x = nX;
				m_CursorParams.y = nY;
				wm.updateViewLayout( m_CursorView, m_CursorParams );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	// the remote pointer: a red dot with a white rim
	private static class CursorView extends View
	{
		private final Paint m_Paint = new Paint( Paint.ANTI_ALIAS_FLAG );

		CursorView( Context context )
		{
			super( context );
		}

		@Override
		protected void onDraw( Canvas canvas )
		{
			float fRadius = CURSOR_SIZE / 2.0f;
			m_Paint.setColor( 0xFFFFFFFF );
			canvas.drawCircle( fRadius, fRadius, fRadius, m_Paint );
			m_Paint.setColor( 0xFFE53935 );
			canvas.drawCircle( fRadius, fRadius, fRadius - 3, m_Paint );
		}
	}
}
