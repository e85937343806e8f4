package com.selvevo.VideoOffice.Network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketUtilityTest {

    @Test
    public void writeDelaySendsAllOfA40KbImage() throws Exception {
        try (ServerSocketChannel server = ServerSocketChannel.open()) {
            server.bind(new InetSocketAddress("127.0.0.1", 0));
            SocketChannel client = SocketUtility.Connect((InetSocketAddress) server.getLocalAddress(), 3000, true, false);
            SocketChannel peer = server.accept();
            byte[] image = new byte[40 * 1024];
            new Random(7).nextBytes(image);

            assertEquals(image.length, SocketUtility.WriteDelay(client, image, image.length));
            client.close();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            peer.socket().getInputStream().transferTo(got);
            peer.close();
            assertArrayEquals(image, got.toByteArray());
        }
    }
}
