package com.selvevo.VideoOffice.DesktopShare;

/**
 * The 11-byte header in front of each image tile, little-endian, in the order the ring buffer
 * copies the fields: btXPos u8, btYPos u8 (64-pixel cells), usWidth u16, usHeight u16,
 * btCompressionQty u8 (JPEG quality 5 to 95), nSize u32 (the tile's length; a JPEG tile without
 * its first 623 bytes).
 */
public class DSImagePacket
{
	public static final int	HEADER_SIZE			= 11;

	public byte				btXPos				= 0;
	public byte				btYPos				= 0;
	public int				usWidth				= 0;
	public int				usHeight			= 0;
	public byte				btCompressionQty	= 0;
	public int				nSize				= 0;

	public DSImagePacket()
	{

	}

	public static void makeHeader( DSImagePacket h, byte[] out, byte[] endianBuff )
	{
		out[0] = h.btXPos;
		out[1] = h.btYPos;
		int nPos = DSPacket.putValue( h.usWidth, 2, out, 2, endianBuff );
		nPos = DSPacket.putValue( h.usHeight, 2, out, nPos, endianBuff );
		out[nPos++] = h.btCompressionQty;
		DSPacket.putValue( h.nSize, 4, out, nPos, endianBuff );
	}

	public static void splitHeader( DSImagePacket h, byte[] in, byte[] endianBuff )
	{
		h.btXPos = in[0];
		h.btYPos = in[1];
		h.usWidth = DSPacket.getValue( in, 2, 2, endianBuff ) & 0xFFFF;
		h.usHeight = DSPacket.getValue( in, 4, 2, endianBuff ) & 0xFFFF;
		h.btCompressionQty = in[6];
		h.nSize = DSPacket.getValue( in, 7, 4, endianBuff );
	}
}
