/*
 * Runs one receiving thread per audio or video SocketChannel. It first waits for a single 0x09
 * start byte, then repeatedly reads a header code byte, the rest of the header and the payload,
 * and hands each complete packet to ProcessAVData. ProcessAVData routes the packet to a
 * ChannelView or to Global.g_pMediaPlayer. Read failures are counted in an AtomicInteger shared
 * with the creator, and they drive reconnect requests to Global.g_pMediaNetManager. Callers
 * construct the thread, call Start once, and call Stop to end it. Stop wakes the selector, waits
 * for run to finish, and then drops the buffers.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.VideoConfMain;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class AVRecvSocketThread extends Thread {

    private SocketChannel				m_Socket		= null;
    private Selector					m_Selector		= null;

    /**
     * Shared with the creator. A positive value tells run that a successful payload should report
     * recovery to the network manager.
     */
    private AtomicInteger				m_ErrorCount	= null;

    private ByteBuffer					m_RecvByteBuffer	= null;
    private ByteBuffer					m_HeaderByteBuffer	= null;

    private byte[]						m_btRecvBuffer		= null;
    private byte[]						m_btEachBuffer      = null;
    /**
     * Passed to AVHeader.splitHeader on every header.
     */
    private byte[]						m_btEndianBuff		= new byte[4];
    /**
     * One byte longer than the header. It is filled from index 0 with the code byte and then from
     * index 1 with the remaining header_size-1 bytes.
     */
    private byte[]						m_btHeaderBuff		= null;

    private boolean						m_bIsVideo			= false;

    /**
     * Set at the end of run so that Stop can skip its join once the thread has finished.
     */
    private volatile boolean			m_bThreadKilled		= false;
    private volatile boolean			m_bRunning			= false;

    /**
     * Tick of the last fully read header. Start also sets it so the value is fresh before any
     * packet arrives.
     */
    private long						m_dwLastRecvTime	= 0;

    /**
     * Starts at nMaxVideoSize and only grows, when a header announces a larger payload.
     */
    private int							m_nRecvDataSize     = 0;


    AVRecvSocketThread(SocketChannel socket, boolean bIsVideo, int nMaxVideoSize, AtomicInteger nErrorCount)
    {
        int header_size = bIsVideo ? AVHeader.VIDEO_HEADER_SIZE : AVHeader.AUDIO_HEADER_SIZE;

        this.m_Socket = socket;
        this.m_bIsVideo = bIsVideo;
        this.m_nRecvDataSize = nMaxVideoSize;

        this.m_btHeaderBuff = new byte[header_size+1];
        this.m_HeaderByteBuffer = ByteBuffer.wrap(this.m_btHeaderBuff);

        this.m_ErrorCount = nErrorCount;

        // If opening or registering fails, m_Selector stays null. Stop and the final close in run
        // check for that.
        try {
            m_Selector = java.nio.channels.Selector.open();
            m_Socket.register(m_Selector, SelectionKey.OP_READ);
        }
        catch(Exception ex){
            ex.printStackTrace();
            m_Selector = null;
        }
    }

    public long GetLastRecvTime()
    {
        return m_dwLastRecvTime;
    }

    /**
     * Audio payloads are bundles: nPacketCount entries, each made of a one-byte length followed by
     * that many bytes. Each entry is copied into m_btEachBuffer and delivered with cPacketCount
     * forced to 1. Video and media payloads are passed whole from m_btRecvBuffer.
     */
    void ProcessAVData(AVHeader pHeader, int dwSize)
    {
        int		nPayloadLen = 0;

        VideoConfMain pMain = Global.g_pVideoMain;

        if(pMain == null) return;

        int nPartyID = pHeader.nTextSockH;

        if (pHeader.cPackDef1 == AVHeader.AUDIO_HEADER_CODE) {

            short cIndex = pHeader.cIndex;
            short nPacketCount = pHeader.cPacketCount;
            // The header is shared and gets rewritten per entry, so the original index, count and
            // timestamp are saved first.
            long lTimeStamp = pHeader.lTimeStamp;

            int nCurrentPos = 0;
            pHeader.cPacketCount = 1;

            for (int nCount=0; nCount<nPacketCount; nCount++){
                // Bundled packets are spaced 20ms apart, ending at the header timestamp
                if (lTimeStamp > 40) {
                    // Example: header timestamp 1000 with 3 packets gives 960, 980 and 1000. When
                    // the timestamp is 40 or less it is left unchanged.
                    pHeader.lTimeStamp = lTimeStamp - (((nPacketCount-1)-nCount)*20);
                }
                nPayloadLen = (m_btRecvBuffer[nCurrentPos++] & 0xFF);
                // A length of zero, or one not below the buffer size, skips the entry. Only the
                // length byte has been consumed at that point.
                if (nPayloadLen <= 0 || nPayloadLen >= m_nRecvDataSize ){
                    continue;
                }
                if (nCurrentPos + nPayloadLen > dwSize){
                    continue;
                }

                System.arraycopy(m_btRecvBuffer, nCurrentPos, m_btEachBuffer, 0, nPayloadLen);

                pHeader.nDataSize = nPayloadLen;

                nCurrentPos += nPayloadLen;

                // Indexes 1 to 254 go to the party's ChannelView, 255 goes to the media player,
                // and 0 is dropped.
                if(cIndex > 0 && cIndex < 255)
                {
                    ChannelView pView = (ChannelView)Global.g_pVideoMain.GetChannelView(nPartyID);

                    if(pView != null)
                    {
                        pView.OnRemoteAudioData(m_btEachBuffer, pHeader.nDataSize, pHeader, nPacketCount);
                    }
                }
                else if (cIndex == 255)
                {
                    if(Global.g_pMediaPlayer != null)
                        Global.g_pMediaPlayer.OnRemoteAudioData(m_btEachBuffer, nPayloadLen, pHeader, nPacketCount);
                }
            }
        } else if (pHeader.cPackDef1 == AVHeader.VIDEO_HEADER_CODE) {

            ChannelView pView = (ChannelView)pMain.GetChannelView(nPartyID);

            // Video is dropped for an unknown party or for a view whose video index is at or above
            // Global.g_nMaxVideoCount.
            if (pView == null || !(pView.GetVideoIndex() < Global.g_nMaxVideoCount)){
                return;
            }

            pView.OnRemoteVideoData(m_btRecvBuffer, pHeader.nDataSize, pHeader);

        } else if (pHeader.cPackDef1 == AVHeader.MEDIA_HEADER_CODE) {
            if (Global.g_pMediaPlayer == null) {
                return;
            }
            Global.g_pMediaPlayer.OnRemoteVideoData(m_btRecvBuffer, pHeader.nDataSize, pHeader);
        }
    }

    /**
     * Returns false if already running or if starting the thread throws. It resets the shared
     * error count and the receive time before run begins.
     */
    public boolean Start() {
        if (this.m_bRunning)
            return false;

        try {

            if (m_ErrorCount != null) m_ErrorCount.set(0);
            m_dwLastRecvTime = Global.GetTickCount();
            this.m_bThreadKilled = false;
            this.m_bRunning = true;

            this.start();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Clearing m_bRunning ends both loops in run. wakeup makes a blocked selector return so the
     * flag is seen. The join is bounded to 3 seconds, and the buffers are released only after
     * that.
     */
    public void Stop(){
        this.m_bRunning = false;

        try{
            if(m_Selector != null) m_Selector.wakeup();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        if(!m_bThreadKilled)
        {
            try{
                this.join(3000);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        try{
            if(m_Selector != null) m_Selector.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        m_HeaderByteBuffer = null;
        m_RecvByteBuffer = null;
        m_btRecvBuffer = null;
        m_btEachBuffer = null;
        m_btHeaderBuff = null;
        m_btEndianBuff = null;
    }

    @Override
    public void run()
    {
        if (Global.g_bChangeThreadPrioty)
        {
            // Only the audio thread is raised to urgent audio priority, and only when
            // Global.g_bChangeThreadPrioty is set.
            if (! m_bIsVideo){
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            }
        }

        AVHeader header = new AVHeader(m_bIsVideo);
        int    header_size = m_bIsVideo ? AVHeader.VIDEO_HEADER_SIZE : AVHeader.AUDIO_HEADER_SIZE;

        int rc;
        try {
            m_btRecvBuffer = new byte[m_nRecvDataSize];
            m_btEachBuffer = new byte[m_nRecvDataSize];
            m_RecvByteBuffer = ByteBuffer.wrap(this.m_btRecvBuffer);
            // A limit of 1 makes each read fetch at most one byte. rewind resets the position so
            // the next byte overwrites index 0 until 0x09 arrives.
            m_RecvByteBuffer.limit(1);

            // Wait for the 0x09 start byte before parsing packets
            while (m_bRunning)
            {
                rc = m_Socket.read(m_RecvByteBuffer);
                if (rc == 1) {
                    byte first_byte = m_RecvByteBuffer.get(0);
                    if (first_byte == 0x09)
                        break;
                    m_RecvByteBuffer.rewind();

                } else if (rc < 0) {

                    m_ErrorCount.addAndGet(1);
                    VOALogger.error("AVRecvSocketThread", "run", String.format("Dummy header receive failed (%d), count=%d", rc, m_ErrorCount.get()));

                    if (!Global.g_bWantClose && !Global.g_bConfClose){
                        if (Global.g_pMediaNetManager != null)
                            if (m_bIsVideo) {
                                Global.g_pMediaNetManager.VideoSocketReconnect(true, 0, true);
                            } else {
                                Global.g_pMediaNetManager.AudioSocketReconnect(true, 0, true);
                            }
                    }
                    m_bRunning = false;
                    break;

                } else {
                    // No byte was available, so the loop sleeps briefly instead of spinning.
                    Utility.Sleep(this, 1);
                }
            }

        } catch (IOException e) {
            // An IOException leaves m_bRunning unchanged, so the main loop may still run without
            // the start byte having been seen.
            e.printStackTrace();
        }

        // Exceptions inside an iteration are printed and the loop continues. Only m_bRunning or
        // the global close flags end it.
        while(m_bRunning && (!Global.g_bWantClose && !Global.g_bConfClose))
        {

            try{

                if(SocketUtility.IsSocketReadable(m_Selector))
                {
                    int    nRead = 0;
                    boolean  bError = false;

                    nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 0, 1, 0);

                    // A first byte that is not one of the three codes is discarded without
                    // counting as an error. The stream is resynchronized one byte at a time.
                    if(nRead == 1 && (m_btHeaderBuff[0] == AVHeader.VIDEO_HEADER_CODE || m_btHeaderBuff[0] == AVHeader.AUDIO_HEADER_CODE || m_btHeaderBuff[0] == AVHeader.MEDIA_HEADER_CODE)) {

                        // Continue Reading
                        nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 1, header_size-1, 0);
                        if (nRead == (header_size - 1)){

                            AVHeader.splitHeader(header, m_btHeaderBuff, m_btEndianBuff, m_bIsVideo);
                            int nDataSize = header.nDataSize;

                            m_dwLastRecvTime = Global.GetTickCount();

                            if(nDataSize <= 0)
                            {
                                VOALogger.error("AVRecvSocketThread", "run",
                                        String.format("[%s] Invalid packet header (TextSockH: %d, HdrDef1: 0x%02X, nDataSize: %d)",
                                                (m_bIsVideo ? "V" : "A"), header.nTextSockH, m_btHeaderBuff[0], nDataSize));

                                bError = true;
                            }

                            if(!bError) {

                                if (m_bIsVideo) {

                                    // Rejects negative frame types or sizes, a longer side above
                                    // 1920, and payloads above Define.MAX_DEC_VIDEO_BUFFER_SIZE.
                                    // Example: 1080x1920 passes, but 2560x1440 and 1080x2000 fail.
                                    if(header.cFrameType<0
                                            || (header.nHeight<0)
                                            || (header.nWidth<0)
                                            || (header.nWidth >= header.nHeight && header.nWidth > 1920)
                                            || (header.nWidth < header.nHeight && header.nHeight > 1920)
                                            || nDataSize > Define.MAX_DEC_VIDEO_BUFFER_SIZE)
                                    {
                                        bError = true;
                                    }
                                }

                            }

                            if(!bError)
                            {
                                // Grow the receive buffer for larger payloads
                                if(m_nRecvDataSize < nDataSize)
                                {
                                    // One extra byte keeps nDataSize strictly below the array
                                    // length, which the check that follows requires. Example: a
                                    // buffer of 1000 and a payload of 1500 gives a new buffer of
                                    // 1501.
                                    m_nRecvDataSize = nDataSize + 1;

                                    m_RecvByteBuffer = null;
                                    m_btRecvBuffer = null;

                                    try {
                                        m_btRecvBuffer = new byte[m_nRecvDataSize];
                                        m_RecvByteBuffer = ByteBuffer.wrap(m_btRecvBuffer);

                                    } catch (Exception e) {

                                        // Resetting the size to 0 makes the next non-empty header
                                        // trigger another allocation attempt.
                                        m_nRecvDataSize = 0;
                                        bError = true;
                                    }
                                }

                                if(!bError && nDataSize > 0 && nDataSize < m_btRecvBuffer.length)
                                {
                                    nRead = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_RecvByteBuffer, nDataSize, 0);
                                    if(nRead == nDataSize)
                                    {
                                        ProcessAVData(header, nDataSize);

                                        // A successful packet after earlier failures tells the
                                        // manager the socket has recovered, with a first argument
                                        // of false, and clears the count.
                                        if (m_ErrorCount.get() > 0) {
                                            if (Global.g_pMediaNetManager != null)
                                                if (m_bIsVideo) {
                                                    Global.g_pMediaNetManager.VideoSocketReconnect(false, 0, true);
                                                } else {
                                                    Global.g_pMediaNetManager.AudioSocketReconnect(false, 0, true);
                                                }

                                            m_ErrorCount.set(0);
                                        }
                                    }
                                    else
                                    {
                                        VOALogger.error("AVRecvSocketThread", "run",
                                                String.format("[%s] Data read failed (size: %d != %d )", (m_bIsVideo ? "V" : "A"), nRead, nDataSize));
                                    }
                                }

                            }


                        } else {
                            VOALogger.error("AVRecvSocketThread", "run",
                                    String.format("[%s] Header read failed (size: %d != %d )", (m_bIsVideo ? "V" : "A"), nRead, header_size-1));
                        }
                    }

                    // This also covers a failed header or payload read that returned 0 or less. It
                    // does not cover a short positive read.
                    if(nRead <= 0){

                        m_ErrorCount.addAndGet(1);
                        VOALogger.error("AVRecvSocketThread", "run",
                                String.format("[%s] Socket receive failed. (read=%d, count=%d)", (m_bIsVideo ? "V" : "A"), nRead, m_ErrorCount.get()));

                        if (!Global.g_bWantClose && !Global.g_bConfClose){

                            // More than 10 consecutive failures trigger an immediate reconnect
                            // with arguments 0 and true and reset the count. Fewer failures
                            // request one with 30000 and false.
                            if (m_ErrorCount.get() > 10)
                            {
                                VOALogger.error("AVRecvSocketThread", "run",
                                        String.format("[%s] Socket receive failed. Restart... (read=%d, count=%d)", (m_bIsVideo ? "V" : "A"), nRead, m_ErrorCount.get()));

                                m_ErrorCount.set(0);
                                if (Global.g_pMediaNetManager != null)
                                    if (m_bIsVideo) {
                                        Global.g_pMediaNetManager.VideoSocketReconnect(true, 0, true);
                                    } else {
                                        Global.g_pMediaNetManager.AudioSocketReconnect(true, 0, true);
                                    }

                            } else {

                                if (Global.g_pMediaNetManager != null)
                                    if (m_bIsVideo) {
                                        Global.g_pMediaNetManager.VideoSocketReconnect(true, 30000, false);
                                    } else {
                                        Global.g_pMediaNetManager.AudioSocketReconnect(true, 30000, false);
                                    }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        try {
            // Stop may close the selector too. Closing it a second time has no effect.
            if (m_Selector != null) m_Selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set last so that a later Stop skips the join once the loop has exited.
        m_bThreadKilled = true;

        if (StartupParam.m_bDebugMode)
        {
            VOALogger.error("AVRecvSocketThread", "Thread",  (m_bIsVideo ? "[V] Terminated..." : "[A] Terminated...") );
        }

    }

}
