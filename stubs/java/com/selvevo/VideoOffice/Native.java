/*
 * Stand-in for the native media library: the JNI bridge class Native, whose shared library is not in
 * the repository and cannot be had. Same static methods, done on the JVM:
 * - pixel conversions and NV21 rotations in plain Java;
 * - audio codecs by the ids of Define: Speex 2-4 (JSpeex, com.tianscar.javasound:javasound-speex),
 *   Opus 5-8 (Concentus, io.github.jaredmdobson:concentus); AMR-WB (9) has no served Java codec, so
 *   id 9 is a plain stand-in here: 8 kHz G.711 mu-law, understood only by this class;
 * - H.264 encoders and per-channel decoders through jcodec (org.jcodec:jcodec); key frames carry
 *   SPS/PPS in-band (Annex B).
 * Callers run on several threads at once (camera, record, AV threads): each encoder and each channel
 * decoder has its own lock.
 */
package com.selvevo.VideoOffice;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.encode.H264FixedRateControl;
import org.jcodec.codecs.h264.encode.RateControl;
import org.jcodec.codecs.h264.io.model.SliceType;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.common.model.Size;
import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class Native
{
	private static final int	FMT_RGB32		= 6;			// Define.IMAGE_FORMAT_ARGB_8888: bytes R,G,B,A
	private static final int	FMT_NV21		= 17;
	private static final int	FMT_I420		= 19;
	private static final int	FMT_NV12		= 21;
	private static final int	FMT_YV12		= 842094169;
	private static final int	MAX_AUDIO_FRAME	= 254;			// one length byte per frame in the merge buffer

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Audio

	/** Sample rate of a codec id (Define.CODEC_TYPE_*), the same table as AudioInputThread. */
	private static int codecRate( int nCodec )
	{
		switch( nCodec )
		{
			case 2: case 5:	return 8000;
			case 4:			return 32000;
			case 7:			return 24000;
			case 8:			return 48000;
			default:		return 16000;
		}
	}

	/** One 20 ms mono encoder of one codec. */
	private static final class AudioEncoder
	{
		final int		m_nCodec;
		final int		m_nSamples;
		SpeexEncoder	m_Speex;
		OpusEncoder		m_Opus;
		final short[]	m_Pcm;

		AudioEncoder( int nCodec, boolean bVBR, int nMaxVbrBitrate ) throws Exception
		{
			m_nCodec	= nCodec;
			int nRate	= codecRate( nCodec );
			m_nSamples	= nRate / 50;
			m_Pcm		= new short[m_nSamples];
			if( nCodec >= 2 && nCodec <= 4 )
			{
				int nMode = nCodec - 2;
				m_Speex = new SpeexEncoder();
				m_Speex.init( nMode, 8, nRate, 1 );
				// The highest quality whose constant rate stays within the VBR ceiling.
				int nQuality = 8;
				if( nMaxVbrBitrate > 0 )
				{
					for( nQuality = 10; nQuality > 0; nQuality-- )
					{
						m_Speex.getEncoder().setQuality( nQuality );
						if( m_Speex.getEncoder().getBitRate() <= nMaxVbrBitrate ) break;
					}
				}
				m_Speex.getEncoder().setQuality( nQuality );
				if( bVBR )
				{
					m_Speex.getEncoder().setVbr( true );
					m_Speex.getEncoder().setVbrQuality( nQuality );
				}
			}
			else if( nCodec >= 5 && nCodec <= 8 )
			{
				m_Opus = new OpusEncoder( nRate, 1, OpusApplication.OPUS_APPLICATION_VOIP );
				m_Opus.setBitrate( nMaxVbrBitrate > 0 ? nMaxVbrBitrate : 24000 );
				m_Opus.setUseVBR( bVBR );
			}
		}

		/** Encodes the frame already in m_Pcm; returns the byte count. */
		int encode( byte[] out ) throws Exception
		{
			int nMax = Math.min( MAX_AUDIO_FRAME, out.length );
			if( m_Speex != null )
			{
				m_Speex.processData( m_Pcm, 0, m_nSamples );
				if( m_Speex.getProcessedDataByteSize() > nMax ) { m_Speex.getProcessedData( new byte[m_Speex.getProcessedDataByteSize()], 0 ); return 0; }
				return m_Speex.getProcessedData( out, 0 );
			}
			if( m_Opus != null )
				return m_Opus.encode( m_Pcm, 0, m_nSamples, out, 0, nMax );
			// AMR-WB stand-in: every second sample pair averaged to 8 kHz, then mu-law.
			int n = Math.min( m_nSamples / 2, nMax );
			for( int i = 0; i < n; i++ )
				out[i] = linearToMuLaw( (m_Pcm[2*i] + m_Pcm[2*i+1]) / 2 );
			return n;
		}
	}

	/** One decoder of one codec, at the codec's rate. */
	private static final class AudioDecoder
	{
		final int		m_nCodec;
		final int		m_nRate;
		final int		m_nSamples;
		SpeexDecoder	m_Speex;
		OpusDecoder		m_Opus;
		final short[]	m_Pcm;

		AudioDecoder( int nCodec ) throws Exception
		{
			m_nCodec	= nCodec;
			// Concentus 1.0.2 decodes super-wideband packets at 24 kHz to silence: that one runs at
			// 48 kHz and is resampled like any other.
			m_nRate		= nCodec == 7 ? 48000 : codecRate( nCodec );
			m_nSamples	= m_nRate / 50;
			m_Pcm		= new short[m_nSamples * 6];	// room for one Opus packet of up to 120 ms
			if( nCodec >= 2 && nCodec <= 4 )
			{
				m_Speex = new SpeexDecoder();
				m_Speex.init( nCodec - 2, m_nRate, 1, true );
			}
			else if( nCodec >= 5 && nCodec <= 8 )
			{
				m_Opus = new OpusDecoder( m_nRate, 1 );
			}
		}

		/** Returns the number of samples decoded into m_Pcm. */
		int decode( byte[] in, int nLen ) throws Exception
		{
			if( m_Speex != null )
			{
				m_Speex.processData( in, 0, nLen );
				byte[] bt = new byte[m_Speex.getProcessedDataByteSize()];
				int nBytes = m_Speex.getProcessedData( bt, 0 );
				int n = Math.min( nBytes / 2, m_Pcm.length );
				for( int i = 0; i < n; i++ )
					m_Pcm[i] = (short)((bt[2*i] & 0xFF) | (bt[2*i+1] << 8));
				return n;
			}
			if( m_Opus != null )
				return m_Opus.decode( in, 0, nLen, m_Pcm, 0, m_Pcm.length, false );
			// AMR-WB stand-in: mu-law at 8 kHz, back to 16 kHz by linear interpolation.
			int n = Math.min( nLen, m_nSamples / 2 );
			for( int i = 0; i < n; i++ )
			{
				int a = muLawToLinear( in[i] );
				int b = i + 1 < n ? muLawToLinear( in[i+1] ) : a;
				m_Pcm[2*i]		= (short)a;
				m_Pcm[2*i+1]	= (short)((a + b) / 2);
			}
			return n * 2;
		}
	}

	/** Decoder of one channel: output stays at the rate of the codec the channel was opened with. */
	private static final class AudioChannel
	{
		final int		m_nOutRate;
		AudioDecoder	m_Decoder;
		AudioChannel( int nCodec ) { m_nOutRate = codecRate( nCodec ); }
	}

	private static final Object							s_AudioEncLock	= new Object();
	private static final Object							s_SoundEncLock	= new Object();
	private static AudioEncoder							s_AudioEncoder	= null;
	private static AudioEncoder							s_SoundEncoder	= null;
	private static boolean								s_bAudioVBR		= true;
	private static int									s_nAudioMaxVbr	= 0;
	private static volatile int							s_nEncodeVolume	= 100;		// percent, 100 = unity
	private static final HashMap<Integer, AudioChannel>	s_AudioChannels	= new HashMap<Integer, AudioChannel>();

	private static AudioEncoder newAudioEncoder( int nCodec, boolean bVBR, int nMaxVbr )
	{
		try
		{
			return new AudioEncoder( nCodec, bVBR, nMaxVbr );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}

	public static void initAudioEncoder( short nCodec, boolean bVBR, int nMaxVbrBitrate )
	{
		synchronized( s_AudioEncLock )
		{
			s_bAudioVBR		= bVBR;
			s_nAudioMaxVbr	= nMaxVbrBitrate;
			s_AudioEncoder	= newAudioEncoder( nCodec, bVBR, nMaxVbrBitrate );
		}
	}

	public static void closeAudioEncoder()
	{
		synchronized( s_AudioEncLock ) { s_AudioEncoder = null; }
	}

	/** Switches the microphone encoder to another codec at once, with the last VBR settings. */
	public static void setAudioCodec( short nCodec )
	{
		synchronized( s_AudioEncLock )
		{
			if( s_AudioEncoder != null && s_AudioEncoder.m_nCodec != nCodec )
				s_AudioEncoder = newAudioEncoder( nCodec, s_bAudioVBR, s_nAudioMaxVbr );
		}
	}

	public static void setEncodeVolume( int nVolume )
	{
		s_nEncodeVolume = Math.max( 0, nVolume );
	}

	public static int getEncodeVolume()
	{
		return s_nEncodeVolume;
	}

	public static int encodeAudioData( byte[] btPcm, short nSize, byte[] btOut, short[] nVolume )
	{
		synchronized( s_AudioEncLock ) { return encodeAudio( s_AudioEncoder, btPcm, nSize, btOut, nVolume ); }
	}

	public static void initSoundEncoder( short nCodec, boolean bVBR, int nMaxVbrBitrate )
	{
		synchronized( s_SoundEncLock ) { s_SoundEncoder = newAudioEncoder( nCodec, bVBR, nMaxVbrBitrate ); }
	}

	public static void closeSoundEncoder()
	{
		synchronized( s_SoundEncLock ) { s_SoundEncoder = null; }
	}

	public static int encodeSoundData( byte[] btPcm, short nSize, byte[] btOut, short[] nVolume )
	{
		synchronized( s_SoundEncLock ) { return encodeAudio( s_SoundEncoder, btPcm, nSize, btOut, nVolume ); }
	}

	/**
	 * Applies the encode gain, sets nVolume[0] to the frame's peak level 0..100 and encodes one 20 ms
	 * frame. Returns the encoded byte count, 0 when nothing was encoded.
	 */
	private static int encodeAudio( AudioEncoder pEncoder, byte[] btPcm, int nSize, byte[] btOut, short[] nVolume )
	{
		int nGain = s_nEncodeVolume;
		int nPeak = 0;
		int nSamples = nSize / 2;
		short[] pcm = pEncoder != null ? pEncoder.m_Pcm : null;
		for( int i = 0; i < nSamples && btPcm != null && 2*i+1 < btPcm.length; i++ )
		{
			int s = (short)((btPcm[2*i] & 0xFF) | (btPcm[2*i+1] << 8)) * nGain / 100;
			s = Math.max( Short.MIN_VALUE, Math.min( Short.MAX_VALUE, s ) );
			nPeak = Math.max( nPeak, Math.abs( s ) );
			if( pcm != null && i < pcm.length ) pcm[i] = (short)s;
		}
		if( nVolume != null && nVolume.length > 0 )
			nVolume[0] = (short)(Math.min( nPeak, Short.MAX_VALUE ) * 100 / Short.MAX_VALUE);
		if( pEncoder == null || btOut == null || nSamples != pEncoder.m_nSamples )
			return 0;
		try
		{
			return Math.max( 0, pEncoder.encode( btOut ) );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return 0;
		}
	}

	public static void initAudioDecoder( short nCodec, short nIndex )
	{
		synchronized( s_AudioChannels ) { s_AudioChannels.put( (int)nIndex, new AudioChannel( nCodec ) ); }
	}

	public static void closeAudioDecoder( short nIndex )
	{
		synchronized( s_AudioChannels ) { s_AudioChannels.remove( (int)nIndex ); }
	}

	/**
	 * Decodes one frame of codec nCodec (the decoder follows the codec of each packet) into 16-bit
	 * little-endian mono PCM at the channel's rate. Returns the byte count, 0 when nothing came out.
	 */
	public static int decodeAudioData( short nIndex, short nCodec, byte[] btIn, int nInLen, byte[] btOut )
	{
		AudioChannel pChannel;
		synchronized( s_AudioChannels )
		{
			pChannel = s_AudioChannels.get( (int)nIndex );
			if( pChannel == null )
			{
				pChannel = new AudioChannel( nCodec );
				s_AudioChannels.put( (int)nIndex, pChannel );
			}
		}
		synchronized( pChannel )
		{
			try
			{
				if( btIn == null || btOut == null || nInLen <= 0 || nInLen > btIn.length )
					return 0;
				if( pChannel.m_Decoder == null || pChannel.m_Decoder.m_nCodec != nCodec )
					pChannel.m_Decoder = new AudioDecoder( nCodec );
				AudioDecoder pDecoder = pChannel.m_Decoder;
				int nSamples = pDecoder.decode( btIn, nInLen );
				if( nSamples <= 0 )
					return 0;
				int nOut = (int)((long)nSamples * pChannel.m_nOutRate / pDecoder.m_nRate);
				nOut = Math.min( nOut, btOut.length / 2 );
				resample( pDecoder.m_Pcm, nSamples, btOut, nOut );
				return nOut * 2;
			}
			catch( Exception e )
			{
				e.printStackTrace();
				pChannel.m_Decoder = null;
				return 0;
			}
		}
	}

	/**
	 * Resamples 16-bit little-endian mono PCM. Returns exactly (nInLen * nOutRate) / nInRate bytes, or
	 * -1 when that does not fit the output.
	 */
	public static int resampleAudio( byte[] btIn, int nInLen, int nInRate, byte[] btOut, int nOutCap, int nOutRate )
	{
		if( btIn == null || btOut == null || nInRate <= 0 || nOutRate <= 0 || nInLen < 2 || nInLen > btIn.length )
			return -1;
		int nOutLen = (int)((long)nInLen * nOutRate / nInRate);
		if( nOutLen > nOutCap || nOutLen > btOut.length )
			return -1;
		int nIn = nInLen / 2;
		short[] pcm = new short[nIn];
		for( int i = 0; i < nIn; i++ )
			pcm[i] = (short)((btIn[2*i] & 0xFF) | (btIn[2*i+1] << 8));
		resample( pcm, nIn, btOut, nOutLen / 2 );
		if( (nOutLen & 1) != 0 ) btOut[nOutLen-1] = 0;
		return nOutLen;
	}

	/** Linear interpolation of nIn samples onto nOut samples, written little-endian. */
	private static void resample( short[] in, int nIn, byte[] btOut, int nOut )
	{
		for( int i = 0; i < nOut; i++ )
		{
			int s;
			if( nOut == nIn )
				s = in[i];
			else
			{
				long pos = (long)i * nIn * 65536 / nOut;
				int  j   = (int)(pos >> 16);
				int  f   = (int)(pos & 0xFFFF);
				int  a   = in[Math.min( j, nIn - 1 )];
				int  b   = in[Math.min( j + 1, nIn - 1 )];
				s = a + (int)(((long)(b - a) * f) >> 16);
			}
			btOut[2*i]		= (byte)s;
			btOut[2*i+1]	= (byte)(s >> 8);
		}
	}

	private static byte linearToMuLaw( int s )
	{
		int sign = (s >> 8) & 0x80;
		if( sign != 0 ) s = -s;
		s = Math.min( s, 32635 ) + 0x84;
		int exp = 7;
		for( int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1 ) exp--;
		int mantissa = (s >> (exp + 3)) & 0x0F;
		return (byte)~(sign | (exp << 4) | mantissa);
	}

	private static int muLawToLinear( byte b )
	{
		int u = ~b & 0xFF;
		int t = ((u & 0x0F) << 3) + 0x84;
		t <<= (u & 0x70) >> 4;
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// H.264 video

	/** Constant quantiser, the x264-style quality 15..40 of the callers. */
	private static final class ConstantQp implements RateControl
	{
		volatile int m_nQp;
		ConstantQp( int nQp ) { m_nQp = nQp; }
		public int startPicture( Size sz, int nMaxSize, SliceType type ) { return m_nQp; }
		public int initialQpDelta() { return 0; }
		public int accept( int nBits ) { return 0; }
	}

	private static final class VideoEncoder
	{
		final int			m_nWidth;
		final int			m_nHeight;
		final boolean		m_bABR;
		final int			m_nKeyInterval;
		int					m_nFps;
		int					m_nRate;			// ABR kbit/s
		final H264Encoder	m_Encoder;
		ConstantQp			m_ConstantQp;
		H264FixedRateControl m_FixedRate;
		final Picture		m_Picture;
		final byte[]		m_I420;
		final ByteBuffer	m_Out;
		int					m_nFrame		= 0;
		boolean				m_bForceKey		= true;

		VideoEncoder( boolean bABR, int w, int h, int nQualityOrKbps, int nFps )
		{
			m_nWidth	= w & ~1;
			m_nHeight	= h & ~1;
			m_bABR		= bABR;
			m_nFps		= Math.max( 1, nFps );
			m_nKeyInterval = m_nFps * 5;
			if( bABR )
			{
				m_nRate		= nQualityOrKbps;
				m_FixedRate	= new H264FixedRateControl( bitsPerMb() );
				m_Encoder	= new H264Encoder( m_FixedRate );
			}
			else
			{
				m_ConstantQp = new ConstantQp( clampQp( nQualityOrKbps ) );
				m_Encoder	= new H264Encoder( m_ConstantQp );
			}
			m_Encoder.setKeyInterval( m_nKeyInterval );
			m_Picture	= Picture.create( m_nWidth, m_nHeight, ColorSpace.YUV420J );
			m_I420		= new byte[m_nWidth * m_nHeight * 3 / 2];
			m_Out		= ByteBuffer.allocate( m_Encoder.estimateBufferSize( m_Picture ) );
		}

		int bitsPerMb()
		{
			int nMbs = ((m_nWidth + 15) >> 4) * ((m_nHeight + 15) >> 4);
			return (int)Math.max( 1, (long)m_nRate * 1000 / m_nFps / nMbs );
		}

		void setFramerate( int nFps )
		{
			m_nFps = Math.max( 1, nFps );
			if( m_FixedRate != null ) m_FixedRate.setRate( bitsPerMb() );
		}

		void setQuality( int nQuality )
		{
			if( m_ConstantQp != null ) m_ConstantQp.m_nQp = clampQp( nQuality );
			else { m_nRate = nQuality; m_FixedRate.setRate( bitsPerMb() ); }
		}

		static int clampQp( int q ) { return Math.max( 10, Math.min( 51, q ) ); }

		/** See encodeVideoData: -2 bad size, else -len for a key frame, len for another. */
		int encode( byte[] in, int nSize, byte[] out, int nFormat, boolean bCheckSize )
		{
			int w = m_nWidth, h = m_nHeight;
			if( in == null || out == null )
				return -2;
			if( nFormat == FMT_NV21 )
			{
				if( (bCheckSize && nSize < w * h * 3 / 2) || in.length < w * h * 3 / 2 ) return -2;
				convert( in, FMT_NV21, w, h, w, h, m_I420, FMT_I420 );
			}
			else
			{
				if( (bCheckSize && nSize < w * h * 4) || in.length < w * h * 4 ) return -2;
				convert( in, FMT_RGB32, w, h, w, h, m_I420, FMT_I420 );
			}
			// jcodec keeps samples as signed bytes, value - 128.
			byte[] y = m_Picture.getPlaneData( 0 ), u = m_Picture.getPlaneData( 1 ), v = m_Picture.getPlaneData( 2 );
			int nY = w * h, nC = nY / 4;
			for( int i = 0; i < nY; i++ ) y[i] = (byte)(m_I420[i] - 128);
			for( int i = 0; i < nC; i++ ) { u[i] = (byte)(m_I420[nY + i] - 128); v[i] = (byte)(m_I420[nY + nC + i] - 128); }

			boolean bKey = m_bForceKey || m_nFrame >= m_nKeyInterval;
			m_Out.clear();
			ByteBuffer pData;
			if( bKey )
			{
				pData = m_Encoder.doEncodeFrame( m_Picture, m_Out, true, 0, SliceType.I );
				m_nFrame = 1;
				m_bForceKey = false;
			}
			else
			{
				pData = m_Encoder.doEncodeFrame( m_Picture, m_Out, false, m_nFrame, SliceType.P );
				m_nFrame++;
			}
			int nLen = pData.remaining();
			if( nLen <= 3 || nLen > out.length )
				return -2;
			pData.get( out, 0, nLen );
			return bKey ? -nLen : nLen;
		}
	}

	private static final Object		s_VideoEncLock	= new Object();
	private static final Object		s_MediaEncLock	= new Object();
	private static VideoEncoder		s_VideoEncoder	= null;
	private static VideoEncoder		s_MediaEncoder	= null;

	private static VideoEncoder newVideoEncoder( boolean bABR, short nEncWidth, short nEncHeight, short nQuality, short nFps )
	{
		try
		{
			if( nEncWidth < 16 || nEncHeight < 16 )
				return null;
			return new VideoEncoder( bABR, nEncWidth, nEncHeight, nQuality, nFps );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}

	/** Only RGB32 and NV21 input exist here; nEncoderType is always H.264 (0). */
	public static void initVideoEncoder( boolean bABR, short nCapWidth, short nCapHeight, short nEncWidth, short nEncHeight, short nQualityOrKbps, short nFps, int nInputFormat, int nEncoderType )
	{
		synchronized( s_VideoEncLock ) { s_VideoEncoder = newVideoEncoder( bABR, nEncWidth, nEncHeight, nQualityOrKbps, nFps ); }
	}

	public static void closeVideoEncoder()
	{
		synchronized( s_VideoEncLock ) { s_VideoEncoder = null; }
	}

	/**
	 * Encodes one RGB32 frame of the encoder's size. Returns -1 encoder not ready, -2 invalid size,
	 * -length for a key frame (with SPS/PPS), +length for another frame; never 0.
	 */
	public static int encodeVideoData( byte[] btRGB32, int nSize, byte[] btOut )
	{
		return encodeVideoData2( btRGB32, nSize, btOut, FMT_RGB32 );
	}

	/** As encodeVideoData, input 6 (RGB32) or 17 (NV21). */
	public static int encodeVideoData2( byte[] btIn, int nSize, byte[] btOut, int nImageFormat )
	{
		synchronized( s_VideoEncLock ) { return encodeVideo( s_VideoEncoder, btIn, nSize, btOut, nImageFormat, true ); }
	}

	public static void makeKeyFrame()
	{
		synchronized( s_VideoEncLock ) { if( s_VideoEncoder != null ) s_VideoEncoder.m_bForceKey = true; }
	}

	public static void setFramerate( short nFps )
	{
		synchronized( s_VideoEncLock ) { if( s_VideoEncoder != null ) s_VideoEncoder.setFramerate( nFps ); }
	}

	public static void setQuality( short nQuality )
	{
		synchronized( s_VideoEncLock ) { if( s_VideoEncoder != null ) s_VideoEncoder.setQuality( nQuality ); }
	}

	public static void initMediaEncoder( boolean bABR, short nCapWidth, short nCapHeight, short nEncWidth, short nEncHeight, short nQuality, short nFps, int nInputFormat, int nEncoderType )
	{
		synchronized( s_MediaEncLock ) { s_MediaEncoder = newVideoEncoder( bABR, nEncWidth, nEncHeight, nQuality, nFps ); }
	}

	public static void closeMediaEncoder()
	{
		synchronized( s_MediaEncLock ) { s_MediaEncoder = null; }
	}

	/** As encodeVideoData; the caller passes its source size, so the configured frame size is used. */
	public static int encodeMediaData( byte[] btRGB32, int nSize, byte[] btOut )
	{
		synchronized( s_MediaEncLock ) { return encodeVideo( s_MediaEncoder, btRGB32, nSize, btOut, FMT_RGB32, false ); }
	}

	private static int encodeVideo( VideoEncoder pEncoder, byte[] btIn, int nSize, byte[] btOut, int nFormat, boolean bCheckSize )
	{
		if( pEncoder == null )
			return -1;
		try
		{
			return pEncoder.encode( btIn, nSize, btOut, nFormat, bCheckSize );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return -1;
		}
	}

	private static final class VideoDecoder
	{
		final int		m_nPixelConfig;
		H264Decoder		m_Decoder	= new H264Decoder();
		byte[][]		m_Planes	= null;
		byte[]			m_I420		= null;
		VideoDecoder( int nPixelConfig ) { m_nPixelConfig = nPixelConfig; }
	}

	private static final HashMap<Integer, VideoDecoder> s_VideoDecoders = new HashMap<Integer, VideoDecoder>();

	/** nPixelConfig 4 = RGB_565 (2 bytes, little-endian), 6 = ARGB_8888 (bytes R,G,B,A). */
	public static void initVideoDecoder( short nIndex, int nPixelConfig )
	{
		synchronized( s_VideoDecoders ) { s_VideoDecoders.put( (int)nIndex, new VideoDecoder( nPixelConfig ) ); }
	}

	public static void closeVideoDecoder( short nIndex )
	{
		synchronized( s_VideoDecoders ) { s_VideoDecoders.remove( (int)nIndex ); }
	}

	/**
	 * Decodes one H.264 frame and writes nOutWidth x nOutHeight pixels in the channel's pixel config.
	 * Returns the bytes written (> 0), 0 for no picture, < 0 for an error (the caller then waits for
	 * the next key frame).
	 */
	public static int decodeVideoData( short nIndex, byte[] btIn, int nInLen, short nWidth, short nHeight, short nOutWidth, short nOutHeight, byte[] btOut, int nOutLen, boolean bKeyFrame )
	{
		VideoDecoder pDec;
		synchronized( s_VideoDecoders ) { pDec = s_VideoDecoders.get( (int)nIndex ); }
		if( pDec == null )
			return -1;
		synchronized( pDec )
		{
			int nBpp = pDec.m_nPixelConfig == 6 ? 4 : 2;
			if( btIn == null || btOut == null || nInLen <= 0 || nInLen > btIn.length || nWidth <= 0 || nHeight <= 0 || nOutWidth <= 0 || nOutHeight <= 0 )
				return -2;
			if( nOutWidth * nOutHeight * nBpp > Math.min( nOutLen, btOut.length ) )
				return -2;
			try
			{
				int nAlignedW = (nWidth + 15) & ~15, nAlignedH = (nHeight + 15) & ~15;
				if( pDec.m_Planes == null || pDec.m_Planes[0].length < nAlignedW * nAlignedH )
					pDec.m_Planes = new byte[][] { new byte[nAlignedW * nAlignedH], new byte[nAlignedW * nAlignedH / 4], new byte[nAlignedW * nAlignedH / 4] };
				Picture pic = pDec.m_Decoder.decodeFrame( ByteBuffer.wrap( btIn, 0, nInLen ), pDec.m_Planes );
				// A key frame must give a picture (it carries its SPS/PPS); another frame may give none.
				if( pic == null )
					return bKeyFrame ? -1 : 0;
				int nStride = pic.getPlaneWidth( 0 ), nRows = pic.getPlaneHeight( 0 );
				int nPicW = pic.getCroppedWidth(), nPicH = pic.getCroppedHeight();
				Rect crop = pic.getCrop();
				int nX = crop != null ? crop.getX() : 0, nY = crop != null ? crop.getY() : 0;
				int nLuma = nStride * nRows, nChroma = nLuma / 4;
				if( pDec.m_I420 == null || pDec.m_I420.length < nLuma * 3 / 2 )
					pDec.m_I420 = new byte[nLuma * 3 / 2];
				byte[] y = pic.getPlaneData( 0 ), u = pic.getPlaneData( 1 ), v = pic.getPlaneData( 2 );
				for( int i = 0; i < nLuma; i++ ) pDec.m_I420[i] = (byte)(y[i] + 128);
				for( int i = 0; i < nChroma; i++ ) { pDec.m_I420[nLuma + i] = (byte)(u[i] + 128); pDec.m_I420[nLuma + nChroma + i] = (byte)(v[i] + 128); }
				YuvLayout layout = new YuvLayout( nStride, nLuma + (nY / 2) * (nStride / 2) + nX / 2, nLuma + nChroma + (nY / 2) * (nStride / 2) + nX / 2, nStride / 2, 1 );
				layout.m_nYBase = nY * nStride + nX;
				yuvToPixels( pDec.m_I420, layout, nPicW, nPicH, (short)0, (short)0, nOutWidth, nOutHeight, nOutWidth, nOutHeight, btOut, nBpp );
				return nOutWidth * nOutHeight * nBpp;
			}
			catch( Throwable e )
			{
				// A broken stream restarts the decoder; the caller then waits for a key frame.
				pDec.m_Decoder = new H264Decoder();
				return -1;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Pixels. YUV here is BT.601 full range (as camera NV21 and jcodec's YUV420J).

	/** Where the samples of a YUV 4:2:0 frame are: Y at yBase + y*yStride + x, chroma at base + (y/2)*cStride + (x/2)*cStep. */
	private static final class YuvLayout
	{
		int m_nYBase = 0;
		final int m_nYStride, m_nUBase, m_nVBase, m_nCStride, m_nCStep;
		YuvLayout( int nYStride, int nUBase, int nVBase, int nCStride, int nCStep )
		{
			m_nYStride = nYStride; m_nUBase = nUBase; m_nVBase = nVBase; m_nCStride = nCStride; m_nCStep = nCStep;
		}

		static YuvLayout of( int nFormat, int w, int h ) { return of( nFormat, w, h, Integer.MAX_VALUE ); }

		static YuvLayout of( int nFormat, int w, int h, int nSize )
		{
			int nY = w * h;
			switch( nFormat )
			{
				case FMT_NV12:	return new YuvLayout( w, nY, nY + 1, w, 2 );
				case FMT_I420:	return new YuvLayout( w, nY, nY + nY / 4, w / 2, 1 );
				case FMT_YV12:
				{
					// Android YV12: strides aligned to 16 (unless the frame is too small for that),
					// V plane before U.
					int nYStride = (w + 15) & ~15, nCStride = ((nYStride / 2) + 15) & ~15;
					if( nSize < nYStride * h + nCStride * h ) { nYStride = w; nCStride = w / 2; }
					int nYSize = nYStride * h, nCSize = nCStride * (h / 2);
					return new YuvLayout( nYStride, nYSize + nCSize, nYSize, nCStride, 1 );
				}
				default:		return new YuvLayout( w, nY + 1, nY, w, 2 );	// NV21
			}
		}
	}

	private static int clamp255( int n ) { return n < 0 ? 0 : (n > 255 ? 255 : n); }

	/**
	 * Scales a srcW x srcH YUV frame to nCropW x nCropH and writes it into a dstW x dstH image: a crop
	 * larger than the image is cut from (cropL, cropT); a smaller one is drawn at (cropL, cropT) and
	 * the border is left untouched. nBpp 4 writes R,G,B,A bytes, 2 writes little-endian RGB_565.
	 */
	private static void yuvToPixels( byte[] src, YuvLayout l, int nSrcW, int nSrcH, short nCropL, short nCropT, int nCropW, int nCropH, int nDstW, int nDstH, byte[] dst, int nBpp )
	{
		if( nCropW <= 0 || nCropH <= 0 || nSrcW <= 0 || nSrcH <= 0 )
			return;
		for( int dy = 0; dy < nDstH; dy++ )
		{
			int cy = nCropH >= nDstH ? dy + nCropT : dy - nCropT;
			if( cy < 0 || cy >= nCropH ) continue;
			int sy = Math.min( nSrcH - 1, (int)((long)cy * nSrcH / nCropH) );
			int nYRow = l.m_nYBase + sy * l.m_nYStride, nCRow = (sy >> 1) * l.m_nCStride;
			int nOut = dy * nDstW * nBpp;
			for( int dx = 0; dx < nDstW; dx++, nOut += nBpp )
			{
				int cx = nCropW >= nDstW ? dx + nCropL : dx - nCropL;
				if( cx < 0 || cx >= nCropW ) continue;
				int sx = Math.min( nSrcW - 1, (int)((long)cx * nSrcW / nCropW) );
				int Y = src[nYRow + sx] & 0xFF;
				int nC = nCRow + (sx >> 1) * l.m_nCStep;
				int U = (src[l.m_nUBase + nC] & 0xFF) - 128;
				int V = (src[l.m_nVBase + nC] & 0xFF) - 128;
				int r = clamp255( Y + ((91881 * V) >> 16) );
				int g = clamp255( Y - ((22554 * U + 46802 * V) >> 16) );
				int b = clamp255( Y + ((116130 * U) >> 16) );
				if( nBpp == 4 )
				{
					dst[nOut] = (byte)r; dst[nOut+1] = (byte)g; dst[nOut+2] = (byte)b; dst[nOut+3] = (byte)0xFF;
				}
				else
				{
					int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
					dst[nOut] = (byte)p; dst[nOut+1] = (byte)(p >> 8);
				}
			}
		}
	}

	/**
	 * Converts a YUV frame (17 NV21, 21 NV12, 19 I420, 842094169 YV12) to RGB32 (R,G,B,A) of
	 * dstW x dstH, scaled to the crop size and cropped or placed at (cropL, cropT).
	 */
	public static void ConvertToRGB32Crop2( byte[] src, short nSrcWidth, short nSrcHeight, int nSrcSize, int nSrcFormat, short nCropLeft, short nCropTop, short nCropWidth, short nCropHeight, byte[] btTemp, short nDstWidth, short nDstHeight, byte[] dst )
	{
		if( src == null || dst == null || dst.length < nDstWidth * nDstHeight * 4 )
			return;
		yuvToPixels( src, YuvLayout.of( nSrcFormat, nSrcWidth, nSrcHeight, nSrcSize ), nSrcWidth, nSrcHeight, nCropLeft, nCropTop, nCropWidth, nCropHeight, nDstWidth, nDstHeight, dst, 4 );
	}

	/** NV12 decoder output to RGB_565 of dstW x dstH. */
	public static void NV12toRGB( byte[] src, short w, short h, short nDstWidth, short nDstHeight, byte[] dst )
	{
		yuvToPixels( src, YuvLayout.of( FMT_NV12, w, h ), w, h, (short)0, (short)0, nDstWidth, nDstHeight, nDstWidth, nDstHeight, dst, 2 );
	}

	/** I420 decoder output to RGB_565 of dstW x dstH. */
	public static void YUV420toRGBNeon( byte[] src, short w, short h, short nDstWidth, short nDstHeight, byte[] dst )
	{
		yuvToPixels( src, YuvLayout.of( FMT_I420, w, h ), w, h, (short)0, (short)0, nDstWidth, nDstHeight, nDstWidth, nDstHeight, dst, 2 );
	}

	/**
	 * Scales (nearest) a capW x capH frame of NV21, I420 or RGB32 to encW x encH in NV12, NV21 or
	 * I420. Chroma from RGB is the mean of the 2x2 block.
	 */
	private static void convert( byte[] src, int nSrcFormat, int nCapW, int nCapH, int nEncW, int nEncH, byte[] dst, int nDstFormat )
	{
		YuvLayout in = nSrcFormat == FMT_RGB32 ? null : YuvLayout.of( nSrcFormat, nCapW, nCapH );
		YuvLayout out = YuvLayout.of( nDstFormat, nEncW, nEncH );
		for( int y = 0; y < nEncH; y++ )
		{
			int sy = (int)((long)y * nCapH / nEncH);
			for( int x = 0; x < nEncW; x++ )
			{
				int sx = (int)((long)x * nCapW / nEncW);
				int Y;
				if( in == null )
				{
					int p = (sy * nCapW + sx) * 4;
					Y = (19595 * (src[p] & 0xFF) + 38470 * (src[p+1] & 0xFF) + 7471 * (src[p+2] & 0xFF) + 32768) >> 16;
				}
				else
					Y = src[sy * in.m_nYStride + sx] & 0xFF;
				dst[y * nEncW + x] = (byte)Y;
				if( ((x | y) & 1) != 0 ) continue;
				int U, V;
				int nC = (y >> 1) * out.m_nCStride + (x >> 1) * out.m_nCStep;
				if( in == null )
				{
					int r = 0, g = 0, b = 0;
					for( int k = 0; k < 4; k++ )
					{
						int px = Math.min( nCapW - 1, (int)((long)(x + (k & 1)) * nCapW / nEncW) );
						int py = Math.min( nCapH - 1, (int)((long)(y + (k >> 1)) * nCapH / nEncH) );
						int p = (py * nCapW + px) * 4;
						r += src[p] & 0xFF; g += src[p+1] & 0xFF; b += src[p+2] & 0xFF;
					}
					U = clamp255( ((-11059 * r - 21709 * g + 32768 * b + 131072) >> 18) + 128 );
					V = clamp255( ((32768 * r - 27439 * g - 5329 * b + 131072) >> 18) + 128 );
				}
				else
				{
					int nSC = (sy >> 1) * in.m_nCStride + (sx >> 1) * in.m_nCStep;
					U = src[in.m_nUBase + nSC] & 0xFF;
					V = src[in.m_nVBase + nSC] & 0xFF;
				}
				dst[out.m_nUBase + nC] = (byte)U;
				dst[out.m_nVBase + nC] = (byte)V;
			}
		}
	}

	public static void NV21toNV12( byte[] src, short nCapW, short nCapH, short nEncW, short nEncH, byte[] dst )		{ convert( src, FMT_NV21, nCapW, nCapH, nEncW, nEncH, dst, FMT_NV12 ); }
	public static void NV21toNV21( byte[] src, short nCapW, short nCapH, short nEncW, short nEncH, byte[] dst )		{ convert( src, FMT_NV21, nCapW, nCapH, nEncW, nEncH, dst, FMT_NV21 ); }
	public static void NV21toYUV420( byte[] src, short nCapW, short nCapH, short nEncW, short nEncH, byte[] dst )	{ convert( src, FMT_NV21, nCapW, nCapH, nEncW, nEncH, dst, FMT_I420 ); }
	public static void RGB32toNV12( byte[] src, short nCapW, short nCapH, short nEncW, short nEncH, byte[] dst )		{ convert( src, FMT_RGB32, nCapW, nCapH, nEncW, nEncH, dst, FMT_NV12 ); }
	public static void RGB32toYUV420( byte[] src, short nCapW, short nCapH, short nEncW, short nEncH, byte[] dst )	{ convert( src, FMT_RGB32, nCapW, nCapH, nEncW, nEncH, dst, FMT_I420 ); }
	public static void YUV420toNV12( byte[] src, short nCapW, short nCapH, short nEncW, short nEncH, byte[] dst )	{ convert( src, FMT_I420, nCapW, nCapH, nEncW, nEncH, dst, FMT_NV12 ); }
	public static void YUV420toYUV420( byte[] src, short nCapW, short nCapH, short nEncW, short nEncH, byte[] dst )	{ convert( src, FMT_I420, nCapW, nCapH, nEncW, nEncH, dst, FMT_I420 ); }

	/** Rotates an NV21 w x h frame 90 degrees clockwise into an h x w frame. */
	public static void RotateNV21Degree90( byte[] src, short w, short h, byte[] dst )
	{
		int n = 0;
		for( int x = 0; x < w; x++ )
			for( int y = h - 1; y >= 0; y-- )
				dst[n++] = src[y * w + x];
		int nY = w * h;
		for( int x = 0; x < w; x += 2 )
			for( int y = h / 2 - 1; y >= 0; y-- )
			{
				dst[n++] = src[nY + y * w + x];
				dst[n++] = src[nY + y * w + x + 1];
			}
	}

	public static void RotateNV21Degree180( byte[] src, short w, short h, byte[] dst )
	{
		int nY = w * h;
		for( int i = 0; i < nY; i++ )
			dst[i] = src[nY - 1 - i];
		int nC = nY / 2;
		for( int i = 0; i < nC; i += 2 )
		{
			dst[nY + i]		= src[nY + nC - 2 - i];
			dst[nY + i + 1]	= src[nY + nC - 1 - i];
		}
	}

	/** Rotates an NV21 w x h frame 270 degrees clockwise into an h x w frame; btTemp is not needed. */
	public static void RotateNV21Degree270( byte[] src, short w, short h, byte[] btTemp, byte[] dst )
	{
		int n = 0;
		for( int x = w - 1; x >= 0; x-- )
			for( int y = 0; y < h; y++ )
				dst[n++] = src[y * w + x];
		int nY = w * h;
		for( int x = w - 2; x >= 0; x -= 2 )
			for( int y = 0; y < h / 2; y++ )
			{
				dst[n++] = src[nY + y * w + x];
				dst[n++] = src[nY + y * w + x + 1];
			}
	}

	/**
	 * Qualcomm NV12 in 64x32 tiles (tiles of a row pair in Z order, luma plane 8 KB aligned) to I420.
	 */
	public static void NV12TtoYUV420( byte[] src, short w, short h, byte[] dst )
	{
		final int TW = 64, TH = 32, TSIZE = TW * TH;
		int nTilesW = (w + TW - 1) / TW, nTilesWAligned = (nTilesW + 1) & ~1;
		int nTilesHLuma = (h + TH - 1) / TH, nTilesHChroma = (h / 2 + TH - 1) / TH;
		int nLumaSize = nTilesWAligned * nTilesHLuma * TSIZE;
		nLumaSize = (nLumaSize + 4 * TSIZE - 1) / (4 * TSIZE) * (4 * TSIZE);
		int nY = w * h, nU = nY, nV = nY + nY / 4, nCW = w / 2;
		for( int ty = 0; ty < nTilesHLuma; ty++ )
		{
			for( int tx = 0; tx < nTilesW; tx++ )
			{
				int nLumaTile	= tilePos( tx, ty, nTilesWAligned, nTilesHLuma ) * TSIZE;
				int nChromaTile	= nLumaSize + tilePos( tx, ty / 2, nTilesWAligned, nTilesHChroma ) * TSIZE + ((ty & 1) != 0 ? TSIZE / 2 : 0);
				int nCols = Math.min( TW, w - tx * TW );
				int nRows = Math.min( TH, h - ty * TH );
				for( int r = 0; r < nRows; r++ )
				{
					int py = ty * TH + r;
					System.arraycopy( src, nLumaTile + r * TW, dst, py * w + tx * TW, nCols );
					if( (r & 1) != 0 ) continue;
					int nSrc = nChromaTile + (r / 2) * TW, cy = py / 2;
					for( int c = 0; c + 1 < nCols; c += 2 )
					{
						int cx = (tx * TW + c) / 2;
						dst[nU + cy * nCW + cx] = src[nSrc + c];
						dst[nV + cy * nCW + cx] = src[nSrc + c + 1];
					}
				}
			}
		}
	}

	/** Index of tile (x, y) in the Z-ordered tile sequence of a frame w tiles wide and h tiles high. */
	private static int tilePos( int x, int y, int w, int h )
	{
		int n = x + (y & ~1) * w;
		if( (y & 1) != 0 )
			n += (x & ~3) + 2;
		else if( (h & 1) == 0 || y != h - 1 )
			n += (x + 2) & ~3;
		return n;
	}
}
