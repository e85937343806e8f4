package com.selvevo.VideoOffice;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

public class Define {
	public static final int VIDEO_BUFFER_COUNT = 3;							/* 비디오 버퍼수 */
	public static final String VIDEO_MIME_TYPE = "video/avc";				/* 비디오 인코더/디코더 */

	/* 디코딩 버퍼 */
	public static final Bitmap.Config VIDEO_DEC_PIXEL_CONFIG = Bitmap.Config.RGB_565;
	/**
	 * 1920 x 1200 x 2 = 4,608,000 and x 4 = 9,216,000. The config is fixed to RGB_565, so the
	 * first value applies.
	 */
	public static final int MAX_DEC_VIDEO_BUFFER_SIZE = ( VIDEO_DEC_PIXEL_CONFIG == Bitmap.Config.RGB_565 ) ? 4608000 : 9216000;               //1920 x 1200 x 2 or 4 bytes/pixel.
	/**
	 * 656 x 496 = 325,376 pixels, giving 650,752 bytes at 2 and 1,301,504 at 4.
	 */
	public static final int NOR_DEC_VIDEO_BUFFER_SIZE = ( VIDEO_DEC_PIXEL_CONFIG == Bitmap.Config.RGB_565 ) ? 650752 : 1301504;					//656 x 496 x 2 or 4 bytes/pixel.
	/**
	 * 320 x 240 x 2 = 153,600, the same size as CAPTURE_WIDTH x CAPTURE_HEIGHT.
	 */
	public static final int MIN_DEC_VIDEO_BUFFER_SIZE = ( VIDEO_DEC_PIXEL_CONFIG == Bitmap.Config.RGB_565 ) ? 153600 : 307200;                    //320 x 240 x 2 or 4 bytes/pixel.
	public static final int MAX_HD_BUFFER_NUM = 16;                                                    //최대 버퍼 갯수.
	public static final int MAX_HWDECODER_COUNT = 2;														/* 인코더 이용하여 하드웨어 디코딩할수있는 최대 영상갯수 */

	/* 인코딩 버퍼 (L) */
	public static final int MAX_TRANS_VIDEO_BUFFER_SIZE = 11902464;  /* 1296 x 2296 x 4 bytes */
	/**
	 * Must stay in step with the 1920 x 1200 used for MAX_DEC_VIDEO_BUFFER_SIZE.
	 */
	public static final int MAX_DECODE_WIDTH = 1920;
	public static final int MAX_DECODE_HEIGHT = 1200;

	/**
	 * 1296 x 736 = 953,856 pixels x 4 = 3,815,424. Change together with MAX_CAPTURE_WIDTH and
	 * MAX_CAPTURE_HEIGHT.
	 */
	public static final int MAX_ENC_VIDEO_BUFFER_SIZE = 3815424;  //1296 x 736 x 4 bytes.
	public static final int MAX_CAPTURE_WIDTH = 1296;                                           //카메라 캡쳐 가로 최대 영역
	public static final int MAX_CAPTURE_HEIGHT = 736;                                       //카메라 캡쳐 세로 최대 영역
	public static final int MAX_CONVERT_WIDTH = MAX_CAPTURE_WIDTH;                     //버퍼 영역 가로 최대 영역
	/**
	 * MAX_TRANS_VIDEO_BUFFER_SIZE is MAX_CONVERT_WIDTH x this x 4 = 1296 x 2296 x 4 = 11,902,464,
	 * so resize both together.
	 */
	public static final int MAX_CONVERT_HEIGHT = 2296; //버퍼 영역 세로 최대 영역

	/**
	 * Matches the 656 x 496 behind NOR_DEC_VIDEO_BUFFER_SIZE.
	 */
	public static final int NOR_DECODE_WIDTH = 656;
	public static final int NOR_DECODE_HEIGHT = 496;

	/**
	 * Float literals widened to double; 793 and 606 are exact either way.
	 */
	public static final double WHITEBOARD_WIDTH = 793.0f;
	public static final double WHITEBOARD_HEIGHT = 606.0f;
	public static final double DOCSERVERPAGE_WIDTH = 750.0;

