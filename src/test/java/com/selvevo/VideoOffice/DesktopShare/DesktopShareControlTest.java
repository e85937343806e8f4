package com.selvevo.VideoOffice.DesktopShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.PacketManager;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeMain;
import com.selvevo.videoschool.standard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.time.Duration;

/**
 * Watching a remote desktop and taking control of it: SDSS on the command socket opens the sidebar
 * and its desktop-share socket; the test plays the desktop-share server on a loopback socket.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopShareControlTest {

    private ServerSocketChannel server;
    private Socket peer;
    private VideoOfficeMain main;
    private boolean supportRemoteAccess;

    @Before
    public void setUp() throws Exception {
        server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        // uninitialised, onCreate only registers the activity (no startup); the test sets its layout
        Global.g_bGlobalInitialized = false;
        main = Robolectric.buildActivity(VideoOfficeMain.class).setup().get();
        main.setContentView(R.layout.activity_main_no_quit);
        Global.g_pStartupParam = new StartupParam(main);
        Global.g_pStartupParam.dsAddress = (InetSocketAddress) server.getLocalAddress();
        Global.g_pStartupParam.userName = "Kim";
        Global.g_RoomNO = "5";
        Global.g_MyTSockH = "77";
        Global.g_pVOManager = new VONetManager(main);
        supportRemoteAccess = StartupParam.m_bSupportRemoteAccess;
        StartupParam.m_bSupportRemoteAccess = true;
    }

    @After
    public void tearDown() throws Exception {
        if (Global.g_pDesktopShareSidebar != null) Global.g_pDesktopShareSidebar.StopDesktopShare();
        Global.g_pSocketDSManager = null;
        Global.g_pDesktopShareSidebar = null;
        Global.g_pVOManager = null;
        Global.g_pVOMain = null;
        Global.g_pStartupParam = null;
        Global.g_MyTSockH = null;
        StartupParam.m_bSupportRemoteAccess = supportRemoteAccess;
        if (peer != null) peer.close();
        server.close();
    }

    @Test
    public void sdssStartOpensTheSidebarOnAViewerSocketAndStopClosesIt() throws Exception {
        startWatching();
        assertTrue(DesktopShareSidebar.IsOpen());
        assertEquals(View.VISIBLE, main.findViewById(R.id.desktopshare_drawer).getVisibility());

        PacketManager.getInstance().doCommand("SDSS\b5\b12\b" + Utility.base64Encoding("Lee") + "\bSTOP\b0");
        waitFor(() -> Global.g_pDesktopShareSidebar == null);
        assertNull(Global.g_pSocketDSThread);
        assertEquals(-1, peer.getInputStream().read());      // the socket is closed
    }

    @Test
    public void requestedControlTurnsTapsAndKeysIntoPacketsAndIsGivenBack() throws Exception {
        startWatching();
        sendText("SOK\b77");
        sendCursor(40, 30);                            // after the SOK: once it is here, so is the SOK
        waitFor(() -> DSGlobal.g_nCursorX == 40);
        DesktopShareSidebar sidebar = Global.g_pDesktopShareSidebar;

        main.findViewById(R.id.btn_ra_request).performClick();
        DSPacket header = new DSPacket();
        assertEquals("CRR\b" + Utility.base64Encoding("Kim") + "\b77\t", readText(header));
        assertEquals(5, header.nChannel);

        sendText("SRRR\b" + Utility.base64Encoding("Kim") + "\b77\bTRUE");
        waitFor(sidebar::IsCaptureMode);
        shadowOf(Looper.getMainLooper()).idle();
        DSImageView screen = (DSImageView) ((FrameLayout) main.findViewById(R.id.ds_imageview)).getChildAt(0);
        assertTrue(screen.isCaptureMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_keyboard).getVisibility());

        // a tap clicks the remote mouse at the remote cursor
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertMouse(readPacket(header), 1);
        assertMouse(readPacket(header), 2);

        main.findViewById(R.id.btn_esc).performClick();
        assertKey(readPacket(header), 1);
        assertKey(readPacket(header), 2);

        // giving control back, after the confirmation
        main.findViewById(R.id.btn_ra_return).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("CRRL\b" + Utility.base64Encoding("Kim") + "\b77\t", readText(header));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!sidebar.IsCaptureMode());
        assertTrue(!screen.isCaptureMode());
    }

    @Test
    public void twoFingerTapWhoseSecondFingerLiftsFirstRightClicks() throws Exception {
        startWatching();
        Global.g_pDesktopShareSidebar.SetCaptureMode(true);
        shadowOf(Looper.getMainLooper()).idle();
        DSImageView screen = (DSImageView) ((FrameLayout) main.findViewById(R.id.ds_imageview)).getChildAt(0);

        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        screen.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        DSPacket header = new DSPacket();
        assertEquals(1, readPacket(header).btKbdMouseButton);
        assertEquals(1, header.btKbdMouseState);
    }

    @Test
    public void aReconnectDueAfterTheStopOpensNoSocket() throws Exception {
        startWatching();
        DesktopShareSidebar sidebar = Global.g_pDesktopShareSidebar;
        sidebar.StopDesktopShare();

        sidebar.m_hDSSocketReconnect.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);                            // the reconnect task's connect, were it made
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Global.g_pSocketDSThread);
    }

    // SDSS START from another user: the sidebar connects as a viewer (type 2) of the room's channel
    private void startWatching() throws Exception {
        assertTrue(!DesktopShareSidebar.IsOpen());
        PacketManager.getInstance().doCommand("SDSS\b5\b12\b" + Utility.base64Encoding("Lee") + "\bSTART\b0");
        server.configureBlocking(false);
        waitFor(() -> (peer = acceptOne()) != null);
        peer.setSoTimeout(5000);
        DSPacket connect = readPacket(new DSPacket());
        assertEquals(1, connect.btCommand);
        assertEquals(2, connect.btUserType);
        assertEquals(5, connect.nChannel);
        assertNotNull(Global.g_pDesktopShareSidebar);
        waitFor(DesktopShareSidebar::IsOpen);
    }

    private Socket acceptOne() throws Exception {
        java.nio.channels.SocketChannel channel = server.accept();
        if (channel == null) return null;
        channel.configureBlocking(true);
        return channel.socket();
    }

    private static MotionEvent twoFingers(long t, int action) {
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            coords[i].x = 10 + 200 * i;
            coords[i].y = 10;
        }
        return MotionEvent.obtain(t, t + 20, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void assertMouse(DSPacket packet, int state) {
        assertEquals(3, packet.btCommand);
        assertEquals(state, packet.btKbdMouseState);
        assertEquals(40, packet.nCursorX);
        assertEquals(30, packet.nCursorY);
        assertEquals(0, packet.btKbdMouseButton);
    }

    private static void assertKey(DSPacket packet, int state) {
        assertEquals(4, packet.btCommand);
        assertEquals(27, packet.nCursorX);         // the key code travels in the cursor field
        assertEquals(state, packet.btKbdMouseState);
    }

    private void sendText(String text) throws Exception {
        byte[] data = (text + "\t").getBytes("US-ASCII");
        DSPacket packet = new DSPacket();
        packet.btCommand = 7;
        packet.nChannel = 5;
        packet.dwDataSize = data.length;
        byte[] head = new byte[DSPacket.HEADER_SIZE];
        DSPacket.makeHeader(packet, head, new byte[4]);
        OutputStream out = peer.getOutputStream();
        out.write(head);
        out.write(data);
        out.flush();
    }

    private void sendCursor(int x, int y) throws Exception {
        DSPacket packet = new DSPacket();
        packet.btCommand = 6;
        packet.nChannel = 5;
        packet.nCursorX = x;
        packet.nCursorY = y;
        byte[] head = new byte[DSPacket.HEADER_SIZE];
        DSPacket.makeHeader(packet, head, new byte[4]);
        peer.getOutputStream().write(head);
    }

    private String readText(DSPacket header) throws Exception {
        while (readPacket(header).btCommand != 7) { }
        return new String(lastData, "US-ASCII");
    }

    private byte[] lastData;

    // the next packet other than a ping, running the main looper (with its delays) meanwhile
    private DSPacket readPacket(DSPacket header) throws Exception {
        InputStream in = peer.getInputStream();
        while (true) {
            waitFor(() -> in.available() > 0);
            DataInputStream din = new DataInputStream(in);
            byte[] head = new byte[DSPacket.HEADER_SIZE];
            din.readFully(head);
            DSPacket.splitHeader(header, head, new byte[4]);
            lastData = new byte[(int) header.dwDataSize];
            din.readFully(lastData);
            if (header.btCommand != 0) return header;
        }
    }

    interface Condition { boolean met() throws Exception; }

    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
