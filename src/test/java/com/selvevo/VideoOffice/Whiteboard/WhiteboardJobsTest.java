package com.selvevo.VideoOffice.Whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Authority;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.MediaNetManager;
import com.selvevo.VideoOffice.Network.PacketManager;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The whiteboard jobs: documents (loading, showing a page, page change, list, new and inserted
 * slides, deleting, renames) and the toolbar tools on the view, with the test as the whiteboard
 * server on a loopback socket and the whiteboard fragment hosted in an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardJobsTest {

    private static final long DOC = 10;
    // page ids above 2^31, as Utility.newPageID makes them
    private static final long P1 = 3000000001L, P2 = 3000000002L, P3 = 3000000003L;

    private ServerSocketChannel server;
    private Socket peer;
    private SocketWBThread wb;
    private VideoOfficeActivity activity;

    @Before
    public void setUp() throws Exception {
        Global.g_pVOMain = null;                       // Global.getMainActivity() is then this activity
        activity = Robolectric.buildActivity(VideoOfficeActivity.class).setup().get();
        server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        Global.g_pStartupParam = new StartupParam(activity);
        Global.g_pStartupParam.mwAddress = (InetSocketAddress) server.getLocalAddress();
        Global.g_pStartupParam.roomNumber = "5";
        Global.g_nProductVersion = 3;
        Global.g_MyTSockH = "77";
        Global.g_nMySocketH = 77;
        Global.g_MyAuthority = new Authority(true);
        Global.g_pVOManager = new VONetManager(activity);

        wb = new SocketWBThread();
        assertTrue(wb.Connect());
        assertTrue(wb.Start());
        Global.g_pSocketWBThread = wb;
        peer = server.accept().socket();
        peer.setSoTimeout(5000);

        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getFragmentManager().beginTransaction().add(container.getId(), new WhiteboardFragment()).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        wb.Stop();
        Global.g_pSocketWBThread = null;
        Global.g_pWhiteboardMain = null;
        Global.g_pWhiteboardMenu = null;
        Global.g_pMediaNetManager = null;
        Global.g_pVOManager = null;
        Global.g_pStartupParam = null;
        Global.g_MyAuthority = null;
        Global.g_MyTSockH = null;
        Global.g_bTotalDocInfoDownloading = false;
        peer.close();
        server.close();
    }

    @Test
    public void wsokLoadsTheDocumentTablesAndAsksForTheCurrentPage() throws Exception {
        load();
        assertEquals(3, wb.GetPageInfoTbl(DOC).size());
        assertEquals("2", wb.GetPageInfo(P2).PageType);
        assertEquals(false, Global.g_bTotalDocInfoDownloading);
    }

    @Test
    public void currentImagePageIsRequestedAndShownWithItsStrokes() throws Exception {
        load();
        send(0, 3, P2, "MDRCCDP\b5\b1\b10\b" + P2 + "\b100\b0");

        WBPacket header = new WBPacket();
        assertEquals("MDRPD\b5\b77\b10\b" + P2 + "\t", read(header));
        assertEquals(P2, header.nPageID);
        assertEquals("MDRWBD\b5\b77\b10\b" + P2 + "\t", read(header));
        assertEquals(P2, header.nPageID);

        send(1, 1, P2, jpeg(120, 90));
        send(0, 3, P2, "MDWRDB\b5\b1\b10\b" + P2);
        send(0, 3, P2, "WMT\b5\b12\b12\b255\b4\b30\b40\bTrue\b9");
        send(0, 3, P2, "MDWRDE\b5\b1\b10\b" + P2);
        PacketMDPI page = wb.GetPageInfo(P2);
        waitFor(() -> page.isHaveDrawData == 1 && WBGlobal.g_bJpegOk);

        assertEquals(page, WBGlobal.g_CurrentPageInfo);
        assertEquals(120, WBGlobal.g_nJpegWidth);
        assertEquals(90, WBGlobal.g_ImageBitmap.getHeight());
        assertEquals(1, page.drawDataList.size());
        assertEquals(false, wb.IsBusy());
    }

    @Test
    public void prevAndNextButtonsAskForTheNeighbouringPage() throws Exception {
        load();
        showBlankPage(P3);
        activity.findViewById(R.id.btn_prev).performClick();
        WBPacket header = new WBPacket();
        assertEquals("MDRCCDP\b5\b77\b10\b" + P2 + "\t", read(header));
        assertEquals(P2, header.nPageID);

        showBlankPage(P1);
        activity.findViewById(R.id.wb_btn_next).performClick();
        assertEquals("MDRCCDP\b5\b77\b10\b" + P2 + "\t", read(header));
    }

    @Test
    public void pageListJumpsNewSlideAndDeleteGoToTheServer() throws Exception {
        load();
        showBlankPage(P1);
        Global.g_pMediaNetManager = new MediaNetManager();

        // jump to a page from the list
        ListView list = openList();
        list.performItemClick(null, row(list, "003"), 0);
        WBPacket header = new WBPacket();
        assertEquals("MDRCCDP\b5\b77\b10\b" + P3 + "\t", read(header));
        assertEquals(P3, header.nPageID);
        assertTrue(!Global.g_pWhiteboardMenu.IsOpen());

        // a new blank slide after the highest slide number, then the page change to it
        openList();
        ShadowDialog.getLatestDialog().findViewById(R.id.new_slide).performClick();
        String mdpi = read(header);
        long newPage = header.nPageID;
        assertEquals("MDPI\b5\b77\b10\b" + newPage + "\b" + Utility.base64Encoding("~slide# 004")
                + "\b100\b1\b77\b1\b0\b0\b0\t", mdpi);
        assertEquals("MDRCCDP\b5\b77\b10\b" + newPage + "\t", read(header));
        assertEquals(newPage, header.nPageID);

        // delete a page from its row, after the confirmation
        list = openList();
        list.getAdapter().getView(row(list, "002"), null, list).findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("MDDPI\b5\b77\b10\b" + P2 + "\t", read(header));
        assertEquals(P2, header.nPageID);

        // the server's broadcast removes it here
        send(0, 3, P2, "MDDPI\b5\b77\b10\b" + P2);
        waitFor(() -> wb.GetPageInfo(P2) == null);
        assertEquals(2, wb.GetPageInfoTbl(DOC).size());
        send(0, 3, 0, "MDDDI\b5\b77\b10");
        waitFor(() -> wb.GetDocInfo(DOC) == null);
        assertNull(wb.GetPageInfo(P1));
    }

    @Test
    public void insertedImageIsUploadedAsANewPageAndShown() throws Exception {
        load();
        Global.g_pMediaNetManager = new MediaNetManager();
        openList();
        ShadowDialog.getLatestDialog().findViewById(R.id.insert_slide).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // what VideoOfficeMain.onActivityResult hands on for the picked image
        byte[] image = jpeg(64, 48);
        File file = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(image); }
        assertTrue(wb.InsertSlide(file));

        WBPacket header = new WBPacket();
        assertTrue(read(header).startsWith("MDDIB\b5\b77\b10\b"));
        long page = header.nPageID;
        assertTrue(read(header).startsWith("MDPI\b5\b77\b10\b" + page + "\b" + Utility.base64Encoding("picked.jpg") + "\b100\b2\b"));
        assertTrue(read(header).startsWith("MDDIE\b5\b77\b10\b"));
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] head = new byte[36];
        in.readFully(head);
        WBPacket.splitHeader(header, head, new byte[4]);
        assertEquals(1, header.nDataType);
        assertEquals(page, header.nPageID);
        byte[] data = new byte[(int) header.nDataSize];
        in.readFully(data);
        assertTrue(Arrays.equals(image, data));
        assertEquals("MPUOK\b5\b77\b10\b" + page + "\t", read(header));
        assertTrue(read(header).startsWith("MDUOK\b5\b77\b10\b"));
        assertEquals("MDRCCDP\b5\b77\b10\b" + page + "\t", read(header));
        assertEquals(page, header.nPageID);
    }

    @Test
    public void pageWithAnEmptyBackgroundIndexIsAddedUnderItsId() throws Exception {
        load();
        long p4 = 3000000004L;
        send(0, 3, p4, "MDPI\b5\b12\b10\b" + p4 + "\b" + Utility.base64Encoding("~slide# 004") + "\b100\b1\b12\b1\b0\b0\b");
        waitFor(() -> wb.GetPageInfo(p4) != null);
        assertEquals(4, wb.GetPageInfoTbl(DOC).size());
    }

    @Test
    public void deleteButtonOfARecycledRowIsEnabledOnceTheRightIsGranted() throws Exception {
        load();
        Global.g_pMediaNetManager = new MediaNetManager();
        Global.g_MyAuthority.bDocumentShare = false;
        ListView list = openList();
        View row = list.getAdapter().getView(row(list, "002"), null, list);
        assertTrue(!row.findViewById(R.id.btn_delete).isEnabled());
        Global.g_MyAuthority.bDocumentShare = true;
        row = list.getAdapter().getView(row(list, "002"), row, list);
        assertTrue(row.findViewById(R.id.btn_delete).isEnabled());
    }

    @Test
    public void renameRotateAndBackgroundFromOthersUpdateTheTables() throws Exception {
        load();
        send(0, 3, 0, "MDRDN\b5\b12\b10\b" + Utility.base64Encoding("Plan"));
        send(0, 3, P3, "MDRPN\b5\b12\b10\b" + P3 + "\b" + Utility.base64Encoding("Summary"));
        send(0, 3, P3, "MDPRT\b5\b12\b10\b" + P3 + "\b90");
        send(0, 3, P3, "WCHBG\b5\b12\b10\b" + P3 + "\b2");
        PacketMDPI page = wb.GetPageInfo(P3);
        waitFor(() -> "2".equals(page.BGIndex));

        assertEquals("Plan", wb.GetDocInfo(DOC).DocName);
        assertEquals("Summary", page.PageName);
        assertEquals(270, page.nAngle);
        assertEquals(2, WBGlobal.g_nWCHBG);
    }

    // ---------------------------------------------------------------- toolbar tools on the view

    @Test
    public void widthColourAndMarkerChosenOnTheToolbarGoIntoTheNextStroke() throws Exception {
        load();
        showBlankPage(P1);
        click(R.id.btn_whiteboard_stroke);
        ShadowDialog.getLatestDialog().findViewById(R.id.pen_stroke_line5).performClick();
        click(R.id.btn_whiteboard_color);
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(3).performClick();     // red
        click(R.id.btn_whiteboard_maskpen);
        assertEquals(0, WBGlobal.g_nDrawSelect);

        touch(MotionEvent.ACTION_DOWN, 100, 50);
        touch(MotionEvent.ACTION_MOVE, 160, 90);
        String wmt = read(new WBPacket());
        assertTrue(wmt, wmt.startsWith("WMT\b5\b77\b77\b" + 0xFF0000 + "\b5\b100\b50\bFalse\b"));
        assertTrue(read(new WBPacket()).startsWith("WLT\b5\b77\b77\b" + 0xFF0000 + "\b5\b100\b50\b160\b90\b"));
    }

    @Test
    public void strokeButtonsAreLabelledWithTheWidthTheyDraw() {
        for (int id : new int[] {R.id.pen_stroke_line1, R.id.pen_stroke_line2, R.id.pen_stroke_line3,
                R.id.pen_stroke_line4, R.id.pen_stroke_line5}) {
            click(R.id.btn_whiteboard_stroke);
            TextView button = ShadowDialog.getLatestDialog().findViewById(id);
            String label = button.getText().toString();
            button.performClick();
            assertEquals(WBGlobal.g_nDrawPenWidth + " px", label);
        }
    }

    @Test
    public void checkMarkIsSentAndDrawnHere() throws Exception {
        load();
        showBlankPage(P1);
        click(R.id.btn_whiteboard_check);
        touch(MotionEvent.ACTION_DOWN, 200, 120);
        assertTrue(read(new WBPacket()).startsWith("WCHK\b5\b77\b77\b200\b120\b"));
        assertEquals(6, WBGlobal.g_CurrentPageInfo.drawDataList.get(0).btDrawMode);
    }

    @Test
    public void eraserSendsWetThenWefAndErasesOthersStrokes() throws Exception {
        load();
        showBlankPage(P1);
        click(R.id.btn_whiteboard_eraser);
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        touch(MotionEvent.ACTION_MOVE, 160, 90);
        assertTrue(read(new WBPacket()).startsWith("WET\b5\b77\b77\b20\b100\b50\b"));
        assertTrue(read(new WBPacket()).startsWith("WEF\b5\b77\b77\b20\b160\b90\b"));

        send(0, 3, P3, "WET\b5\b12\b12\b30\b10\b20\b4");
        send(0, 3, P3, "WEF\b5\b12\b12\b30\b15\b25\b4");
        PacketMDPI other = wb.GetPageInfo(P3);
        waitFor(() -> other.drawDataList.size() == 2);
        assertEquals(7, other.drawDataList.get(1).btDrawMode);
        assertEquals(30, other.drawDataList.get(1).nPenWidth);
    }

    @Test
    public void pointerIsSentAndOthersPointerIsShown() throws Exception {
        load();
        showBlankPage(P1);
        click(R.id.btn_whiteboard_hand);
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        assertEquals("WHP\b5\b77\b77\b300\b200\btrue\t", read(new WBPacket()));

        click(R.id.btn_whiteboard_pen);
        assertEquals(false, WBGlobal.g_bWhpOn);
        send(0, 3, P1, "WHP\b5\b12\b12\b40\b60\btrue");
        waitFor(() -> WBGlobal.g_bWhpOn);
        assertEquals(40, WBGlobal.g_nWhpPosX);
        assertEquals(60, WBGlobal.g_nWhpPosY);
    }

    @Test
    public void dragToolZoomsAndPansLocally() throws Exception {
        load();
        showBlankPage(P1);
        click(R.id.btn_whiteboard_drag);
        WhiteboardView view = WBGlobal.g_DrawView;
        float fit = view.GetScale();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, cx - 100, cy));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(event(t + 20 * i, MotionEvent.ACTION_MOVE, cx - 100 - 40 * i, cy, cx + 100 + 40 * i, cy));
        view.dispatchTouchEvent(event(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 300, cy, cx + 300, cy));
        view.dispatchTouchEvent(event(t + 140, MotionEvent.ACTION_UP, cx - 300, cy));
        assertTrue(view.GetScale() > fit * 1.5f);

        RectF before = view.GetDisplayRect();
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, cx, cy));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(event(t + 20 * i, MotionEvent.ACTION_MOVE, cx + 15 * i, cy + 15 * i));
        view.dispatchTouchEvent(event(t + 100, MotionEvent.ACTION_UP, cx + 60, cy + 60));
        assertTrue(view.GetDisplayRect().left > before.left);
        assertEquals(0, WBGlobal.g_CurrentPageInfo.drawDataList.size());
    }

    @Test
    public void eraseAllClearsThePageHereAndSendsWinit() throws Exception {
        load();
        showBlankPage(P1);
        send(0, 3, P1, "WMT\b5\b12\b12\b255\b4\b30\b40\bTrue\b9");
        PacketMDPI page = WBGlobal.g_CurrentPageInfo;
        waitFor(() -> page.drawDataList.size() == 1);
        click(R.id.btn_whiteboard_alleraser);
        assertEquals("WINIT\b5\b77\b77\t", read(new WBPacket()));
        assertEquals(0, page.drawDataList.size());

        send(0, 3, P1, "WMT\b5\b12\b12\b255\b4\b30\b40\bTrue\b10");
        send(0, 3, P1, "WINIT\b5\b12\b12");
        waitFor(() -> page.drawDataList.isEmpty() && WBGlobal.g_nLastShapeNum == 10);
    }

    @Test
    public void undoAndRedoFromOthersRemoveAndRestoreAStroke() throws Exception {
        load();
        showBlankPage(P1);
        PacketMDPI page = WBGlobal.g_CurrentPageInfo;
        send(0, 3, P1, "WMT\b5\b12\b12\b255\b4\b30\b40\bTrue\b9");
        send(0, 3, P1, "WLT\b5\b12\b12\b255\b4\b30\b40\b35\b48\b9");
        waitFor(() -> page.drawDataList.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // a later tick: redo sorts by it
        send(0, 3, P1, "WCHK\b5\b12\b12\b5\b5\b255\bTrue\b10");
        waitFor(() -> page.drawDataList.size() == 3);
        send(0, 3, P1, "WUNDO\b5\b12\b12\b9\b12");
        waitFor(() -> page.drawDataList.size() == 1);
        assertEquals(2, page.unDoDataList.size());

        send(0, 3, P1, "WREDO\b5\b12\b12\b9\b12");
        waitFor(() -> page.drawDataList.size() == 3);
        assertEquals(0, page.unDoDataList.size());
        assertTrue(page.drawDataList.get(0).bStart);
        assertEquals(6, page.drawDataList.get(2).btDrawMode);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    // a touch on the view at a page position
    private void touch(int action, int pageX, int pageY) {
        WhiteboardView view = WBGlobal.g_DrawView;
        RectF page = view.GetDisplayRect();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, action, page.left + view.GetScalePosX(pageX), page.top + view.GetScalePosY(pageY)));
    }

    private static MotionEvent event(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---------------------------------------------------------------- the server side

    // WSOK on the command socket; the answer to MDRADPI is one whiteboard document with three
    // slides, the second an image page; then the fragment asks for the current page
    private void load() throws Exception {
        PacketManager.getInstance().doCommand("WSOK");
        String request = read(new WBPacket());
        assertTrue(request, request.startsWith("MDRADPI\b5\b77\b"));
        send(0, 3, 0, "MDADPS\b5\b1\b3");
        send(0, 3, 0, "MDDIB\b5\b1\b10\b" + Utility.base64Encoding("~whiteboard#") + "\b3\b1\b1\b\b\b\b1");
        long[] pages = {P1, P2, P3};
        for (int i = 0; i < 3; i++)
            send(0, 3, pages[i], "MDPI\b5\b1\b10\b" + pages[i] + "\b" + Utility.base64Encoding("~slide# 00" + (i + 1))
                    + "\b100\b" + (i == 1 ? 2 : 1) + "\b1\b1\b0\b0\b0");
        send(0, 3, 0, "MDDIE\b5\b1\b10\b" + Utility.base64Encoding("~whiteboard#") + "\b0\b1");
        send(0, 3, 0, "MDADPE\b5\b1");
        assertEquals("MDRCDP\b5\b77\t", read(new WBPacket()));
    }

    // the page change to a blank slide: the client asks for its strokes, there are none
    private void showBlankPage(long page) throws Exception {
        send(0, 3, page, "MDRCCDP\b5\b1\b10\b" + page + "\b100\b0");
        assertEquals("MDRWBD\b5\b77\b10\b" + page + "\t", read(new WBPacket()));
        send(0, 3, page, "MDNPWD\b5\b1\b10\b" + page);
        waitFor(() -> WBGlobal.g_nCurrPageID == page && !wb.IsBusy());
    }

    private ListView openList() {
        activity.findViewById(R.id.btn_show_list).performClick();
        assertTrue(Global.g_pWhiteboardMenu.IsOpen());
        return ShadowDialog.getLatestDialog().findViewById(R.id.document_list);
    }

    private static int row(ListView list, String nameEnd) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object name = list.getAdapter().getItem(i);
            if (name != null && name.toString().endsWith(nameEnd)) return i;
        }
        throw new AssertionError("no row " + nameEnd);
    }

    // a frame from the server: data type 3 text (the '\t' is added), 1 an image of format imgFmt
    private void send(int imgFmt, int dataType, long page, Object payload) throws Exception {
        byte[] data = payload instanceof byte[] ? (byte[]) payload : (payload + "\t").getBytes("US-ASCII");
        WBPacket header = new WBPacket();
        header.nDataType = dataType;
        header.nImgFmt = imgFmt;
        header.nSenderID = 1;
        header.nDataSize = data.length;
        header.nRoomID = 5;
        header.nDocID = DOC;
        header.nPageID = page;
        byte[] head = new byte[36];
        WBPacket.makeHeader(header, head, new byte[4]);
        OutputStream out = peer.getOutputStream();
        out.write(head);
        out.write(data);
        out.flush();
    }

    // the next text frame from the client, running the main looper (with its delays) meanwhile
    private String read(WBPacket header) throws Exception {
        InputStream in = peer.getInputStream();
        while (true) {
            waitFor(() -> in.available() > 0);
            DataInputStream din = new DataInputStream(in);
            byte[] head = new byte[36];
            din.readFully(head);
            WBPacket.splitHeader(header, head, new byte[4]);
            byte[] text = new byte[(int) header.nDataSize];
            din.readFully(text);
            if (header.nDataType == 3) return new String(text, "US-ASCII");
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

    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", bytes);
        return bytes.toByteArray();
    }
}
