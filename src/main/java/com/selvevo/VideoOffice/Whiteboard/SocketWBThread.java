/*
 * Runs the whiteboard side of a session over one SocketChannel. Connect opens the channel, Start
 * builds the buffers, tables and the receive and send threads, and Stop tears them down and resets
 * WBGlobal. Outgoing commands are built as text packets and queued in a WBSocketRingBuffer, which
 * the send thread drains. Incoming data reaches onReceived, which dispatches on data type and
 * command header and updates two LongSparseArray page-metadata tables under their own locks.
 * ProcessMDRCCDP switches pages, and PageUploadTask uploads an image file as a new page in the
 * background.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.MediaNetManager;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.videoschool.standard.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 화이트보드 통신을 위한 클래스
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class SocketWBThread implements WBRecvSocketThread.WBRecvSocketCallback {

	// ##########################  Class Property ##########################

	public static boolean m_bShowDebugLog = false;			// 로그를 찍을 것인가의 여부

	// ##########################  Whiteboard Property ##########################

	private LongSparseArray<PacketMDDIB> m_tblDocInfo = null;				// 문서정보 테이블
	// Flat page table keyed by page ID. It holds the same PacketMDPI objects as the page tables
	// inside each PacketMDDIB, so GetPageInfo can find a page from a packet header without knowing
	// its document. Entries are added on MDPI and removed on MDDDI and MDDPI.
	private LongSparseArray<PacketMDPI> m_tblPageInfo = null;				// 페이지정보 테이블

	// Scratch buffer reused by NewSlide and most Send_ methods. Each caller empties it with
	// delete(0, capacity()) before makePacket writes into it. StringBuffer.delete clamps the end
	// index to the current length, so this removes the whole content.
	private StringBuffer	m_strMsg = null;						// 메세지 구성용 버퍼
	// A single instance is handed to both socket threads in Start, so they count errors on the
	// same value. Stop sets it to null.
	private AtomicInteger	m_ErrorCount = null;					// 송수신 스레드가 공유하는 오류 카운트
	// The WBData of the most recent WMT stroke start. A following WLT copies its mask-pen flag and
	// raises its nDataCount only when the two shape numbers match.
	private WBData			m_LastWMTData = null;					// 마지막으로 수신한 판서 시작 데이터
	// Receives the raw bytes of a text command in onReceived. It is reallocated to nDataSize+1
	// when a command is longer than the buffer, and it never shrinks until Stop drops it.
	private byte[]			m_btCmdBuffer = null;					// 명령을 받기위한 버퍼
	// Reused for every page-change command. ProcessMDRCCDP refills it through update, and
	// Send_MDRPD and Send_MDRWBD read its room, document and page IDs. Those two methods require
	// both numeric IDs to be above zero.
	private PacketMDRCCDP	m_MDRCCDP = null;						// 현재 페이지 변경 패킷 (문서정보)

	// String form of the whiteboard's own document ID. It is taken from the first MDDIB received
	// while this field is empty, and NewSlide and PageUploadTask put it into the packets they
	// send.
	private String		m_strWBDocID	    = "";					// 화이트보드 문서ID
	// Numeric twin of m_strWBDocID, set at the same moment. It goes into the nDocID of packet
	// headers for new slides and uploads.
	private long		m_nWBDocID	    	= 0;					// 화이트보드 문서ID

	// Start sets inScaled to false, so page images decoded with these options keep their pixel
	// size instead of being scaled for screen density.
	private BitmapFactory.Options m_BitmapOptions = new BitmapFactory.Options();	// 이미지 로딩을 위한 옵션
	// Seeded from the TotalPage of the whiteboard document's MDDIB and raised for each MDPI that
	// belongs to that document. New page IDs come from Utility.newPageID(m_nWBPageNum + 1).
	private int m_nWBPageNum = 0;				// 관리되는 페이지 개수(화이트보드페이지 포함)

	// Set when ProcessMDRCCDP starts a page change. It is cleared by UpdateView, by direct view
	// updates, and on MDWRDE and MDNPWD. IsBusy reports it together with the upload flag.
	private boolean m_bOnDownloadTask = false;	// 문서를 다운로드 중인지의 여부
	// Set in PageUploadTask.onPreExecute and cleared in onPostExecute. While it is set,
	// InsertSlide refuses a second upload and ProcessMDRCCDP does not raise the page-download wait
	// state.
	private boolean m_bOnUploadTask = false;	// 문서를 업로드 중인지의 여부

	// Every showWaitDialog and hideWaitDialog call in this class is made only when this flag is
	// true.
	private boolean m_bShowWaitDialog = false;	// 대기 진행율 대화상자를 보여줄 것인가의 여부

	// Tick count of the last immediate pan in CalcViewPosition. A pan requested within 200 ticks
	// of it is deferred through a handler message instead.
	private long m_dwLastMoveTime = 0;			// View의 Translate 처리를 위한 마지막 Translate 시간

	//##########################################################################
	//############################ Socket Thread Class ##########################
	//##########################################################################

	//receiver socket thread
	//sender socket thread
	private WBSendSocketThread m_SendSocketThread = null;
	// The receiver thread calls back into onReceived. It is created with a 4096 buffer size and
	// the shared error counter.
	private WBRecvSocketThread m_RecvSocketThread = null;
	// Outgoing queue shared with the send thread. Every packet this class sends is added here
	// rather than written to the socket directly.
	private WBSocketRingBuffer m_SendRingBuffer = null;

	//socket thread state
	private boolean m_bRunning = false;

	// One channel serves both threads. Connect opens it, and Stop closes it and sets it to null.
	private SocketChannel m_Socket = null;						// 화이트보드 소켓


	//##########################################################################
	//############################ Init Function  ##########################
	//##########################################################################

	//connect
	public boolean Connect(){
		java.net.InetSocketAddress address = Global.g_pStartupParam.mwAddress;
		VOALogger.info("SocketWBThread", "Connect", "Connect whiteboard...");

		// The address comes from the startup parameters. Success means only that a channel object
		// came back, and Start refuses to run without one.
		m_Socket = SocketUtility.Connect(address, 15000, true, false);

		if(m_Socket != null)
			return true;
		else
			return false;
	}

	//start
	public boolean Start(){
		// Start needs a prior successful Connect and returns false when already running or when
		// there is no socket. Buffers, tables and the error counter are created before the threads
		// exist. m_bRunning is set before the receive thread starts, because onReceived discards
		// every packet while it is false.
		VOALogger.info("SocketWBThread", "Start", "Start whiteboard...");

		if(m_bRunning)
			return false;

		if(m_Socket == null)
			return false;

		//init variable
		WBGlobal.g_bDocStart = true;
		// Scale factors from board coordinates to the display area, recomputed from the current
		// display size on every start.
		WBGlobal.g_fMixSceenX = VideoParameter.g_nWBDisplayWidth/WBGlobal.WHITEBOARD_WIDTH;
		WBGlobal.g_fMixSceenY = VideoParameter.g_nWBDisplayHeight/WBGlobal.WHITEBOARD_HEIGHT;

		// Product version 3 and later use a fixed marker as the document name instead of a
		// localized string. This matches the "~slide#" marker used in page names.
		if(Global.g_nProductVersion >= 3)
			WBGlobal.g_strWBDocName = "~whiteboard#";
		else
			WBGlobal.g_strWBDocName = Utility.getString(R.string.MLMSG_531);




		try {

			m_btCmdBuffer = new byte[1024];
			m_strMsg = new StringBuffer(256);

			// Send queue, created before the send thread that drains it.
			m_SendRingBuffer = new WBSocketRingBuffer(1024, 20, 0);

			//문서정보 관리 테이블 생성
			m_tblDocInfo = new LongSparseArray<PacketMDDIB>();
			// Both tables are created before the receive thread starts, so MDDIB and MDPI packets
			// that arrive early find them.
			m_tblPageInfo = new LongSparseArray<PacketMDPI>();

			//현재 페이지 정보 수신 패킷
			m_MDRCCDP = new PacketMDRCCDP();


			// The counter must exist before either thread is constructed, because both receive
			// this same instance.
			m_ErrorCount = new AtomicInteger(0);

			//이미지 옵션
			if(m_BitmapOptions != null)
				m_BitmapOptions.inScaled = false;

			m_dwLastMoveTime = Global.GetTickCount();

			//running state
			m_bRunning = true;

			//start receive thread
			m_RecvSocketThread = new WBRecvSocketThread(m_Socket,4096,m_ErrorCount);
			// The callback is registered before the thread starts, so the first received packet
			// already reaches onReceived.
			m_RecvSocketThread.setRecvSocketCallback(this);
			m_RecvSocketThread.Start();

			//start send thread
			m_SendSocketThread = new WBSendSocketThread(m_Socket,m_SendRingBuffer,m_ErrorCount);
			m_SendSocketThread.Start();


			//WS1 명령 전송
			MediaNetManager pNetManager = Global.g_pMediaNetManager;
			// Once both threads run, the media network manager is asked to send WS1. The step is
			// skipped when no manager exists.
			if(pNetManager != null)
				pNetManager.Send_WS1();

			return true;
		} catch (Exception e1) {
			// Any exception during setup makes Start return false. Stop still releases whatever
			// had been created up to that point.
			e1.printStackTrace();
		}

		return false;
	}

	//Stop
	public void Stop(){
		// Teardown order: pending invalidations are dropped, WBGlobal state is reset, and the
		// running flag is cleared. Then both threads are stopped, the document and page tables are
		// emptied together with each page's draw data, and the socket is closed. Finally the
		// buffers are released and the draw view is closed.
		VOALogger.info("SocketWBThread", "Stop", "Stop whiteboard...");

		// Pending redraw messages from UpdateView are removed before the view is closed at the end
		// of this method.
		ClearDrawMessage();

		WBGlobal.g_nPageChangeCnt = 0;
		WBGlobal.g_nNewSlideCnt = 0;
		WBGlobal.g_bJpegOk = false;
		WBGlobal.g_nWhpPosX = 0;
		WBGlobal.g_nWhpPosY = 0;
		WBGlobal.g_bWhpOn = false;
		WBGlobal.g_bDrawOk = true;
		WBGlobal.g_CurrentPageInfo = null;

		WBGlobal.g_nZoomScale = 100;
		WBGlobal.g_nZoomScaleOrg = 100;
		WBGlobal.g_fPrevZoomRatio = -1f;

		WBGlobal.g_bTotalDocInfoDownloading = false;
		WBGlobal.g_bAllDrawDataDownloading = false;
		WBGlobal.g_bDocDownloading = false;
		WBGlobal.g_bDocUploading = false;
		WBGlobal.g_bPageDownloading = false;

		WBGlobal.g_nCurrPageType = 1;


		// Draw data is reset before WBGlobal.Init, matching the order the globals are cleared in
		// above.
		WBGlobal.InitDrawData();
		WBGlobal.Init();

		// Cleared before the threads are stopped, so any packet still delivered returns from
		// onReceived at once.
		m_bRunning = false;

		//stop receiver socket thread
		if(m_RecvSocketThread != null){
			m_RecvSocketThread.Stop();
			m_RecvSocketThread = null;
		}

		//stop sender socket thread
		if(m_SendSocketThread != null){
			m_SendSocketThread.Stop();
			m_SendSocketThread = null;
		}

		//문서정보 삭제
		if(m_tblDocInfo != null){

			// Where locks nest, this class takes them in the same order: the document table first,
			// then a document's page table, then the flat page table.
			synchronized (m_tblDocInfo) {

				for(int i = 0; i < m_tblDocInfo.size(); i ++){

					PacketMDDIB docInfo = m_tblDocInfo.valueAt(i);

					if(docInfo == null || docInfo.tblPageInfo == null)
						continue;

					synchronized (docInfo.tblPageInfo) {
						for(int j = 0; j < docInfo.tblPageInfo.size(); j ++){
							PacketMDPI pageInfo = docInfo.tblPageInfo.valueAt(j);

							if(pageInfo == null)
								continue;

							// Each page's draw data is cleared before the page tables are emptied,
							// so the drawing lists are dropped along with the pages.
							pageInfo.clearDrawData();
						}

						docInfo.tblPageInfo.clear();
					}
				}
				m_tblDocInfo.clear();

			}
		}

		if(m_tblPageInfo != null){

			// The flat table holds the same page objects already cleared above, so emptying it is
			// enough.
			synchronized (m_tblPageInfo) {

				m_tblPageInfo.clear();
			}
		}


		// Exceptions on close are printed and ignored, so the rest of the teardown still runs.
		try{
			if(m_Socket != null){
				m_Socket.close();
				m_Socket = null;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		// After this, Send_ methods that use m_strMsg or m_SendRingBuffer and the command path in
		// onReceived have no buffers, so a new Start is needed before more traffic.
		m_btCmdBuffer = null;
		m_strMsg = null;

		m_tblDocInfo = null;
		m_tblPageInfo = null;
		m_MDRCCDP = null;
		m_SendRingBuffer = null;
		m_ErrorCount = null;

		// The shared view is closed and released, so the next session starts without a view.
		if(WBGlobal.g_DrawView != null){
			WBGlobal.g_DrawView.Close();
			WBGlobal.g_DrawView = null;
		}

	}

	//##########################################################################
	//############################ Whiteboard Function  ##########################
	//##########################################################################

	//좌표가 현재 화면 밖에 있으면 해당 위치가 보이도록 View 이동
	public void CalcViewPosition(int nPosX, int nPosY){
		// Converts to strings and delegates, so both overloads share one parsing and bounds path.
		CalcViewPosition(Integer.toString(nPosX), Integer.toString(nPosY));
	}

	// Pans the view so that a remote drawing point becomes visible. It does nothing while bulk
	// draw data is downloading, while drawing is off, when no view or display rect exists, when
	// the whole image already fits on screen, or when the point lies beyond the image's pixel
	// size. The pan is computed as a target offset and then applied relative to the current
	// offset.
	public void CalcViewPosition(String szPosX, String szPosY){

		if(WBGlobal.g_DrawView == null || WBGlobal.g_bAllDrawDataDownloading || !WBGlobal.g_bDrawOk || szPosX == null || szPosY == null)
			return;

		RectF rtDisplay = WBGlobal.g_DrawView.GetDisplayRect();
		if(rtDisplay == null)
			return;

		//이미지 전체가 화면 안에 있으면 이동하지 않음
		if(rtDisplay.left >= 0f && rtDisplay.top >= 0f
				&& rtDisplay.width() < VideoParameter.g_nWBDisplayWidth && rtDisplay.height() < VideoParameter.g_nWBDisplayHeight)
			return;

		int nPosX = Utility.parseInt(szPosX);
		int nPosY = Utility.parseInt(szPosY);

		// The point is in image pixel coordinates, so anything past the decoded image's width or
		// height is ignored.
		if(nPosX > WBGlobal.g_nJpegWidth || nPosY > WBGlobal.g_nJpegHeight)
			return;

		float fWidth = rtDisplay.width();
		float fHeight = rtDisplay.height();
		// The view converts image coordinates into its zoomed display coordinates, the same space
		// as rtDisplay.
		float fScalePosX = WBGlobal.g_DrawView.GetScalePosX(nPosX);
		float fScalePosY = WBGlobal.g_DrawView.GetScalePosY(nPosY);

		float fLeft = rtDisplay.left;
		float fTop = rtDisplay.top;

		//현재 보이는 영역
		float fViewLeft = -fLeft;
		// The visible window in display coordinates is the negated image offset plus the display
		// size.
		float fViewTop = -fTop;
		float fViewRight = VideoParameter.g_nWBDisplayWidth + fViewLeft;
		float fViewBottom = VideoParameter.g_nWBDisplayHeight + fViewTop;

		int nDisplayWidth = VideoParameter.g_nWBDisplayWidth;
		// For a point past the first screen width, the image is offset so the point sits
		// mid-screen, clamped so the right edge is not passed. Example: display 1000, image 2500,
		// point 2300 gives -(2300-500) = -1800. Since 2500-(1800+1000) = -300 is below zero, the
		// offset is clamped to -1500, showing 1500 to 2500. A point within the first screen width
		// targets offset 0.
		float fTransX = 0f;
		if(fScalePosX > nDisplayWidth){
			fTransX = -(fScalePosX - nDisplayWidth/2);
			if(fWidth - (-fTransX + nDisplayWidth) < 0f)
				fTransX = -(fWidth - nDisplayWidth);
		}

		int nDisplayHeight = VideoParameter.g_nWBDisplayHeight;
		float fTransY = 0f;
		// Vertical counterpart of the horizontal calculation above, using display height and image
		// height.
		if(fScalePosY > nDisplayHeight){
			fTransY = -(fScalePosY - nDisplayHeight/2);
			if(fHeight - (-fTransY + nDisplayHeight) < 0f)
				fTransY = -(fHeight - nDisplayHeight);
		}

		// Comparisons are strict, so a point exactly on the window edge counts as visible and
		// causes no pan.
		if(fScalePosX < fViewLeft || fScalePosX > fViewRight || fScalePosY < fViewTop || fScalePosY > fViewBottom){

			// Pans at least 200 ticks apart are applied at once, and only these update
			// m_dwLastMoveTime. Closer ones replace any pending message with a single delayed one,
			// so during a burst only the latest target is applied. Example: current left -200 and
			// target -1500 give a translate of -1300.
			long dwElapsed = Global.GetTickCount() - m_dwLastMoveTime;
			WhiteboardView drawView = WBGlobal.g_DrawView;

			if(dwElapsed > 200){
				drawView.PostTranslate(fTransX - fLeft, fTransY - fTop);
				m_dwLastMoveTime = Global.GetTickCount();
			}else{
				//짧은 시간내 연속 이동은 지연 처리
				if(drawView.m_hPostTranslate.hasMessages(0))
					WBGlobal.g_DrawView.m_hPostTranslate.removeMessages(0);

				Message pTranslateMessage = WBGlobal.g_DrawView.m_hPostTranslate.obtainMessage();
				if(pTranslateMessage != null){
					pTranslateMessage.what = 0;
					// Message arguments are ints, so the deferred deltas lose their fractional
					// part.
					pTranslateMessage.arg1 = (int)(fTransX - fLeft);
					pTranslateMessage.arg2 = (int)(fTransY - fTop);
					WBGlobal.g_DrawView.m_hPostTranslate.sendMessageDelayed(pTranslateMessage, 200);
				}
			}
		}
	}

	// Removes pending invalidate messages queued by UpdateView. UpdateView never queues while one
	// is pending, so clearing them lets the next request through at once.
	public void ClearDrawMessage(){
		if(WBGlobal.g_DrawView != null)
			WBGlobal.g_DrawView.m_InvalidateHandler.removeMessages(0);
	}

	// Lookup under the table lock. It returns null before Start, after Stop, or for an unknown
	// document ID.
	public PacketMDDIB GetDocInfo(long nDocID){
		PacketMDDIB pDocInfo = null;

		if(m_tblDocInfo != null){
			synchronized (m_tblDocInfo) {
				pDocInfo = m_tblDocInfo.get(nDocID);
			}
		}

		return pDocInfo;
	}

	// Returns the live table itself. Code iterating it should synchronize on it, as this class
	// does.
	public LongSparseArray<PacketMDDIB> GetDocInfoTbl(){
		return m_tblDocInfo;
	}

	// Looks a page up by ID alone, across all documents, using the flat table.
	public PacketMDPI GetPageInfo(long nPageID){
		PacketMDPI pPageInfo = null;

		if(m_tblPageInfo != null){
			synchronized (m_tblPageInfo) {
				pPageInfo = m_tblPageInfo.get(nPageID);
			}
		}

		return pPageInfo;
	}

	// Returns the document's own page table object rather than a copy. Callers iterating it should
	// lock it, as this class does.
	public LongSparseArray<PacketMDPI> GetPageInfoTbl(long nDocID){
		LongSparseArray<PacketMDPI> tblPageInfo = null;

		if(m_tblDocInfo != null){
			synchronized (m_tblDocInfo) {
				PacketMDDIB pDocInfo = m_tblDocInfo.get(nDocID);
				if(pDocInfo != null)
					tblPageInfo = pDocInfo.tblPageInfo;
			}
		}

		return tblPageInfo;
	}

	//이미지 파일을 새 슬라이드로 업로드
	public boolean InsertSlide(File file){

		// Requires document-share authority; without it the user sees a toast and nothing is sent.
		if(!Global.g_MyAuthority.bDocumentShare){
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
			return false;
		}

		// Only one upload runs at a time. A true result means the task was started, not that the
		// upload succeeded.
		if(m_bOnUploadTask)
			return false;

		// The upload wait state is raised only while the whiteboard view mode is active. It is
		// lowered when an MDUOK carrying this client's socket handle arrives.
		if(Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD){
			WBGlobal.g_bDocUploading = true;

			if(m_bShowWaitDialog)
				Global.g_pProgressManager.showWaitDialog(R.string.msg_page_upload_wait, 0, true);
		}

		// execute runs onPreExecute before returning, so m_bOnUploadTask is already set when this
		// method returns.
		new PageUploadTask(file).execute();

		return true;
	}

	// True while a page download or an upload is in progress.
	public boolean IsBusy(){
		return m_bOnDownloadTask || m_bOnUploadTask;
	}

	//새 화이트보드 슬라이드 추가
	public boolean NewSlide(){

		// Same authority gate as InsertSlide.
		if(!Global.g_MyAuthority.bDocumentShare){
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
			return false;
		}

		// The new page ID is derived from the managed page count plus one, the same rule
		// PageUploadTask uses.
		long nPageID = Utility.newPageID(m_nWBPageNum + 1);
		// Fallback slide number: one more than the count of type-1 pages seen so far. It is
		// replaced below when existing names carry a higher number.
		int nSlideNum = WBGlobal.g_nNewSlideCnt + 1;

		//기존 슬라이드 이름의 최대 번호 다음 번호를 사용
		PacketMDDIB pDocInfo = GetDocInfo(m_nWBDocID);
		if(pDocInfo != null && pDocInfo.tblPageInfo != null){

			synchronized (pDocInfo.tblPageInfo) {

				// Scans page names of exactly two whitespace-separated parts and keeps the largest
				// numeric second part. Example: pages whose second parts are "001" and "004" give
				// a maximum of 4, so the new slide is numbered 5. Names that do not split in two
				// or do not parse above zero leave the fallback in place.
				int nMaxNum = 0;

				for(int i = 0; i < pDocInfo.tblPageInfo.size(); i ++){

					PacketMDPI pPageInfo = pDocInfo.tblPageInfo.valueAt(i);
					if(pPageInfo == null || pPageInfo.PageName == null)
						continue;

					String[] szNames = pPageInfo.PageName.split("\\s+");
					if(szNames != null && szNames.length == 2){
						int nNum = Utility.parseInt(szNames[1]);
						if(nNum > nMaxNum)
							nMaxNum = nNum;
					}
				}

				if(nMaxNum > 0)
					nSlideNum = nMaxNum + 1;
			}
		}

		try{
			PacketMDPI MDPI = new PacketMDPI();
			MDPI.RoomID = Global.g_pStartupParam.roomNumber;
			MDPI.TSockH = Global.g_MyTSockH;
			MDPI.DocID = m_strWBDocID;
			MDPI.PageID = Long.toString(nPageID);
			MDPI.ZoomScale = Integer.toString(WBGlobal.g_nZoomScaleOrg);
			MDPI.PageType = "1";
			MDPI.OwnerID = Global.g_MyTSockH;
			MDPI.TransMode = "1";
			MDPI.CanDownload = "0";
			MDPI.Angle = "0";
			MDPI.BGIndex = "0";
			// The number is zero-padded to three digits, so slide 5 becomes the localized word
			// followed by "005".
			MDPI.PageName = String.format("%s %03d", Utility.getString(R.string.slide), nSlideNum);

			// From product version 3 the localized word is swapped for the "~slide#" marker before
			// the name is base64-encoded.
			if(Global.g_nProductVersion >= 3 && MDPI.PageName.contains(Utility.getString(R.string.slide)))
				MDPI.PageName = MDPI.PageName.replace(Utility.getString(R.string.slide), "~slide#");

			MDPI.PageName = Utility.base64Encoding(MDPI.PageName);

			// Empties the shared buffer so the new packet does not append to an older one.
			m_strMsg.delete(0, m_strMsg.capacity());
			MDPI.makePacket(m_strMsg);

			// The header carries sender, character length, room, whiteboard document ID and the
			// new page ID. nDataSize is the string's character count.
			if(m_SendRingBuffer != null){
				WBPacket packet = new WBPacket();
				packet.nSenderID = Utility.parseInt(Global.g_MyTSockH);
				packet.nDataSize = m_strMsg.toString().length();
				packet.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
				packet.nDocID = m_nWBDocID;
				packet.nPageID = nPageID;
				m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
			}

			if(m_bShowDebugLog)
				VOALogger.error("SocketWBThread", "NewSlide", String.format("Send MDPI >>>> (PageID:%d)", nPageID));

		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// After the page info is queued, the server is asked to switch to the new page. NewSlide
		// reports failure if that request cannot be built.
		if(!Send_MDRCCDP(m_strWBDocID, Long.toString(nPageID)))
			return false;

		return true;
	}

	//현재 페이지 변경 처리
	public void ProcessMDRCCDP(String szCMD){

		// Handles one page-change command. It marks a download in progress, parses into the shared
		// m_MDRCCDP, and resets the page globals. It then uses the cached page info to decide
		// whether to show a stored image, request the image, and request draw data. A parse
		// failure returns early.
		m_bOnDownloadTask = true;

		try{
			m_MDRCCDP.update(szCMD);

			if(m_bShowDebugLog){
				String szTitle = "페이지 변경 요청";
				String szMessage = String.format("<<<<< Recv MDRCCDP (DocID: %s, PageID: %s)", m_MDRCCDP.DocID, m_MDRCCDP.PageID);
				VOALogger.error("SocketWBThread", szTitle, szMessage);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// g_nPageChangeCnt counts page changes. Pending invalidations are cleared only when an
		// earlier change exists.
		if(WBGlobal.g_nPageChangeCnt > 0)
			ClearDrawMessage();

		WBGlobal.g_nPageChangeCnt++;

		WBGlobal.Init();

		// The zoom is taken from the packet only when g_bWBZoomCommand is set; otherwise the fixed
		// value 1002 is stored.
		WBGlobal.g_nZoomScale = WBGlobal.g_bWBZoomCommand ? Utility.parseInt(m_MDRCCDP.ZoomScale) : 1002;
		WBGlobal.g_RoomNO = m_MDRCCDP.RoomID;
		WBGlobal.g_DocID = m_MDRCCDP.DocID;
		WBGlobal.g_nDocID = Utility.parseLong(WBGlobal.g_DocID);
		WBGlobal.g_PageID = m_MDRCCDP.PageID;
		WBGlobal.g_nPageID = Utility.parseLong(WBGlobal.g_PageID);

		// All three flags start true and stay true when the document is unknown. Only a known
		// document without this page turns the requests off.
		boolean bPageChanged = true;		// 이전 페이지와 다른 페이지인지의 여부
		boolean bRequestPage = true;		// 페이지 이미지 요청 필요 여부
		boolean bRequestDrawData = true;	// 판서 데이터 요청 필요 여부
		String strFilePath = null;

		if(m_tblDocInfo != null){

			synchronized (m_tblDocInfo) {

				PacketMDDIB pDocInfo = m_tblDocInfo.get(m_MDRCCDP.nDocID);

				if(pDocInfo != null && pDocInfo.tblPageInfo != null){

					synchronized (pDocInfo.tblPageInfo) {

						PacketMDPI pPageInfo = pDocInfo.tblPageInfo.get(m_MDRCCDP.nPageID);

						if(pPageInfo != null){

							WBGlobal.g_nWCHBG = Utility.parseInt(pPageInfo.BGIndex);

							// Compared before g_nCurrPageID is overwritten. Revisiting the same
							// page makes this false, so the UpdateView path is used instead of a
							// full view Update.
							bPageChanged = (WBGlobal.g_nCurrPageID != m_MDRCCDP.nPageID);

							WBGlobal.g_nCurrPageID = m_MDRCCDP.nPageID;
							WBGlobal.g_nCurrPageType = Utility.parseInt(pPageInfo.PageType);
							WBGlobal.g_CurrentPageInfo = pPageInfo;

							//저장된 페이지 이미지 파일 확인
							strFilePath = pPageInfo.strFilePath;
							// With no recorded path, the method looks for <temp>/<PageID>.jpg,
							// where onReceived saves received page images, and records the path
							// only if the file exists.
							if(strFilePath == null || strFilePath.isEmpty()){
								strFilePath = StorageInfo.GetTempDirectory(true) + pPageInfo.PageID + ".jpg";

								if(Utility.isFileExist(strFilePath))
									pPageInfo.strFilePath = strFilePath;
								else
									strFilePath = null;
							}

							if(m_bShowDebugLog){
								String szTitle = "현재 페이지 정보";
								String szMessage = String.format("%s (DocID:%s, PageID:%s, PageType:%s, CanDownload:%s)",
										pPageInfo.PageName, pPageInfo.DocID, pPageInfo.PageID, pPageInfo.PageType, pPageInfo.CanDownload);
								VOALogger.info("SocketWBThread", szTitle, szMessage);
							}

							WBGlobal.ClearDraw(false);

						}else{

							if(m_bShowDebugLog){
								String szTitle = "현재 페이지 정보";
								String szMessage = String.format("현재 페이지 정보 취득 실패(DocID:%s, PageID:%s)", m_MDRCCDP.DocID, m_MDRCCDP.PageID);
								VOALogger.error("SocketWBThread", szTitle, szMessage);
							}

							// Unknown page in a known document: background 0, page 1 and type 1
							// are used, the current page info is cleared, and neither image nor
							// draw data is requested.
							WBGlobal.g_nWCHBG = 0;
							WBGlobal.g_nCurrPageID = 1;
							WBGlobal.g_nCurrPageType = 1;
							WBGlobal.g_CurrentPageInfo = null;

							bRequestPage = false;
							bRequestDrawData = false;
						}
					}
				}
			}
		}

		//저장된 이미지 파일이 있으면 파일에서 로드
		if(WBGlobal.g_nCurrPageType >= 2 && strFilePath != null && Utility.isFileExist(strFilePath)){

			try{
				WBGlobal.g_ImageBitmap = BitmapFactory.decodeFile(strFilePath, m_BitmapOptions);

				if(WBGlobal.g_ImageBitmap != null){

					WBGlobal.g_bJpegOk = true;
					WBGlobal.g_bDrawOk = true;

					// Rotation is applied to the decoded bitmap only when supported and the page
					// has a nonzero accumulated angle.
					if(WBGlobal.g_bSupportRotate){
						if(WBGlobal.g_CurrentPageInfo != null && WBGlobal.g_CurrentPageInfo.nAngle != 0)
							WBGlobal.g_ImageBitmap = Utility.imgRotate(WBGlobal.g_ImageBitmap, WBGlobal.g_CurrentPageInfo.nAngle);
					}

					WBGlobal.g_nJpegWidth = WBGlobal.g_ImageBitmap.getWidth();
					WBGlobal.g_nJpegHeight = WBGlobal.g_ImageBitmap.getHeight();

					// The board is the image plus a 5dp margin. Example: an 800x600 image with 5dp
					// converting to 10 pixels gives an 810x610 board.
					WBGlobal.WHITEBOARD_WIDTH = WBGlobal.g_nJpegWidth + Utility.dipToPixels(5);
					WBGlobal.WHITEBOARD_HEIGHT = WBGlobal.g_nJpegHeight + Utility.dipToPixels(5);

					WBGlobal.InitDrawBitmap();

					WBGlobal.g_ImageBitmapDrawable = new BitmapDrawable(Global.getMainActivity().getResources(), WBGlobal.g_ImageBitmap);

					PacketMDPI currentPageInfo = WBGlobal.g_CurrentPageInfo;
					// With no draw data known for the page, the view refreshes now. A page with
					// draw data is refreshed later by the draw-data path.
					if(currentPageInfo == null || currentPageInfo.isHaveDrawData < 1){

						WhiteboardView drawView = WBGlobal.g_DrawView;
						if(bPageChanged && drawView != null){
							drawView.Update((currentPageInfo != null)?currentPageInfo.fZoomRatio : -1);
							m_bOnDownloadTask = false;
						}else{
							UpdateView(null, 0);
						}
					}

					// A cached image was shown, so no image request is sent.
					bRequestPage = false;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(bRequestPage){

			if(WBGlobal.g_nCurrPageType >= 2){

				// The wait state is raised only when the desktop-share sidebar is closed, no page
				// download is already pending, and no upload is running.
				if(!DesktopShareSidebar.IsOpen() && !WBGlobal.g_bPageDownloading && !m_bOnUploadTask){
					if(m_bShowWaitDialog)
						Global.g_pProgressManager.showWaitDialog(R.string.msg_page_download_wait, 0, true);

					WBGlobal.g_bPageDownloading = true;
				}

				// The request goes through WhiteboardMain when it exists, otherwise directly as
				// MDRPD for the page in m_MDRCCDP.
				if(Global.g_pWhiteboardMain != null)
					Global.g_pWhiteboardMain.RequestCurrentPageImageData(0, false);
				else
					Send_MDRPD();

			}else{

				// Non-image pages need only the draw bitmap, so drawing is enabled at once and the
				// refresh is delayed by 500.
				WBGlobal.g_bDrawOk = true;

				if(WBGlobal.g_DrawBitmap == null)
					WBGlobal.InitDrawBitmap();

				WhiteboardView drawView = WBGlobal.g_DrawView;
				if(bPageChanged && drawView != null){
					PacketMDPI currentPageInfo = WBGlobal.g_CurrentPageInfo;
					drawView.Update((currentPageInfo != null)?currentPageInfo.fZoomRatio : -1);
					m_bOnDownloadTask = false;
				}else{
					UpdateView(null, 500);
				}
			}
		}

		if(bRequestDrawData){

			// With save-and-load enabled, a page whose draw data was requested before still holds
			// it in memory. Only a refresh is needed, and the request is skipped.
			if(WBGlobal.g_bSaveAndLoadDrawData && WBGlobal.g_CurrentPageInfo != null){

				//이미 판서 데이터를 요청한 페이지
				if(WBGlobal.g_CurrentPageInfo.bRequestDrawData){

					WhiteboardView drawView = WBGlobal.g_DrawView;
					if(bPageChanged && drawView != null){
						PacketMDPI currentPageInfo = WBGlobal.g_CurrentPageInfo;
						drawView.Update((currentPageInfo != null)?currentPageInfo.fZoomRatio : -1);
						m_bOnDownloadTask = false;
					}else{
						UpdateView(null, 0);
					}

					bRequestDrawData = false;

				}else if(!bRequestPage){
					UpdateView(null, 0);
				}
			}

			// Draw data goes through WhiteboardMain when it exists, otherwise directly as MDRWBD,
			// which marks the page as requested.
			if(bRequestDrawData){
				if(Global.g_pWhiteboardMain != null)
					Global.g_pWhiteboardMain.RequestCurrentPageDrawData(0, false);
				else
					Send_MDRWBD();
			}
		}
	}

	// Forwarded to the send thread only while running. Null messages are dropped.
	public void SendDrawMsg(String szMsg){
		if(m_SendSocketThread != null && szMsg != null && m_bRunning)
			m_SendSocketThread.SendDrawMsg(szMsg);
	}

	// Same guard as SendDrawMsg; only the send-thread method differs.
	public void SendMsg(String szMsg){
		if(m_SendSocketThread != null && szMsg != null && m_bRunning)
			m_SendSocketThread.SendMsg(szMsg);
	}

	// Ping is forwarded only while the session is running.
	public void SendPing(){
		if(m_SendSocketThread != null && m_bRunning)
			m_SendSocketThread.SendPing();
	}

	//문서 삭제 요청
	public boolean Send_MDDDI(String strDocID){

		// Document deletion also needs share authority. Local tables change only when the server's
		// MDDDI comes back through onReceived.
		if(!Global.g_MyAuthority.bDocumentShare){
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
			return false;
		}

		try{
			PacketMDDDI MDDDI = new PacketMDDDI();
			MDDDI.RoomID = Global.g_pStartupParam.roomNumber;
			MDDDI.TSockH = Global.g_MyTSockH;
			MDDDI.DocID = strDocID;

			m_strMsg.delete(0, m_strMsg.capacity());
			MDDDI.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket packet = new WBPacket();
				packet.nSenderID = Utility.parseInt(MDDDI.TSockH);
				packet.nDataSize = m_strMsg.toString().length();
				packet.nRoomID = Utility.parseInt(MDDDI.RoomID);
				// The document ID is parsed as an int here, while the page-level methods parse
				// page IDs as long.
				packet.nDocID = Utility.parseInt(MDDDI.DocID);
				m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
			}

			if(m_bShowDebugLog)
				VOALogger.info("SocketWBThread", "문서 삭제 요청", "Send MDDDI >>>>");

			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//페이지 삭제 요청
	public boolean Send_MDDPI(String strDocID, String strPageID){

		// Page deletion needs share authority. The local tables are updated later by the MDDPI
		// handler in onReceived.
		if(!Global.g_MyAuthority.bDocumentShare){
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
			return false;
		}

		try{
			PacketMDDPI MDDPI = new PacketMDDPI();
			MDDPI.RoomID = Global.g_pStartupParam.roomNumber;
			MDDPI.TSockH = Global.g_MyTSockH;
			MDDPI.DocID = strDocID;
			MDDPI.PageID = strPageID;

			m_strMsg.delete(0, m_strMsg.capacity());
			MDDPI.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket packet = new WBPacket();
				packet.nSenderID = Utility.parseInt(MDDPI.TSockH);
				packet.nDataSize = m_strMsg.toString().length();
				packet.nRoomID = Utility.parseInt(MDDPI.RoomID);
				packet.nDocID = Utility.parseInt(MDDPI.DocID);
				packet.nPageID = Utility.parseLong(MDDPI.PageID);
				m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
			}

			if(m_bShowDebugLog)
				VOALogger.info("SocketWBThread", "페이지 삭제 요청", "Send MDDPI >>>>");

			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//페이지 전체 데이터 요청
	public boolean Send_MDRADPI(){

		// Requests all document and page data, supplying a default document name and a default
		// slide name, both base64-encoded. The slide name follows the same padding and "~slide#"
		// rule as NewSlide, but numbered from g_nNewSlideCnt alone.
		try{
			PacketMDRADPI MDRADPI = new PacketMDRADPI();
			MDRADPI.RoomID = Global.g_pStartupParam.roomNumber;
			MDRADPI.TSockH = Global.g_MyTSockH;
			MDRADPI.DefaultDocName = Utility.base64Encoding(WBGlobal.g_strWBDocName);
			MDRADPI.DefaultPageName = String.format("%s %03d", Utility.getString(R.string.slide), WBGlobal.g_nNewSlideCnt + 1);

			if(Global.g_nProductVersion >= 3 && MDRADPI.DefaultPageName.contains(Utility.getString(R.string.slide)))
				MDRADPI.DefaultPageName = MDRADPI.DefaultPageName.replace(Utility.getString(R.string.slide), "~slide#");

			MDRADPI.DefaultPageName = Utility.base64Encoding(MDRADPI.DefaultPageName);

			m_strMsg.delete(0, m_strMsg.capacity());
			MDRADPI.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket packet = new WBPacket();
				byte[] btMsg = null;

				packet.nSenderID = Utility.parseInt(MDRADPI.TSockH);
				packet.nDataSize = m_strMsg.toString().length();
				packet.nRoomID = Utility.parseInt(MDRADPI.RoomID);
				// Header document and page IDs are 0 because the request is not tied to one page.
				packet.nDocID = 0;
				packet.nPageID = 0;

				try {
					// Every Java platform must support US-ASCII, and for ASCII text the byte count
					// equals the character count used as nDataSize.
					btMsg = m_strMsg.toString().getBytes("US-ASCII");
				} catch (UnsupportedEncodingException e) {
				}

				m_SendRingBuffer.add(btMsg, (int)packet.nDataSize, packet, true);
			}

			if(m_bShowDebugLog)
				VOALogger.error("SocketWBThread", "페이지 전체데이터 요청", "Send MDRADPI >>>>");

			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//페이지 변경 요청
	public boolean Send_MDRCCDP(String strDocID, String strPageID){

		// This method builds into a local buffer rather than m_strMsg, so the call made from
		// PageUploadTask's background thread does not write into the shared buffer. The zoom is
		// always sent as "100".
		try{
			PacketMDRCCDP MDRCCDP = new PacketMDRCCDP();
			MDRCCDP.RoomID = Global.g_pStartupParam.roomNumber;
			MDRCCDP.TSockH = Global.g_MyTSockH;
			MDRCCDP.DocID = strDocID;
			MDRCCDP.PageID = strPageID;
			MDRCCDP.ZoomScale = "100";

			StringBuffer strMsg = new StringBuffer(256);
			MDRCCDP.makePacket(strMsg);

			if(m_SendRingBuffer != null){
				WBPacket packet = new WBPacket();
				packet.nSenderID = Utility.parseInt(MDRCCDP.TSockH);
				packet.nDataSize = strMsg.toString().length();
				packet.nRoomID = Utility.parseInt(MDRCCDP.RoomID);
				packet.nDocID = Utility.parseInt(MDRCCDP.DocID);
				packet.nPageID = Utility.parseLong(MDRCCDP.PageID);
				m_SendRingBuffer.add(strMsg.toString(), packet, true);
			}

			if(m_bShowDebugLog)
				VOALogger.info("SocketWBThread", "페이지 변경 요청", "Send MDRCCDP >>>>");

			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//현재 페이지 데이터 요청
	public boolean Send_MDRCDP(){

		// Requests the current page's data. As with MDRADPI, header document and page IDs are 0.
		try{
			PacketMDRCDP MDRCDP = new PacketMDRCDP();
			MDRCDP.RoomID = Global.g_pStartupParam.roomNumber;
			MDRCDP.TSockH = Global.g_MyTSockH;

			m_strMsg.delete(0, m_strMsg.capacity());
			MDRCDP.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket packet = new WBPacket();
				packet.nSenderID = Utility.parseInt(MDRCDP.TSockH);
				packet.nDataSize = m_strMsg.toString().length();
				packet.nRoomID = Utility.parseInt(MDRCDP.RoomID);
				packet.nDocID = 0;
				packet.nPageID = 0;
				m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
			}

			if(m_bShowDebugLog)
				VOALogger.error("SocketWBThread", "현재 페이지 데이터 요청", "Send MDRCDP >>>>");

			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//페이지 문서(이미지) 데이터 요청
	public boolean Send_MDRPD(){

		// Needs a page change already received with positive document and page IDs; otherwise it
		// logs and returns false.
		if(m_MDRCCDP != null && m_MDRCCDP.nDocID > 0 && m_MDRCCDP.nPageID > 0){

			try{
				PacketMDRPD MDRPD = new PacketMDRPD();
				MDRPD.RoomID = m_MDRCCDP.RoomID;
				MDRPD.TSockH = Global.g_MyTSockH;
				MDRPD.DocID = m_MDRCCDP.DocID;
				MDRPD.PageID = m_MDRCCDP.PageID;

				m_strMsg.delete(0, m_strMsg.capacity());
				MDRPD.makePacket(m_strMsg);

				if(m_SendRingBuffer != null){
					WBPacket packet = new WBPacket();
					packet.nSenderID = Utility.parseInt(MDRPD.TSockH);
					packet.nDataSize = m_strMsg.toString().length();
					packet.nRoomID = Utility.parseInt(MDRPD.RoomID);
					packet.nDocID = Utility.parseInt(MDRPD.DocID);
					packet.nPageID = Utility.parseLong(MDRPD.PageID);
					m_SendRingBuffer.add(m_strMsg.toString(), packet, true);

					// After queueing, the page is marked as having its image requested, if the
					// flat table knows it.
					PacketMDPI pPageInfo = GetPageInfo(packet.nPageID);
					if(pPageInfo != null)
						pPageInfo.bRequestPageData = true;
				}

				if(m_bShowDebugLog)
					VOALogger.info("SocketWBThread", "페이지 문서데이터 요청",
							String.format("Send MDRPD >>>> (DocID: %s, PageID: %s)", MDRPD.DocID, MDRPD.PageID));

				return true;
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		VOALogger.error("SocketWBThread", "페이지 문서데이터 요청", "PageID invalid !!!");
		return false;
	}

	//페이지 판서 데이터 요청
	public boolean Send_MDRWBD(){

		// Same precondition as Send_MDRPD, taken from the last received page change.
		if(m_MDRCCDP != null && m_MDRCCDP.nDocID > 0 && m_MDRCCDP.nPageID > 0){

			try{
				PacketMDRWBD MDRWBD = new PacketMDRWBD();
				MDRWBD.RoomID = m_MDRCCDP.RoomID;
				MDRWBD.TSockH = Global.g_MyTSockH;
				MDRWBD.DocID = m_MDRCCDP.DocID;
				MDRWBD.PageID = m_MDRCCDP.PageID;

				m_strMsg.delete(0, m_strMsg.capacity());
				MDRWBD.makePacket(m_strMsg);

				if(m_SendRingBuffer != null){
					WBPacket packet = new WBPacket();
					packet.nSenderID = Utility.parseInt(MDRWBD.TSockH);
					packet.nDataSize = m_strMsg.toString().length();
					packet.nRoomID = Utility.parseInt(MDRWBD.RoomID);
					packet.nDocID = Utility.parseInt(MDRWBD.DocID);
					packet.nPageID = Utility.parseLong(MDRWBD.PageID);
					m_SendRingBuffer.add(m_strMsg.toString(), packet, true);

					// Sets bRequestDrawData, which lets ProcessMDRCCDP skip a second draw-data
					// request when the page is shown again.
					PacketMDPI pPageInfo = GetPageInfo(packet.nPageID);
					if(pPageInfo != null)
						pPageInfo.bRequestDrawData = true;
				}

				if(m_bShowDebugLog)
					VOALogger.info("SocketWBThread", "페이지 판서데이터 요청", "Send MDRWBD >>>>");

				return true;
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		VOALogger.error("SocketWBThread", "페이지 판서데이터 요청", "PageID invalid !!!");
		return false;
	}

	//화면 갱신 요청 (지연시간이 0 이하이면 100ms)
	public void UpdateView(Rect rtUpdate, long nDelay){

		// A message is queued only in select mode 1 and only when none is pending, so rapid calls
		// collapse into one redraw. rtUpdate travels as the message object. m_bOnDownloadTask is
		// cleared whether or not a message was queued.
		if(WBGlobal.g_DrawView != null && WBGlobal.g_nSelectMode == 1
				&& !WBGlobal.g_DrawView.m_InvalidateHandler.hasMessages(0)){

			Message pInvalidateMessage = Message.obtain(WBGlobal.g_DrawView.m_InvalidateHandler, 0, 0, 0);
			pInvalidateMessage.obj = rtUpdate;

			// A zero or negative delay becomes 100, so the caller's delay 0 still waits briefly
			// and batches updates.
			if(nDelay <= 0)
				nDelay = 100;

			Handler hInvalidate = WBGlobal.g_DrawView.m_InvalidateHandler;
			hInvalidate.sendMessageDelayed(pInvalidateMessage, nDelay);
		}

		m_bOnDownloadTask = false;
	}

	//##########################################################################
	//############################ Callback Function  ##########################
	//##########################################################################

	//receive callback
	@Override
	public void onReceived(byte[] buffer, int size, WBPacket packet) {
		//is valid socket?
		if(m_bRunning == false)
			return;

		// Data type 3 is a text command, 1 is a page image, 0 is ignored, and any other type is
		// logged.
		if(packet.nDataType == 3){ //명령 수신

			String szCMD = "";

			try {

				//raw packet data strings
				if(packet.nDataSize > m_btCmdBuffer.length){
					// The buffer grows to one byte more than the payload and is kept for later
					// commands.
					m_btCmdBuffer = null;
					m_btCmdBuffer = new byte[(int)packet.nDataSize+1];
				}

				if(buffer == null)
					return;

				System.arraycopy(buffer, 0, m_btCmdBuffer, 0, (int) packet.nDataSize);
				// The final payload byte is left out of the string. Example: a 12-byte payload
				// gives an 11-character command.
				szCMD = new String(m_btCmdBuffer,0, (int)packet.nDataSize-1, "US-ASCII");

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			//split command strings
			String[] cmdStrings = szCMD.split("\b");
			// Fields are separated by the backspace character, and the first field is the command
			// header.
			String szCmdHeader = cmdStrings[0];

			if(szCmdHeader.equals("MDRCCDP")){ //현재 페이지 변경 요청(Page변경 명령)

				// A page change ends any pending image-download wait, since the image requested
				// for the old page is no longer awaited.
				if(WBGlobal.g_bPageDownloading){
					if(m_bShowWaitDialog)
						Global.g_pProgressManager.hideWaitDialog(false);

					WBGlobal.g_bPageDownloading = false;
				}

				if(Global.g_pWhiteboardMain != null)
					Global.g_pWhiteboardMain.CancelRequestCurrentPageInfo();

				// The raw command is posted to WhiteboardMain's handler after 200, replacing any
				// one still waiting. In a burst of page changes only the last is handled.
				if(Global.g_pWhiteboardMain != null){

					Handler hWMTTimer = Global.g_pWhiteboardMain.m_hReceivedMDRCCDP;

					//기존 대기 작업이 있다면 제거
					if(hWMTTimer.hasMessages(0))
						Global.g_pWhiteboardMain.m_hReceivedMDRCCDP.removeMessages(0);

					//지연 메시지 추가
					Message pWMTTimerMessage = new Message();

					pWMTTimerMessage.what = 0;
					pWMTTimerMessage.obj = szCMD;

					Global.g_pWhiteboardMain.m_hReceivedMDRCCDP.sendMessageDelayed(pWMTTimerMessage, 200);
				}

			}else if(szCmdHeader.equals("MDADPS")){

				// Start of the full document-info transfer. The packet is parsed only for the
				// debug log.
				WBGlobal.g_bTotalDocInfoDownloading = true;

				if(m_bShowWaitDialog)
					Global.g_pProgressManager.showWaitDialog(R.string.msg_doc_download_wait, 0, true);

				PacketMDADPS MDADPS = new PacketMDADPS();
				MDADPS.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "모든 문서정보 전송 시작";
					String szMessage = String.format("<<<<< Recv MDADPS (TotalPage: %s)", MDADPS.TotalPage);
					VOALogger.error("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("MDADPE")){

				// The flag guards the video and audio start, so it runs only when this end follows
				// an MDADPS.
				if(WBGlobal.g_bTotalDocInfoDownloading){

					if(m_bShowWaitDialog)
						Global.g_pProgressManager.hideWaitDialog(false);

					WBGlobal.g_bTotalDocInfoDownloading = false;

					VONetManager pVoNetManager = Global.g_pVOManager;
					if(pVoNetManager != null){
						pVoNetManager.StartVideo(0);
						Global.g_pVOManager.StartAudio(0);
					}

				}

				PacketMDADPE MDADPE = new PacketMDADPE();
				MDADPE.update(szCMD);

				Global.g_bTotalDocInfoDownloading = false;

				//화이트보드 메인 페이지정보 요청
				if(Global.g_pWhiteboardMain != null){
					// The current page info is dropped before WhiteboardMain requests it again, so
					// the page state is rebuilt from the freshly received tables.
					WBGlobal.g_CurrentPageInfo = null;
					Global.g_pWhiteboardMain.RequestCurrentPageInfo(0, false);
				}


				if(m_bShowDebugLog){
					String szTitle = "모든 문서정보 전송 완료";
					String szMessage = String.format("<<<<< Recv MDADPE");
					VOALogger.error("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("MDDIB")){

				// Document info block. The first MDDIB received while m_strWBDocID is empty
				// becomes the whiteboard's own document. A repeated MDDIB for a known document ID
				// is dropped, and the existing entry and its pages are kept.
				PacketMDDIB MDDIB = new PacketMDDIB();
				MDDIB.update(szCMD);

				//문서정보 메뉴가 출력되어 있다면 갱신을 위해 닫음
				if(Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
					Global.g_pWhiteboardMenu.CloseDialog(true);

				//대표 화이트보드 정보 저장
				if(m_strWBDocID == null || m_strWBDocID.isEmpty()){
					m_strWBDocID = MDDIB.DocID;
					m_nWBDocID = MDDIB.nDocID;
					m_nWBPageNum = Utility.parseInt(MDDIB.TotalPage);
					WBGlobal.g_strWBDocName = MDDIB.DocName;
				}

				if(m_tblDocInfo != null){

					synchronized (m_tblDocInfo) {

						PacketMDDIB pDDIB = m_tblDocInfo.get(MDDIB.nDocID);
						if(pDDIB == null)
							m_tblDocInfo.put(MDDIB.nDocID, MDDIB);

					}

				}

				if(m_bShowDebugLog){
					String szTitle = "문서정보 전송 시작";
					String szMessage = String.format("<<<<< Recv MDDIB (DocID: %s, DocName: %s, DocFilename:%s, DocType:%s, TotalPage: %s)",
							MDDIB.DocID, MDDIB.DocName, MDDIB.DocFilename, MDDIB.DocType, MDDIB.TotalPage);
					VOALogger.error("SocketWBThread", szTitle, szMessage);
				}


			}else if(szCmdHeader.equals("MDPI")){

				PacketMDPI MDPI = new PacketMDPI();
				MDPI.update(szCMD);

				// Pages of the whiteboard document raise the managed page count, and type "1"
				// pages also raise the new-slide counter used for default slide names.
				if(m_strWBDocID.equals(MDPI.DocID)){
					if(MDPI.PageType.equals("1")){
						WBGlobal.g_nNewSlideCnt ++;
					}
					m_nWBPageNum ++;
				}

				if(m_tblDocInfo != null){

					synchronized (m_tblDocInfo) {

						// Pages whose document is not yet in the table are dropped, so an MDPI
						// must follow its document's MDDIB.
						PacketMDDIB pDDIB = m_tblDocInfo.get(MDPI.nDocID);
						if(pDDIB != null && pDDIB.tblPageInfo != null){

							synchronized(pDDIB.tblPageInfo){

								PacketMDPI pPI = pDDIB.tblPageInfo.get(MDPI.nPageID);
								// A duplicate page ID keeps the first object, so both tables keep
								// pointing at the same PacketMDPI instance.
								if(pPI == null){
									//문서의 페이지정보에 추가
									pDDIB.tblPageInfo.put(MDPI.nPageID, MDPI);

									//통합 페이지 정보 테이블에 추가
									if(m_tblPageInfo != null){

										synchronized (m_tblPageInfo) {

											m_tblPageInfo.put(MDPI.nPageID, MDPI);
										}

									}

									if(m_bShowDebugLog){
										String szTitle = "문서내 페이지 정보 전송";
										String szMessage = String.format("<<<<< Recv MDPI (DocID: %s, PageID: %s, PageName:%s, PageType:%s, CanDownload:%s, SlideCnt:%d)",
												MDPI.DocID, MDPI.PageID, MDPI.PageName, MDPI.PageType, MDPI.CanDownload, pDDIB.tblPageInfo.size());
										VOALogger.info("SocketWBThread", szTitle, szMessage);
									}
								}
							}
						}
					}
				}

			}else if(szCmdHeader.equals("MDDIE")){

				// End of one document's info. It is parsed only for logging.
				PacketMDDIE MDDIE = new PacketMDDIE();
				MDDIE.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "문서정보 전송 완료";
					String szMessage = String.format("<<<<< Recv MDDIE (DocID: %s, DocName: %s)",
							MDDIE.DocID, MDDIE.DocName);
					VOALogger.error("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("DOCST")){

				PacketDOCST DOCST = new PacketDOCST();
				DOCST.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "현재 위치한 문서 페이지 정보";
					String szMessage = String.format("<<<<< Recv DOCST");
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("MPUOK")){ //페이지 업로드 완료

				PacketMPUOK MPUOK = new PacketMPUOK();
				MPUOK.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "페이지 업로드 완료";
					String szMessage = String.format("<<<<< Recv MDUOK (TSockH: %s)", MPUOK.TSockH);
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("MDUOK")){ //문서전체 업로드 완료

				PacketMDUOK MDUOK = new PacketMDUOK();
				MDUOK.update(szCMD);

				// Only this client's own MDUOK ends its upload wait state; those from other
				// participants are only logged.
				if(MDUOK.TSockH.equals(Global.g_MyTSockH) && WBGlobal.g_bDocUploading){
					if(m_bShowWaitDialog)
						Global.g_pProgressManager.hideWaitDialog(false);

					WBGlobal.g_bDocUploading = false;
				}

				if(m_bShowDebugLog){
					String szTitle = "문서전체 업로드 완료";
					String szMessage = String.format("<<<<< Recv MDUOK (TSockH: %s)", MDUOK.TSockH);
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("MDUPYET")){

				PacketMDUPYET MDUPYET = new PacketMDUPYET();
				MDUPYET.update(szCMD);


				// Refused page change. The toast is shown only to the client that asked.
				if(MDUPYET.TSockH.equals(Global.g_MyTSockH))
					Global.getMainActivity().toastMsg(Utility.getString(R.string.err_msg_whiteboard_page_change), 2, true);

				if(m_bShowDebugLog){
					String szTitle = "페이지 변경 요청 불가";
					String szMessage = String.format("<<<<< Recv MDUPYET");
					VOALogger.error("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("MDDDI")){ //문서 삭제

				PacketMDDDI MDDDI = new PacketMDDDI();
				MDDDI.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "문서 삭제";
					String szMessage = String.format("<<<<< Recv MDDDI (DocID: %s)", MDDDI.DocID);
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

				//문서정보 메뉴가 출력되어 있다면 갱신을 위해 닫음
				if(Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
					Global.g_pWhiteboardMenu.CloseDialog(true);

				// For each page of the deleted document, the cached image file and draw data are
				// removed and the page is taken out of the flat table. The document's page table
				// is then cleared and the document removed.
				try{
					if(m_tblDocInfo != null){

						synchronized (m_tblDocInfo) {

							PacketMDDIB pDDIB = m_tblDocInfo.get(MDDDI.nDocID);

							if(pDDIB != null && pDDIB.tblPageInfo != null){

								synchronized (pDDIB.tblPageInfo) {

									// Walks backwards by index, like the undo loop below.
									for(int i = pDDIB.tblPageInfo.size()-1; i >= 0; i --){

										PacketMDPI MDPI = pDDIB.tblPageInfo.valueAt(i);

										if(MDDDI.nDocID == MDPI.nDocID){

											//관리중인 웹이미지 파일 삭제
											if(MDPI.strFilePath != null)
												StorageInfo.DeleteFile(MDPI.strFilePath);

											MDPI.clearDrawData();

											if(m_tblPageInfo != null){
												synchronized (m_tblPageInfo) {
													m_tblPageInfo.remove(MDPI.nPageID);
												}
											}
										}
									}
									pDDIB.tblPageInfo.clear();
								}
							}

							m_tblDocInfo.remove(MDDDI.nDocID);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}


			}else if(szCmdHeader.equals("MDDPI")){ //페이지 삭제

				PacketMDDPI MDDPI = new PacketMDDPI();
				MDDPI.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "페이지 삭제";
					String szMessage = String.format("<<<<< Recv MDDPI (DocID: %s, PageID:%s)", MDDPI.DocID, MDDPI.PageID);
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

				//문서정보 메뉴가 출력되어 있다면 갱신을 위해 닫음
				if(Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
					Global.g_pWhiteboardMenu.CloseDialog(true);

				try{
					if(m_tblDocInfo != null){

						synchronized (m_tblDocInfo) {

							PacketMDDIB pDDIB = m_tblDocInfo.get(MDDPI.nDocID);

							if(pDDIB != null && pDDIB.tblPageInfo != null){
								synchronized (pDDIB.tblPageInfo) {

									// Single-page deletion. The page's cached image is deleted,
									// its draw data cleared, and it is removed from both its
									// document's table and the flat table.
									PacketMDPI MDPI = pDDIB.tblPageInfo.get(MDDPI.nPageID);
									if(MDPI != null){

										//관리중인 웹이미지 파일 삭제
										if(MDPI.strFilePath != null)
											StorageInfo.DeleteFile(MDPI.strFilePath);

										MDPI.clearDrawData();
										pDDIB.tblPageInfo.remove(MDDPI.nPageID);

										if(m_tblPageInfo != null){
											synchronized (m_tblPageInfo) {
												m_tblPageInfo.remove(MDDPI.nPageID);
											}
										}
									}
								}
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

			}else if(szCmdHeader.equals("MDRDN")){ //문서 이름 변경

				PacketMDRDN MDRDN = new PacketMDRDN();
				MDRDN.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "문서 이름 변경";
					String szMessage = String.format("<<<<< Recv MDRDN (DocID: %s, NewDocName:%s)", MDRDN.DocID, MDRDN.NewDocName);
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

				//문서정보 메뉴가 출력되어 있다면 갱신을 위해 닫음
				if(Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
					Global.g_pWhiteboardMenu.CloseDialog(true);

				try{
					if(m_tblDocInfo != null){

						synchronized (m_tblDocInfo) {

							PacketMDDIB pDDIB = m_tblDocInfo.get(MDRDN.nDocID);
							// Only the stored name changes; the menu closed above shows it when
							// opened again.
							if(pDDIB != null)
								pDDIB.DocName = MDRDN.NewDocName;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

			}else if(szCmdHeader.equals("MDRPN")){ //페이지 이름 변경

				PacketMDRPN MDRPN = new PacketMDRPN();
				MDRPN.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "페이지 이름 변경";
					String szMessage = String.format("<<<<< Recv MDRPN (PageID: %s, NewPageName:%s)", MDRPN.DocID, MDRPN.NewPageName);
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

				//문서정보 메뉴가 출력되어 있다면 갱신을 위해 닫음
				if(Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
					Global.g_pWhiteboardMenu.CloseDialog(true);

				try{
					// The page is found through the flat table by page ID alone.
					PacketMDPI pPI = GetPageInfo(MDRPN.nPageID);
					if(pPI != null)
						pPI.PageName = MDRPN.NewPageName;
				}catch (Exception e) {
					e.printStackTrace();
				}

			}else if(szCmdHeader.equals("MDWRDB")){ //판서 전체 데이터 전송 시작

				// Start of a bulk draw-data transfer for the header's page. That page's drawing is
				// cleared and the counters reset. While the flag is set, the drawing commands
				// below skip their own redraws and add to the count and size.
				WBGlobal.g_bAllDrawDataDownloading = true;

				if(m_bShowWaitDialog)
					Global.g_pProgressManager.showWaitDialog(R.string.msg_page_download_wait, 0, true);

				PacketMDPI pPageInfo = GetPageInfo(packet.nPageID);
				if(pPageInfo != null)
					pPageInfo.clearDrawData();

				WBGlobal.g_nDrawStartIndex = 0;
				WBGlobal.g_nAllDrawDataCnt = 0;
				WBGlobal.g_nAllDrawDataSize = 0;

				PacketMDWRDB MDWRDB = new PacketMDWRDB();
				MDWRDB.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "판서 데이터 일괄전송 시작";
					String szMessage = String.format("<<<<< Recv MDWRDB");
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("MDWRDE")){ //판서 전체 데이터 전송 완료

				if(WBGlobal.g_bAllDrawDataDownloading){

					WBGlobal.g_bAllDrawDataDownloading = false;

					if(m_bShowWaitDialog)
						Global.g_pProgressManager.hideWaitDialog(false);
				}

				// After a bulk transfer the current page is known to hold draw data, which
				// ProcessMDRCCDP checks through isHaveDrawData. A single redraw follows.
				if(WBGlobal.g_CurrentPageInfo != null)
					WBGlobal.g_CurrentPageInfo.isHaveDrawData = 1;

				PacketMDWRDE MDWRDE = new PacketMDWRDE();
				MDWRDE.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "판서 데이터 일괄전송 완료";
					String szMessage = String.format("<<<<< Recv MDWRDE (Count: %d, Size: %d)", WBGlobal.g_nAllDrawDataCnt, WBGlobal.g_nAllDrawDataSize);
					VOALogger.error("SocketWBThread", szTitle, szMessage);
				}

				UpdateView(null, 0);
				m_bOnDownloadTask = false;

			}else if(szCmdHeader.equals("MDNPD")){

				// No image data exists for the page, so the download wait ends without an image.
				if(WBGlobal.g_bPageDownloading){
					if(m_bShowWaitDialog)
						Global.g_pProgressManager.hideWaitDialog(false);

					WBGlobal.g_bPageDownloading = false;
				}

				PacketMDNPD MDNPD = new PacketMDNPD();
				MDNPD.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "문서 데이터 없음";
					String szMessage = String.format("<<<<< Recv MDNPD (DocID: %s, PageID:%s)", MDNPD.DocID, MDNPD.PageID);
					VOALogger.error("SocketWBThread", szTitle, szMessage);
				}

			}else if(szCmdHeader.equals("MDNPWD")){ //판서 데이터 없음

				if(WBGlobal.g_bAllDrawDataDownloading){

					WBGlobal.g_bAllDrawDataDownloading = false;

					if(m_bShowWaitDialog)
						Global.g_pProgressManager.hideWaitDialog(false);
				}

				PacketMDNPWD MDNPWD = new PacketMDNPWD();
				MDNPWD.update(szCMD);

				if(m_bShowDebugLog){
					String szTitle = "판서 데이터 없음";
					String szMessage = String.format("<<<<< Recv MDNPWD (DocID: %s, PageID:%s)", MDNPWD.DocID, MDNPWD.PageID);
					VOALogger.info("SocketWBThread", szTitle, szMessage);
				}

				// isHaveDrawData 0 tells ProcessMDRCCDP to refresh right after loading this page's
				// image.
				PacketMDPI pPageInfo = GetPageInfo(MDNPWD.nPageID);
				if(pPageInfo != null)
					pPageInfo.isHaveDrawData = 0;

				m_bOnDownloadTask = false;

			}else{

				//이하 명령은 수신 패킷의 페이지 정보가 필요함
				PacketMDPI pPageInfo = GetPageInfo(packet.nPageID);
				if(pPageInfo == null){
					VOALogger.error("SocketWBThread", szCmdHeader,
							String.format("Page not found (DocID: %d, PageID: %d) !!!", packet.nDocID, packet.nPageID));
					return;
				}

				// Only counts and sizes commands while a bulk transfer is running; MDWRDE logs the
				// totals.
				if(WBGlobal.g_bAllDrawDataDownloading){
					WBGlobal.g_nAllDrawDataCnt++;
					WBGlobal.g_nAllDrawDataSize += szCMD.length();
				}

				if(szCmdHeader.equals("MDPRT")){ //이미지 회전

					if(WBGlobal.g_bSupportRotate){
						try{
							PacketMDPRT MDPRT = new PacketMDPRT();
							MDPRT.update(szCMD);

							// 90 and 270 are swapped before use. Then multiples of 360 become 0
							// and values above 360 lose 360 once. Accumulating the same way, a
							// stored 270 plus an incoming 90, swapped to 270, gives 540, which
							// becomes 180.
							int nAngle = MDPRT.nNewAngle;
							//Border 회전을 위한 이미지 회전 값 정정
							if(nAngle == 270)
								nAngle = 90;
							else if(nAngle == 90)
								nAngle = 270;

							if(nAngle%360 == 0)
								nAngle = 0;
							else if(nAngle > 360)
								nAngle = nAngle - 360;

							// The current page rotates the view and accumulates on the current
							// page info. Any other page only accumulates its stored angle, which
							// is applied when its image is next decoded.
							if(WBGlobal.g_CurrentPageInfo != null &&
									WBGlobal.g_CurrentPageInfo.nDocID == MDPRT.nDocID && WBGlobal.g_CurrentPageInfo.nPageID == MDPRT.nPageID){

								if(WBGlobal.g_DrawView != null)
									WBGlobal.g_DrawView.SetRotate(nAngle, true);

								PacketMDPI pCurrentPageInfo = WBGlobal.g_CurrentPageInfo;

								pCurrentPageInfo.nAngle += nAngle;

								if(pCurrentPageInfo.nAngle%360 == 0)
									pCurrentPageInfo.nAngle = 0;

								if(pCurrentPageInfo.nAngle > 360)
									pCurrentPageInfo.nAngle -= 360;

							}else{

								synchronized (m_tblDocInfo) {

									PacketMDDIB pDocInfo = m_tblDocInfo.get(MDPRT.nDocID);
									if(pDocInfo != null && pDocInfo.tblPageInfo != null){

										synchronized (pDocInfo.tblPageInfo) {

											PacketMDPI pTargetPageInfo = pDocInfo.tblPageInfo.get(MDPRT.nPageID);
											if(pTargetPageInfo != null){

												pTargetPageInfo.nAngle += nAngle;

												if(pTargetPageInfo.nAngle%360 == 0)
													pTargetPageInfo.nAngle = 0;

												if(pTargetPageInfo.nAngle > 360)
													pTargetPageInfo.nAngle -= 360;
											}

										}
									}

								}

							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					if(m_bShowDebugLog){
						VOALogger.info("SocketWBThread", "onReceived", String.format("<<<<< Recv MDPRT"));
					}

				}else if(szCmdHeader.equals("WZOOM")){ //줌 배율 수신

					// Zoom commands are parsed and logged but change no state here.
					PacketWZOOM WZOOM = new PacketWZOOM();
					WZOOM.update(szCMD);

					if(m_bShowDebugLog){
						VOALogger.info("SocketWBThread", "onReceived", String.format("<<<<< Recv WZOOM (%s)", WZOOM.ZoomScale));
					}

				}else if(szCmdHeader.equals("WINIT")){ //화면 초기화

					PacketWINIT WINIT = new PacketWINIT();
					WINIT.update(szCMD);

					// The page's drawing is cleared, and drawing restarts from index 0 before the
					// redraw.
					pPageInfo.clearDrawData();

					WBGlobal.g_nDrawStartIndex = 0;
					WBGlobal.ClearDraw(true);
					UpdateView(null, 0);

					if(m_bShowDebugLog){
						VOALogger.info("SocketWBThread", "onReceived", String.format("<<<<< Recv WINIT"));
					}

				}else if(szCmdHeader.equals("WMT")){ //판서 시작

					try{
						PacketWMT WMT = new PacketWMT();
						if(WMT.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Start of a freehand stroke: start and current point are the
									// same. The mask-pen flag is true unless the field reads
									// "False" in any case. The object is kept as m_LastWMTData for
									// the WLT segments that follow.
									m_LastWMTData = new WBData(Utility.parseInt(WMT.TSockH));
									m_LastWMTData.nStartPosX = Utility.parseInt(WMT.PosX);
									m_LastWMTData.nStartPosY = Utility.parseInt(WMT.PosY);
									m_LastWMTData.nPosX = Utility.parseInt(WMT.PosX);
									m_LastWMTData.nPosY = Utility.parseInt(WMT.PosY);
									m_LastWMTData.nPenColor = Utility.parseInt(WMT.PenColor);
									m_LastWMTData.nPenWidth = Utility.parseInt(WMT.PenWidth);
									m_LastWMTData.bTransMaskPen = (WMT.TransMaskPen.compareToIgnoreCase("False") != 0);
									m_LastWMTData.nShapeNum = Utility.parseInt(WMT.UserShapeNum);
									m_LastWMTData.btDrawMode = 0;

									m_LastWMTData.bStart = true;

									pPageInfo.drawDataList.add(m_LastWMTData);

									WBGlobal.g_nLastShapeNum = m_LastWMTData.nShapeNum;

									CalcViewPosition(WMT.PosX, WMT.PosY);
								}

								// During a bulk transfer the redraw is left to MDWRDE.
								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WLT")){

					try{

						PacketWLT WLT = new PacketWLT();
						if(WLT.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// One stroke segment with bStart false. It inherits the
									// mask-pen flag only from a WMT with the same shape number;
									// otherwise the flag keeps its default.
									WBData newData = new WBData(Utility.parseInt(WLT.TSockH));
									newData.nStartPosX = Utility.parseInt(WLT.StartPosX);
									newData.nStartPosY = Utility.parseInt(WLT.StartPosY);
									newData.nPosX = Utility.parseInt(WLT.PosX);
									newData.nPosY = Utility.parseInt(WLT.PosY);
									newData.nPenColor = Utility.parseInt(WLT.PenColor);
									newData.nPenWidth = Utility.parseInt(WLT.PenWidth);
									newData.nShapeNum = Utility.parseInt(WLT.ShapeNum);
									newData.btDrawMode = 0;
									newData.bStart = false;

									if(m_LastWMTData != null && m_LastWMTData.nShapeNum == newData.nShapeNum){
										newData.bTransMaskPen = m_LastWMTData.bTransMaskPen;

										m_LastWMTData.nDataCount += 1;
									}

									pPageInfo.drawDataList.add(newData);

									WBGlobal.g_nLastShapeNum = newData.nShapeNum;

									// Pans toward whichever endpoint has the smaller Y, the upper
									// one.
									if(newData.nStartPosY <= newData.nPosY)
										CalcViewPosition(WLT.StartPosX, WLT.StartPosY);
									else
										CalcViewPosition(WLT.PosX, WLT.PosY);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}

					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WET")){

					try{

						//Erase Object
						PacketWET WET = new PacketWET();
						if(WET.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Erase point, stored with draw mode 7 and no pen colour. It
									// marks a start with bStart true.
									WBData newData = new WBData(Utility.parseInt(WET.TSockH));
									newData.nStartPosX = Utility.parseInt(WET.PosX);
									newData.nStartPosY = Utility.parseInt(WET.PosY);
									newData.nPosX = Utility.parseInt(WET.PosX);
									newData.nPosY = Utility.parseInt(WET.PosY);
									newData.nPenColor = 0;
									newData.nPenWidth = Utility.parseInt(WET.ErasePenWIdth);
									newData.nShapeNum = Utility.parseInt(WET.UserShapeNum);
									newData.btDrawMode = 7;
									newData.bStart = true;

									pPageInfo.drawDataList.add(newData);

									WBGlobal.g_nLastShapeNum = newData.nShapeNum;

									CalcViewPosition(WET.PosX, WET.PosY);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WEF")){

					try{
						PacketWEF WEF = new PacketWEF();
						if(WEF.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Also draw mode 7 without a start mark. Unlike WET, it
									// updates neither g_nLastShapeNum nor the view position.
									WBData newData = new WBData(Utility.parseInt(WEF.TSockH));
									newData.nStartPosX = Utility.parseInt(WEF.PosX);
									newData.nStartPosY = Utility.parseInt(WEF.PosY);
									newData.nPosX = Utility.parseInt(WEF.PosX);
									newData.nPosY = Utility.parseInt(WEF.PosY);
									newData.nPenColor = 0;
									newData.nPenWidth = Utility.parseInt(WEF.ErasePenWIdth);
									newData.nShapeNum = Utility.parseInt(WEF.UserShapeNum);
									newData.btDrawMode = 7;

									pPageInfo.drawDataList.add(newData);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}

					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WLINE")){

					try{
						PacketWLINE WLINE = new PacketWLINE();
						if(WLINE.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Straight line, draw mode 1. Both endpoints are kept as sent.
									WBData newData = new WBData(Utility.parseInt(WLINE.TSockH));
									newData.nStartPosX = Utility.parseInt(WLINE.StartPosX);
									newData.nStartPosY = Utility.parseInt(WLINE.StartPosY);
									newData.nPosX = Utility.parseInt(WLINE.PosX);
									newData.nPosY = Utility.parseInt(WLINE.PosY);
									newData.nPenColor = Utility.parseInt(WLINE.PenColor);
									newData.nPenWidth = Utility.parseInt(WLINE.PenWidth);
									newData.bTransMaskPen = (WLINE.TransMaskPen.compareToIgnoreCase("False") != 0);
									newData.nShapeNum = Utility.parseInt(WLINE.UserShapeNum);
									newData.btDrawMode = 1;

									pPageInfo.drawDataList.add(newData);

									WBGlobal.g_nLastShapeNum = newData.nShapeNum;

									if(newData.nStartPosY <= newData.nPosY)
										CalcViewPosition(WLINE.StartPosX, WLINE.StartPosY);
									else
										CalcViewPosition(WLINE.PosX, WLINE.PosY);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}

					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WRTG")){

					PacketWRTG WRTG = new PacketWRTG();

					try{
						if(WRTG.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Rectangle with fill colour and mode, draw mode 2.
									WBData newData = new WBData(Utility.parseInt(WRTG.TSockH));
									newData.nStartPosX = Utility.parseInt(WRTG.StartPosX);
									newData.nStartPosY = Utility.parseInt(WRTG.StartPosY);
									newData.nPosX = Utility.parseInt(WRTG.PosX);
									newData.nPosY = Utility.parseInt(WRTG.PosY);
									newData.nPenColor = Utility.parseInt(WRTG.PenColor);
									newData.nPenWidth = Utility.parseInt(WRTG.PenWidth);
									newData.bTransMaskPen = (WRTG.TransMaskPen.compareToIgnoreCase("False") != 0);
									newData.nShapeNum = Utility.parseInt(WRTG.UserShapeNum);
									newData.nFillColor = Utility.parseInt(WRTG.FillColor);
									newData.nFillMode = Utility.parseInt(WRTG.FillMode);
									newData.btDrawMode = 2;

									// When the start is right of or below the end, the two corners
									// swap values. Example: start (50,80) and end (20,30) become
									// start (20,30) and end (50,80).
									if(newData.nStartPosX > newData.nPosX || newData.nStartPosY > newData.nPosY){
										newData.nStartPosX = newData.nPosX;
										newData.nStartPosY = newData.nPosY;
										newData.nPosX = Utility.parseInt(WRTG.StartPosX);
										newData.nPosY = Utility.parseInt(WRTG.StartPosY);
									}

									// Negative end coordinates are raised to 0. This clamp exists
									// only for WRTG.
									if(newData.nPosX < 0)
										newData.nPosX = 0;

									if(newData.nPosY < 0)
										newData.nPosY = 0;


									pPageInfo.drawDataList.add(newData);

									WBGlobal.g_nLastShapeNum = newData.nShapeNum;

									if(newData.nStartPosY <= newData.nPosY)
										CalcViewPosition(WRTG.StartPosX, WRTG.StartPosY);
									else
										CalcViewPosition(WRTG.PosX, WRTG.PosY);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WCCL")){

					try{
						PacketWCCL WCCL = new PacketWCCL();
						if(WCCL.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Same shape as WRTG but draw mode 3, with the same corner
									// swap and no clamp.
									WBData newData = new WBData(Utility.parseInt(WCCL.TSockH));
									newData.nStartPosX = Utility.parseInt(WCCL.StartPosX);
									newData.nStartPosY = Utility.parseInt(WCCL.StartPosY);
									newData.nPosX = Utility.parseInt(WCCL.PosX);
									newData.nPosY = Utility.parseInt(WCCL.PosY);
									newData.nPenColor = Utility.parseInt(WCCL.PenColor);
									newData.nPenWidth = Utility.parseInt(WCCL.PenWidth);
									newData.bTransMaskPen = (WCCL.TransMaskPen.compareToIgnoreCase("False") != 0);
									newData.nShapeNum = Utility.parseInt(WCCL.UserShapeNum);
									newData.nFillColor = Utility.parseInt(WCCL.FillColor);
									newData.nFillMode = Utility.parseInt(WCCL.FillMode);
									newData.btDrawMode = 3;

									if(newData.nStartPosX > newData.nPosX || newData.nStartPosY > newData.nPosY){
										newData.nStartPosX = newData.nPosX;
										newData.nStartPosY = newData.nPosY;
										newData.nPosX = Utility.parseInt(WCCL.StartPosX);
										newData.nPosY = Utility.parseInt(WCCL.StartPosY);
									}

									pPageInfo.drawDataList.add(newData);

									WBGlobal.g_nLastShapeNum = newData.nShapeNum;

									if(newData.nStartPosY <= newData.nPosY)
										CalcViewPosition(WCCL.StartPosX, WCCL.StartPosY);
									else
										CalcViewPosition(WCCL.PosX, WCCL.PosY);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WRRTG")){

					try{
						PacketWRRTG WRRTG = new PacketWRRTG();
						if(WRRTG.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Draw mode 4, again with the corner swap and no clamp.
									WBData newData = new WBData(Utility.parseInt(WRRTG.TSockH));
									newData.nStartPosX = Utility.parseInt(WRRTG.StartPosX);
									newData.nStartPosY = Utility.parseInt(WRRTG.StartPosY);
									newData.nPosX = Utility.parseInt(WRRTG.PosX);
									newData.nPosY = Utility.parseInt(WRRTG.PosY);
									newData.nPenColor = Utility.parseInt(WRRTG.PenColor);
									newData.nPenWidth = Utility.parseInt(WRRTG.PenWidth);
									newData.bTransMaskPen = (WRRTG.TransMaskPen.compareToIgnoreCase("False") != 0);
									newData.nShapeNum = Utility.parseInt(WRRTG.UserShapeNum);
									newData.nFillColor = Utility.parseInt(WRRTG.FillColor);
									newData.nFillMode = Utility.parseInt(WRRTG.FillMode);
									newData.btDrawMode = 4;

									if(newData.nStartPosX > newData.nPosX || newData.nStartPosY > newData.nPosY){
										newData.nStartPosX = newData.nPosX;
										newData.nStartPosY = newData.nPosY;
										newData.nPosX = Utility.parseInt(WRRTG.StartPosX);
										newData.nPosY = Utility.parseInt(WRRTG.StartPosY);
									}

									pPageInfo.drawDataList.add(newData);

									WBGlobal.g_nLastShapeNum = newData.nShapeNum;

									if(newData.nStartPosY <= newData.nPosY)
										CalcViewPosition(WRRTG.StartPosX, WRRTG.StartPosY);
									else
										CalcViewPosition(WRRTG.PosX, WRRTG.PosY);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WTD")){

					try{
						PacketWTD WTD = new PacketWTD();
						if(WTD.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Text item, draw mode 5. The font size is stored in nPenWidth
									// and the text in strText, at a single point.
									WBData newData = new WBData(Utility.parseInt(WTD.TSockH));
									newData.nStartPosX = Utility.parseInt(WTD.PosX);
									newData.nStartPosY = Utility.parseInt(WTD.PosY);
									newData.nPosX = Utility.parseInt(WTD.PosX);
									newData.nPosY = Utility.parseInt(WTD.PosY);
									newData.nPenColor = Utility.parseInt(WTD.PenColor);
									newData.nPenWidth = Utility.parseInt(WTD.FontSize);
									newData.strText = WTD.Text;
									newData.bTransMaskPen = (WTD.TransMaskPen.compareToIgnoreCase("False") != 0);
									newData.nShapeNum = Utility.parseInt(WTD.ShapeNum);
									newData.nFillColor = Utility.parseInt(WTD.FillColor);
									newData.btDrawMode = 5;

									pPageInfo.drawDataList.add(newData);

									WBGlobal.g_nLastShapeNum = newData.nShapeNum;

									CalcViewPosition(WTD.PosX, WTD.PosY);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WCHK")){

					try{
						PacketWCHK WCHK = new PacketWCHK();
						if(WCHK.update(szCMD)){

							if(pPageInfo.drawDataList != null){

								synchronized (pPageInfo.drawDataList) {

									// Draw mode 6, a single-point item with pen colour and mask
									// flag but no width.
									WBData newData = new WBData(Utility.parseInt(WCHK.TSockH));
									newData.nStartPosX = Utility.parseInt(WCHK.PosX);
									newData.nStartPosY = Utility.parseInt(WCHK.PosY);
									newData.nPosX = Utility.parseInt(WCHK.PosX);
									newData.nPosY = Utility.parseInt(WCHK.PosY);
									newData.nPenColor = Utility.parseInt(WCHK.PenColor);
									newData.bTransMaskPen = (WCHK.TransMaskPen.compareToIgnoreCase("False") != 0);
									newData.nShapeNum = Utility.parseInt(WCHK.UserShapeNum);
									newData.btDrawMode = 6;

									pPageInfo.drawDataList.add(newData);

									WBGlobal.g_nLastShapeNum = newData.nShapeNum;

									CalcViewPosition(WCHK.PosX, WCHK.PosY);
								}

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);

							}

						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WHP")){ //화이트보드 포인터 (레이저 포인터) 좌표 수신

					try{

						PacketWHP WHP = new PacketWHP();
						WHP.update(szCMD);

						// Pointer position in image coordinates. It is shown only when PointerShow
						// reads "true" in any case.
						WBGlobal.g_nWhpPosX = Utility.parseInt(WHP.PosX);
						WBGlobal.g_nWhpPosY = Utility.parseInt(WHP.PosY);
						WBGlobal.g_bWhpOn = WHP.PointerShow.equalsIgnoreCase("true");

						CalcViewPosition(WHP.PosX, WHP.PosY);

						if(!WBGlobal.g_bAllDrawDataDownloading)
							UpdateView(null, 0);


					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WCHBG")){

					try{
						PacketWCHBG WCHBG = new PacketWCHBG();
						WCHBG.update(szCMD);

						// The background index is stored globally and on the page, the same field
						// ProcessMDRCCDP reads when the page is shown again.
						WBGlobal.g_nWCHBG = Utility.parseInt(WCHBG.ABGIndex);

						pPageInfo.BGIndex = WCHBG.ABGIndex;

						if(!WBGlobal.g_bAllDrawDataDownloading)
							UpdateView(null, 0);

					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WSM")){ //화면 스크롤 위치 이동

					try{
						PacketWSM WSM = new PacketWSM();
						WSM.update(szCMD);

						// Remote scrolling applies only at original zoom 100. The position is
						// converted to display coordinates and clamped so the far edge is not
						// passed. Example: display 1000, image 2500, position 1800 gives -1800.
						// Since 1000+1800 exceeds 2500, it becomes -1500. The translate is
						// relative to the current offset.
						if(WBGlobal.g_nZoomScaleOrg == 100 && WBGlobal.g_DrawView != null){

							RectF rtDisplay = WBGlobal.g_DrawView.GetDisplayRect();
							if(rtDisplay != null){

								int nPosX = (int)WBGlobal.g_DrawView.GetScalePosX(Utility.parseInt(WSM.PosX));
								int nPosY = (int)WBGlobal.g_DrawView.GetScalePosY(Utility.parseInt(WSM.PosY));
								int nWidth = (int)rtDisplay.width();
								int nHeight = (int)rtDisplay.height();
								int nLeft = (int)rtDisplay.left;
								int nTop = (int)rtDisplay.top;

								// g_bScrollStart is set only around this translate, marking it as
								// a remote scroll.
								WBGlobal.g_bScrollStart = true;

								int nDisplayWidth = VideoParameter.g_nWBDisplayWidth;
								int nTransX = 0;
								if(nWidth > nDisplayWidth){
									nTransX = -nPosX;
									if(nDisplayWidth - nTransX > nWidth)
										nTransX = nDisplayWidth - nWidth;
								}

								int nDisplayHeight = VideoParameter.g_nWBDisplayHeight;
								int nTransY = 0;
								if(nHeight > nDisplayHeight){
									nTransY = -nPosY;
									if(nDisplayHeight - nTransY > nHeight)
										nTransY = nDisplayHeight - nHeight;
								}

								WBGlobal.g_DrawView.PostTranslate(nTransX - nLeft, nTransY - nTop);

								WBGlobal.g_bScrollStart = false;

								if(!WBGlobal.g_bAllDrawDataDownloading)
									UpdateView(null, 0);
							}
						}

					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WUNDO")){ //실행취소 (언두)

					try{
						PacketWUNDO WUNDO = new PacketWUNDO();
						WUNDO.update(szCMD);

						// Non-positive shape numbers return without a redraw.
						int nShapeNum = Utility.parseInt(WUNDO.UserShapeNum);
						int nShapeTSockH = Utility.parseInt(WUNDO.ShapeTSockH);

						if(nShapeNum <= 0)
							return;

						if(pPageInfo.drawDataList != null){

							synchronized (pPageInfo.drawDataList) {

								// Walks backwards so removing index i does not skip the next
								// element. Every match moves to the undo list. From product
								// version 5, a match also needs the same socket handle in
								// nTextSockH.
								for(int i = pPageInfo.drawDataList.size()-1; i >= 0; i --){
									WBData tempData = pPageInfo.drawDataList.get(i);
									boolean bRemove = false;

									if(Global.g_nProductVersion >= 5){
										if((tempData.nShapeNum == nShapeNum) && (tempData.nTextSockH == nShapeTSockH))
											bRemove = true;
									}else{
										if(tempData.nShapeNum == nShapeNum)
											bRemove = true;
									}

									if(bRemove){
										pPageInfo.unDoDataList.add(tempData);
										pPageInfo.drawDataList.remove(i);
									}
								}
							}
						}

						// The draw bitmap is rebuilt because removed items may already be painted
						// on it.
						WBGlobal.InitDrawBitmap();

						if(!WBGlobal.g_bAllDrawDataDownloading)
							UpdateView(null, 0);

						if(m_bShowDebugLog)
							VOALogger.info("SocketWBThread", "onReceived", "<<<<< Recv WUNDO : " + nShapeNum);

					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(szCmdHeader.equals("WREDO")){ //다시실행 (리두)

					try{
						PacketWREDO WREDO = new PacketWREDO();
						WREDO.update(szCMD);

						int nShapeNum = Utility.parseInt(WREDO.UserShapeNum);
						int nShapeTSockH = Utility.parseInt(WREDO.ShapeTSockH);

						if(nShapeNum <= 0)
							return;

						if(pPageInfo.drawDataList != null){
							// The draw list's lock also guards the undo list here. Matches move
							// back using the same rule as WUNDO.
							synchronized (pPageInfo.drawDataList) {
								for(int i = pPageInfo.unDoDataList.size()-1; i >= 0; i --){
									WBData tempData = pPageInfo.unDoDataList.get(i);
									boolean bRemove = false;

									if(Global.g_nProductVersion >= 5){
										if((tempData.nShapeNum == nShapeNum) && (tempData.nTextSockH == nShapeTSockH))
											bRemove = true;
									}else{
										if(tempData.nShapeNum == nShapeNum)
											bRemove = true;
									}

									if(bRemove){
										pPageInfo.drawDataList.add(tempData);
										pPageInfo.unDoDataList.remove(i);
									}
								}
							}
						}

						// Restored items were appended at the end, so the list is re-sorted before
						// the bitmap is rebuilt.
						pPageInfo.sortDrawObject();

						WBGlobal.InitDrawBitmap();

						if(!WBGlobal.g_bAllDrawDataDownloading)
							UpdateView(null, 0);

						if(m_bShowDebugLog)
							VOALogger.info("SocketWBThread", "onReceived", "<<<<< Recv WREDO : " + nShapeNum);

					}catch (Exception e) {
						e.printStackTrace();
					}

				}else{
					String szTitle = "onReceived";
					String szMessage = String.format("<<<<< Unknown Command (%s)", szCmdHeader);
					VOALogger.error("SocketWBThread", szTitle, szMessage);
				}
			}



		}else if(packet.nDataType == 1){ //이미지 수신

			// Any image ends the download wait and cancels WhiteboardMain's pending image request,
			// even one for another page.
			if(WBGlobal.g_bPageDownloading){

				if(m_bShowWaitDialog)
					Global.g_pProgressManager.hideWaitDialog(false);

				WBGlobal.g_bPageDownloading = false;
			}


			if(Global.g_pWhiteboardMain != null)
				Global.g_pWhiteboardMain.CancelRequestDownloadCurrentPageImageData();


			if(m_bShowDebugLog)
				VOALogger.info("SocketWBThread", "onReceivedImageData",
						String.format("<<<<< Recv DOCUMENT (DocID: %d, PageID: %d, Size: %d)", packet.nDocID, packet.nPageID, packet.nDataSize));

			//페이지 이미지 재요청 필요 여부
			boolean bRequestCurrentPageInfo = false;
			// With a known current page, an image for a different document or page is still saved
			// to disk, but it is not displayed and a re-request is scheduled.
			if(WBGlobal.g_nDocID > 0 && WBGlobal.g_nPageID > 0){
				if(packet.nDocID != WBGlobal.g_nDocID || packet.nPageID != WBGlobal.g_nPageID){
					bRequestCurrentPageInfo = true;
					VOALogger.error("SocketWBThread", "이미지 데이터 수신",
							String.format("Page image not matched !!! Send MDRCDP >>>> (DocID: %d, PageID: %d != DocID: %d, PageID: %d)", packet.nDocID, packet.nPageID, WBGlobal.g_nDocID, WBGlobal.g_nPageID));
				}
			}

			try{
				// An arriving image counts as a page change, so the next ProcessMDRCCDP clears
				// pending invalidations.
				WBGlobal.g_nPageChangeCnt++;

				// Payloads of 166 bytes or fewer are treated as failed and trigger a re-request.
				if(packet.nDataSize > 166){

					//이미지 데이터 파일로 저장
					byte[] bytJpegImage = new byte[(int)packet.nDataSize + 1];
					System.arraycopy(buffer, 0, bytJpegImage, 0, (int)packet.nDataSize);

					PacketMDPI pPageInfo = GetPageInfo(packet.nPageID);
					if(pPageInfo != null){

						// Saved as <temp>/<PageID>.jpg, the path ProcessMDRCCDP checks, so a
						// revisited page loads from disk. A failed save clears the path.
						pPageInfo.strFilePath = StorageInfo.GetTempDirectory(true) + pPageInfo.PageID + ".jpg";

						if(Utility.saveToFile( pPageInfo.strFilePath, bytJpegImage, (int)packet.nDataSize)){
							if(m_bShowDebugLog)
								VOALogger.info("SocketWBThread", "onReceivedImageData",
									String.format("<<<<< Save DOCUMENT (DocID: %d, PageID: %d)", packet.nDocID, packet.nPageID));
						}else{
							pPageInfo.strFilePath = null;
						}
					}


					if(!bRequestCurrentPageInfo){

						// 이미지 분석
						WBGlobal.g_ImageBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytJpegImage), null, m_BitmapOptions);

						// A decode failure also sets the re-request flag, which is handled below.
						if(WBGlobal.g_ImageBitmap == null){
							VOALogger.error("SocketWBThread", "onReceivedImageData", "<<<<< Recv DOCUMENT load failed.");
							bRequestCurrentPageInfo = true;
						}else{

							WBGlobal.g_bJpegOk = true;
							WBGlobal.g_bDrawOk = true;

							if(WBGlobal.g_bSupportRotate){
								if(WBGlobal.g_CurrentPageInfo != null && WBGlobal.g_CurrentPageInfo.nAngle != 0)
									WBGlobal.g_ImageBitmap = Utility.imgRotate(WBGlobal.g_ImageBitmap, WBGlobal.g_CurrentPageInfo.nAngle);
							}


							//캡쳐용 폭과 높이 설정
							WBGlobal.g_nJpegWidth = WBGlobal.g_ImageBitmap.getWidth();
							WBGlobal.g_nJpegHeight = WBGlobal.g_ImageBitmap.getHeight();


							// Same board sizing as the cached-image path in ProcessMDRCCDP: image
							// size plus a 5dp margin.
							WBGlobal.WHITEBOARD_WIDTH = WBGlobal.g_nJpegWidth + Utility.dipToPixels(5);
							WBGlobal.WHITEBOARD_HEIGHT = WBGlobal.g_nJpegHeight + Utility.dipToPixels(5);


							WBGlobal.InitDrawBitmap();

							//update view
							WBGlobal.g_ImageBitmapDrawable = new BitmapDrawable(Global.getMainActivity().getResources(), WBGlobal.g_ImageBitmap);

							//update view (only BackEffect)
							WhiteboardView drawView = WBGlobal.g_DrawView;
							// Without a view the bitmap is still prepared, but m_bOnDownloadTask
							// stays set until another path clears it.
							if(drawView != null){

								PacketMDPI currentPageInfo = WBGlobal.g_CurrentPageInfo;

								drawView.Update((currentPageInfo != null)?currentPageInfo.fZoomRatio : -1);
								m_bOnDownloadTask = false;
							}
						}

					}
				}else{
					VOALogger.error("SocketWBThread", "onReceivedImageData",
							String.format("<<<<< Recv DOCUMENT load failed. (Size = %d)", packet.nDataSize));
					bRequestCurrentPageInfo = true;
				}


				//화이트보드 메인에 현재 페이지 이미지 재요청
				if(bRequestCurrentPageInfo && Global.g_pWhiteboardMain != null){
					// The current page info is cleared and WhiteboardMain asked to request the
					// image again after 1000.
					WBGlobal.g_CurrentPageInfo = null;
					Global.g_pWhiteboardMain.RequestCurrentPageImageData(1000, false);
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if(packet.nDataType == 0){
			//예약 타입은 무시
		}else{
			String szTitle = "onReceived";
			String szMessage = String.format("DocmentPacket.DataType Error (DataType: %d)", packet.nDataType);
			VOALogger.error("SocketWBThread", szTitle, szMessage);
		}
	}

	//##########################################################################
	//############################ Upload Task  ##########################
	//##########################################################################

	//이미지 파일을 새 페이지로 업로드하는 작업 (결과: 0 성공, 음수 실패 단계)
	class PageUploadTask extends AsyncTask<Void, Integer, Integer> {

		/**
		 * The image to upload. After it is queued it is renamed to <pageID>.jpg in the same
		 * folder.
		 */
		private File m_TargetFile = null;
		/**
		 * The task has its own buffer, so its background thread does not write into the outer
		 * m_strMsg.
		 */
		private StringBuffer m_strMsg = new StringBuffer(256);	// 업로드 작업 전용 메세지 구성용 버퍼

		protected PageUploadTask(File targetFile){
			m_TargetFile = targetFile;
		}

		/**
		 * Runs off the UI thread and queues, in order: MDDIB, MDPI of type 2, MDDIE, the image
		 * file, MPUOK, MDUOK and a page change. Each step's failure returns its own code from -1
		 * to -7, and 0 means every step was queued.
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			String strPath = m_TargetFile.getPath();
			String strName = m_TargetFile.getName();
			// Same page-ID rule as NewSlide, from the managed page count plus one.
			long nPageID = Utility.newPageID(m_nWBPageNum + 1);

			//문서정보 시작
			try{
				PacketMDDIB MDDIB = new PacketMDDIB();
				MDDIB.RoomID = Global.g_pStartupParam.roomNumber;
				MDDIB.TSockH = Global.g_MyTSockH;
				MDDIB.DocID = m_strWBDocID;
				MDDIB.DocName = Utility.base64Encoding(WBGlobal.g_strWBDocName);
				MDDIB.TotalPage = "1";
				MDDIB.DocType = "1";
				MDDIB.OwnerID = Global.g_MyTSockH;
				MDDIB.OwnerName = "";
				MDDIB.DocFilename = Utility.base64Encoding(strPath);
				MDDIB.DocExt = "";
				MDDIB.TransMode = "1";

				m_strMsg.delete(0, m_strMsg.capacity());
				MDDIB.makePacket(m_strMsg);

				if(m_SendRingBuffer != null){
					WBPacket packet = new WBPacket();
					packet.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					packet.nDataSize = m_strMsg.toString().length();
					packet.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					packet.nDocID = m_nWBDocID;
					packet.nPageID = nPageID;
					m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
				}

				if(m_bShowDebugLog)
					VOALogger.info("SocketWBThread", "InsertSlide", "Send MDDIB >>>>");

			}catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

			//페이지 정보
			try{
				PacketMDPI MDPI = new PacketMDPI();
				MDPI.RoomID = Global.g_pStartupParam.roomNumber;
				MDPI.TSockH = Global.g_MyTSockH;
				MDPI.DocID = m_strWBDocID;
				MDPI.PageID = Long.toString(nPageID);
				MDPI.PageName = Utility.base64Encoding(strName);
				MDPI.ZoomScale = Integer.toString(WBGlobal.g_nZoomScaleOrg);
				// Page type 2 marks an image page, so ProcessMDRCCDP loads or requests an image
				// for it.
				MDPI.PageType = "2";
				MDPI.OwnerID = Global.g_MyTSockH;
				MDPI.TransMode = "1";
				MDPI.CanDownload = "1";
				MDPI.Angle = "0";
				MDPI.BGIndex = "0";

				m_strMsg.delete(0, m_strMsg.capacity());
				MDPI.makePacket(m_strMsg);

				if(m_SendRingBuffer != null){
					WBPacket packet = new WBPacket();
					packet.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					packet.nDataSize = m_strMsg.toString().length();
					packet.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					packet.nDocID = m_nWBDocID;
					packet.nPageID = nPageID;
					m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
				}

				if(m_bShowDebugLog)
					VOALogger.error("SocketWBThread", "InsertSlide", String.format("Send MDPI >>>> (PageID:%d)", nPageID));

			}catch (Exception e) {
				e.printStackTrace();
				return -2;
			}

			//문서정보 종료
			try{
				PacketMDDIE MDDIE = new PacketMDDIE();
				MDDIE.RoomID = Global.g_pStartupParam.roomNumber;
				MDDIE.TSockH = Global.g_MyTSockH;
				MDDIE.DocID = m_strWBDocID;
				MDDIE.DocName = Utility.base64Encoding(WBGlobal.g_strWBDocName);
				MDDIE.Cancel = "0";
				MDDIE.TransMode = "1";

				m_strMsg.delete(0, m_strMsg.capacity());
				MDDIE.makePacket(m_strMsg);

				if(m_SendRingBuffer != null){
					WBPacket packet = new WBPacket();
					packet.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					packet.nDataSize = m_strMsg.toString().length();
					packet.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					packet.nDocID = m_nWBDocID;
					packet.nPageID = nPageID;
					m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
				}

				if(m_bShowDebugLog)
					VOALogger.info("SocketWBThread", "InsertSlide", "Send MDDIE >>>>");

			}catch (Exception e) {
				e.printStackTrace();
				return -3;
			}

			//이미지 파일 전송 후 페이지ID 이름으로 변경
			try{
				if(m_TargetFile != null){
					WBPacket packet = new WBPacket();
					packet.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					// Data type 1 makes the receiving side treat the payload as a page image. The
					// header size is the file's byte length.
					packet.nDataType = 1;
					packet.nDataSize = (int)m_TargetFile.length();
					packet.nImgFmt = 1;
					packet.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					packet.nDocID = m_nWBDocID;
					packet.nPageID = nPageID;
					m_SendRingBuffer.add(m_TargetFile, packet, true);

					String strAbsolutePath = m_TargetFile.getAbsolutePath();
					int nLastIndex = strAbsolutePath.lastIndexOf("/");
					// The rename needs a path separator past index 0, and its boolean result is
					// not checked.
					if(nLastIndex > 0){
						String strNewPath = strAbsolutePath.substring(0, nLastIndex + 1) + nPageID + ".jpg";
						m_TargetFile.renameTo(new File(strNewPath));
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				return -4;
			}

			//페이지 업로드 완료
			try{
				PacketMPUOK MPUOK = new PacketMPUOK();
				MPUOK.RoomID = Global.g_pStartupParam.roomNumber;
				MPUOK.TSockH = Global.g_MyTSockH;
				MPUOK.DocID = m_strWBDocID;
				MPUOK.PageID = Long.toString(nPageID);

				m_strMsg.delete(0, m_strMsg.capacity());
				MPUOK.makePacket(m_strMsg);

				if(m_SendRingBuffer != null){
					WBPacket packet = new WBPacket();
					packet.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					packet.nDataSize = m_strMsg.toString().length();
					packet.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					packet.nDocID = m_nWBDocID;
					packet.nPageID = nPageID;
					m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
				}

				if(m_bShowDebugLog)
					VOALogger.info("SocketWBThread", "InsertSlide", "Send MPUOK >>>>");

			}catch (Exception e) {
				e.printStackTrace();
				return -5;
			}

			//문서전체 업로드 완료
			try{
				PacketMDUOK MDUOK = new PacketMDUOK();
				MDUOK.RoomID = Global.g_pStartupParam.roomNumber;
				MDUOK.TSockH = Global.g_MyTSockH;
				MDUOK.DocID = m_strWBDocID;
				MDUOK.TotalPage = "1";

				m_strMsg.delete(0, m_strMsg.capacity());
				MDUOK.makePacket(m_strMsg);

				if(m_SendRingBuffer != null){
					WBPacket packet = new WBPacket();
					packet.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					packet.nDataSize = m_strMsg.toString().length();
					packet.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					packet.nDocID = m_nWBDocID;
					packet.nPageID = nPageID;
					m_SendRingBuffer.add(m_strMsg.toString(), packet, true);
				}

				if(m_bShowDebugLog)
					VOALogger.info("SocketWBThread", "InsertSlide", "Send MDUOK >>>>");

			}catch (Exception e) {
				e.printStackTrace();
				return -6;
			}

			//업로드한 페이지로 변경 요청
			if(Send_MDRCCDP(m_strWBDocID, Long.toString(nPageID)))
				return 0;

			return -7;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after the background work and clears the flag whatever the
			// result code was.
			m_bOnUploadTask = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs before doInBackground, during the execute call, so the flag is set by the time
			// InsertSlide returns.
			m_bOnUploadTask = true;
		}
	}

}