	/* 인식하는 카메라 영역(카메라 회전후 브로드케스팅 받는 크기) */
	public static final int CAPTURE_BITRATE = 300;												/* 인코딩 비트레이트 */
	public static final int CAPTURE_WIDTH = 320;												/* 카메라 캡쳐 가로 기본값 */
	public static final int CAPTURE_HEIGHT = 240;												/* 카메라 캡쳐 세로 기본값 */
	public static final int CAPTURE_FPS = 15;													/* 카메라 캡쳐 FPS 최대값*/
	/**
	 * Same value as QUALITY_X264_MIDDLE (28).
	 */
	public static final int CAPTURE_QUALITY = 28;												/* 카메라 캡쳐 화질 */

	public static final int RENDER_FPS  = 15;													/* 수신영상 렌더링 FPS 기본값*/

	public static final int IMAGE_FORMAT_RGB_565 = 4;                                       //RGB 565.
	public static final int IMAGE_FORMAT_ARGB_8888 = 6;                                   //ARGB 8888 - RGB 565와는 배열이 다름 주의.
	public static final int OMX_QCOM_COLOR_FormatYVU420SemiPlanar = 0x7FA30C00;            //OMX - YVU420 SemiPlanar.
	public static final int QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka = 0x7FA30C01;    //OMX - YVU420 SemiPlanar.
	public static final int QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m = 0x7FA30C04;		//OMX - YUV420 SemiPlanar.
	public static final int QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03;    //OMX - YUV420 PackedSemiPlanar SemiPlanar.
	public static final int IMAGE_FORMAT_NV16 = ImageFormat.NV16;                          //If the color is OMX_COLOR_FormatYCbYCr, use IMAGE_FORMAT_NV16 instead.
	public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;                          //If the color is OMX_QCOM_COLOR_FormatYVU420SemiPlanar or OMX_COLOR_FormatYUV420SemiPlanar, use IMAGE_FORMAT_NV21 instead.
	public static final int IMAGE_FORMAT_JPEG = ImageFormat.JPEG;
	public static final int IMAGE_FORMAT_YUY2 = ImageFormat.YUY2;
	public static final int IMAGE_FORMAT_YV12 = ImageFormat.YV12;
	/**
	 * 19 and 21 match the MediaCodecInfo.CodecCapabilities values COLOR_FormatYUV420Planar and
	 * COLOR_FormatYUV420SemiPlanar.
	 */
	public static final int IMAGE_FORMAT_YUV420P = 19;                                     //IYUV, YUV420P.
	public static final int IMAGE_FORMAT_YUV420SP = 21;                                     //NV12.

	/**
	 * Codes run 0 to 12 and do not equal the split count, e.g. VIDEO_MODE_M4 is 6, so compare by
	 * constant, not by number.
	 */
	public static final byte VIDEO_MODE_NONE = 0;		/* 단일 보기 */
	public static final byte VIDEO_MODE_MHD = 1;		/* HD보기 */
	public static final byte VIDEO_MODE_M1 = 2;			/* 1분할  */
	public static final byte VIDEO_MODE_M1S = 3;		/* 슬라이드 영상 없을 경우 1분할 */
	public static final byte VIDEO_MODE_M1P1 = 4;		/* PIP 보기 - 가로*/
	public static final byte VIDEO_MODE_M2 = 5;			/* 2분할  */
	public static final byte VIDEO_MODE_M4 = 6;			/* 4분할  */
	public static final byte VIDEO_MODE_M5 = 7;			/* 5분할  */
	public static final byte VIDEO_MODE_M6 = 8;			/* 6분할  */
	public static final byte VIDEO_MODE_M8 = 9;			/* 8분할  */
	public static final byte VIDEO_MODE_M10 = 10;		/* 10분할  */
	public static final byte VIDEO_MODE_M13 = 11;		/* 13분할  */
	public static final byte VIDEO_MODE_M16 = 12;		/* 16분할  */

