package com.selvevo.VideoOffice.Whiteboard;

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
	 * @param endianBuff	4-byte work buffer
	 */
	public static void makeHeader( WBPacket h, byte[] out, byte[] endianBuff )
	{
		int nPos = 0;

		nPos = putDWORD( h.nPacketDef1, out, nPos, endianBuff );
		nPos = putDWORD( h.nPacketDef2, out, nPos, endianBuff );
		nPos = putDWORD( h.nDataType, out, nPos, endianBuff );
		nPos = putDWORD( h.nSenderID, out, nPos, endianBuff );
		nPos = putDWORD( (int) h.nDataSize, out, nPos, endianBuff );
		nPos = putDWORD( h.nImgFmt, out, nPos, endianBuff );
		nPos = putDWORD( h.nRoomID, out, nPos, endianBuff );
		nPos = putDWORD( (int) h.nDocID, out, nPos, endianBuff );
		putDWORD( (int) h.nPageID, out, nPos, endianBuff );
	}

	/**
	 * Reads the 36-byte header in in[0..35] into h. Size, document and page are unsigned.
	 * @param h				header to fill
	 * @param in			at least 36 bytes
	 * @param endianBuff	4-byte work buffer
	 */
	public static void splitHeader( WBPacket h, byte[] in, byte[] endianBuff )
	{
		h.nPacketDef1	= getDWORD( in, 0, endianBuff );
		h.nPacketDef2	= getDWORD( in, 4, endianBuff );
		h.nDataType		= getDWORD( in, 8, endianBuff );
		h.nSenderID		= getDWORD( in, 12, endianBuff );
		h.nDataSize		= getDWORD( in, 16, endianBuff ) & 0xFFFFFFFFL;
		h.nImgFmt		= getDWORD( in, 20, endianBuff );
		h.nRoomID		= getDWORD( in, 24, endianBuff );
		h.nDocID		= getDWORD( in, 28, endianBuff ) & 0xFFFFFFFFL;
		h.nPageID		= getDWORD( in, 32, endianBuff ) & 0xFFFFFFFFL;
	}

	// little-endian DWORD through the work buffer
	private static int putDWORD( int nValue, byte[] out, int nPos, byte[] endianBuff )
	{
		endianBuff[0] = (byte) nValue;
		endianBuff[1] = (byte) ( nValue >>> 8 );
		endianBuff[2] = (byte) ( nValue >>> 16 );
		endianBuff[3] = (byte) ( nValue >>> 24 );
		System.arraycopy( endianBuff, 0, out, nPos, 4 );
		return nPos + 4;
	}

	private static int getDWORD( byte[] in, int nPos, byte[] endianBuff )
	{
		System.arraycopy( in, nPos, endianBuff, 0, 4 );
		return ( endianBuff[0] & 0xFF ) | ( ( endianBuff[1] & 0xFF ) << 8 ) | ( ( endianBuff[2] & 0xFF ) << 16 ) | ( ( endianBuff[3] & 0xFF ) << 24 );
	}
}
