package com.selvevo.VideoOffice.DesktopShare;

/**
 * The type of DSGlobal.g_MouseService: what MyDesktopSharing.SetMouseEvent hands the
 * controller's mouse to when something injects it on this device. Nothing in the app sets
 * g_MouseService, so it stays null and MyDesktopSharing injects through Instrumentation.
 */
public interface DSMouseService
{
	/**
	 * A mouse packet in capture coordinates; fScale turns them into display pixels.
	 */
	void SetMouseEvent( DSPacket packet, float fScale );

	/**
	 * Moves the remote cursor to a display position, shown or hidden.
	 */
	void Update( int nX, int nY, boolean bShow );
}
