package com.selvevo.VideoOffice.Common;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes the first image of a GIF (87a/89a) from a stream into an ARGB frame of the logical
 * screen size (desktop-share tiles hold one image). Transparent pixels stay transparent (alpha 0).
 * Each read starts afresh.
 */
public class GifDecoder
{
	private static final int STATUS_OK = 0;
	private static final int STATUS_FORMAT_ERROR = 1;
	private static final int STATUS_OPEN_ERROR = 2;

	private static final int MAX_STACK_SIZE = 4096;

	private InputStream m_In;
	private int m_nStatus;

	private int m_nWidth;
	private int m_nHeight;
	private int[] m_GlobalColorTable;

	// graphic control extension of the image
	private boolean m_bTransparency;
	private int m_nTransIndex;

	private int[] m_Canvas;
	private final ArrayList<int[]> m_Frames = new ArrayList<int[]>();

	private final byte[] m_Block = new byte[256];
	private int m_nBlockSize;

	/**
	 * Reads and decodes the whole stream. Returns STATUS_OK (0), STATUS_FORMAT_ERROR when the data
	 * is not a valid GIF, STATUS_OPEN_ERROR when the stream is null or unreadable.
	 */
	public int read(InputStream in)
	{
		init();
		if(in == null)
			return m_nStatus = STATUS_OPEN_ERROR;

		m_In = (in instanceof BufferedInputStream) ? in : new BufferedInputStream(in);
		try
		{
			readHeader();
			if(m_nStatus == STATUS_OK)
				readContents();
			if(m_nStatus == STATUS_OK && m_Frames.isEmpty())
				m_nStatus = STATUS_FORMAT_ERROR;
		}
		catch(IOException e)
		{
			m_nStatus = STATUS_OPEN_ERROR;
		}
		catch(RuntimeException e)
		{
			m_nStatus = STATUS_FORMAT_ERROR;
		}
		m_In = null;
		return m_nStatus;
	}

	public int getFrameCount()
	{
		return m_Frames.size();
	}

	/**
	 * A new bitmap of frame n (the caller owns it and may recycle it), or null.
	 */
	public Bitmap getFrame(int n)
	{
		if(n < 0 || n >= m_Frames.size())
			return null;
		return Bitmap.createBitmap(m_Frames.get(n), m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888);
	}

	private void init()
	{
		m_nStatus = STATUS_OK;
		m_Frames.clear();
		m_GlobalColorTable = null;
		m_Canvas = null;
		m_bTransparency = false;
		m_nTransIndex = 0;
	}

	private int read() throws IOException
	{
		int n = m_In.read();
		if(n < 0)
			throw new IOException("unexpected end of GIF data");
		return n;
	}

	private int readShort() throws IOException
	{
		return read() | (read() << 8);
	}

	private int readBlock() throws IOException
	{
		m_nBlockSize = read();
		int n = 0;
		while(n < m_nBlockSize)
		{
			int count = m_In.read(m_Block, n, m_nBlockSize - n);
			if(count < 0)
				throw new IOException("unexpected end of GIF data");
			n += count;
		}
		return m_nBlockSize;
	}

	private void skip() throws IOException
	{
		while(readBlock() > 0)
		{
			// data sub-blocks up to the terminator
		}
	}

