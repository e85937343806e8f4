/*
 * Receives desktop-share packets from a socket channel on its own thread and hands each decoded
 * packet either to a registered callback or to a ring buffer. The run loop waits on a selector,
 * reads a fixed header that must start with a two-byte marker, checks the command and type fields,
 * grows one reusable payload buffer when needed, then reads either a plain payload or a run of
 * image chunks, each preceded by an 11-byte image header. Start is called after construction; Stop
 * ends the loop, waits briefly for it, closes the selector and drops the buffers. Read failures
 * are counted in an AtomicInteger supplied by the creator, and once the count exceeds ten the
 * thread asks the sidebar to reconnect and exits.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketRingBuffer;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class DSRecvSocketThread
        extends Thread {
    /**
     * Used when direct processing is off or no callback is set; if it is also null, such packets
     * are dropped.
     */
    private SocketRingBuffer m_RingBuffer = null;
    private SocketChannel m_Socket = null;
    private Selector m_Selector = null;
    /**
     * Failure counter supplied by the creator; this thread adds to it on failed reads and resets
     * it to zero once it passes ten.
     */
    private AtomicInteger m_ErrorCount = null;
    private DSRecvSocketCallback m_Callback = null;
    /**
     * Wraps m_btRecvBuffer, so both are replaced together whenever the payload buffer grows.
     */
    private ByteBuffer m_RecvByteBuffer = null;
    private ByteBuffer m_HeaderByteBuffer = null;
    private byte[] m_btRecvBuffer = null;
    /**
     * Scratch space passed to both header parsers and reused for every packet.
     */
    private byte[] m_btEndianBuff = new byte[4];
    private byte[] m_btHeaderBuff = null;
    private byte[] m_btImgHeaderBuff = null;
    /**
     * Set by run just before it returns, so Stop can skip the join once the loop has already
     * ended.
     */
    private boolean m_bThreadKilled = false;
    /**
     * Set by Start and cleared by Stop from the caller's thread; run checks it at the top of every
     * pass.
     */
    private boolean m_bRunning = false;
    /**
     * Both timeouts stay 0 in this class and are passed unchanged to SocketUtility.ReadTimeout.
     */
    private short m_usHeaderReadTimeout = 0;
    private short m_usDataReadTimeout = 0;
    /**
     * Current payload buffer capacity; it only grows, except that it is set to 0 when an
     * allocation fails.
     */
    private long m_nRecvDataSize = 0;
    /**
     * Static, so it switches delivery for every instance: true sends packets to the callback when
     * one is set, false always routes them to the ring buffer.
     */
    public static boolean m_bRecvDataDirectPrcs = true;

    public interface DSRecvSocketCallback {
        void onReceived(byte[] buff, int length, DSPacket packet, DSImagePacket imagePacket);
    }

    DSRecvSocketThread(SocketChannel pSocket, int recvDataSize, SocketRingBuffer recvSocketRingBuffer, AtomicInteger atomicErrorCount) {
        m_Socket = pSocket;
        m_nRecvDataSize = recvDataSize;
        // One byte more than the header; the header reads fill offsets 0 to HEADER_SIZE-1.
        m_btHeaderBuff = new byte[DSPacket.HEADER_SIZE + 1];
        m_HeaderByteBuffer = ByteBuffer.wrap(m_btHeaderBuff);
        // Twelve bytes, of which the 11-byte image header of each chunk is read.
        m_btImgHeaderBuff = new byte[12];
        m_btRecvBuffer = new byte[(int) m_nRecvDataSize];
        m_RecvByteBuffer = ByteBuffer.wrap(m_btRecvBuffer);
        m_RingBuffer = recvSocketRingBuffer;
        m_ErrorCount = atomicErrorCount;

        try {
            // If opening or registering fails, the selector is closed and left null, and Stop then
            // skips the wakeup and close.
            m_Selector = Selector.open();
            m_Socket.register(m_Selector, SelectionKey.OP_READ);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (m_Selector != null) m_Selector.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            m_Selector = null;
        }
    }

    public boolean Start() {
        // Returns false while a run is in progress; after the thread has ended, Thread.start
        // throws, and the catch turns that into false as well.
        if (this.m_bRunning == true) {
            return false;
        }
        try {
            m_bThreadKilled = false;
            m_bRunning = true;
            this.start();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void Stop() {
        this.m_bRunning = false;

        try {
            if (m_Selector != null) {
                // Wakes a blocked select so run can see m_bRunning cleared without waiting for
                // data.
                m_Selector.wakeup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (m_bThreadKilled == false) {
            try {
                // Waits at most three seconds; if run has not finished by then, Stop goes on and
                // closes the selector anyway.
                this.join(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (m_Selector != null) m_Selector.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The buffers are released after the join; this instance cannot run again, since Start
        // fails on a finished thread.
        m_HeaderByteBuffer = null;
        m_RecvByteBuffer = null;
        m_btRecvBuffer = null;
        m_btHeaderBuff = null;
        m_btEndianBuff = null;
    }

    @Override
    public void run() {
        int nRead = 0;
        long dwDataSize = 0;
        int nTotRecv = 0;
        int nImgSize = 0;
        byte btCommand = 0;

        // Logs a bad marker once, then stays quiet until a valid header resets the flag, so a
        // misaligned stream does not flood the log.
        boolean bWriteHRErrorLog = true;

        // Both objects are refilled for every packet and passed by reference to the callback or
        // ring buffer.
        DSPacket pPacket = new DSPacket();
        DSImagePacket pImagePacket = new DSImagePacket();

        while (this.m_bRunning == true && Global.g_bWantClose == false) {
            try {
                // A socket that is not readable sends the loop straight back without counting an
                // error.
                if (!SocketUtility.IsSocketReadable(m_Selector)) {
                    continue;
                }
                // The marker bytes are read separately; nRead ends as the result of the second
                // read, or of the first if that did not return 1.
                nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 0, 1, m_usHeaderReadTimeout);
                if (nRead == 1) {
                    nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 1, 1, m_usHeaderReadTimeout);
                }
                // Packet starts with the marker bytes 0x12 0xFF
                if (nRead != 1 || m_btHeaderBuff[0] != 18 || (m_btHeaderBuff[1] & 0xFF) != 255) {
                    if (bWriteHRErrorLog) {
                        VOALogger.error("DSRecvSocketThread",
                                "run",
                                String.format("Invalid packet header (HdrDef1: 0x%02X%02X)", m_btHeaderBuff[0], m_btHeaderBuff[1]));
                        bWriteHRErrorLog = false;
                    }
                } else {
                    // Reads the rest of the header, starting at offset 2 right after the marker.
                    nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 2, DSPacket.HEADER_SIZE - 2, m_usHeaderReadTimeout);
                    if (nRead == DSPacket.HEADER_SIZE - 2) {
                        // Fills pPacket from the raw header bytes, using m_btEndianBuff as
                        // scratch.
                        DSPacket.splitHeader(pPacket, m_btHeaderBuff, m_btEndianBuff);
                        dwDataSize = pPacket.dwDataSize;
                        btCommand = pPacket.btCommand;

                        // A command outside 0..7 or a user type outside 0..2 skips the packet
                        // without reading a payload and without counting an error.
                        if (btCommand < 0 || btCommand > 7 || pPacket.btUserType < 0 || pPacket.btUserType > 2) {
                            continue;
                        }
                        // A command 2 packet is accepted only with image type 1 or 2.
                        if (btCommand == 2 && pPacket.btImgType != 2 && pPacket.btImgType != 1) {
                            continue;
                        }

                        try {
                            // Image type 2 keeps a 623-byte prefix in front of the image data
                            if (btCommand == 2 && pPacket.btImgType == 2) {
                                // Example: with capacity 1000, an image type 2 packet with
                                // dwDataSize 5000 needs 623 + 5000 = 5623 bytes, so the buffer
                                // becomes 5624 bytes; the extra byte keeps dwDataSize strictly
                                // below the length tested further down.
                                if (this.m_nRecvDataSize < 623 + dwDataSize) {
                                    this.m_nRecvDataSize = 623 + dwDataSize + 1;
                                    m_RecvByteBuffer = null;
                                    m_btRecvBuffer = null;

                                    m_btRecvBuffer = new byte[(int) this.m_nRecvDataSize];
                                    m_RecvByteBuffer = ByteBuffer.wrap(m_btRecvBuffer);
                                }
                            } else if (this.m_nRecvDataSize < dwDataSize) {
                                // Same growth rule without the prefix: capacity becomes dwDataSize
                                // + 1, so the strict size check below passes.
                                this.m_nRecvDataSize = (dwDataSize + 1);
                                m_RecvByteBuffer = null;
                                m_btRecvBuffer = null;

                                m_btRecvBuffer = new byte[(int) this.m_nRecvDataSize];
                                m_RecvByteBuffer = ByteBuffer.wrap(m_btRecvBuffer);
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            // On a failed allocation the capacity is zeroed, so the next packet of
                            // any positive size forces a fresh allocation.
                            this.m_nRecvDataSize = 0;
                            continue;
                        }

                        // A zero payload, or one not below the buffer length, skips the payload
                        // reads and falls to the header-only branch below.
                        if (dwDataSize > 0 && dwDataSize < m_btRecvBuffer.length) {
                            if (pPacket.btCommand == 2) {
                                nTotRecv = 0;
                                // Reads image chunks until their running total, headers included,
                                // reaches dwDataSize; each chunk is delivered as soon as it is
                                // read.
                                while (true) {
                                    nImgSize = 0;
                                    // Each chunk begins with an 11-byte image header; a short read
                                    // ends the packet.
                                    nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_btImgHeaderBuff, 11, m_usHeaderReadTimeout);
                                    if (nRead != 11) {
                                        break;
                                    }
                                    // nTotRecv counts header bytes as well as image bytes, so
                                    // dwDataSize covers both.
                                    nTotRecv += 11;
                                    DSImagePacket.splitHeader(pImagePacket, m_btImgHeaderBuff, m_btEndianBuff);
                                    nImgSize = pImagePacket.nSize;

                                    // A chunk is accepted only with a positive size no larger than
                                    // the whole payload and a positive width and height; otherwise
                                    // the error below is logged and the packet ends.
                                    if (nImgSize > 0 && nImgSize <= dwDataSize && pImagePacket.usWidth > 0 && pImagePacket.usHeight > 0) {
                                        if (pPacket.btImgType == 2) {
                                            // Image type 2 data lands after the 623-byte prefix
                                            // through the ByteBuffer and is delivered with length
                                            // nImgSize + 623; apart from byte 0, which is cleared
                                            // after each packet, this method does not write the
                                            // prefix.
                                            nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_RecvByteBuffer, 623, nImgSize, m_usDataReadTimeout);
                                            if (nRead != nImgSize) {
                                                String errString = String.format("Image read failed (size: %d != %d )", nRead, nImgSize);
                                                VOALogger.error("DSRecvSocketThread",
                                                        "run",
                                                        errString);
                                                break;
                                            }
                                            nTotRecv += nImgSize;
                                            // Example: dwDataSize 2000 holding two chunks of 989
                                            // bytes gives 11 + 989 = 1000 after the first, so
                                            // bReflesh is false and the loop reads the next chunk;
                                            // the second brings the total to 2000, so bReflesh is
                                            // true and the loop ends.
                                            if (nTotRecv < dwDataSize) {
                                                pPacket.bReflesh = false;
                                                if (m_bRecvDataDirectPrcs && m_Callback != null) {
                                                    m_Callback.onReceived(m_btRecvBuffer, nImgSize + 623, pPacket, pImagePacket);
                                                } else if (m_RingBuffer != null) {
                                                    m_RingBuffer.add(m_btRecvBuffer, nImgSize + 623, pPacket, pImagePacket, false);
                                                }
                                                continue;
                                            } else {
                                                pPacket.bReflesh = true;
                                                if (m_bRecvDataDirectPrcs && m_Callback != null) {
                                                    m_Callback.onReceived(m_btRecvBuffer, nImgSize + 623, pPacket, pImagePacket);
                                                } else if (m_RingBuffer != null) {
                                                    m_RingBuffer.add(m_btRecvBuffer, nImgSize + 623, pPacket, pImagePacket, false);
                                                }
                                            }
                                            break;
                                        }

                                        // Image type 1 data is read into the start of the buffer,
                                        // with no prefix.
                                        nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_btRecvBuffer, nImgSize, m_usDataReadTimeout);
                                        if (nRead != nImgSize) {
                                            String errString = String.format("Image read failed (size: %d != %d )", nRead, nImgSize);
                                            VOALogger.error("DSRecvSocketThread",
                                                    "run",
                                                    errString);
                                            break;
                                        }
                                        nTotRecv = nTotRecv + nImgSize;

                                        // Same last-chunk rule as for image type 2: bReflesh is
                                        // true only on the chunk that brings the total to
                                        // dwDataSize or beyond.
                                        if (nTotRecv < dwDataSize) {
                                            pPacket.bReflesh = false;
                                            if (m_bRecvDataDirectPrcs && m_Callback != null) {
                                                m_Callback.onReceived(m_btRecvBuffer, nImgSize, pPacket, pImagePacket);
                                            } else if (m_RingBuffer != null) {
                                                m_RingBuffer.add(m_btRecvBuffer, nImgSize, pPacket, pImagePacket, false);
                                            }
                                            continue;
                                        }
                                        pPacket.bReflesh = true;
                                        if (m_bRecvDataDirectPrcs && m_Callback != null) {
                                            m_Callback.onReceived(m_btRecvBuffer, nImgSize, pPacket, pImagePacket);
                                        } else if (m_RingBuffer != null) {
                                            m_RingBuffer.add(m_btRecvBuffer, nImgSize, pPacket, pImagePacket, false);
                                        }
                                        break;
                                    }
                                    // Reached only when the image header fails the size or
                                    // dimension check.
                                    VOALogger.error("DSRecvSocketThread",
                                            "run",
                                            String.format("Invalid image  data size (size: %d)", nImgSize));
                                    break;
                                }
                            } else {
                                // Non-image commands read the whole payload in one call; a short
                                // read drops the packet without logging, and nRead then decides
                                // below whether an error is counted.
                                nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_btRecvBuffer, (int) dwDataSize, m_usDataReadTimeout);
                                if (nRead == dwDataSize) {
                                    if (m_bRecvDataDirectPrcs && m_Callback != null) {
                                        m_Callback.onReceived(m_btRecvBuffer, (int) dwDataSize, pPacket, null);
                                    } else if (m_RingBuffer != null) {
                                        m_RingBuffer.add(m_btRecvBuffer, (int) dwDataSize, pPacket, false);
                                    }
                                }
                            }
                        } else if (pPacket.btCommand == 4 || pPacket.btCommand == 3 || pPacket.btCommand == 6) {
                            // Commands 3, 4 and 6 without a payload are delivered as header-only
                            // packets with a null buffer and length 0.
                            if (m_bRecvDataDirectPrcs && m_Callback != null) {
                                m_Callback.onReceived(null, 0, pPacket, null);
                            } else if (m_RingBuffer != null) {
                                m_RingBuffer.add(null, 0, pPacket, false);
                            }
                        }
                        m_btRecvBuffer[0] = 0;
                        // A valid header turns the bad-marker log back on.
                        bWriteHRErrorLog = true;
                    }
                }
                // Only a read returning zero or less counts as a failure; a short positive read
                // ends the packet without adding to the count.
                if (nRead <= 0) {
                    m_ErrorCount.addAndGet(1);
                }
                // Successful reads do not lower the count in this class, so eleven failures spread
                // over any length of time trigger a reconnect.
                if (m_ErrorCount.get() > 10) {
                    VOALogger.error("DSRecvSocketThread",
                            "run",
                            String.format("Socket receive failed (%d), count=%d", nRead, m_ErrorCount.get()));

                    m_ErrorCount.set(0);
                    if (Global.g_bWantClose == false && Global.g_pDesktopShareSidebar != null) {
                        // Asks the sidebar's reconnect handler to act, unless the application is
                        // closing; the loop then exits either way.
                        Global.g_pDesktopShareSidebar.m_hDSSocketReconnect.sendEmptyMessage(0);
                    }
                    break;
                }
                continue;
            } catch (Exception e) {
                // Exceptions are printed and the loop goes on; they do not add to the error count.
                e.printStackTrace();
            }
        }
        // Marks the loop as finished so a later Stop does not wait in join.
        m_bThreadKilled = true;

        if (StartupParam.m_bDebugMode == true) {
            VOALogger.info("DSRecvSocketThread", "Thread", "Terminated...");
        }
    }

    /**
     * run checks the callback at each delivery, so while it is null, packets go to the ring
     * buffer.
     */
    public void setRecvSocketCallback(DSRecvSocketCallback p_Callback) {
        m_Callback = p_Callback;
    }
}
