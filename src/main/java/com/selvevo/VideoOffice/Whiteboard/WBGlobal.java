/*
 * Holds the whiteboard's shared static state: current document and page ids, drawing and transfer
 * flags, the offscreen bitmap and canvas that strokes are drawn into, pen settings, page size and
 * zoom limits. The static initializer builds a comparator that orders WBData by dwTickCount.
 * InitDrawBitmap allocates a blank bitmap of g_nJpegWidth by g_nJpegHeight with its drawable and
 * canvas, while InitDrawData and Init release them. Init also stores the current page's draw state
 * and zoom in its page record before resetting page state from StartupParam. After Init or
 * InitDrawData, the canvas stays null until InitDrawBitmap runs again.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;

import java.util.Comparator;

public class WBGlobal
{
	public static String					g_RoomNO;
	public static long						g_nDocID;
	public static long						g_nPageID;
	public static String					g_DocID;
	public static String					g_PageID;
	
	public static boolean					g_bSupportRotate     = true;

	public static boolean					g_bScrollStart       = false;
	public static boolean					g_bDocStart          = true;
	public static boolean					g_bDrawStart         = false;
	public static boolean					g_bDocDownloading    = false;
	public static boolean					g_bPageDownloading   = false;
	public static boolean					g_bDocUploading      = false;
	public static boolean 					g_bTransMaskPen      = true;

	public static boolean					g_bDebug             = false;

	public static Comparator<WBData>		g_Comperator         = null;

	/**
	 * The bitmap, its drawable and the canvas drawing into it are always rebuilt or cleared
	 * together.
	 */
	public static Bitmap					g_DrawBitmap         = null;
	public static BitmapDrawable			g_DrawBitmapDrawable = null;
	public static Canvas					g_DrawBitmapCanvas   = null;

	public static Bitmap					g_ImageBitmap        = null;
	public static BitmapDrawable			g_ImageBitmapDrawable = null;

	public static PacketMDPI				g_CurrentPageInfo    = null;
	
	public static long						g_nCurrPageID        = 0;
	public static int						g_nCurrPageType      = 1; // 0 : document, 1 : slide

	public static double					g_fMixSceenX              = 1.00f;
	public static double					g_fMixSceenY              = 1.00f;

	public static float						g_fPrevZoomRatio     = -1.0f;
	public static boolean					g_bDrawOk            = false;
	public static boolean 					g_bJpegOk            = false;
	public static int						g_nDrawStartIndex    = 0;
	
	public static WhiteboardView		    g_DrawView           = null;

	public static final String        		FORMAT_ENC_WHITEBOARD = "~whiteboard#";
	public static final String        		FORMAT_ENC_PAGENAME = "~page#";
	public static final String        		FORMAT_ENC_SLIDENAME = "~slide#";

	public static int   					g_nDrawCnt           = 0;
	public static int						g_nDrawLastPosX      = 0;
	public static int						g_nDrawLastPosY      = 0;

	public static int						g_nDrawColor         = 0;
	public static int						g_nDrawSelect        = 0;
	/**
	 * Default 3 is the middle of the five widths StrokeSelectDialog offers.
	 */
	public static int						g_nDrawPenWidth      = 3;

	/**
	 * Starting size only; Init overwrites both from the StartupParam whiteboard size, truncated to
	 * int.
	 */
	public static int						g_nJpegWidth         = 793;
	public static int						g_nJpegHeight        = 606;
	public static double					WHITEBOARD_WIDTH     = 793;
	public static double					WHITEBOARD_HEIGHT    = 606;
	public static int						g_nJpegImgSize       = 0;

	public static int						g_nPageChangeCnt     = 0;
	public static int						g_nNewSlideCnt       = 0;
	public static boolean					g_bSaveAndLoadDrawData = true;

	public static int						g_nMoveStartX        = 0;
	public static int						g_nMoveStartY        = 0;
	public static int						g_nDrawPrevX         = 0;
	public static int						g_nDrawPrevY         = 0;
	public static int						g_nMoveEndX          = 0;
	public static int						g_nMoveEndY          = 0;
	public static int						g_nSelectMode        = 0;

	public static int						g_nWhpPosX           = 0;
	public static int						g_nWhpPosY           = 0;
	public static boolean                   g_bWhpOn             = false;
	public static int						g_nWCHBG             = 0;
	
	public static boolean					g_bAllDrawDataDownloading = false;

	public static int						g_nAllDrawDataCnt    = 0;
	/**
	 * 1024 * 1024 = 1,048,576.
	 */
	public static int						g_nLargeJpegSize     = 1024*1024;
	public static int						g_nAllDrawDataSize   = 0;

	public static int						g_nLastDrawShapeNum  = 1;
	public static int						g_nLastShapeNum      = 1;

	public static boolean                   g_bWBZoomCommand     = false;

	/**
	 * Zoom is bounded between 0.2 and 10, with 1 as the medium ratio.
	 */
	public static float						g_fMaxZoomRatio      = 10;
	public static float						g_fMediumZoomRatio   = 1;
	public static float						g_fMinZoomRatio      = 0.2f;
	public static int						g_nZoomScale         = 100;
	public static int						g_nZoomScaleOrg      = 100;

	public static String					g_strWBDocName       = "WHITEBOARD";


	public static boolean                   g_bTotalDocInfoDownloading = false;

	static
	{
		g_DocID                 = null;
		g_PageID                = null;

		g_DrawBitmap            = null;
		g_DrawBitmapDrawable    = null;
		g_DrawBitmapCanvas      = null;

		g_ImageBitmap           = null;
		g_ImageBitmapDrawable   = null;

		g_CurrentPageInfo       = null;

		g_Comperator            = new Comparator<WBData>()
								{
									@Override
									public int compare(WBData data1, WBData data2)
									{
										// Ascending by dwTickCount: an earlier item gives a
										// negative difference, so sorting puts older data first.
										return (int) (data1.dwTickCount - data2.dwTickCount);
									}
								};
	}

	static public void InitDrawBitmap()
	{
		// The old bitmap is recycled before a new one is made, releasing its pixel memory before
		// the next full-size allocation.
		g_nDrawStartIndex = 0;
		try
		{
			if (g_DrawBitmap != null)
			{
				g_DrawBitmap.recycle();
				g_DrawBitmap = null;
			}

			// Both still refer to the recycled bitmap, so they are dropped before being rebuilt.
			g_DrawBitmapDrawable = null;
			g_DrawBitmapCanvas = null;
		
			// g_nJpegImgSize counts pixels. For example, 793 x 606 gives 480,558.
			g_DrawBitmap = Bitmap.createBitmap(g_nJpegWidth, g_nJpegHeight, Bitmap.Config.ARGB_8888);
			g_DrawBitmapDrawable = new BitmapDrawable(Global.getMainActivity().getResources(), g_DrawBitmap);
			g_DrawBitmapCanvas = new Canvas(g_DrawBitmap);
			g_nJpegImgSize = g_nJpegWidth * g_nJpegHeight;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Draw Data 초기화.
	 */
	static public void InitDrawData() 
	{
		// Same teardown as the start of InitDrawBitmap, but without a new allocation, so the
		// canvas stays null until InitDrawBitmap is called.
		try 
		{
			g_nDrawStartIndex = 0;			
			if (g_DrawBitmap != null)
			{
				g_DrawBitmap.recycle();
				g_DrawBitmap = null;
			}

			g_DrawBitmapDrawable = null;
			g_DrawBitmapCanvas = null;
		}
		catch (Exception e)
		{
			 e.printStackTrace();
		}
	}
	
	static public void Init()
	{
		try
		{            
			// Must run before g_CurrentPageInfo is cleared below, since its PageID string, parsed
			// as an unsigned int, finds the page record kept by the socket thread.
			if (Global.g_pSocketWBThread != null && g_CurrentPageInfo != null)
			{
				PacketMDPI packMDPI = Global.g_pSocketWBThread.GetPageInfo(Utility.parseUnsignedInt(g_CurrentPageInfo.PageID));
				if (packMDPI != null)
				{
					// 1 when the page holds any draw data, otherwise 0.
					if (packMDPI.drawDataList.size() > 0)
					{
						packMDPI.isHaveDrawData = 1;
					}
					else 
					{
						packMDPI.isHaveDrawData = 0;
					}

					// Save current zoom ratio by UI...
					if (g_DrawView != null)
					{
						// The view's current scale is kept both in the page record and in
						// g_fPrevZoomRatio.
						packMDPI.fZoomRatio = g_DrawView.GetScale();
						g_fPrevZoomRatio = packMDPI.fZoomRatio;
					}
				}
			}
		
            // Fractional parts of these sizes are dropped when they are copied into the JPEG size
            // below.
            WHITEBOARD_WIDTH = StartupParam.WHITEBOARD_WIDTH;
			WHITEBOARD_HEIGHT = StartupParam.WHITEBOARD_HEIGHT;

			g_nDrawStartIndex = 0;
			g_bDocStart = false;
			g_bDrawOk = false;
			g_bJpegOk = false;

			g_nWhpPosX = 0;
			g_nWhpPosY = 0;
			g_bWhpOn = false;
			g_nWCHBG = 0;

			g_nJpegWidth = (int) WHITEBOARD_WIDTH;
			g_nJpegHeight = (int) WHITEBOARD_HEIGHT;
			g_nJpegImgSize = g_nJpegWidth * g_nJpegHeight;

            // Cleared after the save above, so a second Init finds no current page and skips the
            // save.
            g_CurrentPageInfo = null;

            // Both bitmaps are recycled and every reference is dropped; drawing needs
            // InitDrawBitmap afterwards.
            if (g_ImageBitmap != null)
            {
                g_ImageBitmap.recycle();
                g_ImageBitmap = null;
            }

            g_ImageBitmapDrawable = null;

            if (g_DrawBitmap != null)
            {
                g_DrawBitmap.recycle();
                g_DrawBitmap = null;
            }

            g_DrawBitmapDrawable = null;
            g_DrawBitmapCanvas = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	static public void ClearDraw(boolean bDeleteDrawData)
	{
		// Replaces the draw bitmap with a new blank one at the current JPEG size and resets
		// g_nDrawStartIndex.
		InitDrawBitmap();
	}
}
