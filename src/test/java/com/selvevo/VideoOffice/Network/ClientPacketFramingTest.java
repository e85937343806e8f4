package com.selvevo.VideoOffice.Network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClientPacketFramingTest {

    @Test
    public void chatPacketReadsBackFieldByField() {
        PacketCTS cts = new PacketCTS();
        cts.compIndex = "DEMO";
        cts.roomNum = "12";
        cts.textSockH = "345";
        cts.myName = "bmFtZQ==";
        cts.msg = "aGVsbG8=";
        StringBuffer wire = new StringBuffer();
        cts.makePacket(null, wire);

        String text = wire.toString();
        assertTrue(text.endsWith(Packet.END_OF_HEADER_STR));
        String message = text.substring(0, text.indexOf(Packet.END_OF_HEADER_STR));
        String[] fields = message.split(Packet.END_OF_FIELD_STR, -1);
        assertEquals(PacketCTS.PACKET_ITEM_COUNT, fields.length);
        assertArrayEquals(new String[] {"CTS", "DEMO", "12", "345", "bmFtZQ==", "000000", "0", "0", "aGVsbG8="},
                fields);
    }
}
