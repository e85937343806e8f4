package com.selvevo.VideoOffice.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvevo.VideoOffice.Network.AVHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void videoHeaderSurvivesMakeAndSplitInWireOrder() {
        AVHeader out = new AVHeader(true);
        out.nDataSize = 0x01020304;
        out.nTextSockH = 4711;
        out.nWidth = 1280;
        out.nHeight = 720;
        out.lTimeStamp = 0xFFFFFFF0L;
        byte[] wire = new byte[AVHeader.VIDEO_HEADER_SIZE];
        AVHeader.makeHeader(out, wire, null, true);

        assertEquals(0x04, wire[1]);    // low byte first on the wire
        assertEquals(0x01, wire[4]);

        AVHeader in = new AVHeader(true);
        AVHeader.splitHeader(in, wire, null, true);
        assertEquals(0x01020304, in.nDataSize);
        assertEquals(4711, in.nTextSockH);
        assertEquals(1280, in.nWidth);
        assertEquals(0xFFFFFFF0L, in.lTimeStamp);   // unsigned, as the jitter buffer compares it
    }

    @Test
    public void parseNeverThrowsAndGivesZeroForBadText() {
        assertEquals(0, Utility.parseInt(null));
        assertEquals(0, Utility.parseInt(""));
        assertEquals(0, Utility.parseInt("12ab"));
        assertEquals(42, Utility.parseInt(" 42\t"));
        assertEquals(0, Utility.parseLong("99999999999999999999"));
        assertEquals(4294967295L, Utility.parseUnsignedInt("4294967295"));
        assertEquals(0, Utility.parseUnsignedInt("4294967296"));
    }

    @Test
    public void base64RoundTripsUtf8OnOneLineAndToleratesBadInput() {
        String text = "회의실 room with a rather long name that would wrap at seventy-six characters";
        String encoded = Utility.base64Encoding(text);
        assertFalse(encoded.contains("\n"));
        assertEquals(text, Utility.base64Decoding(encoded + "\t"));
        assertEquals("abc", Utility.base64Decoding("YWJj"));  // no padding needed
        assertEquals("Q", Utility.base64Decoding("Q"));       // undecodable: returned as is
        assertNull(Utility.base64Decoding(null));
        assertEquals("", Utility.base64Encoding(null));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(Utility.compareVersions("6.10.0", "6.9.1") > 0);
        assertTrue(Utility.compareVersions("6.8.4", "6.8.10") < 0);
        assertEquals(0, Utility.compareVersions("6.8", "6.8.0"));
    }
}
