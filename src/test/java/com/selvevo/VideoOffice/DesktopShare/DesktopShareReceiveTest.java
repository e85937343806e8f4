package com.selvevo.VideoOffice.DesktopShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * A viewer's desktop-share socket against a loopback sharer.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopShareReceiveTest {

    private ServerSocketChannel server;
    private Socket peer;
    private SocketDSThread ds;

    @Before
    public void setUp() throws Exception {
        server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        Global.g_pStartupParam = new StartupParam(null);
        Global.g_pStartupParam.dsAddress = (InetSocketAddress) server.getLocalAddress();
        DSGlobal.Init();
        // BitmapFactory decodes through ImageIO and gives null for what is not a JPEG
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        ds = new SocketDSThread();
        assertTrue(ds.Connect());
        assertTrue(ds.Start(5, (byte) 2));
        peer = server.accept().socket();
        peer.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        ds.Stop();
        Global.g_pStartupParam = null;
        peer.close();
        server.close();
    }

    @Test
    public void keyFrameTileWithoutItsJpegHeaderIsRebuiltAndDecoded() throws Exception {
        // the viewer's CONNECT: command 1, user type 2, channel 5
        byte[] connect = new byte[DSPacket.HEADER_SIZE];
        new DataInputStream(peer.getInputStream()).readFully(connect);
        DSPacket hello = new DSPacket();
        DSPacket.splitHeader(hello, connect, new byte[4]);
        assertEquals(1, hello.btCommand);
        assertEquals(2, hello.btUserType);
        assertEquals(5, hello.nChannel);

        byte[] jpeg = jpeg(64, 48, 0.5f);
        byte[] tile = Arrays.copyOfRange(jpeg, 623, jpeg.length);

        DSPacket packet = new DSPacket();
        packet.btCommand = 2;
        packet.btUserType = 1;
        packet.btFrameType = 1;
        packet.btImgType = 2;
        packet.nChannel = 5;
        packet.dwDataSize = DSImagePacket.HEADER_SIZE + tile.length;
        DSImagePacket tileHeader = new DSImagePacket();
        tileHeader.usWidth = 64;
        tileHeader.usHeight = 48;
        tileHeader.btCompressionQty = 50;
        tileHeader.nSize = tile.length;

        byte[] head = new byte[DSPacket.HEADER_SIZE];
        DSPacket.makeHeader(packet, head, new byte[4]);
        byte[] imageHead = new byte[DSImagePacket.HEADER_SIZE];
        DSImagePacket.makeHeader(tileHeader, imageHead, new byte[4]);
        OutputStream out = peer.getOutputStream();
        out.write(head);
        out.write(imageHead);
        out.write(tile);
        out.flush();

        // the desktop image is made only once the rebuilt JPEG has decoded
        long end = System.currentTimeMillis() + 5000;
        while (DSGlobal.g_ImageBitmap == null && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(64, DSGlobal.g_nJpegWidth);
        assertEquals(48, DSGlobal.g_nJpegHeight);
        assertEquals(64, DSGlobal.g_ImageBitmap.getWidth());
        assertEquals(48, DSGlobal.g_ImageBitmap.getHeight());
    }

    @Test
    public void headerDeclaringMoreDataThanAnArrayCanHoldLeavesTheReceiverRunning() throws Exception {
        DSPacket packet = new DSPacket();
        packet.btCommand = 7;
        packet.btUserType = 1;
        packet.nChannel = 5;
        packet.dwDataSize = Integer.MAX_VALUE - 1;
        byte[] head = new byte[DSPacket.HEADER_SIZE];
        DSPacket.makeHeader(packet, head, new byte[4]);
        peer.getOutputStream().write(head);

        // the next frame still arrives and is shown
        keyFrameTileWithoutItsJpegHeaderIsRebuiltAndDecoded();
    }

    private static byte[] jpeg(int width, int height, float quality) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x40);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        writer.dispose();
        return bytes.toByteArray();
    }
}