	private int[] readColorTable(int nColors) throws IOException
	{
		int[] table = new int[256];
		for(int i = 0; i < nColors; i++)
		{
			int r = read();
			int g = read();
			int b = read();
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void readHeader() throws IOException
	{
		StringBuilder id = new StringBuilder();
		for(int i = 0; i < 6; i++)
			id.append((char)read());
		if(!id.toString().startsWith("GIF"))
		{
			m_nStatus = STATUS_FORMAT_ERROR;
			return;
		}

		m_nWidth = readShort();
		m_nHeight = readShort();
		int packed = read();
		read();	// background colour index
		read();	// pixel aspect ratio

		if(m_nWidth <= 0 || m_nHeight <= 0)
		{
			m_nStatus = STATUS_FORMAT_ERROR;
			return;
		}
		if((packed & 0x80) != 0)
			m_GlobalColorTable = readColorTable(2 << (packed & 7));
		m_Canvas = new int[m_nWidth * m_nHeight];
	}

	private void readContents() throws IOException
	{
		while(m_nStatus == STATUS_OK)
		{
			int code = read();
			switch(code)
			{
			case 0x2C:	// image descriptor: the first one is all the callers use
				readImage();
				return;
			case 0x21:	// extension
				if(read() == 0xF9)
					readGraphicControlExt();
				else
					skip();
				break;
			case 0x3B:	// trailer
				return;
			case 0x00:	// stray padding
				break;
			default:
				m_nStatus = STATUS_FORMAT_ERROR;
				return;
			}
		}
	}

	private void readGraphicControlExt() throws IOException
	{
		read();	// block size (4)
		int packed = read();
		m_bTransparency = (packed & 1) != 0;
		readShort();	// delay
		m_nTransIndex = read();
		read();	// block terminator
	}

	private void readImage() throws IOException
	{
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean bInterlace = (packed & 0x40) != 0;

		int[] colorTable = ((packed & 0x80) != 0) ? readColorTable(2 << (packed & 7)) : m_GlobalColorTable;
		if(colorTable == null)
		{
			m_nStatus = STATUS_FORMAT_ERROR;
			return;
		}

		byte[] pixels = decodeImageData(iw * ih);

		// draw the indexed pixels onto the logical screen
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for(int i = 0; i < ih; i++)
		{
			int line = i;
			if(bInterlace)
			{
				if(iline >= ih)
				{
					pass++;
					switch(pass)
					{
					case 2: iline = 4; break;
					case 3: iline = 2; inc = 4; break;
					case 4: iline = 1; inc = 2; break;
					default: break;
					}
				}
				line = iline;
				iline += inc;
			}
			int y = line + iy;
			if(y < 0 || y >= m_nHeight)
				continue;
			int dx = y * m_nWidth + ix;
			int dlim = Math.min(dx + iw, (y + 1) * m_nWidth);
			int sx = i * iw;
			while(dx < dlim)
			{
				int index = pixels[sx++] & 0xFF;
				if(!(m_bTransparency && index == m_nTransIndex))
					m_Canvas[dx] = colorTable[index];
				dx++;
			}
		}

		m_Frames.add(m_Canvas);
	}

	/**
	 * LZW decoding of one image's data sub-blocks into nPixels colour indices.
	 */
	private byte[] decodeImageData(int nPixels) throws IOException
	{
		byte[] pixels = new byte[nPixels];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

		int dataSize = read();
		if(dataSize < 1 || dataSize > 11)
			throw new IllegalStateException("bad LZW code size");
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for(int code = 0; code < clear; code++)
		{
			prefix[code] = 0;
			suffix[code] = (byte)code;
		}

		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		boolean bEnd = false;
		boolean bTerminated = false;

		while(pi < nPixels && !bEnd)
		{
			if(top == 0)
			{
				if(bits < codeSize)
				{
					if(count == 0)
					{
						count = readBlock();
						if(count <= 0)
						{
							bTerminated = true;
							break;
						}
						bi = 0;
					}
					datum += (m_Block[bi] & 0xFF) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				if(code > available || code == endOfInformation)
				{
					bEnd = true;
					break;
				}
				if(code == clear)
				{
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if(oldCode == -1)
				{
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if(code == available)
				{
					pixelStack[top++] = (byte)first;
					code = oldCode;
				}
				while(code > clear)
				{
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				pixelStack[top++] = (byte)first;

				if(available < MAX_STACK_SIZE)
				{
					prefix[available] = (short)oldCode;
					suffix[available] = (byte)first;
					available++;
					if((available & codeMask) == 0 && available < MAX_STACK_SIZE)
					{
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}

			top--;
			pixels[pi++] = pixelStack[top];
		}

		// the rest of the image data up to its terminator
		if(!bTerminated)
			skip();
		return pixels;
	}
}
