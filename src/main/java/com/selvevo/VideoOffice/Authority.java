package com.selvevo.VideoOffice;

/**
 * Per-user permission flags. Every field starts true, and the constructor overwrites all of them
 * with one value.
 */
public class Authority {
	
	public boolean bShareModeChange = true;  			/* 공유 보기모드 변경 */
	public boolean bVideoModeChange = true;  			/* 영상 보기모드 변경 */
	public boolean bDocumentShare = true;				/* 자료 공유 */
	public boolean bWhiteboardDraw = true;				/* 화이트보드 그리기 */
	public boolean bWhiteboardSave = true;				/* 화이트보드 저장 */
	public boolean bWhiteboardPrint = true;				/* 화이트보드 출력 */
	public boolean bShareWeb = true;					/* 웹 공유 */
	public boolean bShareMedia = true;					/* 미디어 공유 */
	public boolean bMediaDesktop = true;				/* 사용자 PC 공유(미디어플레이어)  */
	public boolean bRemoteControl = true;				/* 원격 제어 */
	public boolean bRecord = true;						/* 녹화  */
	public boolean bSendChat = true;                 	/* 채팅 전송 */
	public boolean bSendMessage = true;             	/* 메시지 전송 */
	public boolean bFileUpload = true;               	/* 파일 업로드 */
	public boolean bCallPolycom = true;	            	/* 폴리콤 호 걸기 */
	public boolean bCallTelephone = true;				/* 전화 걸기 */
	public boolean bUsePantilt = true;					/* 카메라 제어 */

	/**
	 * Sets all seventeen flags to in_bAuth, so new Authority(false) denies everything. Single
	 * rights are then granted by setting fields afterwards.
	 */
	public Authority( boolean in_bAuth )
	{
		bShareModeChange = in_bAuth;
		bVideoModeChange = in_bAuth;
		bDocumentShare = in_bAuth;
		bWhiteboardDraw= in_bAuth;
		bWhiteboardSave = in_bAuth;
		bWhiteboardPrint = in_bAuth;
		bShareWeb = in_bAuth;
		bShareMedia = in_bAuth;
		bMediaDesktop = in_bAuth;
		bRemoteControl = in_bAuth;
		bRecord = in_bAuth;
		bSendChat= in_bAuth;
		bSendMessage= in_bAuth;
		bFileUpload= in_bAuth;
		bCallPolycom= in_bAuth;
		bCallTelephone= in_bAuth;
		bUsePantilt= in_bAuth;
	}
}
