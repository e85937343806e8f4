package com.selvevo.VideoOffice.Whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selvevo.VideoOffice.Authority;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;

/**
 * The whiteboard socket against a loopback server: what a pen stroke on the view sends, and what
 * received frames do to the current page.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardSocketTest {

    private static final long PAGE_ID = 3000000001L;    // above 2^31

    private ServerSocketChannel server;
    private Socket peer;
    private SocketWBThread wb;

    @Before
    public void setUp() throws Exception {
        server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        Global.g_pStartupParam = new StartupParam(null);
        Global.g_pStartupParam.mwAddress = (InetSocketAddress) server.getLocalAddress();
        Global.g_nProductVersion = 3;
        Global.g_MyTSockH = "77";
        Global.g_nMySocketH = 77;
        Global.g_MyAuthority = new Authority(true);

        wb = new SocketWBThread();
        assertTrue(wb.Connect());
        assertTrue(wb.Start());
        Global.g_pSocketWBThread = wb;
        peer = server.accept().socket();
        peer.setSoTimeout(5000);
        peer.getOutputStream().write("WSOK\t".getBytes("US-ASCII"));
    }

    @After
    public void tearDown() throws Exception {
        wb.Stop();
        Global.g_pSocketWBThread = null;
        Global.g_pStartupParam = null;
        Global.g_MyAuthority = null;
        Global.g_MyTSockH = null;
        Global.g_nMySocketH = 0;
        peer.close();
        server.close();
    }

    @Test
    public void penStrokeOnViewSendsWmtThenWltInPageCoordinates() throws Exception {
        WBGlobal.g_RoomNO = "5";
        WBGlobal.g_DocID = "10";
        WBGlobal.g_PageID = Long.toString(PAGE_ID);
        WBGlobal.g_nJpegWidth = 793;
        WBGlobal.g_nJpegHeight = 606;
        WBGlobal.g_CurrentPageInfo = new PacketMDPI();
        WBGlobal.g_bDrawOk = true;
        WBGlobal.g_nDrawSelect = 0;
        WBGlobal.g_nDrawColor = 0x00FF00;
        WBGlobal.g_nDrawPenWidth = 3;
        WBGlobal.g_bTransMaskPen = true;

        // twice the page size: the page is fitted at scale 2
        WhiteboardView view = new WhiteboardView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1586, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1212, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1586, 1212);
        assertEquals(1586, VideoParameter.g_nWBDisplayWidth);

        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 260, 140, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 260, 140, 0));

        WBPacket header = new WBPacket();
        String wmt = readFrame(header);
        assertEquals(PAGE_ID, header.nPageID);
        assertEquals(3, header.nDataType);
        String shape = Integer.toString(WBGlobal.g_nLastDrawShapeNum - 1);
        assertEquals("WMT\b5\b77\b77\b" + 0x00FF00 + "\b3\b100\b50\bTrue\b" + shape + "\t", wmt);
        assertEquals("WLT\b5\b77\b77\b" + 0x00FF00 + "\b3\b100\b50\b130\b70\b" + shape + "\t", readFrame(header));
        // the stroke is also drawn here: the first point and one segment
        assertEquals(2, WBGlobal.g_CurrentPageInfo.drawDataList.size());
    }

    @Test
    public void receivedWmtAndWltAddPenItemsToTheirPage() throws Exception {
        PacketMDPI page = announcePage();
        sendFrame(PAGE_ID, "WMT\b5\b12\b12\b255\b4\b30\b40\bFalse\b9\t");
        sendFrame(PAGE_ID, "WLT\b5\b12\b12\b255\b4\b30\b40\b35\b48\b9\t");

        ArrayList<WBData> items = waitForItems(page, 2);
        WBData first = items.get(0);
        WBData line = items.get(1);
        assertTrue(first.bStart);
        assertEquals(30, first.nPosX);
        assertEquals(1, first.nDataCount);
        assertEquals(false, first.bTransMaskPen);
        assertEquals(12, line.nTextSockH);
        assertEquals(35, line.nPosX);
        assertEquals(48, line.nPosY);
        // a segment takes the marker setting of its stroke's first point
        assertEquals(false, line.bTransMaskPen);
    }

    @Test
    public void frameWithWrongPacketMarksIsDropped() throws Exception {
        PacketMDPI page = announcePage();

        // a WMT behind a header with a wrong second mark; its text is a whole number of header
        // lengths, so the receiver reads it as further (invalid) headers and stays in step
        String text = "WMT\b5\b12\b12\b255\b4\b1\b2\bTrue\b9";
        while ((text.length() + 1) % 36 != 0) text += "0";
        byte[] payload = (text + "\t").getBytes("US-ASCII");
        WBPacket bad = new WBPacket();
        bad.nPacketDef2 = 0x0000FF04;
        bad.nDataSize = payload.length;
        bad.nPageID = PAGE_ID;
        writeFrame(bad, payload);

        sendFrame(PAGE_ID, "WMT\b5\b12\b12\b255\b4\b30\b40\bTrue\b10\t");
        ArrayList<WBData> items = waitForItems(page, 1);
        Thread.sleep(200);
        assertEquals(1, page.drawDataList.size());
        assertEquals(30, items.get(0).nPosX);
    }

    @Test
    public void headerDeclaringMoreDataThanAnArrayCanHoldLeavesTheReceiverRunning() throws Exception {
        WBPacket huge = new WBPacket();
        huge.nDataSize = Integer.MAX_VALUE - 1;
        writeFrame(huge, new byte[0]);

        receivedWmtAndWltAddPenItemsToTheirPage();
    }

    @Test
    public void messagesQueuedWhileOneIsSentLeaveItIntact() throws Exception {
        WBSocketRingBuffer buffer = new WBSocketRingBuffer(1024, 20, 0);    // as SocketWBThread makes it
        WBPacket header = new WBPacket();
        buffer.add("WINIT\b5\b77\b77\t", header, false);
        WBRingBufferItem sending = (WBRingBufferItem) buffer.del(true);
        // twenty strokes queued while the sender thread still writes the first item
        for (int i = 0; i < 20; i++) buffer.add("WLT\b5\b77\b77\b255\b3\b1\b2\b3\b4\b9\t", header, false);
        assertEquals("WINIT\b5\b77\b77\t", new String(sending.data, 0, sending.nSize, "US-ASCII"));
    }

    // MDDIB and MDPI make PAGE_ID a known page of document 10
    private PacketMDPI announcePage() throws Exception {
        sendFrame(0, "MDDIB\b5\b1\b10\b" + Utility.base64Encoding("wb") + "\b1\b1\b1\b\b\b\b1\t");
        sendFrame(PAGE_ID, "MDPI\b5\b1\b10\b" + PAGE_ID + "\b" + Utility.base64Encoding("~slide# 001")
                + "\b100\b1\b1\b1\b0\b0\b0\t");
        long end = System.currentTimeMillis() + 5000;
        while (wb.GetPageInfo(PAGE_ID) == null && System.currentTimeMillis() < end) Thread.sleep(10);
        return wb.GetPageInfo(PAGE_ID);
    }

    private ArrayList<WBData> waitForItems(PacketMDPI page, int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (page.drawDataList.size() < count && System.currentTimeMillis() < end) Thread.sleep(10);
        synchronized (page.drawDataList) {
            assertEquals(count, page.drawDataList.size());
            return new ArrayList<>(page.drawDataList);
        }
    }

    private void sendFrame(long pageId, String text) throws Exception {
        byte[] payload = text.getBytes("US-ASCII");
        WBPacket header = new WBPacket();
        header.nSenderID = 12;
        header.nDataSize = payload.length;
        header.nRoomID = 5;
        header.nDocID = 10;
        header.nPageID = pageId;
        writeFrame(header, payload);
    }

    private void writeFrame(WBPacket header, byte[] payload) throws Exception {
        byte[] head = new byte[36];
        WBPacket.makeHeader(header, head, new byte[4]);
        OutputStream out = peer.getOutputStream();
        out.write(head);
        out.write(payload);
        out.flush();
    }

    private String readFrame(WBPacket header) throws Exception {
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] head = new byte[36];
        in.readFully(head);
        WBPacket.splitHeader(header, head, new byte[4]);
        byte[] text = new byte[(int) header.nDataSize];
        in.readFully(text);
        return new String(text, "US-ASCII");
    }
}
