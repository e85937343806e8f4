/*
 * Serializes and parses the fixed-size headers that come before audio and video payloads on the
 * media sockets. makeHeader writes an AVHeader's fields into a byte array, and splitHeader reads
 * them back from one. In both, the layout is chosen by the bIsVideo flag rather than by the code
 * byte, each starts at index 0, and each ends with the timestamp. The receive thread refills one
 * reused instance through splitHeader and then branches on cPackDef1.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;

public class AVHeader {

    /**
     * Video layout is code 1 + nDataSize 4 + nTextSockH 4 + frame type 1 + width 2 + height 2 +
     * timestamp 4 = 18 bytes. Audio layout is code 1 + codec 1 + size 2 + peak 2 + nTextSockH 4 +
     * index 1 + count 1 + timestamp 4 = 16 bytes.
     */
    public static final int	AUDIO_HEADER_SIZE			= 16;
    public static final int	VIDEO_HEADER_SIZE			= 18;
    public static final byte MEDIA_HEADER_CODE			= (byte)0xF4;
    public static final byte VIDEO_HEADER_CODE			= (byte)0xF2;
    public static final byte AUDIO_HEADER_CODE			= (byte)0xF1;

    public static final byte VIDEO_FRAMETYPE_AUTO       = 0;
    public static final byte VIDEO_FRAMETYPE_IVOP       = 1;
    public static final byte VIDEO_FRAMETYPE_PVOP       = 2;

    /**
     * splitHeader stores the code byte sign-extended, so 0xF2 becomes -14 and still compares equal
     * to the byte constants.
     */
    public short cPackDef1								= 0;
    public int	nDataSize								= 0;
    public int	nTextSockH								= 0;
    public long lTimeStamp								= 0;

    // Video only
    public short  cFrameType							= 0;
    public int	nWidth									= 0;
    public int	nHeight									= 0;

    // Audio only
    public short	nCodecSubType						= 0;
    public int			nPeakValue						= 0;
    public short  		cIndex							= 0;
    public short		cPacketCount					= 0;

    public long lRecvTimeStamp							= 0;	// Not in packet header, It is just for internal use only.
    public int		nImageFormat						= 6;

    public AVHeader()
    {

    }

    /**
     * Video defaults to a P frame at 320x240, and audio takes its codec sub type from
     * Global.g_nAudioCodec.
     */
    public AVHeader(boolean bIsVideo){

        if (bIsVideo == true) {
            cPackDef1 = VIDEO_HEADER_CODE;
            cFrameType = VIDEO_FRAMETYPE_PVOP;
            nWidth = 320;
            nHeight = 240;
        } else {
            cPackDef1 = AUDIO_HEADER_CODE;
            nCodecSubType = Global.g_nAudioCodec;
        }

        lRecvTimeStamp = 0;
    }

    /**
     * Each 4-byte field is written by a Utility helper, and idx is then advanced by 4. Two-byte
     * fields are written low byte first. Only the low 8 bits of cFrameType, nCodecSubType, cIndex
     * and cPacketCount survive. The audio branch writes AUDIO_HEADER_CODE directly instead of
     * cPackDef1. pByt must hold at least the header size for the chosen layout.
     */
    public static void makeHeader(AVHeader pHeader, byte[] pByt, byte[] pEndianBuff, boolean bIsVideo){

        int    idx = 0;

        if (bIsVideo) {
            pByt[idx++] = (byte) (pHeader.cPackDef1 & 0xFF);
            Utility.getLittleEndian(pHeader.nDataSize, pByt, idx);
            idx += 4;
            Utility.getLittleEndian(pHeader.nTextSockH, pByt, idx);
            idx += 4;
            pByt[idx++] = (byte)pHeader.cFrameType;
            pByt[idx++] = (byte) (pHeader.nWidth & 0xFF);
            pByt[idx++] = (byte) ((pHeader.nWidth >>> 8) & 0xFF);
            pByt[idx++] = (byte) (pHeader.nHeight & 0xFF);
            pByt[idx++] = (byte) ((pHeader.nHeight >>> 8) & 0xFF);
        } else {
            pByt[idx++] = AUDIO_HEADER_CODE;
            pByt[idx++] = (byte) pHeader.nCodecSubType;
            pByt[idx++] = (byte) (pHeader.nDataSize & 0xFF);
            pByt[idx++] = (byte) ((pHeader.nDataSize>>> 8) & 0xFF);
            pByt[idx++] = (byte) (pHeader.nPeakValue & 0xFF);
            pByt[idx++] = (byte) ((pHeader.nPeakValue >>> 8) & 0xFF);
            Utility.getLittleEndian(pHeader.nTextSockH, pByt, idx);
            idx += 4;
            pByt[idx++] =  (byte) (pHeader.cIndex);
            pByt[idx++] =  (byte) (pHeader.cPacketCount);
        }

        // The timestamp is cast to int, so only its low 32 bits are written, at offset 14 for
        // video and offset 12 for audio.
        Utility.getLittleEndian((int)pHeader.lTimeStamp, pByt, idx);
    }

    public static void splitHeader(AVHeader pHeader, byte[] pByt, byte[] pEndianBuff, boolean bIsVideo){

        int    idx = 0;

        if (bIsVideo) {
            pHeader.cPackDef1 = (short)pByt[idx++];
            pHeader.nDataSize = Utility.getBigEndian(pByt, idx);
            idx += 4;
            pHeader.nTextSockH = Utility.getBigEndian(pByt, idx);
            idx += 4;
            // This byte is sign-extended, so a frame type byte of 0x80 or above becomes negative,
            // and the receive thread rejects it.
            pHeader.cFrameType = (short)pByt[idx++];
            pHeader.nWidth = (pByt[idx++] & 0xFF) + ((pByt[idx++] & 0xFF) << 8);
            pHeader.nHeight = (pByt[idx++] & 0xFF) + ((pByt[idx++] & 0xFF) << 8);
        } else {
            pHeader.cPackDef1 = (short)pByt[idx++];
            pHeader.nCodecSubType = (short)pByt[idx++];
            pHeader.nDataSize = (pByt[idx++] & 0xFF) + ((pByt[idx++] & 0xFF) << 8);
            pHeader.nPeakValue = (pByt[idx++] & 0xFF) + ((pByt[idx++] & 0xFF) << 8);
            pHeader.nTextSockH = Utility.getBigEndian(pByt, idx);
            idx += 4;
            // Masking to 0..255 lets ProcessAVData test for an index of exactly 255.
            pHeader.cIndex = (short)(pByt[idx++] & 0xFF);
            pHeader.cPacketCount = (short)(pByt[idx++] & 0xFF);
        }

        pHeader.lTimeStamp = Utility.getBigEndianDWORD(pByt, idx);
    }

}
