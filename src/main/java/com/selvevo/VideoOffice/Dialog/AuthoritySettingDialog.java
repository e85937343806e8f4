/*
 * Shows a full-screen list of channel permissions and, if any were toggled, passes the updated
 * rights string to Global.g_pVOManager.Send_CCRS when the on-screen back button is pressed.
 * OpenDialog builds one AuthorityItem per enabled feature from the Speaker and General entries of
 * the global authority table. It copies their flags into a StringBuffer seeded from the startup
 * rights state, then hands the same item list to a RecyclerView adapter. The adapter reports
 * toggles through onPermissionChanged, which only sets a flag; the back button then writes the
 * item flags back into the buffer before sending. CloseDialog dismisses the window and drops the
 * item list.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.VideoOffice.Authority;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as the adapter's PermissionChangeListener; OpenDialog passes this instance to the adapter.
 */
public class AuthoritySettingDialog implements AuthorityPermissionRecyclerAdapter.PermissionChangeListener
{
	//------------------------------------------------------------------------------
	// 멤버변수 선언
	//------------------------------------------------------------------------------
	private ViewGroup m_ParentView = null;
	private Context m_Context = null;
	private ImageButton m_BackButton = null;
	private RecyclerView m_AuthorityPermissionListView = null; // 권한목록 뷰
	private AuthorityPermissionRecyclerAdapter m_AuthorityPermissionAdapter = null; // 권한목록 어답터
	
	private Dialog m_PopupDialog = null;    // 권한설정 다이얼로그
	private View m_PopupWindowView = null;  // 권한설정 뷰
	private boolean m_bIsOpen = false;

    /**
     * Items in display order; each item's m_nIndex is a character offset into m_strRight. Null
     * before OpenDialog and after CloseDialog.
     */
    private ArrayList<AuthorityItem> m_ArrAuthorityPermission = null; // 권한목록 리스트 항목 
    
    /**
     * Two characters per item: position m_nIndex holds the Speaker flag and m_nIndex+1 the General
     * flag, as 'T' or 'F'. Survives CloseDialog and is rebuilt on each open.
     */
    private StringBuffer m_strRight = null; // rightState 저장

    /**
     * Set by onPermissionChanged and reset on each OpenDialog call; decides whether the back
     * button sends anything.
     */
    private Boolean m_bSettingsChanged = false;
	//------------------------------------------------------------------------------
	// 생성자 및 소멸자
	//------------------------------------------------------------------------------
    public AuthoritySettingDialog(Context context, ViewGroup parentView) {
    	
    	m_Context = context;
    	m_ParentView = parentView;
    }
	
	public void CloseDialog() {
 		// 채널권한목록 다이얼로그 Close
 		if(m_PopupDialog != null) {
 			m_PopupDialog.dismiss();
 			m_PopupDialog = null;
 			
 			m_bIsOpen = false;
 		}

 		if(m_ArrAuthorityPermission != null){
 			m_ArrAuthorityPermission.clear();
 			m_ArrAuthorityPermission = null;
 		}
	}
	
	public boolean IsOpen() {
		
		return m_bIsOpen;
	}