	//프로그램의 실제 최상위 뷰보기 모드.
	public static final byte VIEW_MODE_NONE           = 0x00;            /* NONE */
	public static final byte VIEW_MODE_VIDEO          = 0x01;            /* 현재 영상보기 */
	public static final byte VIEW_MODE_WHITEBOARD     = 0x02;            /* 자료 / 화이트보드 보기 */
	public static final byte VIEW_MODE_WEBSHARE		  = 0x03;			 /* 웹 공유 보기 */
	public static final byte VIEW_MODE_MEDIAPLAYER	  = 0x04;			 /* 미디어플레이어 공유 보기 */

	public static final byte CHAT_TYPE_RECV = 0;						/* 수신 채팅 */
	public static final byte CHAT_TYPE_SEND = 1;						/* 전송 채팅 */
	public static final byte CHAT_TYPE_RECV_M = 2;						/* 수신 멀티채팅 */
	public static final byte CHAT_TYPE_SEND_M = 3;						/* 전송 멀티 채팅 */

	public static final String RIGHT_GENERAL = "General";				/* 일반사용자 */
	public static final String RIGHT_SPEAKER = "Speaker";				/* 발표자 */
	public static final String RIGHT_CAPTAIN = "Captain";				/* 주/사회자 */
	public static final String RIGHT_OBSERVER = "Observer";				/* 감시자 */

	public static final byte MEETING_TYPE_CONFERENCE = 0;				/* 회의 */
	public static final byte MEETING_TYPE_PRESENTER	= 1;				/* 공용 마이크 */
	public static final byte MEETING_TYPE_SEMINAR = 2;					/* 세미나 */
	public static final byte MEETING_TYPE_VIDEOTEST	= 3;				/* 영상회의 시험센터 */
	public static final byte MEETING_TYPE_1VS1STUDY	= 4;				/* 1:1 스터디 */


	public static final byte MEDIA_KIND_MOVIE = 1;				/* 비디오 종류 */
	/**
	 * Evaluates to 2.
	 */
	public static final byte MEDIA_KIND_MUSIC = MEDIA_KIND_MOVIE+1;		/* 오디오 종류 */

	/**
	 * Codec codes skip 1. Changing a value also changes what GetAudioCodecName returns for it.
	 */
	public static final byte CODEC_TYPE_H264 = 0;			/* H.264 / PVC */
	public static final byte CODEC_TYPE_SPEEX_NB = 2;  		/* SPEEX - 8K 내부 */
	public static final byte CODEC_TYPE_SPEEX_WB = 3;  		/* SPEEX - 16K 내부 */
	public static final byte CODEC_TYPE_SPEEX_UWB = 4;		/* SPEEX - 32K 내부 */
	public static final byte CODEC_TYPE_OPUS_NB = 5;		/* 주로 최대한 낮은 BitRATE(24k이하) */
	public static final byte CODEC_TYPE_OPUS_WB = 6;      	/* 주로 일반 Voice 전송을 위해서 사용(24k ~ 40k) */
	public static final byte CODEC_TYPE_OPUS_UWB = 7;     	/* 주로 최대한 높은 BitRATE(60k이상) */
	public static final byte CODEC_TYPE_OPUS_FB = 8;     	/* 주로 최대한 높은 BitRATE(60k이상) */
	public static final byte CODEC_TYPE_AMR_WB = 9;          /* AMR WB (12.65K */

	/**
	 * Each kind is the previous one plus one, giving 0 to 5. Reordering lines renumbers every
	 * later kind.
	 */
	public static final byte USER_KIND_DESKTOP = 0;						// CONST_CODE_DESKTOP = 0
	public static final byte USER_KIND_IPPBX = USER_KIND_DESKTOP+1;		// CONST_CODE_IPPBX = (CONST_CODE_DESKTOP + 1)
	public static final byte USER_KIND_ANROID = USER_KIND_IPPBX+1;		// CONST_CODE_ANDROID = CONST_CODE_IPPBX + 1 (2)
	public static final byte USER_KIND_IOS = USER_KIND_ANROID+1;		// CONST_CODE_IOS = CONST_CODE_ANDROID + 1 (3)
	public static final byte USER_KIND_SIP = USER_KIND_IOS+1;	 		// CONST_CODE_SIP = CONST_CODE_IOS + 1 (4)
	public static final byte USER_KIND_MACOS = USER_KIND_SIP+1;	 		// CONST_CODE_MAC = CONST_CODE_SIP + 1 (5)

