package com.selvevo.VideoOffice;

/**
 * Video settings shared between start-up, the media connection, the camera and the whiteboard.
 */
public class VideoParameter
{
	/** Encoder quantizer (Define.QUALITY_X264_*); StartupParam and the server's SHGVQTY set it. */
	public static int g_nVideoQuality = Define.QUALITY_X264_MIDDLE;

	public static int g_nCaptureWidth = 320;
	public static int g_nCaptureHeight = 240;

	/** On-screen size of the whiteboard in pixels; 0 until the whiteboard view is laid out. */
	public static int g_nWBDisplayWidth = 0;
	public static int g_nWBDisplayHeight = 0;
}
