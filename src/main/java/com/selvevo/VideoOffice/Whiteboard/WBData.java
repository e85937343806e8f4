package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Global;

/**
 * One drawn element of a page. btDrawMode: 0 pen (WMT/WLT), 1 line, 2 rectangle, 3 ellipse,
 * 4 rounded rectangle, 5 text, 6 check mark, 7 eraser (WET/WEF). Coordinates are page pixels.
 */
public class WBData
{
	public int		nTextSockH		= 0;			// drawer's TSockH
	public int		nStartPosX		= 0;
	public int		nStartPosY		= 0;
	public int		nPosX			= 0;
	public int		nPosY			= 0;
	public int		nPenColor		= 0;			// 0xRRGGBB
	public int		nPenWidth		= 1;			// pen, eraser width or font size
	public boolean	bTransMaskPen	= true;			// false: translucent marker
	public int		nShapeNum		= 0;
	public byte		btDrawMode		= 0;
	public boolean	bStart			= false;		// first point of a pen or eraser stroke
	public int		nDataCount		= 0;			// points that followed a stroke's first point
	public int		nFillColor		= 0;
	public int		nFillMode		= -1;			// 0: fill, -1: no fill
	public String	strText			= null;
	public long		dwTickCount		= 0;			// creation time, order for redo

	public WBData( int nTextSockH )
	{
		this.nTextSockH = nTextSockH;
		this.dwTickCount = Global.GetTickCount();
	}
}
