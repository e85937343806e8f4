/*
 * Wraps a SurfaceView for drawing: the constructor keeps the view's holder and registers the view
 * as its callback, whose three methods do nothing, and the canvas helpers below go through that
 * stored holder.
 */
package com.selvevo.VideoOffice.Network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class SurfaceViewEx extends SurfaceView implements SurfaceHolder.Callback
{
    public SurfaceHolder	m_pHolder = null;
	public Surface			m_ViewSurface = null;

	public SurfaceViewEx(Context cx)
	{
		super(cx);
		m_pHolder = getHolder();
		m_pHolder.addCallback(this);
	}
	
	public void surfaceChanged(SurfaceHolder pHolder, int nFormat, int nWidth, int nHeight)
    {
	}
	
	public void surfaceCreated(SurfaceHolder pHolder)
    {
	}
	
	public void surfaceDestroyed(SurfaceHolder pHolder)
    {
	}
	
	/**
	 * Returns null both when the holder gives no canvas and when locking throws, so callers must
	 * check before drawing.
	 */
	public Canvas lockCanvas(Rect rcInvalidate){
		try{
			return m_pHolder.lockCanvas(rcInvalidate);
		}
		catch(Exception e){
		}
		return null;
	}
	
	public void unlockCanvasAndPost(Canvas pCanvas){
		if(m_pHolder != null){
			m_pHolder.unlockCanvasAndPost(pCanvas);
		}
	}
}
