/*
 * Wraps an Android MediaCodec H.264 ("video/avc") encoder that turns raw preview or screen frames
 * into encoded frames. The constructor picks a codec and its input color layout. initVideoEncoder
 * must run next to configure and start the codec. Each encodeVideoData call then converts one
 * frame into that layout, queues it, and hands back at most one encoded buffer. closeVideoEncoder
 * stops and releases the codec. Sizes, the scratch buffer, stored header bytes and the key-frame
 * flag set by makeKeyFrame are instance state shared across these calls.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;

import java.nio.ByteBuffer;

public class HWVideoEncoder {
	/**
	 * Set by the constructor to the first listed encoder that supports video/avc. When none is
	 * found it stays null, m_bIsAvailable stays false, and initVideoEncoder returns false.
	 */
	private MediaCodecInfo m_CodecInfo = null;
	private MediaCodec		m_Encoder  = null;
	private MediaFormat		m_Format   = null;
	private ByteBuffer[]	m_btCodecInputBuffers  = null;
	private ByteBuffer[]	m_btCodecOutputBuffers = null;
	/**
	 * Scratch buffer that receives each converted frame before it is copied into the codec input
	 * buffer. It is allocated by initVideoEncoder and dropped by closeVideoEncoder.
	 */
	private byte[]		m_btOutputData = null;
	/**
	 * Codec config bytes taken from an encoder output buffer flagged as config. Once stored, they
	 * are copied in front of every later key frame.
	 */
	private byte[]		m_btHeaderData = null;
	/**
	 * Capture size is the size of incoming frames; encode size is what the codec is configured
	 * for. The native converters scale from the first to the second.
	 */
	private short		m_nCapWidth = 0;
	private short		m_nCapHeight = 0;
	private short		m_nEncWidth = 0;
	private short		m_nEncHeight = 0;
	
	/**
	 * Bytes in one 4:2:0 frame at encode size, width*height*3/2; for example 640x480 gives 460800.
	 */
	private int		m_nEncFrameSize = 0;
	private boolean		m_bEncoderInit = false;
	/**
	 * Starts true so the first queued frame asks the codec for a sync frame.
	 */
	private boolean		m_bIsKeyFrameWanted  = true;

	/**
	 * Fallback used when encodeVideoData is passed a format of zero or less; overwritten by
	 * initVideoEncoder.
	 */
	private int		m_nPreviewFormat = Global.g_nPreviewFormat;
	private int 	m_nColorFormat	 = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	/**
	 * Wall-clock milliseconds taken just before the codec starts; presentation times are measured
	 * from here.
	 */
	private long	m_dwStartMs  	 = 0;
	/**
	 * Set only when the codec lists the planar or semi-planar layout, which are the two layouts
	 * encodeVideoData can feed.
	 */
	private boolean m_bIsAvailable	 = false;
    // Convert YV12 to NV12
    public static byte [] YV12toYUV420PackedSemiPlanar(final byte[] input, final byte[] output, final int width, final int height) {
		// YV12 holds the full Y plane, then a quarter-size V plane, then a quarter-size U plane.
		// The output keeps Y and interleaves U,V pairs after it. For a 4x2 frame, frameSize is 8
		// and qFrameSize is 2, so output[8] takes input[10] (first U) and output[9] takes input[8]
		// (first V). The output array must hold frameSize*3/2 bytes.
		final int frameSize = width * height;
		final int qFrameSize = frameSize / 4;

		System.arraycopy(input, 0, output, 0, frameSize); // Y

		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i * 2] = input[frameSize + i + qFrameSize]; // Cb (U)
			output[frameSize + i * 2 + 1] = input[frameSize + i];
		}
		return output;
    }

    // Convert YV12 to I420
    public static byte [] YV12toYUV420Planar(final byte[] input, final byte[] output, final int width, final int height) {
        // Swaps the two chroma planes with block copies while Y stays in place; the output needs
        // frameSize*3/2 bytes.
        final int frameSize = width * height;
        final int qFrameSize = frameSize / 4;

        System.arraycopy(input, 0, output, 0, frameSize); // Y

        System.arraycopy(input, frameSize , output, frameSize + qFrameSize, qFrameSize); // Cr (V)
        System.arraycopy(input, frameSize + qFrameSize, output, frameSize, qFrameSize); // Cb (U)

        return output;
    }

    // Convert YV12 to I420
    public static byte [] YV12toYUV420Planar2(final byte[] input, final byte[] output, final int width, final int height) {
        // Byte-by-byte form of the plane swap. The quarter size width/2*height/2 is evaluated left
        // to right in integer math; for 640x480 it is 320*480/2 = 76800.
        for ( int i = 0; i < width * height; i ++)
            output[i] = input[i];

        // The first chroma slot of the output takes the plane one quarter further into the input.
        for ( int i = width * height ; i < width * height + width / 2 * height / 2; i ++ )
            output[i] = input[i + width / 2 * height / 2];

        // The second chroma slot takes the plane one quarter earlier in the input, which completes
        // the swap.
        for ( int i = width * height + width / 2 * height / 2 ; i < width * height + width / 2 * height / 2 * 2 ; i ++ )
            output[i] = input[i - width / 2 * height / 2 ];

        return output;
    }

	@SuppressLint("NewApi")
	public HWVideoEncoder() {
		// MediaCodecList's static lookup needs API 16. On older devices every field keeps its
		// default, so initVideoEncoder fails.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			int numCodecs = MediaCodecList.getCodecCount();
			// The m_CodecInfo == null test ends the scan at the first match, in the list's own
			// order.
			for (int iCodec = 0; iCodec < numCodecs && m_CodecInfo == null; iCodec++) {
				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(iCodec);
				if (!info.isEncoder())
					continue;

				String[] types = info.getSupportedTypes();
				boolean bSupport = false;
				for (int i = 0; i < types.length && bSupport == false; i++) {
					if (types[i].equalsIgnoreCase("video/avc")) {
						bSupport = true;
					}
				}
				if (!bSupport)
					continue;

				m_CodecInfo = info;
			}

			// With no H.264 encoder, the color format stays at its default and m_bIsAvailable
			// stays false.
			if (m_CodecInfo == null)
				return;

			MediaCodecInfo.CodecCapabilities cap = m_CodecInfo.getCapabilitiesForType("video/avc");
			// Every listed format is visited. Semi-planar replaces any earlier pick, while planar
			// is taken only if nothing was picked yet. So [planar, semi-planar] and [semi-planar,
			// planar] both end on semi-planar, and [planar] alone ends on planar.
			for (int i = 0; i < cap.colorFormats.length; i++) {
				switch (cap.colorFormats[i]) {
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
						// I420
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "COLOR_FormatYUV420Planar");
						if (!m_bIsAvailable)
							m_nColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
						m_bIsAvailable = true;
						break;
					// This case and all the cases after it only log; they never set
					// m_bIsAvailable.
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
						// Need Convert
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "COLOR_FormatYUV420PackedPlanar");
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
						// NV12
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "COLOR_FormatYUV420SemiPlanar");
						m_nColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
						m_bIsAvailable = true;
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
						// NV12
						// Need Convert
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "COLOR_FormatYUV420PackedSemiPlanar");
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
						// NV12
						// Need Convert
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "COLOR_TI_FormatYUV420PackedSemiPlanar");
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "COLOR_FormatYUV420Flexible");
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "COLOR_FormatSurface");
						break;
					case 2141391872:
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "OMX_QCOM_COLOR_FormatYVU420SemiPlanar");
						break;
					case 2141391873:
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka");
						break;
					case 2141391875:
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", "Using color format " + "QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka");
						break;
					default:
						// Unknown format codes are logged as eight hex digits.
						VOALogger.error("HWVideoEncoder", "HWVideoEncoder", String.format("Unsupported color format %08X", Integer.valueOf(cap.colorFormats[i])));
						break;
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void closeVideoEncoder() {
		VOALogger.debug("HWVideoEncoder", "closeVideoEncoder", "closeVideoEncoder()");
		// Cleared before stopping so that later encodeVideoData calls return -1 even if stop or
		// release throws.
		m_bEncoderInit = false;
		try {
			if (m_Encoder != null) {
				// The finally block runs release even when stop throws. That exception is then
				// caught and logged below.
				try {
					m_Encoder.stop();
				} finally {
					m_Encoder.release();
				}
			}
		} catch (Exception ex) {
			VOALogger.error("HWVideoEncoder", "closeVideoEncoder", String.format("closeVideoEncoder() Exception(%s)", ex.toString()));
		}
		m_btCodecInputBuffers 	= null;
		m_btCodecOutputBuffers 	= null;
		m_btOutputData 			= null;
		// Dropping the header means a new session must emit fresh config bytes before key frames
		// get a prefix again.
		m_btHeaderData 			= null;
	}

	@SuppressLint("NewApi")
	public int encodeVideoData(byte[] btInputData, int nLength, byte[] btResultData, int nPreviewFormat) {
		if (nPreviewFormat <= 0)	nPreviewFormat = m_nPreviewFormat;
		if (!m_bEncoderInit || m_btOutputData == null)	return -1;
		if (nLength <= 0)	return -2;

		try {
			int nOutLength = 0;

            // Waits up to 1,000,000 microseconds for a free input buffer. On timeout nothing is
            // queued and the call returns 0.
            int nDequeueInputBuffer = m_Encoder.dequeueInputBuffer(1000000);
            if (nDequeueInputBuffer >= 0) {

                ByteBuffer bb = null;
                // Before API 21 the codec exposes buffer arrays, fetched once at start; later
                // versions return a buffer per index.
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    bb = m_btCodecInputBuffers[nDequeueInputBuffer];
                } else {
                    bb = m_Encoder.getInputBuffer(nDequeueInputBuffer);
                }

                if (bb != null) {
                    boolean bCopy = false;

                    // Every branch writes the frame into the codec's chosen layout, scaled from
                    // capture to encode size, then copies nLength bytes into bb. It returns -1
                    // when the codec layout is neither semi-planar nor planar.
                    if ( nPreviewFormat == 6 ) {
                        // RGB32 input
                        if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            Native.RGB32toNV12(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
                            nLength = m_nEncFrameSize;
                            bCopy 	   = true;
                        } else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            Native.RGB32toYUV420(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
                            nLength = m_nEncFrameSize;
                            bCopy = true;
                        } else {
                            return -1;
                        }

                        if (bCopy) {
                            bb.clear();
                            bb.put(m_btOutputData, 0, nLength);
                        }

                    } else	if ( nPreviewFormat == ImageFormat.YV12  ) {
                        if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            YV12toYUV420PackedSemiPlanar(btInputData, m_btOutputData, m_nCapWidth, m_nCapHeight);
                        } else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            YV12toYUV420Planar2(btInputData, m_btOutputData, m_nCapWidth, m_nCapHeight);
                        } else {
                            return -1;
                        }
                        bCopy 	   = true;

                        if (bCopy) {
                            bb.clear();
                            bb.put(m_btOutputData, 0, nLength);
                        }

                    } else	if ( nPreviewFormat == ImageFormat.NV21 ) {

                        if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            Native.NV21toNV12(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
                        } else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            Native.NV21toYUV420(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
                        } else {
                            return -1;
                        }
                        nLength = m_nEncFrameSize;
                        bCopy 	   = true;

                        if (bCopy) {
                            bb.clear();
                            bb.put(m_btOutputData, 0, nLength);
                        }

                    } else	if ( nPreviewFormat == 19 ) {

                        if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            Native.YUV420toNV12(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
                            nLength = m_nEncFrameSize;
                            bCopy 	   = true;
                        } else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            // When capture and encode sizes match, the input is already in the
                            // codec's layout and is copied straight into the codec buffer.
                            if (m_nCapWidth == m_nEncWidth && m_nCapHeight == m_nEncHeight) {
                                nLength = m_nEncFrameSize;
                                bb.clear();
                                bb.put(btInputData, 0, nLength);
                            } else {
                                Native.YUV420toYUV420(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
                                nLength = m_nEncFrameSize;
                                bCopy 	   = true;
                            }
                        } else {
                            return -1;
                        }

                        if (bCopy) {
                            bb.clear();
                            bb.put(m_btOutputData, 0, nLength);
                        }

                    } else	if ( nPreviewFormat == 21 ) {

                        if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {

                            // When the sizes match, the input bytes go straight into the codec
                            // buffer, as in the planar branch above.
                            if (m_nCapWidth == m_nEncWidth && m_nCapHeight == m_nEncHeight) {
                                nLength = m_nEncFrameSize;
                                bb.clear();
                                bb.put(btInputData, 0, nLength);
                            } else {
                                Native.NV21toNV21(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
                                nLength = m_nEncFrameSize;
                                bCopy 		= true;
                            }
                        } else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            Native.NV21toYUV420(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
                            nLength = m_nEncFrameSize;
                            bCopy = true;
                        } else {
                            return -1;
                        }

                        if (bCopy) {
                            bb.clear();
                            bb.put(m_btOutputData, 0, nLength);
                        }

                    } else {
                        return -1;
                    }
                }


                // The sync-frame request is set before this frame is queued. Below API 19 the flag
                // is simply cleared without a request.
                if (m_bIsKeyFrameWanted) {
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        Bundle param = new Bundle();
                        param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        m_Encoder.setParameters(param);
                    }
                    m_bIsKeyFrameWanted = false;
                }

                // The timestamp is in microseconds: elapsed milliseconds times 1000, so 40 ms
                // after start gives 40000.
                m_Encoder.queueInputBuffer(nDequeueInputBuffer, 0, nLength, (System.currentTimeMillis() - m_dwStartMs) * 1000, 0 );

                MediaCodec.BufferInfo buffer_info = new MediaCodec.BufferInfo();
                // A timeout of 0 only polls. The output for this frame may appear on a later call,
                // so a call can return an earlier frame or nothing.
                int nStatus = m_Encoder.dequeueOutputBuffer(buffer_info, 0);

                if (nStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    VOALogger.error("HWVideoEncoder", "encodeVideoData", "no output from encoder available");
                } else if (nStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    VOALogger.error("HWVideoEncoder", "encodeVideoData", "encoder output buffers changed");
                    // Refreshes the array used for pre-21 index lookups below.
                    m_btCodecOutputBuffers = m_Encoder.getOutputBuffers();
                } else if (nStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    m_Format = m_Encoder.getOutputFormat();
                    // After a format change, the next queued frame requests a sync frame.
                    m_bIsKeyFrameWanted = true;
                    VOALogger.error("HWVideoEncoder", "encodeVideoData", "encoder output format changed: " + m_Format.toString());
                } else if (nStatus < 0) {
                    VOALogger.error("HWVideoEncoder", "encodeVideoData", "unexpected result from encoder.dequeueOutputBuffer: " + nStatus);
                } else {
                    ByteBuffer bbOutput = null;
                    boolean bIsKeyFrame = false;
                    if (android.os.Build.VERSION.SDK_INT < 21) {
                        bbOutput = m_btCodecOutputBuffers[nStatus];
                        bIsKeyFrame = (buffer_info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
                    } else {
                        bbOutput = m_Encoder.getOutputBuffer(nStatus);
                        bIsKeyFrame = (buffer_info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    }

                    // Position and limit bound the read to the valid bytes the codec reported.
                    if (buffer_info.offset > 0)
                        bbOutput.position(buffer_info.offset);
                    bbOutput.limit(buffer_info.offset + buffer_info.size);
                    // For a key frame, stored header bytes come first and the size grows to cover
                    // both parts. A 30-byte header plus a 5000-byte frame returns -5030.
                    if (m_btHeaderData != null && bIsKeyFrame)
                    {
                        System.arraycopy(m_btHeaderData, 0, btResultData, 0, m_btHeaderData.length);
                        bbOutput.get(btResultData, m_btHeaderData.length, buffer_info.size);
                        buffer_info.size += m_btHeaderData.length;
                    }
                    else
                    {
                        bbOutput.get(btResultData, 0, buffer_info.size);

                    }

                    // Key frames return a negative length; codec config data is kept as header and returns -1
                    if (bIsKeyFrame) {
                        nOutLength = buffer_info.size * -1;
                    } else if ((buffer_info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        m_btHeaderData = new byte[buffer_info.size];
                        System.arraycopy(btResultData, 0, m_btHeaderData, 0, m_btHeaderData.length);
                        nOutLength = -1;
                    } else {
                        nOutLength = buffer_info.size;
                    }
                    // The buffer goes back to the codec only after its bytes are copied; false
                    // means it is not rendered to a surface.
                    m_Encoder.releaseOutputBuffer(nStatus, false);

                    bbOutput.clear();
                }
            }

			return nOutLength;
		} catch (Exception ex) {
			VOALogger.error("HWVideoEncoder", "encodeVideoData", String.format("encodeVideoData() Exception(%s)", ex.toString()));
		}
		return -1;
	}

	/**
	 * The request is used by the next encodeVideoData call that obtains an input buffer.
	 */
	public void makeKeyFrame()
	{
		m_bIsKeyFrameWanted = true;
	}

	@SuppressLint("NewApi")
	public boolean initVideoEncoder(short nCapWidth, short nCapHeight, short nEncWidth, short nEncHeight, int nPreviewFormat) {
		m_nPreviewFormat = nPreviewFormat;

		if (android.os.Build.VERSION.SDK_INT < 16 || m_bIsAvailable == false) {
			m_bEncoderInit = false;
			return false;
		}

		try {
			m_nCapWidth = nCapWidth;
			m_nCapHeight = nCapHeight;
			m_nEncWidth = nCapWidth;
			m_nEncHeight = nCapHeight;
			// YV12 input keeps the capture size, because the Java YV12 converters used in
			// encodeVideoData cannot scale.
			if (nPreviewFormat != ImageFormat.YV12) {
				m_nEncWidth = nEncWidth;
				m_nEncHeight = nEncHeight;
			}

			m_nEncFrameSize = m_nEncWidth * m_nEncHeight * 3 / 2;

			if (m_CodecInfo != null) {
				m_Format = MediaFormat.createVideoFormat("video/avc", m_nEncWidth, m_nEncHeight);

				// m_nColorFormat is COLOR_FormatYUV420SemiPlanar when the codec lists it, otherwise
				// COLOR_FormatYUV420Planar.
				m_Format.setInteger(MediaFormat.KEY_COLOR_FORMAT, m_nColorFormat);
				// Frame rate and bitrate come from Global. The I-frame interval is in seconds, so
				// the codec emits a key frame at least every 5 seconds.
				m_Format.setInteger(MediaFormat.KEY_FRAME_RATE, Global.g_nFPS);
				m_Format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
				int nBitRate = Global.g_nHWEncoderBitrate;
				// When Global gives 0, the bitrate is chosen from the capture width: 1920 and up
				// gets 3000000, 1280 and up 1500000, 640 and up 1000000, otherwise 300000. A width
				// of 800, for example, gets 1000000.
				if (nBitRate == 0) {
					if (nCapWidth >= 1920)
						nBitRate = 3000000;
					else if (nCapWidth >= 1280)
						nBitRate = 1500000;
					else if (nCapWidth >= 640)
						nBitRate = 1000000;
					else
						nBitRate = 300000;
				}
				m_Format.setInteger(MediaFormat.KEY_BIT_RATE, nBitRate);
				m_Encoder = MediaCodec.createEncoderByType("video/avc");

				VOALogger.info("HWVideoEncoder", "initVideoEncoder", String.format("Encoder Name = %s", m_CodecInfo.getName()));
				m_Encoder.configure(m_Format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				// The start time is taken just before start so the first timestamps are close to
				// zero.
				m_dwStartMs = System.currentTimeMillis();
				m_Encoder.start();
				// Pre-21 input and output buffers are reached through these arrays, indexed by the
				// numbers that dequeue returns.
				if (android.os.Build.VERSION.SDK_INT < 21) {
					m_btCodecInputBuffers = m_Encoder.getInputBuffers();
					m_btCodecOutputBuffers = m_Encoder.getOutputBuffers();
				}

				// Fixed-size scratch buffer; m_nEncFrameSize must not exceed its length, or the
				// copy in encodeVideoData will throw.
				m_btOutputData = new byte[3815424];
				m_bEncoderInit = true;
			}
		} catch (Exception ex) {
			VOALogger.error("HWVideoEncoder", "initVideoEncoder", String.format("initVideoDecoder() Exception(%s)", ex.toString()));
			// Releases a partly set-up codec so a failed init leaves nothing running.
			if (m_Encoder != null) {
				m_Encoder.release();
				m_Encoder = null;
			}
			m_bEncoderInit = false;
			m_btOutputData = null;
			return false;
		}
		return true;
	}
}
