/*
 * Decodes H.264 ("video/avc") frames one at a time with an Android MediaCodec. Frames are either
 * rendered to a Surface or copied out and converted to RGB by native routines. decodeVideoData
 * creates or rebuilds the codec through setVideoDecoder and initVideoDecoder whenever none is
 * running or the frame size changes. It then queues one input and takes at most one output per
 * call. Output-buffer and output-format changes update the stored state and return 0. A failed
 * init sets a flag that stops decodeVideoData from trying to rebuild.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;

import java.nio.ByteBuffer;

public class HWVideoDecoder
{
	private MediaCodec 				m_Decoder				= null;
	private MediaFormat 			m_Format				= null;
	private ByteBuffer[]	 		m_btCodecInputBuffers	= null;
	private ByteBuffer[]	 		m_btCodecOutputBuffers	= null;	
	private String 					m_strMimeType			= "video/avc";
	private byte[]	 				m_btConvertData			= null;
	private byte[]	 				m_btOutputData			= null;
	private boolean					m_bDecoderInit			= false;	
	/**
	 * Set when initVideoDecoder throws and never cleared in this class.
	 */
	private boolean					m_bDecoderInitFail		= false;
	private Surface					m_Surface				= null;
	/**
	 * The color format from the last output-format change. Several semi-planar variants are
	 * collapsed to COLOR_FormatYUV420SemiPlanar so they share one conversion path.
	 */
	private int						m_nPixelFormat			= 0;
	private short					m_nWidth				= 0;
	private short					m_nHeight				= 0;
	
	private static final String TAG						= "HWVideoDecoder";
	
	// Vendor (Qualcomm) color formats reported by some decoders
	private static final int COLOR_QCOM_FormatYVU420SemiPlanar						= 2141391872;
	private static final int COLOR_QCOM_FormatYVU420PackedSemiPlanar32m4ka			= 2141391873;
	private static final int COLOR_QCOM_FormatYUV420PackedSemiPlanar64x32Tile2m8ka	= 2141391875;
	private static final int COLOR_QCOM_FormatYUV420PackedSemiPlanar32m			= 2141391876;
	
	/**
	 * Allocates a two-slot global array but fills only slot 0, so slot 1 stays null. Does nothing
	 * if the array already exists.
	 */
	public static void CreateHWDecoder()
	{
		if (Global.g_pHWVideDecoder == null)
		{
			Global.g_pHWVideDecoder = new HWVideoDecoder[2];
			for (int i = 0 ; i < 1 ; i++)
			{
				Global.g_pHWVideDecoder[i] = new HWVideoDecoder();
			}
		}
	}
	
	public HWVideoDecoder()
	{
	}
	
	@SuppressLint("NewApi")
	public void closeVideoDecoder() 
	{
		VOALogger.debug(TAG, "closeVideoDecoder", "closeVideoDecoder()");
		
		try {
			// A codec that exists but is not marked initialized is only dropped, not stopped or
			// released. The failure flag, the convert array and the surface are left as they are.
			if (m_Decoder != null)
			{
				if (m_bDecoderInit == true)
				{
					try {
						m_Decoder.stop();
					} finally {
						m_Decoder.release();
					}
				}
				m_Decoder = null;
			}
		} catch(Exception e) {
			VOALogger.error(TAG, "closeVideoDecoder", String.format("closeVideoEncoder() Exception(%s)", e.toString()));
		}
		
		m_bDecoderInit = false;
		m_btCodecInputBuffers = null;
		m_btCodecOutputBuffers = null;
		m_btOutputData = null;
		m_Format = null;
	}
	
	@SuppressLint("NewApi")
	public int decodeVideoData(byte[] btInputData, int nInputSize, short nWidth, short nHeight, short nCamResol, short nDisplayWidth, byte[] pResultRGBData)
	{
		String 			strMsg 		= null;
		if (m_bDecoderInitFail == false)
		{
			// A size change rebuilds the codec for the new size using the stored surface. If the
			// rebuild fails, this call returns 0.
			if (!m_bDecoderInit || m_nWidth != nWidth || m_nHeight != nHeight)
			{
				if (setVideoDecoder(m_Surface, nWidth, nHeight) == false) {
					return 0;
				}	
			}
		}
		
		// The output arrays are allocated by initVideoDecoder. If either is null, nothing is
		// decoded and 0 is returned.
		if (nInputSize > 0 && m_btOutputData != null && m_btConvertData != null)
		{
			int nInputBufIndex;
			
			try {
				// Waits up to 5 seconds (5,000,000 microseconds) for a free input slot. On timeout
				// the method falls through to return 0.
				nInputBufIndex = m_Decoder.dequeueInputBuffer(5000000L);
				if (nInputBufIndex >= 0) 
				{
					ByteBuffer inputBuffer;
					
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
						inputBuffer = m_btCodecInputBuffers[nInputBufIndex];
					else
						inputBuffer = m_Decoder.getInputBuffer(nInputBufIndex);
					
					inputBuffer.clear();
					inputBuffer.put(btInputData, 0, nInputSize);
					// The whole frame goes in as one buffer with presentation time 0 and no flags.
					m_Decoder.queueInputBuffer(nInputBufIndex, 0, nInputSize, 0, 0);
					
					MediaCodec.BufferInfo 	info		    	= new MediaCodec.BufferInfo();
		            int								outputBufIndex;
		            // Output is polled without waiting and at most one buffer is taken per call,
		            // so a decoded frame may only come out on a later call than its input.
		            for (;;)
		            {
			            outputBufIndex = m_Decoder.dequeueOutputBuffer(info, 0);
						if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
							strMsg = "no output from decoder available";
							break;
						} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							strMsg = "decoder output buffers changed";
							VOALogger.error(TAG, "decodeVideoData", strMsg);
							m_btCodecOutputBuffers = m_Decoder.getOutputBuffers();
							return 0;
						} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							strMsg = "decoder output format changed: " + m_Format;
							VOALogger.error(TAG, "decodeVideoData", strMsg);
							m_Format = m_Decoder.getOutputFormat();
							m_nPixelFormat = m_Format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
							// Packed and vendor semi-planar formats are mapped to
							// COLOR_FormatYUV420SemiPlanar. The tiled vendor format and the planar
							// format keep their values. Unknown formats become 0, which sends them
							// down the planar conversion below.
							switch (m_nPixelFormat)
							{
							case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
								Log.e(TAG, "Color Format: COLOR_TI_FormatYUV420PackedSemiPlanar");
								m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
								return 0;
							case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
								Log.e(TAG, "Color Format: COLOR_FormatYUV420PackedSemiPlanar");
								m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
								return 0;
							case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
								Log.e(TAG, "Color Format: COLOR_FormatYUV420SemiPlanar");
								return 0;
							case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
								Log.e(TAG, "Color Format: COLOR_FormatYUV420Planar");
								return 0;
							case COLOR_QCOM_FormatYUV420PackedSemiPlanar64x32Tile2m8ka:
								Log.e(TAG, "Color Format: QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka");
								return 0;
							case COLOR_QCOM_FormatYUV420PackedSemiPlanar32m:
								Log.e(TAG, "Color Format: QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m");
								m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
								return 0;
							case COLOR_QCOM_FormatYVU420SemiPlanar:
								Log.e(TAG, "Color Format: OMX_QCOM_COLOR_FormatYVU420SemiPlanar");
								m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
								return 0;
							case COLOR_QCOM_FormatYVU420PackedSemiPlanar32m4ka:
								Log.e(TAG, "Color Format: QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka");
								m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
								return 0;
							default:
								m_nPixelFormat = 0;
								return 0;
							}
						} else if (outputBufIndex < 0) {
							strMsg = "unexpected result from deocder.dequeueOutputBuffer: " + outputBufIndex;
							break;
						} else {
							break;
						}
		            }
		            
		            // Reached for try-again-later and for any other negative code. The queued
		            // input stays inside the codec.
		            if (outputBufIndex < 0)
		            {
		            	VOALogger.error(TAG, "decodeVideoData", strMsg);
		            	return 0;
		            }
		            
					ByteBuffer 	outputBuffer	= null;
					int			nBufferSize		= info.size;
					
					// With a Surface, nothing is copied. Without one, the bytes are copied and
					// converted into pResultRGBData.
					if (m_Surface == null)
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
							outputBuffer = m_btCodecOutputBuffers[outputBufIndex];
						else
							outputBuffer = m_Decoder.getOutputBuffer(outputBufIndex);
						
						if (info.offset > 0)
							outputBuffer.position(info.offset);
						outputBuffer.limit(info.offset + info.size);
						// Copies info.size bytes. m_btOutputData holds width*height*3 bytes: for
						// 640x480 that is 921,600, twice the 460,800 bytes of a 4:2:0 frame.
						outputBuffer.get(m_btOutputData, 0, nBufferSize);
						
						if (m_nPixelFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
						{
							Native.NV12toRGB(m_btOutputData, nWidth, nHeight, nWidth, nHeight, pResultRGBData);
						}
						else
						if (m_nPixelFormat == COLOR_QCOM_FormatYUV420PackedSemiPlanar64x32Tile2m8ka)
						{
							// The tiled format is first converted into m_btConvertData, then
							// converted again as planar 4:2:0.
							Native.NV12TtoYUV420(m_btOutputData, nWidth, nHeight, m_btConvertData);
							Native.YUV420toRGBNeon(m_btConvertData, nWidth, nHeight, nWidth, nHeight, pResultRGBData);
						}
						else
						{
							Native.YUV420toRGBNeon(m_btOutputData, nWidth, nHeight, nWidth, nHeight, pResultRGBData);
						}
						outputBuffer.clear();
					}
					
					// The render flag is true only with a Surface, which makes the codec draw the
					// frame. Otherwise the buffer is just handed back.
					m_Decoder.releaseOutputBuffer(outputBufIndex, m_Surface != null);
					
					return nBufferSize;
				}
			} catch(IllegalStateException e) {
				// IllegalStateException gives -1, which sets it apart from the 0 returned for
				// every other failure.
				return -1;
			} catch(Exception e) {
				VOALogger.error(TAG, "decodeVideoData", String.format("decodeVideoData() Exception(%s)", e.toString()));
			}
		}
		
		return 0;
	}
	
	@SuppressLint("NewApi")
	public boolean initVideoDecoder(Surface surface, short nWidth, short nHeight)
	{
		// Surface and size are stored before anything can fail, so after a failed init
		// decodeVideoData sees matching sizes and does not retry.
		m_Surface 	= surface;
		m_nWidth  	= nWidth;
		m_nHeight 	= nHeight;
		
		// Below API 16, no codec is made and false is returned without setting the failure flag,
		// so decodeVideoData tries again on every call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// Both arrays are width*height*3 bytes. They are allocated before the codec, so they
			// remain allocated if codec creation then throws.
			int nBufferSize = nWidth * nHeight * 3;
			
			try {
				m_btOutputData 	= new byte[nBufferSize];
				m_btConvertData = new byte[nBufferSize];
				
				m_Format 	= MediaFormat.createVideoFormat(m_strMimeType, nWidth, nHeight);
				m_Decoder	= MediaCodec.createDecoderByType(m_strMimeType);
				if (m_Decoder != null) {
					// A non-null Surface makes the codec render into it. With null, decoded bytes
					// are read back from the output buffers.
					m_Decoder.configure(m_Format, m_Surface, null, 0);
					m_Decoder.start();
					// Before API 21, buffers are reached through these cached arrays instead of
					// per-index getters.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						m_btCodecInputBuffers  = m_Decoder.getInputBuffers();
						m_btCodecOutputBuffers = m_Decoder.getOutputBuffers();
					}
					m_bDecoderInit = true;
				}
			} catch(Exception e) {
				VOALogger.error(TAG, "initVideoDecoder", String.format("initVideoDecoder() Exception(%s)", e.toString()));
				if (m_Decoder != null) {
					m_Decoder.release();
					m_Decoder = null;
				}
				
				m_bDecoderInitFail = true;
				m_bDecoderInit = false;
				
				return false;
			}
		}
		else
			m_bDecoderInit = false;
		
		return m_bDecoderInit;
	}
	
	@SuppressLint("NewApi")
	public boolean setVideoDecoder(Surface surface, short nWidth, short nHeight)
	{
		try {
			// Only an initialized codec is stopped and released. If that throws, false is returned
			// and the old fields are left untouched.
			if (m_Decoder != null && m_bDecoderInit) {
				try {
					m_Decoder.stop();
				} finally {
					m_Decoder.release();
				}
			}			
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		m_bDecoderInit 			= false;
		m_btCodecInputBuffers 	= null;
		m_btCodecOutputBuffers  = null;
		m_btConvertData 		= null;
		m_btOutputData 			= null;
		m_Format 				= null;
		
		return initVideoDecoder(surface, nWidth, nHeight);
	}
}
