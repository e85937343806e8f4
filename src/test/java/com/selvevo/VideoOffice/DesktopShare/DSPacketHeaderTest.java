package com.selvevo.VideoOffice.DesktopShare;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class DSPacketHeaderTest {

    @After
    public void tearDown() {
        DSPacket.HEADER_SIZE = 23;
    }

    @Test
    public void packetHeaderReadsBackWithEveryField() {
        DSPacket in = roundTrip(-3, 1079);
        assertEquals(-3, in.nCursorX);
        assertEquals(1079, in.nCursorY);
    }

    @Test
    public void versionTwoHeaderCarriesWideCursor() {
        DSPacket.HEADER_SIZE = 28;
        DSPacket in = roundTrip(40000, 70000);
        assertEquals(40000, in.nCursorX);
        assertEquals(70000, in.nCursorY);
    }

    @Test
    public void tileHeaderReadsBackWithEveryField() {
        DSImagePacket out = new DSImagePacket();
        out.btXPos = 3;
        out.btYPos = 2;
        out.usWidth = 1920;
        out.usHeight = 40000;
        out.btCompressionQty = 95;
        out.nSize = 100000;
        byte[] wire = new byte[12];
        DSImagePacket.makeHeader(out, wire, new byte[4]);

        DSImagePacket in = new DSImagePacket();
        DSImagePacket.splitHeader(in, wire, new byte[4]);
        assertEquals(3, in.btXPos);
        assertEquals(2, in.btYPos);
        assertEquals(1920, in.usWidth);
        assertEquals(40000, in.usHeight);
        assertEquals(95, in.btCompressionQty);
        assertEquals(100000, in.nSize);
    }

    private DSPacket roundTrip(int nCursorX, int nCursorY) {
        DSPacket out = new DSPacket();
        out.btCommand = 3;
        out.btUserType = 2;
        out.btFrameType = 1;
        out.btImgType = 2;
        out.nChannel = 123456;
        out.dwDataSize = 0xFFFFFFFEL;
        out.nCursorX = nCursorX;
        out.nCursorY = nCursorY;
        out.btKbdMouseState = 1;
        out.btKbdMouseShift = 5;
        out.btKbdMouseButton = 1;
        byte[] wire = new byte[DSPacket.HEADER_SIZE + 1];
        DSPacket.makeHeader(out, wire, new byte[4]);
        // the receiver looks for 12 FF
        assertEquals(0x12, wire[0]);
        assertEquals((byte) 0xFF, wire[1]);

        DSPacket in = new DSPacket();
        in.dwHdrDef1 = 0;
        DSPacket.splitHeader(in, wire, new byte[4]);
        assertEquals(65298, in.dwHdrDef1);
        assertEquals(3, in.btCommand);
        assertEquals(2, in.btUserType);
        assertEquals(1, in.btFrameType);
        assertEquals(2, in.btImgType);
        assertEquals(123456, in.nChannel);
        assertEquals(0xFFFFFFFEL, in.dwDataSize);
        assertEquals(1, in.btKbdMouseState);
        assertEquals(5, in.btKbdMouseShift);
        assertEquals(1, in.btKbdMouseButton);
        return in;
    }
}