    public static final  int MAX_AUDIO_BUFSIZE = 2048;                 //2k
    public static final  byte FIX_CAMERA_NONE = 0;
    public static final  byte FIX_CAMERA_VGA = 1;
    public static final  byte FIX_CAMERA_HD = 2;

    /**
     * Byte flags for 0 and 1, not Java booleans.
     */
    public static final  byte FALSE = 0;
	public static final  byte TRUE = 1;

	public static final  int MAX_CHANNEL_COUNT = 16;
    public static final  short MAXCHANNUM = 1024;
    /**
     * Lower number goes with the higher quality name, from HIGH 15 down to LOWEST 40.
     */
    public static final  short QUALITY_X264_HIGH = 15;
    public static final  short QUALITY_X264_MIDDLE = 28;
    public static final  short QUALITY_X264_LOW = 33;
    public static final  short QUALITY_X264_LOWEST = 40;
    /**
     * 1024 / 4 = 256.
     */
    public static final  short MEDIACHANNUM = (MAXCHANNUM / 4);		//256개 미디어채널

	/**
	 * Values 1 to 4 are not in declaration order.
	 */
	public static final byte TOAST_KIND_CHAT = 4;
	public static final byte TOAST_KIND_ERROR = 2;
	public static final byte TOAST_KIND_INFORMATION = 3;
	public static final byte TOAST_KIND_WARNING = 1;

	//TOMMA 3.0 - 코덱 가져오기
	public static String GetAudioCodecName(short p_n16CodecType)
	{
		// Name suffixes are the kHz rate, e.g. CODEC_TYPE_OPUS_UWB gives OPUS24. CODEC_TYPE_H264
		// and any unlisted code give UNKNOWN.
		String 		strCodecName;

		if( p_n16CodecType == (short)CODEC_TYPE_SPEEX_NB )                   strCodecName = "SPEEX8";
		else if(( p_n16CodecType == (short)CODEC_TYPE_SPEEX_WB ))        strCodecName = "SPEEX16";
		else if(( p_n16CodecType == (short)CODEC_TYPE_SPEEX_UWB ))       strCodecName = "SPEEX32";
		else if(( p_n16CodecType == (short)CODEC_TYPE_OPUS_NB ))         strCodecName = "OPUS8";
		else if(( p_n16CodecType == (short)CODEC_TYPE_OPUS_WB ))         strCodecName = "OPUS16";
		else if(( p_n16CodecType == (short)CODEC_TYPE_OPUS_UWB ))        strCodecName = "OPUS24";
		else if(( p_n16CodecType == (short)CODEC_TYPE_OPUS_FB ))         strCodecName = "OPUS48";
		else if(( p_n16CodecType == (short)CODEC_TYPE_AMR_WB ))          strCodecName = "AMRWB";
		else                                                                  strCodecName = "UNKNOWN";

		return strCodecName;
	}
	///////////////////////////////////////  < TOMMA 3.0 규격//////////////////////////////////////////
	public static final int  AUDIO_SAMPLERATE8 = 8000;                /* CODEC_TYPE_SPEEX_NB, CODEC_TYPE_OPUS_NB의 저장 레이트 */
	/**
	 * Rates in Hz; 44100 and 48000 are listed further down.
	 */
	public static final int  AUDIO_SAMPLERATE16 = 16000;          /* CODEC_TYPE_SPEEX_WB, CODEC_TYPE_OPUS_WB의 저장 레이트 */
	public static final int  AUDIO_SAMPLERATE24 = 24000;          /* CODEC_TYPE_OPUS_UWB의 저장 레이트 */
	public static final int  AUDIO_SAMPLERATE32 = 32000;          /* CODEC_TYPE_SPEEX_UWB의 저장 레이트 */
	public static final int  AUDIO_SAMPLERATE_UNDER = 12000;          /* 안드로이드 서라운드 저장 레이트 */
	public static final int  AUDIO_SAMPLERATE_OVER = 16500;          /* 안드로이드 서라운드 저장 레이트 */
	public static final int  AUDIO_SAMPLERATE_OVER2 = 17000;          /* 안드로이드 서라운드 저장 레이트 */
	public static final int  AUDIO_SAMPLERATE_OVER3 = 18000;          /* 안드로이드 서라운드 저장 레이트 */
	public static final int  AUDIO_SAMPLERATE44 = 44100;          /* 지원하는 단말을 위한 aac 인코딩 파라미터 */
	public static final int  AUDIO_SAMPLERATE48 = 48000;          /* 지원하는 단말을 위한 opus fb 및 aac 인코딩 파라미터 */

