package com.selvevo.VideoOffice.Whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.VideoParameter;

/**
 * Shows the current whiteboard page (page image or blank slide), the stroke layer drawn from the
 * page's WBData items and the remote pointer, and turns touches into draw packets.
 *
 * Page pixels (g_nJpegWidth x g_nJpegHeight) map to view pixels through one matrix: a scale and a
 * translation. GetScalePosX/Y give a page coordinate in the scaled page, measured from the page's
 * left/top edge, which is how SocketWBThread compares it with the display rectangle.
 *
 * Touch, with the whiteboard-draw right, by WBGlobal.g_nDrawSelect: 0 pen (WMT on the first move,
 * then WLT per move), 6 check (WCHK), 7 eraser (WET, then WEF per move), 8 pointer (WHP), 9 drag
 * (local pan, pinch zoom and fling; nothing is sent). Without the right every touch pans and
 * zooms. A tap that draws nothing shows or hides the toolbar. Own strokes are added to the page
 * locally, since the server relays draw commands only to the others.
 */
public class WhiteboardView extends View
{
	private static final int		ERASER_WIDTH		= 20;			// eraser width in page pixels
	private static final int		MASK_PEN_ALPHA		= 0x80;			// alpha of the translucent marker
	private static final float		POINTER_RADIUS		= 8.0f;			// pointer radius in view pixels

	private final Matrix			m_Matrix			= new Matrix();	// page -> view
	private final Matrix			m_InvMatrix			= new Matrix();	// view -> page
	private final Matrix			m_DrawMatrix		= new Matrix();
	private float					m_fScale			= 1.0f;
	private boolean					m_bFit				= true;			// layout follows the view size

	private final Paint				m_PaintPage;
	private final Paint				m_PaintBitmap;
	private final Paint				m_PaintStroke;
	private final Paint				m_PaintFill;
	private final Paint				m_PaintErase;
	private final Paint				m_PaintText;
	private final Paint				m_PaintPointer;
	private final Path				m_Path				= new Path();
	private final RectF				m_Rect				= new RectF();

	private ScaleGestureDetector	m_ScaleDetector		= null;
	private GestureDetector			m_GestureDetector	= null;
	private OverScroller			m_Scroller			= null;
	private int						m_nFlingLastX		= 0;
	private int						m_nFlingLastY		= 0;
	private final int				m_nTouchSlop;

	// touch state of a local stroke
	private float					m_fDownX			= 0;
	private float					m_fDownY			= 0;
	private boolean					m_bMoved			= false;
	private boolean					m_bStroke			= false;		// WMT/WET of this stroke sent
	private int						m_nLastPosX			= 0;
	private int						m_nLastPosY			= 0;
	private int						m_nStrokeShapeNum	= 0;

	// eraser state of the stroke layer renderer
	private int						m_nEraseShapeNum	= -1;
	private int						m_nEraseSockH		= 0;
	private int						m_nEraseLastX		= 0;
	private int						m_nEraseLastY		= 0;

	private final StringBuffer		m_strMsg			= new StringBuffer( 256 );

