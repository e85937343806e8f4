package com.selvevo.VideoOffice.Whiteboard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WBPacketHeaderTest {

    @Test
    public void headerWrittenByMakeHeaderReadsBackWithEveryField() {
        WBPacket out = new WBPacket();
        out.nDataType = 1;
        out.nSenderID = 4711;
        out.nDataSize = 0xFFFFFFF0L;
        out.nImgFmt = 1;
        out.nRoomID = 321;
        out.nDocID = 0x80000005L;
        out.nPageID = 3000000001L;

        byte[] wire = new byte[37];
        WBPacket.makeHeader(out, wire, new byte[4]);
        // little endian, the two marks first
        assertEquals((byte) 0x89, wire[0]);
        assertEquals((byte) 0x03, wire[4]);

        WBPacket in = new WBPacket();
        in.nPacketDef1 = 0;
        in.nPacketDef2 = 0;
        WBPacket.splitHeader(in, wire, new byte[4]);
        assertEquals(0x00005989, in.nPacketDef1);
        assertEquals(0x0000FF03, in.nPacketDef2);
        assertEquals(1, in.nDataType);
        assertEquals(4711, in.nSenderID);
        assertEquals(0xFFFFFFF0L, in.nDataSize);
        assertEquals(1, in.nImgFmt);
        assertEquals(321, in.nRoomID);
        assertEquals(0x80000005L, in.nDocID);
        assertEquals(3000000001L, in.nPageID);
    }
}