	/**
	 * Each count except AAC is rate x 0.02 s, e.g. 8000 x 0.02 = 160 and 44100 x 0.02 = 882. AAC
	 * uses a fixed 2048.
	 */
	public static final int  AUDIO_SAMPLESIZE8 = 160;                /* 10ms CODEC_TYPE_SPEEX_NB, CODEC_TYPE_OPUS_NB의 저장 레이트 */
	public static final int  AUDIO_SAMPLESIZE16 = 320;          /* 10ms CODEC_TYPE_SPEEX_WB, CODEC_TYPE_OPUS_WB의 저장 레이트 */
	public static final int  AUDIO_SAMPLESIZE24 = 480;          /*  10ms CODEC_TYPE_OPUS_UWB의 저장 레이트 */
	public static final int  AUDIO_SAMPLESIZE32 = 640;          /* 10ms CODEC_TYPE_SPEEX_UWB의 저장 레이트 */
	public static final int  AUDIO_SAMPLESIZEAAC = 2048;          /* AAC 인코딩 파라미터(동영상) */
	public static final int  AUDIO_SAMPLESIZE44 = 882;          /* 지원하는 단말을 위한 aac 인코딩 파라미터 */
	public static final int  AUDIO_SAMPLESIZE48 = 960;          /* 지원하는 단말을 위한 opus fb 및 aac 인코딩 파라미터 */

	/**
	 * Each size is the matching sample count x 2 bytes, e.g. 160 x 2 = 320 and 2048 x 2 = 4096.
	 */
	public static final int  AUDIO_BUFSIZE8 = 320;                /* 10ms CODEC_TYPE_SPEEX_NB, CODEC_TYPE_OPUS_NB의 저장 레이트 */
	public static final int  AUDIO_BUFSIZE16 = 640;          /* 10ms CODEC_TYPE_SPEEX_WB, CODEC_TYPE_OPUS_WB의 저장 레이트 */
	public static final int  AUDIO_BUFSIZE24 = 960;          /*  10ms CODEC_TYPE_OPUS_UWB의 저장 레이트 */
	public static final int  AUDIO_BUFSIZE32 = 1280;          /* 10ms CODEC_TYPE_SPEEX_UWB의 저장 레이트 */
	public static final int  AUDIO_BUFSIZEAAC = 4096;          /* AAC 인코딩 파라미터(동영상) */
	public static final int  AUDIO_BUFSIZE44 = 1764;          /* AAC 인코딩 파라미터(동영상) */
	public static final int  AUDIO_BUFSIZE48 = 1920;          /* AAC 인코딩 파라미터(동영상) */

	public static final int  AUDIO_BUFFER_COUNT = 5;                /* 스피커 버퍼 */
	public static final int  DOC_BUFFER_COUNT = 20;

	/**
	 * Timeouts in milliseconds, e.g. 15 x 1000 = 15 s.
	 */
	public static final int  DEFAULT_SOCKET_TIMEOUT = (15*1000);		//15초
	public static final int  DEFAULT_AVSOCKET_TIMEOUT = (70*1000);	//70초
	public static final int  DEFAULT_MAIN_SOCKET_TIMEOUT = (100*1000);	//100초
	public static final int  DEFAULT_PING_TIMEOUT = (5*1000);			//5초.
	public static final int  DEFAULT_MEDIA_CONNECT_DELAY = 500;

	public static final int AV_SLEEP = 	2;

	public static final int TOOLBAR_SHOW_DELAY = 3000;
}