    @SuppressLint("InlinedApi")
    public void OpenDialog()
    {
        // Reset even when the dialog is already open; in that case nothing else in this method
        // runs.
        m_bSettingsChanged = false; 

    	// 다이얼로그가 열려있지 않다면...
    	if(m_PopupDialog == null)
    	{
    		// 채널권한 목록 화면 구성   		
    		LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent gives the root view layout params of the parent's type
			// without attaching it, because the dialog takes the view below.
			m_PopupWindowView = inflater.inflate(R.layout.dialog_authority_setting, m_ParentView, false);
			
			try {
				// Measures with UNSPECIFIED specs and lays out at that natural size; any exception
				// is only logged, so setup continues.
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		 		
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				 			             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		 
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			} catch(Exception e) {
				e.printStackTrace();
			}

			m_BackButton = (ImageButton)m_PopupWindowView.findViewById(R.id.btn_img_back);
			m_BackButton.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
                    // Only the adapter callback sets this flag, and the adapter exists only when
                    // the authority table was present, so the list is filled whenever this branch
                    // runs.
                    if(m_bSettingsChanged){
                        AuthorityItem item;
                        for (int nIndex = 0; nIndex < m_ArrAuthorityPermission.size(); nIndex++)
                        {
                            item = m_ArrAuthorityPermission.get(nIndex);
                            // Both characters must exist: an item at offset 32 needs a length of
                            // at least 34, so with a 32-character string that item is skipped.
                            if (item != null && m_strRight.length() > (item.m_nIndex + 1))
                            {
                                m_strRight.setCharAt(item.m_nIndex, item.m_bSpeaker ? 'T' : 'F');
                                m_strRight.setCharAt(item.m_nIndex + 1, item.m_bGeneral ? 'T' : 'F');
                            }
                        }

                        // Only 32- or 34-character strings are sent; with any other length the
                        // changes go nowhere, but the dialog still closes.
                        if (Global.g_pVOManager != null && ((m_strRight.length() == 32) || (m_strRight.length() == 34)))
                        {
                            Global.g_pVOManager.Send_CCRS(m_strRight.toString());
                        }
                    }

					// Runs whether or not anything was sent.
					CloseDialog(); 
				}
			});
			
			// 채널권한 데이트 받아와서 화면 구성 하기 위해
			Map<String, Authority> g_AuthorityTbl = Global.g_AuthorityTbl;
			// Without the authority table no items or adapter are set up, and the dialog opens
			// with an empty list view.
			if(g_AuthorityTbl != null) {
                // 받아온 권한 상태 (Speaker, General)
				Authority authoritySent = g_AuthorityTbl.get("Speaker");
				Authority authorityRecv = Global.g_AuthorityTbl.get("General");
				
		        // 목록 항목에 해당하는 권한 구성
		        m_ArrAuthorityPermission = new ArrayList<AuthorityItem>();


                // Counts enabled sharing kinds so the share-mode item appears only when there is a
                // choice: video plus web gives 2 and adds it, video alone gives 1 and omits it.
                int nShareCount = StartupParam.m_bUseVideoSharing ? 1 : 0;
                nShareCount += StartupParam.m_bUseWhiteboardSharing ? 1 : 0;
                nShareCount += StartupParam.m_bUseWebSharing ? 1 : 0;
                nShareCount += StartupParam.m_bUseMediaSharing ? 1 : 0;
                if (nShareCount > 1)
                {
                    // Offsets step by two from 0 to 32, matching the two characters each item
                    // takes in m_strRight.
                    m_ArrAuthorityPermission.add(new AuthorityItem(0, Utility.getString(R.string.MLMSG_763), Utility.getString(R.string.MLMSG_7631), authoritySent.bShareModeChange, authorityRecv.bShareModeChange));
                }

                if (StartupParam.m_bUseVideoSharing || StartupParam.m_bUseSmallVideo)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(2, Utility.getString(R.string.MLMSG_764), Utility.getString(R.string.MLMSG_7641), authoritySent.bVideoModeChange, authorityRecv.bVideoModeChange));
                }
                if (StartupParam.m_bUseWhiteboardSharing)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(4, Utility.getString(R.string.MLMSG_765), Utility.getString(R.string.MLMSG_7651), authoritySent.bDocumentShare, authorityRecv.bDocumentShare));
                    m_ArrAuthorityPermission.add(new AuthorityItem(6, Utility.getString(R.string.MLMSG_766), Utility.getString(R.string.MLMSG_7661), authoritySent.bWhiteboardDraw, authorityRecv.bWhiteboardDraw));
                }
                if (StartupParam.m_bUseWhiteboardSharing)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(8, Utility.getString(R.string.MLMSG_767), Utility.getString(R.string.MLMSG_7671), authoritySent.bWhiteboardSave, authorityRecv.bWhiteboardSave));
                    m_ArrAuthorityPermission.add(new AuthorityItem(10, Utility.getString(R.string.MLMSG_768), Utility.getString(R.string.MLMSG_7681), authoritySent.bWhiteboardPrint, authorityRecv.bWhiteboardPrint));
                }
                if (StartupParam.m_bUseWebSharing)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(12, Utility.getString(R.string.MLMSG_769), Utility.getString(R.string.MLMSG_7691), authoritySent.bShareWeb, authorityRecv.bShareWeb));
                }
                if (StartupParam.m_bUseMediaSharing)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(14, Utility.getString(R.string.MLMSG_770), Utility.getString(R.string.MLMSG_7701), authoritySent.bShareMedia, authorityRecv.bShareMedia));
                }
                if (StartupParam.m_bUseDesktopShare)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(16, Utility.getString(R.string.MLMSG_771), Utility.getString(R.string.MLMSG_7711), authoritySent.bMediaDesktop, authorityRecv.bMediaDesktop));
                    m_ArrAuthorityPermission.add(new AuthorityItem(18, Utility.getString(R.string.MLMSG_772), Utility.getString(R.string.MLMSG_7721), authoritySent.bRemoteControl, authorityRecv.bRemoteControl));
                }
                if (StartupParam.m_bUseRecording)
                {
				    m_ArrAuthorityPermission.add(new AuthorityItem(20, Utility.getString(R.string.MLMSG_773), Utility.getString(R.string.MLMSG_7731), authoritySent.bRecord, authorityRecv.bRecord));
                }
				// Chat is listed regardless of startup options.
				m_ArrAuthorityPermission.add(new AuthorityItem(22, Utility.getString(R.string.MLMSG_774), Utility.getString(R.string.MLMSG_7741), authoritySent.bSendChat, authorityRecv.bSendChat));
                if (StartupParam.m_bUseMessage)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(24, Utility.getString(R.string.MLMSG_775), Utility.getString(R.string.MLMSG_7751), authoritySent.bSendMessage, authorityRecv.bSendMessage));
                }

                if (StartupParam.m_bUseFileSharing)
                {
				    m_ArrAuthorityPermission.add(new AuthorityItem(26, Utility.getString(R.string.MLMSG_776), Utility.getString(R.string.MLMSG_7761), authoritySent.bFileUpload, authorityRecv.bFileUpload));
                }
                if (StartupParam.m_bUseSIPCall)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(28, Utility.getString(R.string.MLMSG_777), Utility.getString(R.string.MLMSG_7771), authoritySent.bCallPolycom, authorityRecv.bCallPolycom));
                }
                if (StartupParam.m_bUseIPPBXCall)
                {				
				    m_ArrAuthorityPermission.add(new AuthorityItem(30, Utility.getString(R.string.MLMSG_778), Utility.getString(R.string.MLMSG_7781), authoritySent.bCallTelephone, authorityRecv.bCallTelephone));       
                }
                if (StartupParam.m_bUsePantilt)
                {
                    m_ArrAuthorityPermission.add(new AuthorityItem(32, Utility.getString(R.string.MLMSG_827), Utility.getString(R.string.MLMSG_8271), authoritySent.bUsePantilt, authorityRecv.bUsePantilt));
                }

                int nIndex, nLen;
                // Starts from the startup rights state, so characters not covered by a listed item
                // keep their original values.
                m_strRight = new StringBuffer(Global.g_pStartupParam.rightState);
                AuthorityItem item;
                for (nIndex = 0; nIndex < m_ArrAuthorityPermission.size(); nIndex++)
                {
                    item = m_ArrAuthorityPermission.get(nIndex);
                    if (item != null)
                    {
                        nLen = m_strRight.length();
                        // Same bound as in the back-button loop; this pass makes the buffer match
                        // the table before any toggle.
                        if (nLen > (item.m_nIndex + 1))
                        {
                            m_strRight.setCharAt(item.m_nIndex, item.m_bSpeaker ? 'T' : 'F');
                            m_strRight.setCharAt(item.m_nIndex + 1, item.m_bGeneral ? 'T' : 'F');
                        }
                    }
                }

				// 권한목록(권한목록항목들을 보여줄 뷰셋)에 어답터 장착
                m_AuthorityPermissionListView = (RecyclerView)m_PopupWindowView.findViewById(R.id.recycler_authority_permission);

				LinearLayoutManager layoutManagr = new LinearLayoutManager(m_Context);
		        
		        // A fixed size lets RecyclerView skip re-measuring itself when item contents
		        // change.
		        m_AuthorityPermissionListView.setHasFixedSize(true);
		        m_AuthorityPermissionListView.setLayoutManager(layoutManagr);
		        
		        // The adapter gets the very list object the back-button handler later reads, plus
		        // this instance for change callbacks.
		        m_AuthorityPermissionAdapter = new AuthorityPermissionRecyclerAdapter(m_Context, m_ArrAuthorityPermission, this);
		        m_AuthorityPermissionListView.setAdapter(m_AuthorityPermissionAdapter);
			}
    		
    		// Popup Dialog
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);            
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // With the dim cleared and the transparent background, only the inflated view shows
            // over the screen behind.
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
    		m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); 
    		m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
			// Not cancelable, so the back key does not cancel the dialog; the key listener below
			// closes it instead.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			m_bIsOpen = true;
			
    		m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    		{
				@Override
				public void onCancel(DialogInterface dialog)
				{
				}
    		});
    		
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
     			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    			{
     				// Volume keys go to the audio device manager on ACTION_DOWN only, and both
     				// down and up are consumed so the system does not change the volume as well.
     				if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || 
    				   (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
     				{
	                	if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
	                	{
	                		Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
	                	}
	                	
	                	return true;
     				} 
     				else {
	                    if(event.getAction() == KeyEvent.ACTION_DOWN)
	                    {
                    		// BACK 키 눌렀을 경우
	       		    		if(keyCode == KeyEvent.KEYCODE_BACK)
	       		    		{
	       		    			// The hardware back key closes without sending, unlike the
	       		    			// on-screen back button, so toggles made in the list are dropped.
	       		    			CloseDialog(); 
							}
	                    }
	                    
     					// Returning false leaves the key to the dialog's default handling.
     					return false;
     				} 
    			}
            });	 
            
    		// 볼륨 조절하는 스트림 속성 설정
    		m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);   
    	}
    }


    @Override
    public void onPermissionChanged(int position) {
        // Only records that a change happened; the back button reads the values from the item
        // list.
        m_bSettingsChanged = true;
    }
}
