package com.selvevo.VideoOffice.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.selvevo.VideoOffice.Global;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmdSocketThreadTest {

    static class Recorder extends VONetManager {
        final List<String> sendTimes = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch latch = new CountDownLatch(2);
        volatile Thread handlerThread;

        Recorder() { super(null); }

        @Override public void VoCmdHandler_SALIVE2(Packet p) {
            handlerThread = Thread.currentThread();
            sendTimes.add(((PacketSALIVE2) p).SendTime);
            super.VoCmdHandler_SALIVE2(p);
            latch.countDown();
        }
    }

    private ServerSocketChannel server;
    private SocketChannel peer;
    private CmdSocketThread thread;
    private Recorder vo;

    @Before
    public void setUp() throws Exception {
        vo = new Recorder();
        Global.g_pVOManager = vo;
        Global.g_bConfClose = false;
        Global.g_MyTSockH = "77";
        server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        SocketChannel client = SocketUtility.Connect((InetSocketAddress) server.getLocalAddress(), 3000, true, false);
        assertNotNull(client);
        peer = server.accept();
        thread = new CmdSocketThread(null, client);
        assertTrue(thread.Start());
    }

    @After
    public void tearDown() throws Exception {
        thread.Stop();
        peer.close();
        server.close();
        Global.g_pVOManager = null;
        Global.g_MyTSockH = null;
    }

    @Test
    public void messagesSplitAcrossReadsReachTheHandlerOffTheUiThread() throws Exception {
        String[] pieces = { "SALIVE2\b77\b1\b10", "00\tSALI", "VE2\b77\b2\b2000\t" };
        for (String piece : pieces) {
            peer.write(ByteBuffer.wrap(piece.getBytes(StandardCharsets.UTF_8)));
            Thread.sleep(50);
        }

        assertTrue(vo.latch.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("1000", "2000"), vo.sendTimes);
        assertNotSame(Looper.getMainLooper().getThread(), vo.handlerThread);
        assertTrue(!thread.IsSocketTimeout());
    }

    @Test
    public void queuedAndDirectCommandsAreWrittenWhole() throws Exception {
        thread.SendCommandDirect("COA\b1\t");
        PacketManager.getInstance().getCmdSocketBuffer().add("CALIVE2\b77\b9\t", true);

        String expected = "COA\b1\tCALIVE2\b77\b9\t";
        ByteBuffer in = ByteBuffer.allocate(64);
        peer.configureBlocking(false);
        long deadline = System.currentTimeMillis() + 5000;
        while (in.position() < expected.length() && System.currentTimeMillis() < deadline) {
            if (peer.read(in) == 0) Thread.sleep(10);
        }
        assertEquals(expected, new String(in.array(), 0, in.position(), StandardCharsets.UTF_8));
    }
}
