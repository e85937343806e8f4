package com.selvevo.VideoOffice.DesktopShare;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Process-wide desktop-share state held in plain static fields. The shared desktop is drawn into
 * g_ImageBitmap through g_BitmapCanvas; its size comes from the first key frame.
 */
public class DSGlobal
{
	public static int				g_nCursorX				= 0;			// remote cursor, desktop pixels
	public static int				g_nCursorY				= 0;

	public static int				g_nJpegWidth			= 0;			// 0 until the first key frame
	public static int				g_nJpegHeight			= 0;
	public static double			DESKTOPSHARE_WIDTH		= 1280;
	public static double			DESKTOPSHARE_HEIGHT		= 1024;

	public static Bitmap			g_ImageBitmap			= null;
	public static Canvas			g_BitmapCanvas			= null;

	public static int				g_nTouchMovePosX		= 0;			// remote-control touch anchor
	public static int				g_nTouchMovePosY		= 0;
	public static int				g_nPrevCursorX			= 0;
	public static int				g_nPrevCursorY			= 0;
	public static boolean			g_bTouchDown			= false;

	public static long				g_ulSendDataSize		= 0;
	public static long				g_ulRecvDataSize		= 0;
	public static double			g_ulSendBytePerSec		= 0;
	public static double			g_ulRecvBytePerSec		= 0;

	/**
	 * Injects the controller's mouse into this device when set; nothing sets it, so
	 * MyDesktopSharing uses Instrumentation.
	 */
	public static DSMouseService	g_MouseService			= null;

	/**
	 * Drops the shared desktop image and resets sizes, cursor and touch state.
	 */
	public static void Init()
	{
		if ( g_ImageBitmap != null )
		{
			g_ImageBitmap.recycle();
			g_ImageBitmap = null;
		}
		g_BitmapCanvas = null;

		g_nJpegWidth = 0;
		g_nJpegHeight = 0;
		DESKTOPSHARE_WIDTH = 1280;
		DESKTOPSHARE_HEIGHT = 1024;

		g_nCursorX = 0;
		g_nCursorY = 0;
		g_nTouchMovePosX = 0;
		g_nTouchMovePosY = 0;
		g_nPrevCursorX = 0;
		g_nPrevCursorY = 0;
		g_bTouchDown = false;

		g_ulSendDataSize = 0;
		g_ulRecvDataSize = 0;
		g_ulSendBytePerSec = 0;
		g_ulRecvBytePerSec = 0;
	}
}
