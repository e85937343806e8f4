package com.selvevo.VideoOffice.DesktopShare;

/**
 * Base of the desktop-share text packets, and the binary header that frames every packet on the
 * desktop-share socket. All fields are little-endian, in the order the ring buffer copies them:
 *
 *   dwHdrDef1 u32 (0xFF12, so the header starts 12 FF), btCommand u8, btUserType u8,
 *   btFrameType u8, btImgType u8, nChannel i32, dwDataSize u32, nCursorX, nCursorY,
 *   btKbdMouseState u8, btKbdMouseShift u8, btKbdMouseButton u8
 *
 * The cursor is two i16 in the 23-byte header of app-share version 1, and two i32 in the 28-byte
 * header of version 2 (StartupParam sets HEADER_SIZE to 28), whose last byte is reserved.
 * bReflesh is not on the wire: it marks the last tile of an image packet.
 */
public class DSPacket
{
	public static int	HEADER_SIZE			= 23;

	public String		commandID			= "";

	public int			dwHdrDef1			= 65298;	// 0xFF12
	public byte			btCommand			= 0;		// 0 ping, 1 connect, 2 image, 3 mouse, 4 keyboard, 6 cursor, 7 message
	public byte			btUserType			= 0;		// 1 sharer, 2 viewer
	public byte			btFrameType			= 0;		// 1 key frame, 2 delta frame
	public byte			btImgType			= 0;		// 1 GIF, 2 JPEG
	public int			nChannel			= 0;
	public long			dwDataSize			= 0;
	public int			nCursorX			= 0;
	public int			nCursorY			= 0;
	public byte			btKbdMouseState		= 0;		// 1 down, 2 up, 3 move
	public byte			btKbdMouseShift		= 0;		// Shift 1, Alt 2, Ctrl 4
	public byte			btKbdMouseButton	= 0;		// 0 left, 1 right
	public boolean		bReflesh			= false;

	public DSPacket()
	{

	}

	/**
	 * Appends the packet text. The base has no text.
	 */
	public void makePacket( StringBuffer buffer )
	{

	}

	/**
	 * Reads the packet text. The base accepts nothing.
	 */
	public boolean update( String data )
	{
		return false;
	}

	/**
	 * Writes the HEADER_SIZE-byte header of h into out.
	 */
	public static void makeHeader( DSPacket h, byte[] out, byte[] endianBuff )
	{
		int nPos = putValue( h.dwHdrDef1, 4, out, 0, endianBuff );
		out[nPos++] = h.btCommand;
		out[nPos++] = h.btUserType;
		out[nPos++] = h.btFrameType;
		out[nPos++] = h.btImgType;
		nPos = putValue( h.nChannel, 4, out, nPos, endianBuff );
		nPos = putValue( (int) h.dwDataSize, 4, out, nPos, endianBuff );
		int nCursorSize = ( HEADER_SIZE >= 28 ) ? 4 : 2;
		nPos = putValue( h.nCursorX, nCursorSize, out, nPos, endianBuff );
		nPos = putValue( h.nCursorY, nCursorSize, out, nPos, endianBuff );
		out[nPos++] = h.btKbdMouseState;
		out[nPos++] = h.btKbdMouseShift;
		out[nPos++] = h.btKbdMouseButton;
		while ( nPos < HEADER_SIZE )
		{
			out[nPos++] = 0;
		}
	}

	/**
	 * Reads the HEADER_SIZE-byte header in in into h.
	 */
	public static void splitHeader( DSPacket h, byte[] in, byte[] endianBuff )
	{
		h.dwHdrDef1 = getValue( in, 0, 4, endianBuff );
		h.btCommand = in[4];
		h.btUserType = in[5];
		h.btFrameType = in[6];
		h.btImgType = in[7];
		h.nChannel = getValue( in, 8, 4, endianBuff );
		h.dwDataSize = getValue( in, 12, 4, endianBuff ) & 0xFFFFFFFFL;
		int nCursorSize = ( HEADER_SIZE >= 28 ) ? 4 : 2;
		h.nCursorX = getValue( in, 16, nCursorSize, endianBuff );
		h.nCursorY = getValue( in, 16 + nCursorSize, nCursorSize, endianBuff );
		int nPos = 16 + 2 * nCursorSize;
		h.btKbdMouseState = in[nPos];
		h.btKbdMouseShift = in[nPos + 1];
		h.btKbdMouseButton = in[nPos + 2];
	}

	// nSize (2 or 4) little-endian bytes through the work buffer
	static int putValue( int nValue, int nSize, byte[] out, int nPos, byte[] endianBuff )
	{
		for ( int i = 0; i < nSize; i++ )
		{
			endianBuff[i] = (byte) ( nValue >>> ( 8 * i ) );
		}
		System.arraycopy( endianBuff, 0, out, nPos, nSize );
		return nPos + nSize;
	}

	// reads nSize little-endian bytes; 2 bytes are signed (i16), as are 4
	static int getValue( byte[] in, int nPos, int nSize, byte[] endianBuff )
	{
		System.arraycopy( in, nPos, endianBuff, 0, nSize );
		if ( nSize == 2 )
		{
			return (short) ( ( endianBuff[0] & 0xFF ) | ( ( endianBuff[1] & 0xFF ) << 8 ) );
		}
		return ( endianBuff[0] & 0xFF ) | ( ( endianBuff[1] & 0xFF ) << 8 ) | ( ( endianBuff[2] & 0xFF ) << 16 ) | ( ( endianBuff[3] & 0xFF ) << 24 );
	}
}
