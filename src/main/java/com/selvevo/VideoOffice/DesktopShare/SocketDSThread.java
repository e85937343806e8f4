/*
 * Runs one desktop-sharing connection: Connect opens the socket, Start builds the send and receive
 * socket threads over it, and Stop tears them down in reverse order. Outgoing commands, images,
 * pings and keyboard or mouse packets all go through the send thread, and only while m_bRunning is
 * set. Incoming packets reach onReceived in one of two ways, depending on
 * DSRecvSocketThread.m_bRecvDataDirectPrcs: as a direct callback from the receive thread, or via
 * this thread's run loop draining a receive ring buffer. onReceived paints image tiles onto the
 * canvas shared through DSGlobal, forwards mouse and cursor data, and parses text commands into UI
 * messages.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;

import com.selvevo.VideoOffice.Common.GifDecoder;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketDSThread extends Thread implements DSRecvSocketThread.DSRecvSocketCallback {

	/**
	 * Created in Start and nulled in Stop; every Send method checks it for null and also checks
	 * m_bRunning before use.
	 */
	private DSSendSocketThread 	m_SendSocketThread 	= null;
	private DSRecvSocketThread 	m_RecvSocketThread 	= null;

	/**
	 * The outgoing queue that the send thread drains; 1024, 20, 0 are passed unchanged to the ring
	 * buffer constructor.
	 */
	private DSSocketRingBuffer 	m_SendRingBuffer 	= null;
	/**
	 * Stays null in direct-processing mode; otherwise the receive thread fills it and run()
	 * empties it.
	 */
	private DSSocketRingBuffer 	m_RecvRingBuffer 	= null;

	private SocketChannel		m_Socket			= null;
	/**
	 * One counter handed to both socket threads, so the two of them share the same error tally.
	 */
	private AtomicInteger 		m_ErrorCount		= null;
	
	// for animated gif
	private GifDecoder			m_GifDecoder		= null;

	private Bitmap				m_BitmapMouse		= null;
	private BitmapFactory.Options	m_BitmapOptions		= new BitmapFactory.Options();

	private Paint				m_PaintMouse		= null;
	private Paint				m_PaintBoundary		= null;

	/**
	 * The socket handle the server returns in its SOK reply; the CARRL, CEXIT, CRR and CRRL
	 * packets echo it back, and it stays empty until SOK arrives.
	 */
	private String				m_strMyTSockH		= "";
	
	/**
	 * Set only when run() leaves its loop, so Stop can skip waiting on a thread that has already
	 * finished.
	 */
	private boolean				m_bThreadKilled		= false;
	/**
	 * The main gate: the sends and onReceived return early while it is false, and run() loops
	 * while it is true.
	 */
	private boolean				m_bRunning			= false;

	/**
	 * Scratch buffer for text-command payloads; it starts at 1024 bytes and is grown in onReceived
	 * when a payload is larger.
	 */
	private byte[]				m_btCmdBuffer		= null;

	private int					m_nChannel			= 0;
	private byte				m_btUserType		= 0;

	private boolean				m_bShowDebugLog		= Global.g_bShowFPS;

	/**
	 * Tick at which the current one-second throughput window began; the send and receive
	 * statistics each keep their own.
	 */
	private long				m_lSendDataCheckTick	= 0;
	private long				m_lRecvDataCheckTick	= 0;

	/**
	 * Blocks for up to the 15000 timeout passed to SocketUtility.Connect, then reports whether a
	 * socket was obtained; Start refuses to run until this has succeeded.
	 */
	public boolean Connect() {
		if (m_bShowDebugLog)		VOALogger.info("SocketDSThread", "Connect", "Connect...");

		m_Socket = SocketUtility.Connect(Global.g_pStartupParam.dsAddress, 15000, true, false);

		if (m_Socket == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * bFlush is passed straight through to the send thread; the current channel and user type from
	 * Start are attached to the command.
	 */
	public void SendCommand(String strCmd, boolean bFlush) {
		if (m_SendSocketThread == null || strCmd == null)	return;
		if (!m_bRunning)			return;

		m_SendSocketThread.SendCommand(m_nChannel, m_btUserType, strCmd, bFlush);
	}

	/**
	 * Queues an image only while running, but still adds the header plus image size to the send
	 * statistics. With 50000 bytes counted over 1000 ticks, the rate stored is 50.0, after which
	 * the counter and window reset.
	 */
	public void SendImage(int nChannelIndex, byte btFrameType, byte[] btImage, int nImageSize, int nCompressionQty, byte btIsMoving, byte btImgType, short nCursorX, short nCursorY, byte btKbdMouseButton) {
		if (m_SendSocketThread != null && btImage != null && m_bRunning) {
			m_SendSocketThread.SendImage(nChannelIndex, btFrameType, btImage, nImageSize, nCompressionQty, btIsMoving, btImgType, nCursorX, nCursorY, btKbdMouseButton);
		}

		if (Global.g_bShowFPS) {
			long ticket = Global.GetTickCount();
			DSGlobal.g_ulSendDataSize += DSPacket.HEADER_SIZE + nImageSize;
			if (ticket - m_lSendDataCheckTick >= 1000) {
				DSGlobal.g_ulSendBytePerSec = ((double)DSGlobal.g_ulSendDataSize) / (ticket - m_lSendDataCheckTick);
				DSGlobal.g_ulSendDataSize = 0;
				m_lSendDataCheckTick = ticket;
			}
		}
	}

	/**
	 * Builds a header-only packet (dwDataSize 0) with command 4, the code that onReceived treats
	 * as keyboard; the mouse button field is zeroed, and the key state and shift are carried in
	 * their own fields.
	 */
	public void SendKeyboardMsg(int nCursorX, int nCursorY, byte btKbdMouseState, byte btKbdMouseShift) {
		if (m_SendSocketThread == null)		return;
		if (!m_bRunning)			return;

		DSPacket pktSend = new DSPacket();
		pktSend.dwHdrDef1			= 65298;
		pktSend.btCommand			= 4;
		pktSend.btUserType			= 0;
		pktSend.btFrameType			= 0;
		pktSend.btImgType			= 0;
		pktSend.nChannel			= m_nChannel;
		pktSend.dwDataSize			= 0;
		pktSend.nCursorX			= nCursorX;
		pktSend.nCursorY			= nCursorY;
		pktSend.btKbdMouseState		= btKbdMouseState;
		pktSend.btKbdMouseShift		= btKbdMouseShift;
		pktSend.btKbdMouseButton	= 0;

		m_SendSocketThread.SendPacket(pktSend);
	}

	/**
	 * Same header-only layout as SendKeyboardMsg but with command 3, the code onReceived treats as
	 * mouse; here the shift field is zero and the button field is filled instead.
	 */
	public void SendMouseMsg(int nCursorX, int nCursorY, byte btKbdMouseState, byte btKbdMouseButton) {
		if (m_SendSocketThread == null)		return;
		if (!m_bRunning)			return;

		DSPacket pktSend = new DSPacket();
		pktSend.dwHdrDef1			= 65298;
		pktSend.btCommand			= 3;
		pktSend.btUserType			= 0;
		pktSend.btFrameType			= 0;
		pktSend.btImgType			= 0;
		pktSend.nChannel			= m_nChannel;
		pktSend.dwDataSize			= 0;
		pktSend.nCursorX			= nCursorX;
		pktSend.nCursorY			= nCursorY;
		pktSend.btKbdMouseState		= btKbdMouseState;
		pktSend.btKbdMouseShift		= 0;
		pktSend.btKbdMouseButton	= btKbdMouseButton;

		m_SendSocketThread.SendPacket(pktSend);
	}

	public void SendMsg(String strMsg) {
		if (m_SendSocketThread == null || strMsg == null)	return;
		if (!m_bRunning)			return;

		m_SendSocketThread.SendMsg(strMsg);
	}

	public void SendPing() {
		if (m_SendSocketThread == null)						return;
		if (!m_bRunning)									return;

		m_SendSocketThread.SendPing();
	}

	/**
	 * The ID sent is the base64-encoded startup user name, not the plain name. TSockH is empty if
	 * no SOK has been received yet.
	 */
	public void Send_CARRL() {
		StringBuffer strSendingData	= new StringBuffer(100);
		PacketCARRL packet			= new PacketCARRL();

		packet.ID					= Utility.base64Encoding(Global.g_pStartupParam.userName);
		packet.TSockH				= m_strMyTSockH;

		packet.makePacket(strSendingData);

		SendCommand(strSendingData.toString(), false);
		
		VOALogger.info("SocketDSThread", "Send_CARRL", "Send CARRL >>>>");
	}

	/**
	 * Unlike the other Send_ builders, this one asks for a flush, so the exit command is pushed
	 * out at once instead of waiting in the queue.
	 */
	public void Send_CEXIT() {
		StringBuffer strSendingData	= new StringBuffer(100);
		PacketCEXIT packet 			= new PacketCEXIT();

		packet.ID					= Utility.base64Encoding(Global.g_pStartupParam.userName);
		packet.TSockH				= m_strMyTSockH;

		packet.makePacket(strSendingData);

		SendCommand(strSendingData.toString(), true);
		
		VOALogger.info("SocketDSThread", "Send_CEXIT", "Send CEXIT >>>>");
	}

	public void Send_CRR() {
		StringBuffer strSendingData	= new StringBuffer(100);
		PacketCRR packet			= new PacketCRR();

		packet.ID					= Utility.base64Encoding(Global.g_pStartupParam.userName);
		packet.TSockH				= m_strMyTSockH;

		packet.makePacket(strSendingData);

		SendCommand(strSendingData.toString(), false);
		
		VOALogger.info("SocketDSThread", "Send_CRR", "Send CRR >>>>");
	}

	public void Send_CRRL() {
		StringBuffer strSendingData	= new StringBuffer(100);
		PacketCRRL packet			= new PacketCRRL();

		packet.ID					= Utility.base64Encoding(Global.g_pStartupParam.userName);
		packet.TSockH				= m_strMyTSockH;

		packet.makePacket(strSendingData);

		SendCommand(strSendingData.toString(), false);
		
		VOALogger.info("SocketDSThread", "Send_CRRL", "Send CRRL >>>>");
	}

	/**
	 * Replies on behalf of another user: the caller supplies the ID (base64-encoded here), that
	 * user's socket handle, and the return text.
	 */
	public void Send_CRRR(String strID, String strTSockH, String strReturn) {
		StringBuffer strSendingData	= new StringBuffer(100);
		PacketCRRR packet 			= new PacketCRRR();

		packet.ID					= Utility.base64Encoding(strID);
		packet.TSockH				= strTSockH;
		packet.Return				= strReturn;

		packet.makePacket(strSendingData);

		SendCommand(strSendingData.toString(), false);

		VOALogger.info("SocketDSThread", "Send_CRRR", "Send CRRR >>>>");
	}

	/**
	 * Returns false if already running, if Connect has not produced a socket, or if any setup step
	 * throws. The order matters: m_bRunning is set before this.start() so run() does not exit at
	 * once; the reader thread is started before the receive thread begins producing; and CONNECT
	 * is sent only after both socket threads are running.
	 */
	public boolean Start(int nChannel, byte btUserType) {
		if (m_bShowDebugLog)		VOALogger.info("SocketDSThread", "Start", "Start...");

		// if running...
		if (m_bRunning)				return false;

		// not connect yet
		if (m_Socket == null)		return false;

		// set start...
		try {
			// Three separate 1024s follow: the command scratch buffer and the two ring-buffer
			// constructor arguments.
			m_btCmdBuffer	= new byte[1024];

			m_SendRingBuffer	= new DSSocketRingBuffer(1024, 20, 0);
			m_ErrorCount	= new AtomicInteger(0);
			m_GifDecoder	= new GifDecoder();

			m_nChannel		= nChannel;
			m_btUserType	= btUserType;

			// Both throughput windows start from the same tick, so the first rate is computed
			// about 1000 ticks after Start.
			m_lRecvDataCheckTick	= m_lSendDataCheckTick	= Global.GetTickCount();

			// One-pixel black outline that onReceived draws around the whole shared bitmap after
			// each tile.
			m_PaintBoundary	= new Paint();
			m_PaintBoundary.setStyle(Paint.Style.STROKE);
			m_PaintBoundary.setStrokeWidth(1);
			m_PaintBoundary.setColor(Color.BLACK);

			if (m_BitmapOptions != null) {
				// Turns off density scaling so decoded tiles keep their pixel size and line up on
				// the 64-pixel grid.
				m_BitmapOptions.inScaled		= false;
			}

			// set status
			m_bThreadKilled	= false;
			m_bRunning		= true;

			// create ring buffer
			if (!DSRecvSocketThread.m_bRecvDataDirectPrcs) {
				m_RecvRingBuffer	= new DSSocketRingBuffer(1024, 20, 0);
				// create thread
				this.start();
			}

			// create RecvSocketThread
			m_RecvSocketThread	= new DSRecvSocketThread(m_Socket, 4096, m_RecvRingBuffer, m_ErrorCount);
			m_RecvSocketThread.setRecvSocketCallback(this);
			m_RecvSocketThread.Start();

			// create SendSocketThread
			m_SendSocketThread	= new DSSendSocketThread(m_Socket, m_SendRingBuffer, m_ErrorCount);
			m_SendSocketThread.Start();

			// sending CONNECT packet
			m_SendSocketThread.SendConnect(nChannel, btUserType);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Clears m_bRunning first, so sends are rejected and run() stops looping, and then stops both
	 * socket threads. The socket is closed only after those threads are gone.
	 */
	public void Stop() {
		if (m_bShowDebugLog)		VOALogger.info("SocketDSThread", "Stop", "Stop...");

		m_bRunning			= false;

		if (m_RecvSocketThread != null) {
			m_RecvSocketThread.Stop();
			m_RecvSocketThread	= null;
		}

		if (m_SendSocketThread != null) {
			m_SendSocketThread.Stop();
			m_SendSocketThread	= null;
		}

		// Waits at most 3000 ms for run() to finish its current packet; this is skipped in direct
		// mode, where the thread was never started, and skipped when run() has already ended.
		if (!DSRecvSocketThread.m_bRecvDataDirectPrcs && !m_bThreadKilled) {
			try {
				this.join(3000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			if (m_Socket != null) {
				m_Socket.close();
				m_Socket	= null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Shared DSGlobal state is reset through DSGlobal.Init, and the per-session objects below
		// are then released.
		DSGlobal.Init();

		// value set...
		m_btCmdBuffer	= null;
		m_SendRingBuffer	= null;
		m_RecvRingBuffer	= null;
		m_ErrorCount	= null;
		m_GifDecoder	= null;

		if (m_BitmapMouse != null) {
			m_BitmapMouse.recycle();
			m_BitmapMouse	= null;
		}

		m_PaintMouse	= null;
	}

	@Override
	public void onReceived(byte[] btBuffer, int nBufferSize, DSPacket pktRecv, DSImagePacket imageHeader) {

		if (!m_bRunning)			return;

		// Receive-side twin of the SendImage statistics: header plus payload bytes are summed and
		// turned into a per-tick rate about once every 1000 ticks.
		if (Global.g_bShowFPS) {
			long ticket = Global.GetTickCount();
			DSGlobal.g_ulRecvDataSize += (DSPacket.HEADER_SIZE + nBufferSize);
			if (ticket - m_lRecvDataCheckTick >= 1000) {
				DSGlobal.g_ulRecvBytePerSec = ((double)DSGlobal.g_ulRecvDataSize) / (ticket - m_lRecvDataCheckTick);
				DSGlobal.g_ulRecvDataSize = 0;
				m_lRecvDataCheckTick = ticket;
			}
		}
		switch (pktRecv.btCommand) {
		case 2:	// image

			if (btBuffer == null)	break;

			// Clamps the cursor into the shared image. With a width of 1280, an x of 1500 becomes
			// 1279 and an x of -5 becomes 0.
			pktRecv.nCursorX	= Math.min(Math.max(pktRecv.nCursorX, 0), (int)DSGlobal.DESKTOPSHARE_WIDTH - 1);
			pktRecv.nCursorY	= Math.min(Math.max(pktRecv.nCursorY, 0), (int)DSGlobal.DESKTOPSHARE_HEIGHT - 1);

			switch (pktRecv.btImgType) {
			case 2	:	// JPEG
				try {
					// Before decoding, overwrites the first 623 bytes of the payload with a stored
					// header chosen by quality, in steps of 5 from 5 to 95. Any other quality
					// leaves the buffer as received.
					switch (imageHeader.btCompressionQty) {
					case 5:			System.arraycopy(JpegHeader_05_50.Jpeg05Hdr, 0, btBuffer, 0, 623);
					break;
					case 10:		System.arraycopy(JpegHeader_05_50.Jpeg10Hdr, 0, btBuffer, 0, 623);
					break;
					case 15:		System.arraycopy(JpegHeader_05_50.Jpeg15Hdr, 0, btBuffer, 0, 623);
					break;
					case 20:		System.arraycopy(JpegHeader_05_50.Jpeg20Hdr, 0, btBuffer, 0, 623);
					break;
					case 25:		System.arraycopy(JpegHeader_05_50.Jpeg25Hdr, 0, btBuffer, 0, 623);
					break;
					case 30:		System.arraycopy(JpegHeader_05_50.Jpeg30Hdr, 0, btBuffer, 0, 623);
					break;
					case 35:		System.arraycopy(JpegHeader_05_50.Jpeg35Hdr, 0, btBuffer, 0, 623);
					break;
					case 40:		System.arraycopy(JpegHeader_05_50.Jpeg40Hdr, 0, btBuffer, 0, 623);
					break;
					case 45:		System.arraycopy(JpegHeader_05_50.Jpeg45Hdr, 0, btBuffer, 0, 623);
					break;
					case 50:		System.arraycopy(JpegHeader_05_50.Jpeg50Hdr, 0, btBuffer, 0, 623);
					break;
					case 55:		System.arraycopy(JpegHeader_55_95.Jpeg55Hdr, 0, btBuffer, 0, 623);
					break;
					case 60:		System.arraycopy(JpegHeader_55_95.Jpeg60Hdr, 0, btBuffer, 0, 623);
					break;
					case 65:		System.arraycopy(JpegHeader_55_95.Jpeg65Hdr, 0, btBuffer, 0, 623);
					break;
					case 70:		System.arraycopy(JpegHeader_55_95.Jpeg70Hdr, 0, btBuffer, 0, 623);
					break;
					case 75:		System.arraycopy(JpegHeader_55_95.Jpeg75Hdr, 0, btBuffer, 0, 623);
					break;
					case 80:		System.arraycopy(JpegHeader_55_95.Jpeg80Hdr, 0, btBuffer, 0, 623);
					break;
					case 85:		System.arraycopy(JpegHeader_55_95.Jpeg85Hdr, 0, btBuffer, 0, 623);
					break;
					case 90:		System.arraycopy(JpegHeader_55_95.Jpeg90Hdr, 0, btBuffer, 0, 623);
					break;
					case 95:		System.arraycopy(JpegHeader_55_95.Jpeg95Hdr, 0, btBuffer, 0, 623);
					break;
					default:		break;
					}
					// Writes height, then width, as big-endian 16-bit values at offsets 163 to
					// 166. For example, height 720 gives 0x02 and 0xD0, and width 1280 gives 0x05
					// and 0x00. An exception here abandons the whole packet.
					btBuffer[163] = (byte)(imageHeader.usHeight >> 8);
					btBuffer[164] = (byte)imageHeader.usHeight;
					btBuffer[165] = (byte)(imageHeader.usWidth >> 8);
					btBuffer[166] = (byte)imageHeader.usWidth;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				switch (pktRecv.btFrameType) {
				case 1:	// I frame
					try {
						Bitmap bmpJpegImage = BitmapFactory.decodeByteArray(btBuffer, 0, nBufferSize, m_BitmapOptions);
						if (bmpJpegImage == null)		break;

						boolean	bSizeChanged	= false;

						// A size change recycles the old shared bitmap and creates a new ARGB_8888
						// bitmap and canvas at the new size. It also updates the DESKTOPSHARE
						// dimensions that later cursor clamps use.
						if (DSGlobal.g_nJpegWidth == imageHeader.usWidth && DSGlobal.g_nJpegHeight == imageHeader.usHeight) {
						} else {
							bSizeChanged	= true;

							// if bitmap exist, recycle...
							if (DSGlobal.g_ImageBitmap != null) {
								DSGlobal.g_ImageBitmap.recycle();
								DSGlobal.g_ImageBitmap	= null;
							}
							DSGlobal.g_BitmapCanvas			= null;
							DSGlobal.g_nJpegWidth			= imageHeader.usWidth;
							DSGlobal.g_nJpegHeight			= imageHeader.usHeight;
							DSGlobal.DESKTOPSHARE_WIDTH		= DSGlobal.g_nJpegWidth;
							DSGlobal.DESKTOPSHARE_HEIGHT	= DSGlobal.g_nJpegHeight;
							DSGlobal.g_ImageBitmap			= Bitmap.createBitmap(DSGlobal.g_nJpegWidth, DSGlobal.g_nJpegHeight, Bitmap.Config.ARGB_8888);
							DSGlobal.g_BitmapCanvas			= new Canvas(DSGlobal.g_ImageBitmap);
						}
						if (DSGlobal.g_BitmapCanvas != null) {	// for checking null Global Context variable
							DSGlobal.g_BitmapCanvas.drawBitmap(bmpJpegImage, (imageHeader.btXPos * 64), (imageHeader.btYPos * 64), null);

							if (m_BitmapMouse != null) {
								DSGlobal.g_BitmapCanvas.drawBitmap(m_BitmapMouse, pktRecv.nCursorX, pktRecv.nCursorY, m_PaintMouse);
							}

							DSGlobal.g_BitmapCanvas.drawRect(0, 0, DSGlobal.g_nJpegWidth - 1, DSGlobal.g_nJpegHeight - 1, m_PaintBoundary);

							// A resize sends message 0 on the bitmap-change handler; otherwise
							// message 1 goes to the update handler. The cursor position is pushed
							// either way and then remembered in DSGlobal.
							if (Global.g_pDesktopShareSidebar != null) {
								if (bSizeChanged) {
									Global.g_pDesktopShareSidebar.m_hBitmapChange.sendEmptyMessage(0);
								} else {
									Global.g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessage(1);
								}

								Global.g_pDesktopShareSidebar.SetMousePosition(pktRecv.nCursorX, pktRecv.nCursorY);
								
								DSGlobal.g_nCursorX = pktRecv.nCursorX;
								DSGlobal.g_nCursorY = pktRecv.nCursorY;
							}
						}

						// The decoded tile has already been copied onto the shared canvas, so its
						// own memory is freed right away.
						bmpJpegImage.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 2:	// P frame
					try {
						// P frames are dropped entirely while the sidebar is closed, since they
						// only patch an existing picture.
						if (!DesktopShareSidebar.IsOpen())	break;

						Bitmap bmpJpegImage = BitmapFactory.decodeByteArray(btBuffer, 0, nBufferSize, m_BitmapOptions);
						if (bmpJpegImage == null)		break;

						if (DSGlobal.g_BitmapCanvas != null) {	// for checking null Global Context variable
							DSGlobal.g_BitmapCanvas.drawBitmap(bmpJpegImage, (imageHeader.btXPos * 64), (imageHeader.btYPos * 64), null);

							if (m_BitmapMouse != null) {
								DSGlobal.g_BitmapCanvas.drawBitmap(m_BitmapMouse, pktRecv.nCursorX, pktRecv.nCursorY, m_PaintMouse);
							}

							DSGlobal.g_BitmapCanvas.drawRect(0, 0, DSGlobal.g_nJpegWidth - 1, DSGlobal.g_nJpegHeight - 1, m_PaintBoundary);

							if (Global.g_pDesktopShareSidebar != null) {
								// Removing any pending message 2 before posting means a burst of
								// tiles triggers one update. A refresh flag posts it immediately;
								// otherwise it fires 1000 ms after the last tile. Tiles arriving
								// every 200 ms keep pushing it back.
								Global.g_pDesktopShareSidebar.m_hBitmapUpdate.removeMessages(2);
								if (pktRecv.bReflesh) {
									Global.g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessage(2);
								} else {
									Global.g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessageDelayed(2, 1000);
								}
							}

							// The sidebar is told about the cursor only when it moved or a refresh
							// is flagged, which avoids redundant updates for each tile.
							if (DSGlobal.g_nCursorX != pktRecv.nCursorX || DSGlobal.g_nCursorY != pktRecv.nCursorY || pktRecv.bReflesh) {
								Global.g_pDesktopShareSidebar.SetMousePosition(pktRecv.nCursorX, pktRecv.nCursorY);
								
								DSGlobal.g_nCursorX = pktRecv.nCursorX;
								DSGlobal.g_nCursorY = pktRecv.nCursorY;
							}
						}

						bmpJpegImage.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default				:	break;
				}
				break;

			// The GIF path mirrors the JPEG one, but uses the shared GifDecoder and draws only
			// frame 0, and only when read() returns status 0 and at least one frame was decoded.
			case 1	:	// GIF
				switch (pktRecv.btFrameType) {
				case 1:	// I frame
					try {
						InputStream	inStream	= new ByteArrayInputStream(btBuffer, 0, nBufferSize);

						int nGifStatus = m_GifDecoder.read(inStream);

						inStream.close();

						if (nGifStatus == 0) {
							if (m_GifDecoder.getFrameCount() > 0) {
								Bitmap gifImage = m_GifDecoder.getFrame(0);
								if (gifImage == null)		break;

								boolean	bSizeChanged	= false;

								if (DSGlobal.g_nJpegWidth != imageHeader.usWidth || DSGlobal.g_nJpegHeight != imageHeader.usHeight) {
									bSizeChanged	= true;

									// if bitmap exist, recycle...
									if (DSGlobal.g_ImageBitmap != null) {
										DSGlobal.g_ImageBitmap.recycle();
										DSGlobal.g_ImageBitmap	= null;
									}
									DSGlobal.g_BitmapCanvas			= null;
									DSGlobal.g_nJpegWidth			= imageHeader.usWidth;
									DSGlobal.g_nJpegHeight			= imageHeader.usHeight;
									DSGlobal.DESKTOPSHARE_WIDTH		= DSGlobal.g_nJpegWidth;
									DSGlobal.DESKTOPSHARE_HEIGHT	= DSGlobal.g_nJpegHeight;
									DSGlobal.g_ImageBitmap			= Bitmap.createBitmap(DSGlobal.g_nJpegWidth, DSGlobal.g_nJpegHeight, Bitmap.Config.ARGB_8888);
									DSGlobal.g_BitmapCanvas			= new Canvas(DSGlobal.g_ImageBitmap);
								}
								if (DSGlobal.g_BitmapCanvas != null) {	// for checking null Global Context variable
									DSGlobal.g_BitmapCanvas.drawBitmap(gifImage, (imageHeader.btXPos * 64), (imageHeader.btYPos * 64), null);

									if (m_BitmapMouse != null) {
										DSGlobal.g_BitmapCanvas.drawBitmap(m_BitmapMouse, pktRecv.nCursorX, pktRecv.nCursorY, m_PaintMouse);
									}

									DSGlobal.g_BitmapCanvas.drawRect(0, 0, DSGlobal.g_nJpegWidth - 1, DSGlobal.g_nJpegHeight - 1, m_PaintBoundary);

									if (Global.g_pDesktopShareSidebar != null) {
										if (bSizeChanged) {
											Global.g_pDesktopShareSidebar.m_hBitmapChange.sendEmptyMessage(0);
										} else {
											Global.g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessage(1);
										}

										Global.g_pDesktopShareSidebar.SetMousePosition(pktRecv.nCursorX, pktRecv.nCursorY);
										
										DSGlobal.g_nCursorX = pktRecv.nCursorX;
										DSGlobal.g_nCursorY = pktRecv.nCursorY;
									}
								}

								gifImage.recycle();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// Like the JPEG P frame: dropped while the sidebar is closed, with the same
				// coalesced update scheduling.
				case 2:	// P frame
					try {
						if (!DesktopShareSidebar.IsOpen())	break;

						InputStream	inStream	= new ByteArrayInputStream(btBuffer, 0, nBufferSize);

						int nGifStatus = m_GifDecoder.read(inStream);

						inStream.close();

						if (nGifStatus == 0) {
							if (m_GifDecoder.getFrameCount() > 0) {
								Bitmap gifImage = m_GifDecoder.getFrame(0);
								if (gifImage == null)		break;

								if (DSGlobal.g_BitmapCanvas != null) {	// for checking null Global Context variable
									DSGlobal.g_BitmapCanvas.drawBitmap(gifImage, (imageHeader.btXPos * 64), (imageHeader.btYPos * 64), null);

									if (m_BitmapMouse != null) {
										DSGlobal.g_BitmapCanvas.drawBitmap(m_BitmapMouse, pktRecv.nCursorX, pktRecv.nCursorY, m_PaintMouse);
									}

									DSGlobal.g_BitmapCanvas.drawRect(0, 0, DSGlobal.g_nJpegWidth - 1, DSGlobal.g_nJpegHeight - 1, m_PaintBoundary);

									if (Global.g_pDesktopShareSidebar != null) {
										Global.g_pDesktopShareSidebar.m_hBitmapUpdate.removeMessages(2);
										if (pktRecv.bReflesh) {
											Global.g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessage(2);
										} else {
											Global.g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessageDelayed(2, 1000);
										}
									}

									if (DSGlobal.g_nCursorX != pktRecv.nCursorX || DSGlobal.g_nCursorY != pktRecv.nCursorY || pktRecv.bReflesh) {
										Global.g_pDesktopShareSidebar.SetMousePosition(pktRecv.nCursorX, pktRecv.nCursorY);
										
										DSGlobal.g_nCursorX = pktRecv.nCursorX;
										DSGlobal.g_nCursorY = pktRecv.nCursorY;
									}
								}

								gifImage.recycle();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default				:	break;
				}
				break;

			default					:	break;
			}
			break;

		case 4:	// keyboard

			break;

		case 3		:	// mouse
			// Mouse packets are passed whole to the local sharing screen; nothing happens if that
			// screen does not exist.
			if (Global.g_pMyDesktopSharing != null) {
				Global.g_pMyDesktopSharing.SetMouseEvent(pktRecv);
			}
			break;

		case 6		:	// cursor
			// Cursor-only packets are clamped like image cursors and forwarded only when the
			// position actually changed.
			pktRecv.nCursorX	= Math.min(Math.max(pktRecv.nCursorX, 0), (int)DSGlobal.DESKTOPSHARE_WIDTH - 1);
			pktRecv.nCursorY	= Math.min(Math.max(pktRecv.nCursorY, 0), (int)DSGlobal.DESKTOPSHARE_HEIGHT - 1);
			if (Global.g_pDesktopShareSidebar != null) {
				if (DSGlobal.g_nCursorX != pktRecv.nCursorX || DSGlobal.g_nCursorY != pktRecv.nCursorY) {
					Global.g_pDesktopShareSidebar.SetMousePosition(pktRecv.nCursorX, pktRecv.nCursorY);
					
					DSGlobal.g_nCursorX = pktRecv.nCursorX;
					DSGlobal.g_nCursorY = pktRecv.nCursorY;
				}
			}
			break;

		case 7:	// message
			// get commands
			String strRecvString		= "";

			try {
				if (btBuffer == null)	break;
				// Accepts only a payload size between 1 and the buffer length. The scratch buffer
				// grows to size + 1 when needed; for example, 2000 bytes gives a new 2001-byte
				// array.
				if (pktRecv.dwDataSize <= 0 || pktRecv.dwDataSize > btBuffer.length)	break;

				if (pktRecv.dwDataSize > m_btCmdBuffer.length) {
					m_btCmdBuffer	= null;
					m_btCmdBuffer	= new byte[(int)pktRecv.dwDataSize + 1];
				}

				System.arraycopy(btBuffer, 0, m_btCmdBuffer, 0, (int)pktRecv.dwDataSize);
				// Decodes the payload as ASCII but excludes its last byte.
				strRecvString		= new String(m_btCmdBuffer, 0, (int)pktRecv.dwDataSize - 1, "US-ASCII");
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

			// Fields are separated by the backspace character, and the first field names the
			// command, matched case-insensitively. Each Packet class parses the full string
			// through update().
			String[]	arrCommand	= strRecvString.split("\b");

			if (arrCommand == null || arrCommand.length <= 0) {
				break;
			}

			String		strCommand	= arrCommand[0];
			if (strCommand.equalsIgnoreCase("SOK")) {
				PacketSOK		packetSOK	= new PacketSOK();
				packetSOK.update(strRecvString);

				if (m_bShowDebugLog)		{
					String strLogText	= String.format("<<<<< SOK (TSockH:%s)", packetSOK.TSockH);
					VOALogger.info("SocketDSThread", "onReceived()", strLogText);
				}

				// Later outgoing commands carry this handle.
				m_strMyTSockH	= packetSOK.TSockH;
			} else if (strCommand.equalsIgnoreCase("SRR")) {
				PacketSRR		packetSRR	= new PacketSRR();

				packetSRR.update(strRecvString);

				if (m_bShowDebugLog)		{
					String strLogText	= String.format("<<<<< SRR (ID:%s, TSockH:%s)", packetSRR.ID, packetSRR.TSockH);
					VOALogger.info("SocketDSThread", "onReceived()", strLogText);
				}

				// The parsed request travels to the local sharing screen's handler as message 0;
				// it is dropped if that screen does not exist.
				Message hMessage	= new Message();
				hMessage.obj		= packetSRR;
				hMessage.what		= 0;

				if (Global.g_pMyDesktopSharing == null)		break;
				Global.g_pMyDesktopSharing.m_hSRRHandler.sendMessage(hMessage);
			} else if (strCommand.equalsIgnoreCase("SRRR")) {
				PacketSRRR		packetSRRR	= new PacketSRRR();
				packetSRRR.update(strRecvString);

				if (m_bShowDebugLog)		{
					String strLogText	= String.format("<<<<< SRRR (ID:%s, Return:%s)", packetSRRR.ID, packetSRRR.Return);
					VOALogger.info("SocketDSThread", "onReceived()", strLogText);
				}

				// When the reply's TSockH matches this client's own global handle, it answers our
				// request: TRUE turns sidebar capture on, and anything else turns it off and shows
				// a notice.
				if (Global.g_MyTSockH.equals(packetSRRR.TSockH)) {
					if (Global.g_pDesktopShareSidebar == null)		break;

					if (packetSRRR.Return.equalsIgnoreCase("TRUE")) {
						Global.g_pDesktopShareSidebar.SetCaptureMode(true);
					} else {
						Global.g_pDesktopShareSidebar.SetCaptureMode(false);

						Message	hMessage	= new Message();
						hMessage.what		= 1;
						hMessage.arg1		= R.string.MLMSG_INFORMATION;
						hMessage.arg2		= 0;
						hMessage.obj		= Utility.getString(R.string.DSMSG_16);

						Global.getMainActivity().m_hShowNoticeStringMsg.sendMessage(hMessage);
					}
				} else {
					// A reply meant for someone else matters only when it is TRUE. Without a
					// sidebar, the local sharing screen enters capture mode and shows a toast with
					// the ID. With a sidebar already capturing, capture is turned off and a notice
					// is shown.
					if (packetSRRR.Return.equalsIgnoreCase("TRUE")) {
						if (Global.g_pDesktopShareSidebar == null) {
							if (Global.g_pMyDesktopSharing != null && !Global.g_pMyDesktopSharing.IsCaptureMode()) {
								Global.g_pMyDesktopSharing.SetCaptureMode(true);

								String	strFormat	= Utility.getString(R.string.DSMSG_13);
								String	strMessage	= String.format(strFormat, packetSRRR.ID);

								Global.getMainActivity().toastMsgInformation(strMessage);
							}
						} else {
							if (!Global.g_pDesktopShareSidebar.IsCaptureMode())		break;

							Global.g_pDesktopShareSidebar.SetCaptureMode(false);

							Message	hMessage	= new Message();
							hMessage.what		= 1;
							hMessage.arg1		= R.string.MLMSG_INFORMATION;
							hMessage.arg2		= 0;
							hMessage.obj		= Utility.getString(R.string.DSMSG_15);

							Global.getMainActivity().m_hShowNoticeStringMsg.sendMessage(hMessage);
						}
					}
				}
			} else if (strCommand.equalsIgnoreCase("SRRL")) {
				PacketSRRL		packetSRRL		= new PacketSRRL();

				packetSRRL.update(strRecvString);

				if (m_bShowDebugLog)		{
					String strLogText	= String.format("<<<<< SRRL (ID:%s, TSockH:%s)", packetSRRL.ID, packetSRRL.TSockH);
					VOALogger.info("SocketDSThread", "onReceived()", strLogText);
				}

				// Ignored unless remote access is both supported and in use. Note that this
				// returns from the method instead of breaking out of the switch.
				if (StartupParam.m_bSupportRemoteAccess == false || StartupParam.m_bUseRemoteAccess == false)	return;

				// Without a sidebar, the local sharing screen leaves capture mode and shows a
				// notice naming the user; with a sidebar, the sidebar's capture mode is simply
				// cleared.
				if (Global.g_pDesktopShareSidebar == null) {
					if (Global.g_pMyDesktopSharing == null || !Global.g_pMyDesktopSharing.IsCaptureMode())		break;
					Global.g_pMyDesktopSharing.SetCaptureMode(false);

					Message	hMessage	= new Message();
					hMessage.what		= 1;
					hMessage.arg1		= R.string.MLMSG_INFORMATION;
					hMessage.arg2		= 0;
					String	strFormat	= Utility.getString(R.string.DSMSG_19);
					hMessage.obj		= String.format(strFormat, packetSRRL.ID);

					Global.getMainActivity().m_hShowNoticeStringMsg.sendMessage(hMessage);
				} else {
					Global.g_pDesktopShareSidebar.SetCaptureMode(false);
				}
			} else if (strCommand.equalsIgnoreCase("SARRL")) {	// for remote access
				PacketSARRL		packetSARRL		= new PacketSARRL();

				packetSARRL.update(strRecvString);

				if (m_bShowDebugLog)		{
					String strLogText	= String.format("<<<<< SARRL (ID:%s, TSockH:%s)", packetSARRL.ID, packetSARRL.TSockH);
					VOALogger.info("SocketDSThread", "onReceived()", strLogText);
				}

				if (StartupParam.m_bSupportRemoteAccess == false || StartupParam.m_bUseRemoteAccess == false)	return;

				// Behind the same remote-access gate; the sidebar, if present, leaves capture
				// mode, and the notice is shown in either case.
				if (Global.g_pDesktopShareSidebar != null) {
					Global.g_pDesktopShareSidebar.SetCaptureMode(false);
				}

				Message	hMessage = new Message();
				hMessage.what			= 1;
				hMessage.arg1			= R.string.MLMSG_INFORMATION;
				hMessage.arg2			= 0;
				hMessage.obj			= Utility.getString(R.string.DSMSG_15);

				Global.getMainActivity().m_hShowNoticeStringMsg.sendMessage(hMessage);
			} else if (strCommand.equalsIgnoreCase("SDIS")) {
				if (m_bShowDebugLog)		VOALogger.info("SocketDSThread", "onReceived()", "<<<<< SDIS");

				// Parsed and logged only; no further action is taken.
				PacketSDIS		packetSDIS	= new PacketSDIS();
				packetSDIS.update(strRecvString);
			} else if (strCommand.equalsIgnoreCase("SEXIT")) {
				PacketSEXIT		packetSEXIT	= new PacketSEXIT();

				packetSEXIT.update(strRecvString);

				if (m_bShowDebugLog)		{
					String strLogText	= String.format("<<<<< SEXIT (TSockH:%s)", packetSEXIT.TSockH);
					VOALogger.error("SocketDSThread", "onReceived()", strLogText);
				}

				// Asks the manager to stop sharing, but only when both the manager and the sidebar
				// exist.
				if (Global.g_pVOManager == null || Global.g_pDesktopShareSidebar == null)		break;
				Global.g_pVOManager.m_hStopDesktopSharing.sendEmptyMessage(0);
			} else if (strCommand.equalsIgnoreCase("SNEWUSER")) {
				PacketSNEWUSER	packetSNEWUSER	= new PacketSNEWUSER();

				packetSNEWUSER.update(strRecvString);

				if (m_bShowDebugLog)		{
					String strLogText	= String.format("<<<<< SNEWUSER (TSockH:%s)", packetSNEWUSER.TSockH);
					VOALogger.info("SocketDSThread", "onReceived()", strLogText);
				}
			} else {	// Unknown command...
				// Unrecognised commands are logged as errors and otherwise ignored.
				String strLogText	= String.format("<<<<< Unknown Command (%s)", strCommand);
				VOALogger.error("SocketDSThread", "onReceived()", strLogText);
			}
			break;

		default								:
			break;
		}
	}

	/**
	 * Runs only outside direct mode. It takes one queued packet at a time and handles it on this
	 * thread, sleeping 100 between polls while the queue is empty, until Stop clears m_bRunning.
	 */
	public void run() {
		while (m_bRunning) {
			DSRingBufferItem pItem = (DSRingBufferItem) m_RecvRingBuffer.del(true);
			if (pItem != null) {
				this.onReceived(pItem.data, pItem.nSize, pItem.header, pItem.imgheader);
			} else {
				Utility.Sleep(this, 100);
			}
		}
		// Lets Stop know the loop has already ended, so it need not join.
		m_bThreadKilled	= true;
	}
}
