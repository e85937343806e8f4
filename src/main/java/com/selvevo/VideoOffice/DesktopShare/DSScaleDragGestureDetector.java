/*
 * Turns touch gestures on the shared-desktop image view into mouse messages sent through
 * Global.g_pSocketDSThread, but only while the view is in capture mode. Each touch point is mapped
 * to image coordinates using the scale and translation of the view's image matrix. The cursor
 * position is kept in DSGlobal fields shared with other code. A touch down schedules a message 500
 * ms later that sends code 1 at the cursor and turns on drag mode. That message is cancelled by a
 * tap or by movement past the threshold, and the next up or cancel sends code 2.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.selvevo.VideoOffice.Common.UI.DefaultScaleDragGestureDetector;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;

public class DSScaleDragGestureDetector extends DefaultScaleDragGestureDetector
{
	/**
	 * Receives drag-mode changes, and is where the image matrix is read from; if it is null, every
	 * event goes straight to the base class.
	 */
	private DSImageView m_ImageView = null;

	public DSScaleDragGestureDetector(Context context, DSImageView imageView)
	{
		super(context);
		m_ImageView = imageView;
	}

	/**
	 * Delayed long-press action posted by SetTouchDownEvent. When it fires, it leaves g_bTouchDown
	 * true until an up or cancel event in onTouchEvent clears it.
	 */
	private Handler m_hTouchDownHandler = new Handler ( new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if ( Global.g_pSocketDSThread != null )
			{
				Global.g_pSocketDSThread.SendMouseMsg( msg.arg1, msg.arg2, (byte) 1, (byte) 0 );
				DSGlobal.g_bTouchDown = true;
				m_ImageView.setCaptureModeDrag( DSGlobal.g_bTouchDown );
			}
			return true;
		}
	});

	/**
	 * Sends code 1 then code 2 at the point given in arg1/arg2.
	 */
	private Handler m_hSingleTabHandler = new Handler ( new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if ( Global.g_pSocketDSThread != null )
			{
				Global.g_pSocketDSThread.SendMouseMsg( msg.arg1, msg.arg2, (byte) 1, (byte) 0 );
				Global.g_pSocketDSThread.SendMouseMsg( msg.arg1, msg.arg2, (byte) 2, (byte) 0 );
			}
			return true;
		}
	});

	/**
	 * Sends the code 1/code 2 pair twice in a row at the same point.
	 */
	private Handler m_hDoubleTabHandler = new Handler ( new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if ( Global.g_pSocketDSThread != null )
			{
				Global.g_pSocketDSThread.SendMouseMsg( msg.arg1, msg.arg2, (byte) 1, (byte) 0 );
				Global.g_pSocketDSThread.SendMouseMsg( msg.arg1, msg.arg2, (byte) 2, (byte) 0 );
				Global.g_pSocketDSThread.SendMouseMsg( msg.arg1, msg.arg2, (byte) 1, (byte) 0 );
				Global.g_pSocketDSThread.SendMouseMsg( msg.arg1, msg.arg2, (byte) 2, (byte) 0 );
			}

			return true;
		}
	});

	/**
	 * Resets drag mode only if a long-press was still pending. Once the long-press has fired, the
	 * pending message is gone, so this leaves g_bTouchDown as it is.
	 */
	private void RemoveTouchDownEvent()
	{
		if ( m_hTouchDownHandler.hasMessages( 0 ) )
		{
			m_hTouchDownHandler.removeMessages( 0 );
			DSGlobal.g_bTouchDown = false;
			m_ImageView.setCaptureModeDrag( DSGlobal.g_bTouchDown );
		}
	}

	private void SetTouchDownEvent(int aX, int aY)
	{
		Message pMsg = m_hTouchDownHandler.obtainMessage();

		if ( pMsg != null )
		{
			pMsg.what = 0;
			pMsg.arg1 = aX;
			pMsg.arg2 = aY;

			// Message what 0 is what RemoveTouchDownEvent looks for when cancelling.
			m_hTouchDownHandler.sendMessageDelayed( pMsg, 500L );
		}
	}

	@Override
	public void onDoubleTab(float aX, float aY)
	{
		Message pMsg = null;

		if ( m_ImageView != null && m_ImageView.isCaptureMode() )
		{
			String strDebugMsg = String.format( "nCursorX: %d, nCursorY: %d", DSGlobal.g_nCursorX, DSGlobal.g_nCursorY );
			VOALogger.error( "DSScaleDragGestureDetector", "onDoubleTab", strDebugMsg );
				// The touch position aX/aY is ignored; the tap acts at the current remote cursor,
				// and any pending long-press is dropped first.
				RemoveTouchDownEvent();
				pMsg = m_hDoubleTabHandler.obtainMessage();
				pMsg.what = 0;
				pMsg.arg1 = DSGlobal.g_nCursorX;
				pMsg.arg2 = DSGlobal.g_nCursorY;
				m_hDoubleTabHandler.sendMessage(pMsg);
		}
	}

	@Override
	public void onSingleTab(float aX, float aY)
	{
		Message pMsg = null;

		if ( m_ImageView != null && m_ImageView.isCaptureMode() )
		{
			String strDebugMsg = String.format( "nCursorX: %d, nCursorY: %d", DSGlobal.g_nCursorX, DSGlobal.g_nCursorY );
			VOALogger.error( "DSScaleDragGestureDetector", "onSingleTab", strDebugMsg );
			RemoveTouchDownEvent();
			pMsg = m_hSingleTabHandler.obtainMessage();
			pMsg.what = 0;
			pMsg.arg1 = DSGlobal.g_nCursorX;
			pMsg.arg2 = DSGlobal.g_nCursorY;
			// Posted after 200 ms, not immediately. Nothing in this class removes it once queued.
			m_hSingleTabHandler.sendMessageDelayed(pMsg, 200L);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int pointerCount = 0;
		int nX = 0;
		int nY = 0;
		int nDistanceX = 0;
		int nDistanceY = 0;
		int nCursorX = 0;
		int nCursorY = 0;
		Matrix currentMatrix = null;
		float values[] = new float[9];
		float xRatio = 0;
		float yRatio = 0;
		int nOffsetX = 0;
		int nOffsetY = 0;
		int nThreshX = 0;
		int nThreshY = 0;

		if ( m_ImageView != null && m_ImageView.isCaptureMode() )
		{
			currentMatrix = m_ImageView.getImageMatrix();
			currentMatrix.getValues( values );
			xRatio = values[Matrix.MSCALE_X];
			yRatio = values[Matrix.MSCALE_Y];
			nOffsetX = (int)values[Matrix.MTRANS_X];
			nOffsetY = (int)values[Matrix.MTRANS_Y];
			// Touch ambiguity threshold of 10 screen pixels, converted to image coordinates
			nThreshX = (int)(10.0 / xRatio);
			nThreshY = (int)(10.0 / yRatio);
			pointerCount = event.getPointerCount();
			// Example: touch x 250, offset 50, scale 2.0 gives (250 - 50) / 2.0 = 100.
			nX = (int)(((int)event.getX() - nOffsetX) / xRatio);
			nY = (int)(((int)event.getY() - nOffsetY) / yRatio);

			switch ( event.getActionMasked() )
			{
			case MotionEvent.ACTION_DOWN:
				DSGlobal.g_nTouchMovePosX = nX;
				DSGlobal.g_nTouchMovePosY = nY;
				// Remembers the cursor at touch down so moves can shift it relative to this
				// anchor.
				DSGlobal.g_nPrevCursorX = DSGlobal.g_nCursorX;
				DSGlobal.g_nPrevCursorY = DSGlobal.g_nCursorY;
				RemoveTouchDownEvent();
				SetTouchDownEvent( DSGlobal.g_nPrevCursorX, DSGlobal.g_nPrevCursorY );
				break;

			case MotionEvent.ACTION_POINTER_UP:
				RemoveTouchDownEvent();

				// A lift while two pointers are down and the base class reports no scaling counts
				// as a two-finger tap. It sends codes 1 and 2 with the final argument 1 at the
				// cursor.
				if ( Global.g_pSocketDSThread != null && pointerCount == 2 && isScaling() == false )
				{
					Global.g_pSocketDSThread.SendMouseMsg( DSGlobal.g_nCursorX, DSGlobal.g_nCursorY, (byte) 1, (byte) 1 );
					Global.g_pSocketDSThread.SendMouseMsg( DSGlobal.g_nCursorX, DSGlobal.g_nCursorY, (byte) 2, (byte) 1 );
				}
				return super.onTouchEvent( event );

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				if ( DSGlobal.g_nTouchMovePosX >= 0 && Math.abs( DSGlobal.g_nTouchMovePosX - nX ) <= nThreshX )
				{
					nDistanceX = DSGlobal.g_nTouchMovePosX;
				}

				if ( DSGlobal.g_nTouchMovePosX >= 0 && Math.abs( DSGlobal.g_nTouchMovePosY - nY ) <= nThreshY )
				{
					nDistanceY = DSGlobal.g_nTouchMovePosY;
				}

				if ( event.getAction() == MotionEvent.ACTION_MOVE )
				{
					// Example: anchor cursor 300, anchor touch 100, now 110 gives 300 - (100 -
					// 110) = 310.
					nCursorX = DSGlobal.g_nPrevCursorX - (DSGlobal.g_nTouchMovePosX - nX);
					nCursorY = DSGlobal.g_nPrevCursorY - (DSGlobal.g_nTouchMovePosY - nY);

					// Moves inside the threshold don't update the anchor, so small moves add up
					// until one crosses it. Until then, taps and the pending long-press stay
					// possible.
					if ( Math.abs( DSGlobal.g_nTouchMovePosX - nX ) <= nThreshX && Math.abs( DSGlobal.g_nTouchMovePosY - nY ) <= nThreshY )
					{
						return super.onTouchEvent( event );
					}

					RemoveTouchDownEvent();

					if ( Global.g_pSocketDSThread != null )
					{
						Global.g_pSocketDSThread.SendMouseMsg( nCursorX, nCursorY, (byte) 3, (byte) 0 );
					}

					// The new point becomes the anchor, so the next move is measured from here.
					DSGlobal.g_nTouchMovePosX = nX;
					DSGlobal.g_nTouchMovePosY = nY;
					DSGlobal.g_nPrevCursorX = nCursorX;
					DSGlobal.g_nPrevCursorY = nCursorY;
				}
				else
				{
					// An up or cancel after a fired long-press sends code 2 at the last cursor
					// position and leaves drag mode.
					if ( DSGlobal.g_bTouchDown == true )
					{
						if ( Global.g_pSocketDSThread != null )
						{
							Global.g_pSocketDSThread.SendMouseMsg( DSGlobal.g_nPrevCursorX, DSGlobal.g_nPrevCursorY, (byte) 2, (byte) 0 );
						}

						DSGlobal.g_bTouchDown = false;
						m_ImageView.setCaptureModeDrag( DSGlobal.g_bTouchDown );
					}
				}
				break;

			default:
				return super.onTouchEvent( event );
			}
		}
		return super.onTouchEvent( event );
	}
}