	/**
	 * what 0: pan by arg1/arg2 view pixels (delayed scrolling to a remote drawing).
	 */
	public Handler m_hPostTranslate = new Handler( Looper.getMainLooper(), new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			if ( msg.what == 0 )
			{
				PostTranslate( msg.arg1, msg.arg2 );
			}
			return true;
		}
	});

	/**
	 * what 0: redraw, the area in obj (a Rect in view pixels) or all when obj is null.
	 */
	public Handler m_InvalidateHandler = new Handler( Looper.getMainLooper(), new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			if ( msg.what == 0 )
			{
				if ( msg.obj instanceof Rect )
				{
					invalidate( (Rect) msg.obj );
				}
				else
				{
					invalidate();
				}
			}
			return true;
		}
	});

	public WhiteboardView( Context context )
	{
		super( context );

		m_PaintPage = new Paint();
		m_PaintPage.setColor( 0xFFFFFFFF );
		m_PaintPage.setStyle( Paint.Style.FILL );

		m_PaintBitmap = new Paint( Paint.FILTER_BITMAP_FLAG );

		m_PaintStroke = new Paint( Paint.ANTI_ALIAS_FLAG );
		m_PaintStroke.setStyle( Paint.Style.STROKE );
		m_PaintStroke.setStrokeCap( Paint.Cap.ROUND );
		m_PaintStroke.setStrokeJoin( Paint.Join.ROUND );

		m_PaintFill = new Paint( Paint.ANTI_ALIAS_FLAG );
		m_PaintFill.setStyle( Paint.Style.FILL );

		m_PaintErase = new Paint( Paint.ANTI_ALIAS_FLAG );
		m_PaintErase.setStyle( Paint.Style.STROKE );
		m_PaintErase.setStrokeCap( Paint.Cap.ROUND );
		m_PaintErase.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );

		m_PaintText = new Paint( Paint.ANTI_ALIAS_FLAG );
		m_PaintText.setStyle( Paint.Style.FILL );

		m_PaintPointer = new Paint( Paint.ANTI_ALIAS_FLAG );
		m_PaintPointer.setColor( 0xC0FF0000 );
		m_PaintPointer.setStyle( Paint.Style.FILL );

		m_nTouchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
		m_Scroller = new OverScroller( context );
		m_ScaleDetector = new ScaleGestureDetector( context, m_ScaleListener );
		m_GestureDetector = new GestureDetector( context, m_GestureListener );

		setBackgroundColor( 0xFFD0D0D0 );
	}

	/**
	 * Stops pending scrolls and redraws. The page bitmaps belong to WBGlobal.
	 */
	public void Close()
	{
		CancelFling();
		m_hPostTranslate.removeCallbacksAndMessages( null );
		m_InvalidateHandler.removeCallbacksAndMessages( null );
	}

	public void CancelFling()
	{
		if ( m_Scroller != null && !m_Scroller.isFinished() )
		{
			m_Scroller.forceFinished( true );
		}
	}

	/**
	 * A new page or image: lays the page out again, fitted when fZoomRatio <= 0, else at that
	 * scale, and redraws. May be called from the socket thread.
	 */
	public void Update( float fZoomRatio )
	{
		synchronized ( m_Matrix )
		{
			m_bFit = ( fZoomRatio <= 0 );
			float fScale = m_bFit ? GetFitScale() : ClampScale( fZoomRatio );

			m_Matrix.reset();
			m_Matrix.postScale( fScale, fScale );
			m_fScale = fScale;
			FixBounds();
		}
		m_nEraseShapeNum = -1;
		postInvalidate();
	}

	/**
	 * Rotates the page image by nAngle degrees (a multiple of 90) and restarts the stroke layer at
	 * the new size.
	 */
	public void SetRotate( int nAngle, boolean bUpdate )
	{
		if ( nAngle % 360 == 0 || WBGlobal.g_ImageBitmap == null )
		{
			return;
		}

		try
		{
			WBGlobal.g_ImageBitmap = Utility.imgRotate( WBGlobal.g_ImageBitmap, nAngle );
			WBGlobal.g_nJpegWidth = WBGlobal.g_ImageBitmap.getWidth();
			WBGlobal.g_nJpegHeight = WBGlobal.g_ImageBitmap.getHeight();
			WBGlobal.InitDrawBitmap();
		}
		catch ( Exception e )
		{
			VOALogger.error( "WhiteboardView", "SetRotate", e.toString() );
		}

		if ( bUpdate )
		{
			Update( m_bFit ? -1 : m_fScale );
		}
	}

	public float GetScale()
	{
		return m_fScale;
	}

	/**
	 * The page rectangle in view pixels after pan and zoom.
	 */
	public RectF GetDisplayRect()
	{
		RectF rect = new RectF( 0, 0, WBGlobal.g_nJpegWidth, WBGlobal.g_nJpegHeight );
		synchronized ( m_Matrix )
		{
			m_Matrix.mapRect( rect );
		}
		return rect;
	}

	public float GetScalePosX( int nPosX )
	{
		return nPosX * m_fScale;
	}

	public float GetScalePosY( int nPosY )
	{
		return nPosY * m_fScale;
	}

	/**
	 * Pans by a delta in view pixels, kept so the page stays on screen.
	 */
	public void PostTranslate( float fDeltaX, float fDeltaY )
	{
		synchronized ( m_Matrix )
		{
			m_Matrix.postTranslate( fDeltaX, fDeltaY );
			FixBounds();
		}
		postInvalidate();
	}

	/**
	 * Erase all: clears the current page's strokes here and sends WINIT to the others.
	 */
	public void WINIT_Upload()
	{
		PacketMDPI pPageInfo = WBGlobal.g_CurrentPageInfo;
		if ( pPageInfo != null )
		{
			pPageInfo.clearDrawData();
		}
		WBGlobal.ClearDraw( true );

		PacketWINIT WINIT = new PacketWINIT();
		WINIT.RoomID = WBGlobal.g_RoomNO;
		WINIT.TSockH = Global.g_MyTSockH;
		WINIT.UserID = Global.g_MyTSockH;
		SendPacket( WINIT );

		m_nEraseShapeNum = -1;
		postInvalidate();
	}

	//##########################################################################
	//############################ Layout ##########################
	//##########################################################################

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );

		VideoParameter.g_nWBDisplayWidth = w;
		VideoParameter.g_nWBDisplayHeight = h;

		Update( m_bFit ? -1 : m_fScale );
	}

	private float GetFitScale()
	{
		int nWidth = getWidth();
		int nHeight = getHeight();
		if ( nWidth <= 0 || nHeight <= 0 || WBGlobal.g_nJpegWidth <= 0 || WBGlobal.g_nJpegHeight <= 0 )
		{
			return 1.0f;
		}
		return Math.min( (float) nWidth / WBGlobal.g_nJpegWidth, (float) nHeight / WBGlobal.g_nJpegHeight );
	}

	private float ClampScale( float fScale )
	{
		float fMin = Math.min( WBGlobal.g_fMinZoomRatio, GetFitScale() );
		return Math.max( fMin, Math.min( WBGlobal.g_fMaxZoomRatio, fScale ) );
	}

	// Centres a page smaller than the view, and keeps a larger one covering the view. Holds m_Matrix.
	private void FixBounds()
	{
		float[] values = new float[9];
		m_Matrix.getValues( values );

		float fWidth = WBGlobal.g_nJpegWidth * m_fScale;
		float fHeight = WBGlobal.g_nJpegHeight * m_fScale;
		float fLeft = values[Matrix.MTRANS_X];
		float fTop = values[Matrix.MTRANS_Y];

		float fNewLeft = ( fWidth <= getWidth() ) ? ( getWidth() - fWidth ) / 2 : Math.min( 0, Math.max( getWidth() - fWidth, fLeft ) );
		float fNewTop = ( fHeight <= getHeight() ) ? ( getHeight() - fHeight ) / 2 : Math.min( 0, Math.max( getHeight() - fHeight, fTop ) );

		m_Matrix.postTranslate( fNewLeft - fLeft, fNewTop - fTop );
		m_Matrix.invert( m_InvMatrix );
	}

	private void ZoomBy( float fFactor, float fFocusX, float fFocusY )
	{
		synchronized ( m_Matrix )
		{
			float fScale = ClampScale( m_fScale * fFactor );
			float fRatio = fScale / m_fScale;

			m_Matrix.postScale( fRatio, fRatio, fFocusX, fFocusY );
			m_fScale = fScale;
			m_bFit = false;
			FixBounds();
		}
		postInvalidate();
	}

	@Override
	public void computeScroll()
	{
		if ( m_Scroller.computeScrollOffset() )
		{
			int nX = m_Scroller.getCurrX();
			int nY = m_Scroller.getCurrY();
			PostTranslate( nX - m_nFlingLastX, nY - m_nFlingLastY );
			m_nFlingLastX = nX;
			m_nFlingLastY = nY;
		}
	}

	//##########################################################################
	//############################ Drawing ##########################
	//##########################################################################

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		if ( !WBGlobal.g_bDrawOk )
		{
			return;
		}

		try
		{
			DrawNewData();

			synchronized ( m_Matrix )
			{
				m_DrawMatrix.set( m_Matrix );
			}

			canvas.save();
			canvas.concat( m_DrawMatrix );

			// page: image for document pages, else a blank slide
			Bitmap bmpImage = WBGlobal.g_ImageBitmap;
			if ( WBGlobal.g_nCurrPageType >= 2 && bmpImage != null && !bmpImage.isRecycled() )
			{
				canvas.drawBitmap( bmpImage, 0, 0, m_PaintBitmap );
			}
			else
			{
				canvas.drawRect( 0, 0, WBGlobal.g_nJpegWidth, WBGlobal.g_nJpegHeight, m_PaintPage );
			}

			// stroke layer
			Bitmap bmpDraw = WBGlobal.g_DrawBitmap;
			if ( bmpDraw != null && !bmpDraw.isRecycled() )
			{
				canvas.drawBitmap( bmpDraw, 0, 0, m_PaintBitmap );
			}

			// remote pointer
			if ( WBGlobal.g_bWhpOn )
			{
				canvas.drawCircle( WBGlobal.g_nWhpPosX, WBGlobal.g_nWhpPosY, POINTER_RADIUS / m_fScale, m_PaintPointer );
			}

			canvas.restore();
		}
		catch ( Exception e )
		{
			VOALogger.error( "WhiteboardView", "onDraw", e.toString() );
		}
	}

	// Draws the current page's items from g_nDrawStartIndex on into the stroke layer.
	private void DrawNewData()
	{
		PacketMDPI pPageInfo = WBGlobal.g_CurrentPageInfo;
		if ( pPageInfo == null || pPageInfo.drawDataList == null )
		{
			return;
		}

		if ( WBGlobal.g_DrawBitmap == null )
		{
			WBGlobal.InitDrawBitmap();
		}

		Bitmap bmpDraw = WBGlobal.g_DrawBitmap;
		if ( bmpDraw == null || bmpDraw.isRecycled() )
		{
			return;
		}

		Canvas canvas = WBGlobal.g_DrawBitmapCanvas;
		if ( canvas == null )
		{
			canvas = new Canvas( bmpDraw );
			WBGlobal.g_DrawBitmapCanvas = canvas;
		}

		synchronized ( pPageInfo.drawDataList )
		{
			int nCount = pPageInfo.drawDataList.size();
			if ( WBGlobal.g_nDrawStartIndex <= 0 || WBGlobal.g_nDrawStartIndex > nCount )
			{
				WBGlobal.g_nDrawStartIndex = 0;
				m_nEraseShapeNum = -1;
			}

			for ( int i = WBGlobal.g_nDrawStartIndex; i < nCount; i++ )
			{
				DrawData( canvas, pPageInfo.drawDataList.get( i ) );
			}
			WBGlobal.g_nDrawStartIndex = nCount;
		}
	}

	private void DrawData( Canvas canvas, WBData data )
	{
		int nColor = ( data.bTransMaskPen ? 0xFF000000 : ( MASK_PEN_ALPHA << 24 ) ) | ( data.nPenColor & 0x00FFFFFF );
		float fWidth = Math.max( 1, data.nPenWidth );

		m_PaintStroke.setColor( nColor );
		m_PaintStroke.setStrokeWidth( fWidth );

		m_Rect.set( Math.min( data.nStartPosX, data.nPosX ), Math.min( data.nStartPosY, data.nPosY ),
				Math.max( data.nStartPosX, data.nPosX ), Math.max( data.nStartPosY, data.nPosY ) );

		switch ( data.btDrawMode )
		{
			case 0:		// pen
				if ( data.bStart )
				{
					canvas.drawPoint( data.nPosX, data.nPosY, m_PaintStroke );
				}
				else
				{
					canvas.drawLine( data.nStartPosX, data.nStartPosY, data.nPosX, data.nPosY, m_PaintStroke );
				}
				break;

			case 1:		// line
				canvas.drawLine( data.nStartPosX, data.nStartPosY, data.nPosX, data.nPosY, m_PaintStroke );
				break;

			case 2:		// rectangle
				if ( data.nFillMode == 0 )
				{
					m_PaintFill.setColor( 0xFF000000 | ( data.nFillColor & 0x00FFFFFF ) );
					canvas.drawRect( m_Rect, m_PaintFill );
				}
				canvas.drawRect( m_Rect, m_PaintStroke );
				break;

			case 3:		// ellipse
				if ( data.nFillMode == 0 )
				{
					m_PaintFill.setColor( 0xFF000000 | ( data.nFillColor & 0x00FFFFFF ) );
					canvas.drawOval( m_Rect, m_PaintFill );
				}
				canvas.drawOval( m_Rect, m_PaintStroke );
				break;

			case 4:		// rounded rectangle
			{
				float fRadius = Math.min( m_Rect.width(), m_Rect.height() ) / 6;
				if ( data.nFillMode == 0 )
				{
					m_PaintFill.setColor( 0xFF000000 | ( data.nFillColor & 0x00FFFFFF ) );
					canvas.drawRoundRect( m_Rect, fRadius, fRadius, m_PaintFill );
				}
				canvas.drawRoundRect( m_Rect, fRadius, fRadius, m_PaintStroke );
				break;
			}

			case 5:		// text, the position is its top left
				if ( data.strText != null )
				{
					m_PaintText.setColor( nColor );
					m_PaintText.setTextSize( Math.max( 8, data.nPenWidth ) );
					canvas.drawText( data.strText, data.nPosX, data.nPosY - m_PaintText.ascent(), m_PaintText );
				}
				break;

			case 6:		// check mark
				m_PaintStroke.setStrokeWidth( 3 );
				m_Path.reset();
				m_Path.moveTo( data.nPosX - 12, data.nPosY );
				m_Path.lineTo( data.nPosX - 4, data.nPosY + 8 );
				m_Path.lineTo( data.nPosX + 12, data.nPosY - 10 );
				canvas.drawPath( m_Path, m_PaintStroke );
				break;

			case 7:		// eraser
				m_PaintErase.setStrokeWidth( fWidth );
				if ( data.bStart || data.nShapeNum != m_nEraseShapeNum || data.nTextSockH != m_nEraseSockH )
				{
					canvas.drawPoint( data.nPosX, data.nPosY, m_PaintErase );
				}
				else
				{
					canvas.drawLine( m_nEraseLastX, m_nEraseLastY, data.nPosX, data.nPosY, m_PaintErase );
				}
				m_nEraseShapeNum = data.nShapeNum;
				m_nEraseSockH = data.nTextSockH;
				m_nEraseLastX = data.nPosX;
				m_nEraseLastY = data.nPosY;
				break;

			default:
				break;
		}
	}

	//##########################################################################
	//############################ Touch ##########################
	//##########################################################################

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		boolean bDrawRight = ( Global.g_MyAuthority != null && Global.g_MyAuthority.bWhiteboardDraw );

		if ( !bDrawRight || WBGlobal.g_nDrawSelect == 9 )
		{
			m_ScaleDetector.onTouchEvent( event );
			m_GestureDetector.onTouchEvent( event );
			return true;
		}

		DrawTouch( event );
		return true;
	}

	private void DrawTouch( MotionEvent event )
	{
		float[] point = { event.getX(), event.getY() };
		synchronized ( m_Matrix )
		{
			m_InvMatrix.mapPoints( point );
		}
		int nPosX = Math.round( point[0] );
		int nPosY = Math.round( point[1] );

		switch ( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				CancelFling();
				m_fDownX = event.getX();
				m_fDownY = event.getY();
				m_bMoved = false;
				m_bStroke = false;
				m_nLastPosX = nPosX;
				m_nLastPosY = nPosY;

				if ( WBGlobal.g_nDrawSelect == 6 )
				{
					SendCheck( nPosX, nPosY );
				}
				else if ( WBGlobal.g_nDrawSelect == 8 )
				{
					SendPointer( nPosX, nPosY );
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if ( !m_bMoved && Math.hypot( event.getX() - m_fDownX, event.getY() - m_fDownY ) < m_nTouchSlop )
				{
					break;
				}
				m_bMoved = true;

				if ( nPosX == m_nLastPosX && nPosY == m_nLastPosY )
				{
					break;
				}

				if ( WBGlobal.g_nDrawSelect == 0 )
				{
					if ( !m_bStroke )
					{
						m_bStroke = SendPenStart( m_nLastPosX, m_nLastPosY );
					}
					if ( m_bStroke )
					{
						SendPenLine( m_nLastPosX, m_nLastPosY, nPosX, nPosY );
					}
				}
				else if ( WBGlobal.g_nDrawSelect == 7 )
				{
					if ( !m_bStroke )
					{
						m_bStroke = SendErase( "WET", m_nLastPosX, m_nLastPosY );
					}
					if ( m_bStroke )
					{
						SendErase( "WEF", nPosX, nPosY );
					}
				}
				else if ( WBGlobal.g_nDrawSelect == 8 )
				{
					SendPointer( nPosX, nPosY );
				}

				m_nLastPosX = nPosX;
				m_nLastPosY = nPosY;
				break;

			case MotionEvent.ACTION_UP:
				if ( !m_bMoved && ( WBGlobal.g_nDrawSelect == 0 || WBGlobal.g_nDrawSelect == 7 ) )
				{
					ToggleToolbar();
				}
				m_bStroke = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				m_bStroke = false;
				break;

			default:
				break;
		}
	}

	private void ToggleToolbar()
	{
		if ( Global.g_pWhiteboardMain != null )
		{
			Global.g_pWhiteboardMain.ShowToolbar();
		}
	}

	private final ScaleGestureDetector.SimpleOnScaleGestureListener m_ScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
	{
		@Override
		public boolean onScale( ScaleGestureDetector detector )
		{
			ZoomBy( detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY() );
			return true;
		}
	};

	private final GestureDetector.SimpleOnGestureListener m_GestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown( MotionEvent e )
		{
			CancelFling();
			return true;
		}

		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
		{
			if ( !m_ScaleDetector.isInProgress() )
			{
				PostTranslate( -distanceX, -distanceY );
			}
			return true;
		}

		@Override
		public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
		{
			m_nFlingLastX = 0;
			m_nFlingLastY = 0;
			m_Scroller.fling( 0, 0, (int) velocityX, (int) velocityY, -100000, 100000, -100000, 100000 );
			postInvalidateOnAnimation();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed( MotionEvent e )
		{
			ToggleToolbar();
			return true;
		}
	};

	//##########################################################################
	//############################ Draw packets ##########################
	//##########################################################################

	// Sends WMT for the first point of a pen stroke and adds it to the page.
	private boolean SendPenStart( int nPosX, int nPosY )
	{
		PacketMDPI pPageInfo = WBGlobal.g_CurrentPageInfo;
		if ( pPageInfo == null )
		{
			return false;
		}

		m_nStrokeShapeNum = WBGlobal.g_nLastDrawShapeNum++;

		PacketWMT WMT = new PacketWMT();
		WMT.RoomID = WBGlobal.g_RoomNO;
		WMT.TSockH = Global.g_MyTSockH;
		WMT.UserID = Global.g_MyTSockH;
		WMT.PenColor = Integer.toString( WBGlobal.g_nDrawColor );
		WMT.PenWidth = Integer.toString( WBGlobal.g_nDrawPenWidth );
		WMT.PosX = Integer.toString( nPosX );
		WMT.PosY = Integer.toString( nPosY );
		WMT.TransMaskPen = WBGlobal.g_bTransMaskPen ? "True" : "False";
		WMT.UserShapeNum = Integer.toString( m_nStrokeShapeNum );
		SendPacket( WMT );

		WBData data = NewData( nPosX, nPosY, nPosX, nPosY, (byte) 0 );
		data.bStart = true;
		AddData( pPageInfo, data );
		return true;
	}

	// Sends WLT for one segment of the pen stroke and adds it to the page.
	private void SendPenLine( int nStartPosX, int nStartPosY, int nPosX, int nPosY )
	{
		PacketMDPI pPageInfo = WBGlobal.g_CurrentPageInfo;
		if ( pPageInfo == null )
		{
			return;
		}

		PacketWLT WLT = new PacketWLT();
		WLT.RoomID = WBGlobal.g_RoomNO;
		WLT.TSockH = Global.g_MyTSockH;
		WLT.UserID = Global.g_MyTSockH;
		WLT.PenColor = Integer.toString( WBGlobal.g_nDrawColor );
		WLT.PenWidth = Integer.toString( WBGlobal.g_nDrawPenWidth );
		WLT.StartPosX = Integer.toString( nStartPosX );
		WLT.StartPosY = Integer.toString( nStartPosY );
		WLT.PosX = Integer.toString( nPosX );
		WLT.PosY = Integer.toString( nPosY );
		WLT.ShapeNum = Integer.toString( m_nStrokeShapeNum );
		SendPacket( WLT );

		AddData( pPageInfo, NewData( nStartPosX, nStartPosY, nPosX, nPosY, (byte) 0 ) );
	}

	// Sends WET (first point) or WEF (following points) of an eraser stroke and adds it to the page.
	private boolean SendErase( String strCmd, int nPosX, int nPosY )
	{
		PacketMDPI pPageInfo = WBGlobal.g_CurrentPageInfo;
		if ( pPageInfo == null )
		{
			return false;
		}

		boolean bStart = strCmd.equals( "WET" );
		if ( bStart )
		{
			m_nStrokeShapeNum = WBGlobal.g_nLastDrawShapeNum++;
		}

		WBPacket packet;
		if ( bStart )
		{
			PacketWET WET = new PacketWET();
			WET.RoomID = WBGlobal.g_RoomNO;
			WET.TSockH = Global.g_MyTSockH;
			WET.UserID = Global.g_MyTSockH;
			WET.ErasePenWIdth = Integer.toString( ERASER_WIDTH );
			WET.PosX = Integer.toString( nPosX );
			WET.PosY = Integer.toString( nPosY );
			WET.UserShapeNum = Integer.toString( m_nStrokeShapeNum );
			packet = WET;
		}
		else
		{
			PacketWEF WEF = new PacketWEF();
			WEF.RoomID = WBGlobal.g_RoomNO;
			WEF.TSockH = Global.g_MyTSockH;
			WEF.UserID = Global.g_MyTSockH;
			WEF.ErasePenWIdth = Integer.toString( ERASER_WIDTH );
			WEF.PosX = Integer.toString( nPosX );
			WEF.PosY = Integer.toString( nPosY );
			WEF.UserShapeNum = Integer.toString( m_nStrokeShapeNum );
			packet = WEF;
		}
		SendPacket( packet );

		WBData data = NewData( nPosX, nPosY, nPosX, nPosY, (byte) 7 );
		data.nPenColor = 0;
		data.nPenWidth = ERASER_WIDTH;
		data.bStart = bStart;
		AddData( pPageInfo, data );
		return true;
	}

	// Sends WCHK at a tapped point and adds the check mark to the page.
	private void SendCheck( int nPosX, int nPosY )
	{
		PacketMDPI pPageInfo = WBGlobal.g_CurrentPageInfo;
		if ( pPageInfo == null )
		{
			return;
		}

		int nShapeNum = WBGlobal.g_nLastDrawShapeNum++;

		PacketWCHK WCHK = new PacketWCHK();
		WCHK.RoomID = WBGlobal.g_RoomNO;
		WCHK.TSockH = Global.g_MyTSockH;
		WCHK.UserID = Global.g_MyTSockH;
		WCHK.PosX = Integer.toString( nPosX );
		WCHK.PosY = Integer.toString( nPosY );
		WCHK.PenColor = Integer.toString( WBGlobal.g_nDrawColor );
		WCHK.TransMaskPen = WBGlobal.g_bTransMaskPen ? "True" : "False";
		WCHK.UserShapeNum = Integer.toString( nShapeNum );
		SendPacket( WCHK );

		WBData data = NewData( nPosX, nPosY, nPosX, nPosY, (byte) 6 );
		data.nShapeNum = nShapeNum;
		AddData( pPageInfo, data );
	}

	// Sends WHP, the pointer shown at a point, and shows it here too.
	private void SendPointer( int nPosX, int nPosY )
	{
		PacketWHP WHP = new PacketWHP();
		WHP.RoomID = WBGlobal.g_RoomNO;
		WHP.TSockH = Global.g_MyTSockH;
		WHP.UserID = Global.g_MyTSockH;
		WHP.PosX = Integer.toString( nPosX );
		WHP.PosY = Integer.toString( nPosY );
		WHP.PointerShow = "true";
		SendPacket( WHP );

		WBGlobal.g_nWhpPosX = nPosX;
		WBGlobal.g_nWhpPosY = nPosY;
		WBGlobal.g_bWhpOn = true;
		postInvalidate();
	}

	private WBData NewData( int nStartPosX, int nStartPosY, int nPosX, int nPosY, byte btDrawMode )
	{
		WBData data = new WBData( Utility.parseInt( Global.g_MyTSockH ) );
		data.nStartPosX = nStartPosX;
		data.nStartPosY = nStartPosY;
		data.nPosX = nPosX;
		data.nPosY = nPosY;
		data.nPenColor = WBGlobal.g_nDrawColor;
		data.nPenWidth = WBGlobal.g_nDrawPenWidth;
		data.bTransMaskPen = WBGlobal.g_bTransMaskPen;
		data.nShapeNum = m_nStrokeShapeNum;
		data.btDrawMode = btDrawMode;
		return data;
	}

	private void AddData( PacketMDPI pPageInfo, WBData data )
	{
		synchronized ( pPageInfo.drawDataList )
		{
			pPageInfo.drawDataList.add( data );
		}
		WBGlobal.g_nLastShapeNum = data.nShapeNum;
		postInvalidate();
	}

	private void SendPacket( WBPacket packet )
	{
		m_strMsg.setLength( 0 );
		packet.makePacket( m_strMsg );

		if ( Global.g_pSocketWBThread != null )
		{
			Global.g_pSocketWBThread.SendDrawMsg( m_strMsg.toString() );
		}
	}
}
