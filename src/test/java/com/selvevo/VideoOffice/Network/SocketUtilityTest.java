package com.selvevo.VideoOffice.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketUtilityTest {

    @Test
    public void readTimeoutFillsExactRangeFromPiecesThenReportsEndOfStream() throws Exception {
        ServerSocketChannel server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        SocketChannel client = SocketUtility.Connect((InetSocketAddress) server.getLocalAddress(), 3000, true, false);
        final SocketChannel peer = server.accept();
        Selector selector = Selector.open();
        client.register(selector, SelectionKey.OP_READ);   // throws unless the channel is non-blocking

        Thread writer = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    peer.write(ByteBuffer.wrap(new byte[] { 1, 2, 3 }));
                    Thread.sleep(100);
                    peer.write(ByteBuffer.wrap(new byte[] { 4, 5, 6 }));
                    Thread.sleep(100);
                    peer.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        writer.start();

        byte[] backing = new byte[8];
        ByteBuffer buffer = ByteBuffer.wrap(backing);
        buffer.limit(1);    // left over by a previous caller
        assertEquals(5, SocketUtility.ReadTimeout(client, selector, buffer, 1, 5, 0));
        assertEquals(5, backing[5]);
        assertEquals(0, backing[6]);
        assertEquals(1, SocketUtility.ReadTimeout(client, selector, backing, 1, 2000));
        assertEquals(6, backing[0]);
        assertEquals(-1, SocketUtility.ReadTimeout(client, selector, backing, 1, 2000));

        writer.join();
        selector.close();
        client.close();
        server.close();
    }

    @Test
    public void connectToAClosedPortGivesNull() throws Exception {
        ServerSocketChannel server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        InetSocketAddress address = (InetSocketAddress) server.getLocalAddress();
        server.close();
        assertNull(SocketUtility.Connect(address, 1000, true, false));
    }
}
