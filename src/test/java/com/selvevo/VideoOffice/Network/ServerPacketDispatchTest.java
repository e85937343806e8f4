package com.selvevo.VideoOffice.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerPacketDispatchTest {

    /** Notes each packet a handler is given, then runs the real handler. */
    static class Recorder extends VONetManager {
        final List<Packet> seen = new ArrayList<>();

        Recorder() { super(null); }

        @Override public void VoCmdHandler_SUA(Packet p) { seen.add(p); super.VoCmdHandler_SUA(p); }
        @Override public void VoCmdHandler_STU(Packet p) { seen.add(p); super.VoCmdHandler_STU(p); }
        @Override public void VoCmdHandler_SCO(Packet p) { seen.add(p); super.VoCmdHandler_SCO(p); }
        @Override public void VoCmdHandler_SCN(Packet p) { seen.add(p); super.VoCmdHandler_SCN(p); }
    }

    private Recorder vo;

    @Before
    public void setUp() {
        vo = new Recorder();
        Global.g_pVOManager = vo;
        Global.g_bConfClose = false;
        Global.g_MyTSockH = null;
        Global.g_pStartupParam = new StartupParam(null);
        Global.g_pStartupParam.roomTitle = "Weekly";
        PacketManager.getInstance().getCmdSocketBuffer().clear();
    }

    @After
    public void tearDown() {
        Global.g_pVOManager = null;
        Global.g_pStartupParam = null;
        PacketManager.getInstance().getCmdSocketBuffer().clear();
    }

    private static String line(String... items) {
        return String.join(Packet.END_OF_FIELD_STR, items) + Packet.END_OF_HEADER_STR;
    }

    @Test
    public void serverLinesReachTheirHandlersAsTypedPackets() {
        String stream = line("SCO", "4711")
                + line("STU", "12", "4711", Utility.base64Encoding("Kim"), "FF0000", "1", "0",
                        Utility.base64Encoding("hello room"))
                + line("SUA", "9", "4712", Utility.base64Encoding("Lee"), Utility.base64Encoding("Chief"), "DEMO",
                        "1", "10.0.0.2", "255.255.255.0", "1.2.3.4", "Speaker", "2", "3", "0", "70", "70", "2",
                        Utility.base64Encoding("lee01"), "2");
        byte[] bytes = stream.getBytes(StandardCharsets.UTF_8);
        new CmdSocketThread(null, null).onReceive(bytes, bytes.length);

        assertEquals(3, vo.seen.size());
        PacketSCO sco = (PacketSCO) vo.seen.get(0);
        assertEquals("4711", sco.textSockH);
        assertEquals("4711", Global.g_MyTSockH);
        assertEquals(4711, Global.g_nMySocketH);
        // Outside lobby mode the granted handle is used at once to enter the room.
        String cer = new String((byte[]) PacketManager.getInstance().getCmdSocketBuffer().peek(), StandardCharsets.UTF_8);
        assertTrue(cer, cer.startsWith("CER" + Packet.END_OF_FIELD_STR + "4711" + Packet.END_OF_FIELD_STR));

        PacketSTU stu = (PacketSTU) vo.seen.get(1);
        assertEquals("Kim", stu.userName);
        assertEquals("hello room", stu.msg);
        assertEquals("FF0000", stu.textColor);

        PacketSUA sua = (PacketSUA) vo.seen.get(2);
        assertEquals("4712", sua.textSockH);
        assertEquals("Lee", sua.name);
        assertEquals("Speaker", sua.right);
        assertEquals("2", sua.audioIndex);
        assertEquals("lee01", sua.webID);
        assertEquals("2", sua.userTypeCode);
    }

    @Test
    public void unknownOrShortLinesAreNotDispatchedButErrorRepliesAre() {
        PacketManager pm = PacketManager.getInstance();
        assertEquals(0, pm.doCommand(line("SXYZ", "1")));
        // SCO without its handle is dropped: the client keeps waiting for a usable reply.
        pm.doCommand("SCO");
        assertTrue(vo.seen.isEmpty());
        assertNull(Global.g_MyTSockH);
        // An error reply without its code still reaches the handler, with the code left empty.
        pm.doCommand("SCN");
        assertEquals(1, vo.seen.size());
        assertEquals("", ((PacketSCN) vo.seen.get(0)).errorCode);

        Global.g_bConfClose = true;
        assertEquals(1, pm.doCommand(line("SXYZ", "1")));
    }
}
