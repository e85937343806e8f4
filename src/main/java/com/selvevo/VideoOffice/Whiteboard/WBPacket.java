package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Base of every whiteboard packet, and the 36-byte binary header that frames each packet on the
 * whiteboard socket. The header is nine little-endian DWORDs, in the order the ring buffer copies
 * them: nPacketDef1, nPacketDef2, nDataType, nSenderID, nDataSize, nImgFmt, nRoomID, nDocID,
 * nPageID. The text side (commandID, makePacket, update) is overridden by the Packet* classes.
 */
public class WBPacket
{
	public static final int		HEADER_SIZE		= 36;

	public String	commandID	= "";

	public int		nPacketDef1	= 0x00005989;		// packet mark 1
	public int		nPacketDef2	= 0x0000FF03;		// packet mark 2
	public int		nDataType	= 3;				// 3: command text, 1: image, 0: ping
	public int		nSenderID	= 0;				// sender's TSockH
	public long		nDataSize	= 0;				// payload length (unsigned DWORD)
	public int		nImgFmt		= 0;				// 1: JPEG
	public int		nRoomID		= 0;
	public long		nDocID		= 0;				// unsigned DWORD
	public long		nPageID		= 0;				// unsigned DWORD

	public WBPacket()
	{

	}

	/**
	 * Appends the packet text. The base has no text.
	 */
	public void makePacket(StringBuffer buff)
	{

	}

	/**
	 * Reads the packet text. The base accepts nothing.
	 */
	public boolean update(String Data)
	{
		return false;
	}

	/**
	 * Writes the 36-byte header of h into out[0..35].
	 * @param h				header to write
	 * @param out			at least 36 bytes
	 * @param endianBuff	unused; the callers pass their work buffer
	 */
	public static void makeHeader( WBPacket h, byte[] out, byte[] endianBuff )
	{
		Utility.getLittleEndian( h.nPacketDef1, out, 0 );
		Utility.getLittleEndian( h.nPacketDef2, out, 4 );
		Utility.getLittleEndian( h.nDataType, out, 8 );
		Utility.getLittleEndian( h.nSenderID, out, 12 );
		Utility.getLittleEndian( (int) h.nDataSize, out, 16 );
		Utility.getLittleEndian( h.nImgFmt, out, 20 );
		Utility.getLittleEndian( h.nRoomID, out, 24 );
		Utility.getLittleEndian( (int) h.nDocID, out, 28 );
		Utility.getLittleEndian( (int) h.nPageID, out, 32 );
	}

	/**
	 * Reads the 36-byte header in in[0..35] into h. Size, document and page are unsigned.
	 * @param h				header to fill
	 * @param in			at least 36 bytes
	 * @param endianBuff	unused; the callers pass their work buffer
	 */
	public static void splitHeader( WBPacket h, byte[] in, byte[] endianBuff )
	{
		h.nPacketDef1	= Utility.getBigEndian( in, 0 );
		h.nPacketDef2	= Utility.getBigEndian( in, 4 );
		h.nDataType		= Utility.getBigEndian( in, 8 );
		h.nSenderID		= Utility.getBigEndian( in, 12 );
		h.nDataSize		= Utility.getBigEndianDWORD( in, 16 );
		h.nImgFmt		= Utility.getBigEndian( in, 20 );
		h.nRoomID		= Utility.getBigEndian( in, 24 );
		h.nDocID		= Utility.getBigEndianDWORD( in, 28 );
		h.nPageID		= Utility.getBigEndianDWORD( in, 32 );
	}
}
