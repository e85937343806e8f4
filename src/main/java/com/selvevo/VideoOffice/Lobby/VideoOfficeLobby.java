/*
 * Shows a full-screen lobby dialog that lists meeting rooms and connected users, and lets the user
 * enter a room (with an optional password), create one, or quit. Both lists arrive in batches
 * through a Start, append and End sequence. Start allocates a staging list and each append adds
 * one item to it. End then either copies the batch into the displayed list at once, or posts a
 * delayed message to a handler that copies it, rebuilds the lookup table keyed by room number or
 * socket handle, and refreshes the adapter. A refresh flag stays set from a deferred End until its
 * handler finishes, and while it is set new batches are ignored. Opening the dialog posts to
 * m_hStartClient, which creates and connects the global network manager the first time and
 * otherwise re-runs both commit handlers.
 */
package com.selvevo.VideoOffice.Lobby;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Dialog.ChatDialog;
import com.selvevo.VideoOffice.Dialog.MeetingCreateDialog;
import com.selvevo.VideoOffice.Dialog.PasswordInputDialog;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoOfficeLobby
{	
	/**
	 * In LOBBY mode the dialog shows the create button and asks for confirmation before quitting.
	 * In VIEWONLY mode it shows the return button, and the close icon or back key simply closes
	 * the lobby.
	 */
	public static final byte DISPLAY_MODE_LOBBY			= 0;
	public static final byte DISPLAY_MODE_LOBBY_VIEWONLY	= 1;
	
	/**
	 * Maps a user's socket-handle string to a ChannelInfo built from that user's row. It is
	 * rebuilt on every user-list commit and read by GetChannel under its own lock.
	 */
	private Map<String, ChannelInfo> m_TblMeetingUserInfo = null;
	/**
	 * Maps a room number to its row. It is rebuilt on every room commit, and SetMeetingUserInfo
	 * reads it to turn a user's room number into a room title.
	 */
	private Map<String, MeetingItem> m_TblMeetingRoomInfo = null;
	
	/**
	 * The displayed lists are the same instances the adapters hold, so commits change them in
	 * place. Each Tmp list is a staging buffer that is non-null only between its Start call and
	 * its commit, and appends outside that window are dropped.
	 */
	private ArrayList<MeetingItem> m_ArrMeetingInfo          = null;
	private ArrayList<MeetingItem> m_ArrMeetingInfoTmp       = null;
	private ArrayList<MeetingUserItem> m_ArrMeetingUserInfo    = null;
	private ArrayList<MeetingUserItem> m_ArrMeetingUserInfoTmp = null;
	
	private Dialog m_PopupDialog 							= null;
	private MeetingUserListAdapter m_MeetingUserListAdapter = null;
	private MeetingListAdapter m_MeetingListAdapter 		= null;
	private MeetingCreateDialog m_MeetingCreateDialog 		= null;
	
	private ViewGroup 				m_MainLayout 			= null;
	private RelativeLayout 			m_MeetingListLayout 	= null;
	private RelativeLayout 			m_UserListLayout 		= null;
	
	private View 						m_PopupWindowView 	= null;
	private ViewGroup   				m_ParentView 		= null;
	private TextView 					m_TitleText 		= null;
	private ImageView 					m_CloseButton 		= null;
	private ToggleButton 				m_ShowMeetingListButton 	= null;
	private ToggleButton 				m_ShowUserListButton 		= null;
	private Button 						m_MeetingCreateButton 		= null;
	private Button 						m_MeetingReturnButton 		= null;
	
	private Button 						m_MeetingRefreshButton 		= null;
	private Button 						m_UserRefreshButton 		= null;
	
	private ListView 					m_MeetingListView          = null;
	private ListView 					m_MeetingUserListView      = null;
	
	/**
	 * Set while the quit confirmation is showing, so the close icon and back key do not stack a
	 * second one.
	 */
	private boolean m_bOpenQuitDialog 		     = false;
	private boolean m_bIsOpen 					 = false;
	/**
	 * Set from a deferred End call until its commit handler finishes. While it is set, the
	 * matching Start and append calls return without doing anything.
	 */
	private boolean m_bRefreshMeetingInfo 		 = false;
	private boolean m_bRefreshMeetingUserInfo 	 = false;
	/**
	 * Records which tab is visible, so a tab click only swaps the layouts when the visible list
	 * actually changes.
	 */
	private boolean m_bShowMeetingList 			 = true;
	private byte    m_nDisplayMode 			 	 = DISPLAY_MODE_LOBBY;
	
	/**
	 * Carries the display mode in arg1 so that OpenDialogDelay can run OpenDialog later, on this
	 * handler's looper.
	 */
	private Handler  m_hOpenDialog       = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			OpenDialog(msg.arg1);
			return true;
		}
	});
	/**
	 * First hides the global progress dialog. With no network manager it builds one, applies the
	 * startup rights state and connects. Otherwise it sets both refresh flags and posts what=100
	 * to both commit handlers, which forces the adapters to be reattached. If no batch is staged,
	 * each handler only clears its flag.
	 */
	public  Handler  m_hStartClient      = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			if(Global.g_pCircleProgressDialog != null && Global.g_pCircleProgressDialog.isShowing())
				Global.g_pCircleProgressDialog.Hide();
			
			if(Global.g_pVOManager == null)
			{
				Global.g_pVOManager = new VONetManager(Global.getMainActivity());
				
				Global.parseAuthority(Global.g_pStartupParam.rightState);
				
				if(Global.g_pVOManager != null)
					Global.g_pVOManager.Connect(false);
			}
			else
			{
				m_bRefreshMeetingInfo = true;
				m_hRefreshMeetingInfo.sendEmptyMessage(100);
				m_bRefreshMeetingUserInfo = true;
				m_hRefreshMeetingUserInfo.sendEmptyMessage(100);
			}
			return true;
		}
	});
	
	/**
	 * Closes and drops any existing network manager, then builds, configures and connects a new
	 * one in the same steps as a first start.
	 */
	public  Handler  m_hRestartClient      = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			if(Global.g_pVOManager != null)
			{
				Global.g_pVOManager.Close();
				Global.g_pVOManager             = null;
			}
			
			if(Global.g_pVOManager == null)
			{
				Global.g_pVOManager = new VONetManager(Global.getMainActivity());
				
				Global.parseAuthority(Global.g_pStartupParam.rightState);
				
				if(Global.g_pVOManager != null)
					Global.g_pVOManager.Connect(false);
			}
			return true;
		}
	});
    
	/**
	 * Commits a staged room batch on the handler's thread. It receives what=0 from a deferred
	 * SetMeetingInfoEnd and what=100 from m_hStartClient.
	 */
	private Handler  m_hRefreshMeetingInfo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try
            {
            	// With nothing staged there is nothing to commit, so the flag is cleared here to
            	// let the next SetMeetingInfoStart through.
            	if(m_ArrMeetingInfo == null || m_ArrMeetingInfoTmp == null)
            	{
            		m_bRefreshMeetingInfo = false;
            		return true;
            	}
            	
            	// The displayed list's lock is taken first and the table's lock is nested inside
            	// it, in the same order at both points below.
            	synchronized(m_ArrMeetingInfo)
            	{
            		boolean bListUpdate = false;
            		// The adapter is reattached when the list shrinks or when the refresh is
            		// forced. For example, 5 shown and 3 staged gives 5 > 3, so it is reattached.
            		// With 3 shown and 5 staged it is not, and only notifyDataSetChanged runs.
            		if(m_ArrMeetingInfo.size() > m_ArrMeetingInfoTmp.size() || msg.what == 100)
            			bListUpdate = true;
            		
            		synchronized(m_TblMeetingRoomInfo)
            		{
            			// Clearing before the rebuild removes rooms that are absent from the new
            			// batch. If two rows share a room number, both stay in the list but the
            			// table keeps the later one.
            			m_TblMeetingRoomInfo.clear();
            		}
            		m_ArrMeetingInfo.clear();
            		
            		if(bListUpdate == true)
            		{
            			m_MeetingListView.setAdapter(null);
		            	m_MeetingListView.setAdapter(m_MeetingListAdapter);
            		}
            		
	            	for(int i = 0 ; i < m_ArrMeetingInfoTmp.size(); i++)
	            	{
	            		m_ArrMeetingInfo.add(m_ArrMeetingInfoTmp.get(i));
	            		synchronized (m_TblMeetingRoomInfo)
	            		{
	            			m_TblMeetingRoomInfo.put(m_ArrMeetingInfoTmp.get(i).m_strRoomNum, m_ArrMeetingInfoTmp.get(i));
	            		}
	            	}
            	}
            	// Setting the staging list to null ends the batch, which is the state
            	// SetMeetingInfoStart requires before it allocates a new one.
            	m_ArrMeetingInfoTmp.clear();
            	m_ArrMeetingInfoTmp = null;
            	// PreCloseDialog can null the adapter, so this check keeps a commit that runs
            	// after closing from dereferencing it.
            	if(m_MeetingListAdapter != null)
            		m_MeetingListAdapter.notifyDataSetChanged();
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            
            // The flag is cleared on both the success path and the exception path.
            m_bRefreshMeetingInfo = false;
            return true;
        }
    });
	
	/**
	 * Commits a staged user batch in the same way as the room handler. It also gives each non-null
	 * user a ChannelInfo keyed by socket handle, with the handle and the type code parsed to
	 * numbers, a fixed "General" value, zero shorts and false.
	 */
	private Handler  m_hRefreshMeetingUserInfo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	
        	try 
        	{
	        	if(m_ArrMeetingUserInfo == null || m_ArrMeetingUserInfoTmp == null)
	        	{
	        		m_bRefreshMeetingUserInfo = false;
            		return true;
	        	}
	        	
	        	synchronized(m_ArrMeetingUserInfo)
            	{
            		boolean bListUpdate = false;
            		// The rule is the same as for rooms: a shrinking list or a forced refresh
            		// (what=100) reattaches the adapter before the list is repopulated.
            		if(m_ArrMeetingUserInfo.size() > m_ArrMeetingUserInfoTmp.size() || msg.what == 100)
            			bListUpdate = true;
            		
            		synchronized(m_TblMeetingUserInfo)
            		{
            			m_TblMeetingUserInfo.clear();
            		}
            		m_ArrMeetingUserInfo.clear();
            		
            		if(bListUpdate == true)
            		{
            			m_MeetingUserListView.setAdapter(null);
	                	m_MeetingUserListView.setAdapter(m_MeetingUserListAdapter);
            		}
            		
	            	for(int i = 0 ; i < m_ArrMeetingUserInfoTmp.size(); i++)
	            	{
	        			// The row goes into the displayed list before the null check, so a null
	        			// item is still listed but gets no table entry.
	        			m_ArrMeetingUserInfo.add(m_ArrMeetingUserInfoTmp.get(i));
	        			
	        			synchronized (m_TblMeetingUserInfo)
	        			{
	        				MeetingUserItem item = m_ArrMeetingUserInfoTmp.get(i);
	        				if(item != null)
		        			{
		        				m_TblMeetingUserInfo.put(item.m_strTextSockH
		        						, new ChannelInfo(Utility.parseInt(item.m_strTextSockH)
		        								, item.m_strUserID
		        								, item.m_strUserName
		        								, item.m_strUserPos
		        								, "General"
		        								, (short)0, (short)0
		        								, (short)Utility.parseInt(item.m_strUserTypeCode)
		        								, false));
		        			}
	            		}
	            	}
            	}
            	
            	// Setting the staging list to null ends the user batch, so the next
            	// SetMeetingUserInfoStart can allocate again.
            	m_ArrMeetingUserInfoTmp.clear();
            	m_ArrMeetingUserInfoTmp = null;
            	if(m_MeetingUserListAdapter != null)
            		m_MeetingUserListAdapter.notifyDataSetChanged();
        	}
        	catch(Exception e) 
        	{
				e.printStackTrace();
			}
        	
        	m_bRefreshMeetingUserInfo = false;
            return true;
        }
    });
    
	//클래스 생성자
	public VideoOfficeLobby(ViewGroup pParentView)
	{
		// Only the parent and the displayed lists and tables are set up here. The views are built
		// on the first OpenDialog, and both staging lists stay null until a Start call.
		m_ParentView 		= pParentView;
		
		m_ArrMeetingInfo			   	  = new ArrayList<MeetingItem>();
		m_ArrMeetingUserInfo 		      = new ArrayList<MeetingUserItem>();
		m_TblMeetingUserInfo			  = new HashMap<String, ChannelInfo>();
		m_TblMeetingRoomInfo			  = new HashMap<String, MeetingItem>();
	}
	
	/**
	 * Removes both kinds of queued commit message (0 and 100) from both handlers, then detaches
	 * and drops the adapters. A commit that was already running still finds its adapter null and
	 * skips the notify. The popup dialog itself is left untouched.
	 */
	private void PreCloseDialog()
    {
		if(m_hRefreshMeetingInfo.hasMessages(100) == true)
    		m_hRefreshMeetingInfo.removeMessages(100);
    	if(m_hRefreshMeetingInfo.hasMessages(0) == true)
    		m_hRefreshMeetingInfo.removeMessages(0);
    	if(m_hRefreshMeetingUserInfo.hasMessages(100) == true)
    		m_hRefreshMeetingUserInfo.removeMessages(100);
    	if(m_hRefreshMeetingUserInfo.hasMessages(0) == true)
    		m_hRefreshMeetingUserInfo.removeMessages(0);
    	
    	if(m_MeetingUserListAdapter != null)
    	{
    		m_MeetingUserListView.setAdapter(null);
    		m_MeetingUserListAdapter = null;
    	}
    	if(m_MeetingListAdapter != null)
    	{
    		m_MeetingListView.setAdapter(null);
    		m_MeetingListAdapter = null;
    	}
    }
	/**
	 * Passes the room's details to the main object by writing extras onto the main activity's
	 * current Intent, then signals its m_hStartClient. The create path also writes lobby_AutoRight
	 * and lobby_VideoMode, and this path leaves those extras holding whatever they held before.
	 */
	private void StartMeeting(MeetingItem item) 
	{
		if(Global.g_pVOMain != null)
		{
			if(item != null)
			{
				Intent pIntent = Global.getMainActivity().getIntent(); 
				pIntent.putExtra("lobby_RoomTitle", item.m_strRoomTitle);
				pIntent.putExtra("lobby_RoomNum", item.m_strRoomNum);
				pIntent.putExtra("lobby_CompanyIndex", item.m_strCompIndex);
				pIntent.putExtra("lobby_MaxPerson", item.m_strMaxPerson);
				pIntent.putExtra("lobby_Password", item.m_strPassword);
				
				Global.g_pVOMain.m_hStartClient.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * Cancels pending commits and detaches the adapters first, then closes the chat dialog if it
	 * is open. The chat contents are cleared only while the global initialized flag is false.
	 * m_bIsOpen is reset only when a popup existed to dismiss.
	 */
	public void CloseDialog()
	{
		PreCloseDialog();
		if(Global.g_pChatDialog != null)
		{
			if(Global.g_pChatDialog.IsOpen() == true)
				Global.g_pChatDialog.CloseDialog();
			if(Global.g_bVOInitialized == false)
				Global.g_pChatDialog.Clear();
		}
		if(m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen      = false;
		}
	}
	/**
	 * A null password is replaced with "" on the item itself, and an empty password enters the
	 * room directly. Otherwise the typed text must be non-empty and must match ignoring case:
	 * stored "Abc" with typed "aBC" enters, while a mismatch shows a toast. The global
	 * password-dialog reference is cleared on both OK and cancel.
	 */
	public void EnterMeeting(final MeetingItem meetingItem)
	{
		if(meetingItem == null)
			return;
		
		try 
		{
			if(meetingItem.m_strPassword == null)
				meetingItem.m_strPassword = "";
			
			if(meetingItem.m_strPassword.isEmpty() == false)
			{
				Global.g_pPasswordInputDialog = new PasswordInputDialog(m_MainLayout);
				Global.g_pPasswordInputDialog.OpenDialog(new PasswordInputDialog.OnResultListener() {
					
					@Override
					public void onOK(String val) 
					{
						if(val != null)
						{
							if(val.isEmpty() == false && val.equalsIgnoreCase(meetingItem.m_strPassword) == true)
								StartMeeting(meetingItem);
							else
								Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_19), Toast.LENGTH_LONG, false);
						}
						Global.g_pPasswordInputDialog = null;
					}
					
					@Override
					public void onCancel() {
						Global.g_pPasswordInputDialog = null;
					}
				});
			}
			else
				StartMeeting(meetingItem);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns null for a handle that is not in the latest user commit. The read is done under the
	 * table lock because commits clear and rebuild the table.
	 */
	public ChannelInfo GetChannel(String sockH)
	{
		ChannelInfo retItem = null;
		
		synchronized (m_TblMeetingUserInfo)
		{
			if(m_TblMeetingUserInfo.containsKey(sockH) == true)
				retItem = m_TblMeetingUserInfo.get(sockH);
		}
		
		return retItem;
	}
	public byte GetLobbyMode()
	{
		return m_nDisplayMode;
	}
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	/**
	 * Every call stores the mode and marks the meeting tab as shown, but the views are built only
	 * when no popup exists. Calling this while the dialog is open therefore changes m_nDisplayMode
	 * without updating the button visibility or the adapter flag, which were fixed at build time.
	 */
	public void OpenDialog(int nDisplayMode)
	{
		m_nDisplayMode = (byte)nDisplayMode;
		
		m_bShowMeetingList = true;
		if(m_PopupDialog == null)
		{
			LayoutInflater layoutInflater	= (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView	= layoutInflater.inflate(R.layout.dialog_lobby, this.m_ParentView, false);
			m_MainLayout        = m_PopupWindowView.findViewById(R.id.main_layout);
			
			// Title
			m_TitleText         = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
			//옵저버 모드인 경우 타이틀에 (Observer) 붙임
            String strTitle = StartupParam.m_bObserverMode ? Utility.getString(R.string.program_name) + " (Observer)" : Utility.getString(R.string.program_name);
            
			m_TitleText.setText(strTitle);
            // A long press vibrates and then opens the debug dialog. Outside debug mode, the first
            // use requires a fixed password compared ignoring case. Success is remembered in this
            // listener's own field, so it lasts only as long as this built view.
            m_TitleText.setOnLongClickListener(new View.OnLongClickListener() {
    			private boolean m_bPasswordInput = false;
    			@Override
    			public boolean onLongClick(View v) 
    			{
    				//vibrate
    				if(Global.g_Vibrator != null)
    					Global.g_Vibrator.vibrate(35);
    				if(StartupParam.m_bDebugMode == false && this.m_bPasswordInput == false)
    				{
    					Global.g_pPasswordInputDialog = new PasswordInputDialog(m_MainLayout);
        				Global.g_pPasswordInputDialog.OpenDialog(new PasswordInputDialog.OnResultListener() {
    						
    						@Override
    						public void onOK(String val) 
    						{
    							if(val != null)
    							{
    								if(val.isEmpty() == false && val.equalsIgnoreCase("qwe123") == true)
    								{
    									m_bPasswordInput = true;
    									if(Global.g_pDebugDialog != null)
    										Global.g_pDebugDialog.OpenDialog();
    								}
    								else
    									Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_19), Toast.LENGTH_LONG, false);
    							}
    							Global.g_pPasswordInputDialog = null;
    						}
    						
    						@Override
    						public void onCancel() {
    							Global.g_pPasswordInputDialog = null;
    						}
    					});
    				}
    				else
    				{
    					if(Global.g_pDebugDialog != null)
    						Global.g_pDebugDialog.OpenDialog();
    				}
    				return true;
    			}
    		});
			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
	 		// In view-only mode the close icon closes the lobby. Otherwise it shows the quit
	 		// confirmation, unless one is already open.
	 		m_CloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) 
				{
					if(m_nDisplayMode == DISPLAY_MODE_LOBBY_VIEWONLY) 
                    {
                        CloseDialog();
                    }
                    else 
                    {
                        if(m_bOpenQuitDialog == false)
                            showQuitDialog();
                    }
				}
			});
	 		
	 		//Layout
	 		m_MeetingListLayout 		= (RelativeLayout) m_PopupWindowView.findViewById(R.id.meeting_list_layout);
			m_UserListLayout 			= (RelativeLayout) m_PopupWindowView.findViewById(R.id.user_list_layout);
			
			// List Tab
	 		m_ShowMeetingListButton    = (ToggleButton)m_PopupWindowView.findViewById(R.id.btn_list_room);
			// ToggleButton flips its checked state before onClick runs, so isChecked true means
			// this tab was just selected. Tapping the tab that is already active unchecks it
			// instead, and this branch is skipped with the layouts left unchanged.
			m_ShowMeetingListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) 
				{
					if(m_ShowMeetingListButton.isChecked() == true)
					{
						m_ShowMeetingListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_on);
						
						m_ShowMeetingListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_default, 0, 0, 0);
						m_ShowMeetingListButton.setTextColor(Color.parseColor("#363636"));
						
						//Meeting List가 보여진 상태가 아닐 경우
						if(m_bShowMeetingList == false)
						{
							m_MeetingListLayout.setVisibility(View.VISIBLE);
							m_UserListLayout.setVisibility(View.INVISIBLE);
							m_bShowMeetingList = true;
						}
						m_ShowUserListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_off);
						m_ShowUserListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_pressed, 0, 0, 0);
						m_ShowUserListButton.setTextColor(Color.parseColor("#FEFEFE"));
						
						m_ShowUserListButton.setChecked(false);
					}
				}
			});
			// This is the initial look of the meeting tab, which matches m_bShowMeetingList being
			// true.
			m_ShowMeetingListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_on);
			m_ShowMeetingListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_default, 0, 0, 0);
			m_ShowMeetingListButton.setTextColor(Color.parseColor("#363636"));			
			m_ShowMeetingListButton.setChecked(true);

			// Individual List Tab
			m_ShowUserListButton = (ToggleButton)m_PopupWindowView.findViewById(R.id.btn_list_user);
			m_ShowUserListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) 
				{
					if(m_ShowUserListButton.isChecked() == true)
					{
						m_ShowUserListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_on);
						m_ShowUserListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_default, 0, 0, 0);
						m_ShowUserListButton.setTextColor(Color.parseColor("#363636"));
						
						//User List가 보여진 상태가 아닐 경우
						if(m_bShowMeetingList == true)
						{
							m_MeetingListLayout.setVisibility(View.INVISIBLE);
							m_UserListLayout.setVisibility(View.VISIBLE);
							m_bShowMeetingList = false;
						}
						
						m_ShowMeetingListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_off);
						m_ShowMeetingListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_pressed, 0, 0, 0);
						m_ShowMeetingListButton.setTextColor(Color.parseColor("#FEFEFE"));
						
						m_ShowMeetingListButton.setChecked(false);
					}
				}
			});
			// The participant tab starts inactive so that the two tabs agree with the meeting list
			// being visible.
			m_ShowUserListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_off);
			m_ShowUserListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_pressed, 0, 0, 0);
			m_ShowUserListButton.setTextColor(Color.parseColor("#FEFEFE"));
			
			m_ShowUserListButton.setChecked(false);
			
			// Make Meeting Button
			m_MeetingCreateButton               	  = (Button)m_PopupWindowView.findViewById(R.id.btn_make_room);
			m_MeetingCreateButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// Only a startup user level equal to the string "1" may create a meeting, and
					// every other value, including null, gets a no-authority toast.
					if(Global.g_pStartupParam != null && Global.g_pStartupParam.userLevel != null && Global.g_pStartupParam.userLevel.equals("1") == true)
					{
						m_MeetingCreateDialog = new MeetingCreateDialog(m_MainLayout);
						m_MeetingCreateDialog.OpenDialog(new MeetingCreateDialog.OnResultListener() 
						{
							@Override
							public void onOK(String strRoomTitle, String strMaxPerson, String strPassword, String strAuthority, String strVideoMode) 
							{
								if(Global.g_pVOMain != null)
								{
									// A wait dialog with a 15000 timeout argument is shown before
									// the start signal goes to the main object.
									Global.g_pProgressManager.showWaitDialog(R.string.msg_server_connect_wait, 15000, false);
									
									Intent pIntent = Global.getMainActivity().getIntent(); 
									pIntent.putExtra("lobby_RoomTitle", strRoomTitle);
									// The room number and company index are written as empty
									// strings here, while StartMeeting fills them from the chosen
									// row.
									pIntent.putExtra("lobby_RoomNum", "");
									pIntent.putExtra("lobby_CompanyIndex", "");
									pIntent.putExtra("lobby_MaxPerson", strMaxPerson);
									pIntent.putExtra("lobby_Password", strPassword);
									pIntent.putExtra("lobby_AutoRight", strAuthority);
									pIntent.putExtra("lobby_VideoMode", strVideoMode);
									
									Global.g_pVOMain.m_hStartClient.sendEmptyMessage(0);
								}
								// The dialog reference is cleared on both OK and cancel, including
								// when the main object is missing and nothing starts.
								m_MeetingCreateDialog = null;
							}
							@Override
							public void onCancel() {
								m_MeetingCreateDialog = null;
							}
						});
					}
					else
						Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
				}
			});
			
			// Return Meeting Button
			m_MeetingReturnButton               	  = (Button)m_PopupWindowView.findViewById(R.id.btn_return_room);
			m_MeetingReturnButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// The button closes the lobby through the global lobby reference, not through
					// this instance, so it does nothing while that reference is null.
					if(Global.g_pVideoOfficeLobby != null)
						Global.g_pVideoOfficeLobby.CloseDialog();
				}
			});
			
			// A mode value other than the two constants leaves both buttons as the layout defines
			// them.
			if(m_nDisplayMode == DISPLAY_MODE_LOBBY_VIEWONLY)
			{
				m_MeetingCreateButton.setVisibility(View.GONE);
				m_MeetingReturnButton.setVisibility(View.VISIBLE);
			}
			else if(m_nDisplayMode == DISPLAY_MODE_LOBBY)
			{
				m_MeetingCreateButton.setVisibility(View.VISIBLE);
				m_MeetingReturnButton.setVisibility(View.GONE);
			}
			
			// Refresh Button
			m_MeetingRefreshButton               	  = (Button)m_PopupWindowView.findViewById(R.id.btn_refresh_meeting);
			m_MeetingRefreshButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// The request is sent only when the network manager exists, and nothing in the
					// local lists changes here.
					if(Global.g_pVOManager != null)
						Global.g_pVOManager.Send_CRA();
				}
			});
			
			m_UserRefreshButton               	  = (Button)m_PopupWindowView.findViewById(R.id.btn_refresh_user);
			m_UserRefreshButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					if(Global.g_pVOManager != null)
						Global.g_pVOManager.Send_CUA();
				}
			});
			

			//초기 ListView 설정
			m_MeetingListView       = (ListView)m_PopupWindowView.findViewById(R.id.meeting_list);
			m_MeetingListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			m_MeetingListView.setOnItemClickListener(new MeetingItemClickListener());
			// The adapter receives the displayed list itself, so commits only need
			// notifyDataSetChanged or a reattach. The second argument is true only in full lobby
			// mode.
			m_MeetingListAdapter    = new MeetingListAdapter(m_ArrMeetingInfo, m_nDisplayMode == DISPLAY_MODE_LOBBY);
			m_MeetingListView.setAdapter(m_MeetingListAdapter);
			
			m_MeetingUserListView   = (ListView)m_PopupWindowView.findViewById(R.id.user_list);
			m_MeetingUserListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			m_MeetingUserListView.setOnItemClickListener(new MeetingUserItemClickListener());
			m_MeetingUserListAdapter = new MeetingUserListAdapter(m_ArrMeetingUserInfo);
			m_MeetingUserListView.setAdapter(m_MeetingUserListAdapter);
			
			// The dialog is created without a title, with a transparent background and no dimming,
			// full screen and matching its parent. setCancelable(false) stops the back key from
			// dismissing it directly, and the key listener below handles back instead.
			m_PopupDialog = new Dialog(m_ParentView.getContext());
		    m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		    m_PopupDialog.setContentView(m_PopupWindowView);
		    m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		    m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		    m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			m_bIsOpen = true;
			
			m_PopupDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) 
				{

				}
			});
			// Volume keys go to the audio device manager on key down and are consumed on both down
			// and up. Back on key down goes to onBackPressed, and every other key is returned as
			// not handled.
			m_PopupDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					boolean bRet = false;
			   		
			   		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
			   				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			   		{
			   			if(Global.g_pAudioDeviceManager != null)
			   			{
				   			if(event.getAction() == KeyEvent.ACTION_DOWN)
				   				Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
			   			}
			   			bRet = true;
			   		}
			   		else
			   		{
			   			if(event.getAction() == KeyEvent.ACTION_DOWN)
			   			{
			   				if(keyCode == KeyEvent.KEYCODE_BACK)
			   	            {
			   					onBackPressed();
			   	            }
			   			}
			   		}
					return bRet;
				}
			});
			// The output stream type is applied so that the hardware volume keys adjust that
			// stream while the lobby has focus.
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			
			// The chat dialog is created only once and attached to this lobby's main layout, and
			// later opens reuse it.
			if(Global.g_pChatDialog == null)
				Global.g_pChatDialog = new ChatDialog(m_MainLayout);
			
			// The start-client step is posted 100 after the dialog is shown rather than run
			// inline.
			m_hStartClient.sendEmptyMessageDelayed(0, 100);
			
			Utility.ToggleButton_SetText(m_PopupWindowView, R.id.btn_list_room, R.string.lobby_showlist_meeting);
			Utility.ToggleButton_SetText(m_PopupWindowView, R.id.btn_list_user, R.string.lobby_showlist_participant);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_make_room, R.string.lobby_make_meeting);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_return_room, R.string.lobby_return);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomno, R.string.MLMSG_46);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomcap, R.string.MLMSG_47);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomtitle, R.string.MLMSG_48);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_person, R.string.MLMSG_49);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_user_name, R.string.MLMSG_50);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_position, R.string.MLMSG_53);
		}
	}
	/**
	 * Posts the request instead of calling OpenDialog, so the dialog is built later on the looper
	 * of the thread that constructed this lobby.
	 */
	public void OpenDialogDelay(int nDisplayMode)
	{
		Message hMsg = m_hOpenDialog.obtainMessage();
		hMsg.what = 0;
		hMsg.arg1 = nDisplayMode;
		m_hOpenDialog.sendMessage(hMsg);
	}
	
	/**
	 * Reapplies the localized texts to the built view, then asks the network manager for the room
	 * list again.
	 */
	public void SetLocaleChange()
	{
		//팝업다이얼로그에 대한 국제화 설정
        Utility.ToggleButton_SetText(m_PopupWindowView, R.id.btn_list_room, R.string.lobby_showlist_meeting);
        Utility.ToggleButton_SetText(m_PopupWindowView, R.id.btn_list_user, R.string.lobby_showlist_participant);
        Utility.Button_SetText(m_PopupWindowView, R.id.btn_make_room, R.string.lobby_make_meeting);
        Utility.Button_SetText(m_PopupWindowView, R.id.btn_return_room, R.string.lobby_return);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomno, R.string.MLMSG_46);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomcap, R.string.MLMSG_47);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomtitle, R.string.MLMSG_48);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_person, R.string.MLMSG_49);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_user_name, R.string.MLMSG_50);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_position, R.string.MLMSG_53);
        
        if(Global.g_pVOManager != null)
	    	Global.g_pVOManager.Send_CRA();
	}
	public void SetMeetingInfo(String strRoomNum, String strRoomTitle, String strCompIndex, String strMaxPerson, String strPassword, String strAutoRight, String strVideoMode) 
	{
		// Rows that arrive outside an open batch, or while a deferred commit is pending, are
		// dropped. Any exception while building the item is discarded.
		if(m_bRefreshMeetingInfo == true || m_ArrMeetingInfoTmp == null)
			return;
		try
		{
			MeetingItem item = new MeetingItem(strRoomNum, strRoomTitle, strCompIndex, strMaxPerson, strPassword, strAutoRight, strVideoMode);
			m_ArrMeetingInfoTmp.add(item);
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * With bDeferred true it posts a what=0 commit after 50, unless one is already queued, and the
	 * refresh flag then blocks new batches until that commit runs. With bDeferred false it copies
	 * the batch at once, without locking the displayed list, reattaching the adapter or calling
	 * notifyDataSetChanged.
	 */
	public void SetMeetingInfoEnd(boolean bDeferred) 
	{
		try
		{
			if(bDeferred == true)
			{
				if(m_hRefreshMeetingInfo.hasMessages(0) == false)
				{
					m_bRefreshMeetingInfo = true;
					m_hRefreshMeetingInfo.sendEmptyMessageDelayed(0, 50);
				}
			}
			else
			{
				if(m_ArrMeetingInfo == null || m_ArrMeetingInfoTmp == null)
					return;
				
				synchronized(m_TblMeetingRoomInfo)
        		{
					m_TblMeetingRoomInfo.clear();
        		}
				m_ArrMeetingInfo.clear();
				for(int i = 0 ; i < m_ArrMeetingInfoTmp.size(); i++)
				{
					m_ArrMeetingInfo.add(m_ArrMeetingInfoTmp.get(i));
					
					synchronized (m_TblMeetingRoomInfo)
        			{
						m_TblMeetingRoomInfo.put(m_ArrMeetingInfoTmp.get(i).m_strRoomNum, m_ArrMeetingInfoTmp.get(i));
        			}
				}
				m_ArrMeetingInfoTmp.clear();
				m_ArrMeetingInfoTmp = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void SetMeetingInfoStart() 
	{
		// A second Start during an open batch keeps the rows already staged, and a Start while a
		// commit is pending is ignored.
		if(m_bRefreshMeetingInfo == true || m_ArrMeetingInfoTmp != null)
			return;
		m_ArrMeetingInfoTmp = new ArrayList<MeetingItem>();
	}
	public void SetMeetingUserInfo(String strTextSockH, String strUserID, String strUserName, String strTextRoomNum, String strPosition, String strFriendly, String strUserTypeCode) 
	{
		if(m_bRefreshMeetingUserInfo == true || m_ArrMeetingUserInfoTmp == null)
			return;
		try 
		{
			// The room title comes from the latest room commit. An unknown room number falls back
			// to a fixed resource string, so user rows committed before their room shows up carry
			// that fallback.
			String strRoomTitle = Utility.getString(R.string.MLMSG_240);
			synchronized(m_TblMeetingRoomInfo)
			{
				if(m_TblMeetingRoomInfo.containsKey(strTextRoomNum) == true)
					strRoomTitle = m_TblMeetingRoomInfo.get(strTextRoomNum).m_strRoomTitle;
			}
			MeetingUserItem item = new MeetingUserItem(strTextSockH, strUserID, strUserName, strTextRoomNum, strRoomTitle, strPosition, strFriendly, strUserTypeCode); 
			m_ArrMeetingUserInfoTmp.add(item);
		} 
		catch (Exception e) 
		{
			
		}
	}
	/**
	 * Works like SetMeetingInfoEnd but for users: the deferred path posts what=0 after 50, and the
	 * immediate path rebuilds the list and the ChannelInfo table without touching the adapter.
	 */
	public void SetMeetingUserInfoEnd(boolean bDeferred) 
	{
		try
		{
			if(bDeferred == true)
			{
				if(m_hRefreshMeetingUserInfo.hasMessages(0) == false)
				{
					m_bRefreshMeetingUserInfo = true;
					m_hRefreshMeetingUserInfo.sendEmptyMessageDelayed(0, 50);
				}
			}
			else
			{
				if(m_ArrMeetingUserInfo == null || m_ArrMeetingUserInfoTmp == null)
					return;
				
				synchronized(m_TblMeetingUserInfo)
        		{
					m_TblMeetingUserInfo.clear();
        		}
				m_ArrMeetingUserInfo.clear();
				for(int i = 0 ; i < m_ArrMeetingUserInfoTmp.size(); i++)
				{
					m_ArrMeetingUserInfo.add(m_ArrMeetingUserInfoTmp.get(i));
					
					synchronized (m_TblMeetingUserInfo)
        			{
						MeetingUserItem item = m_ArrMeetingUserInfoTmp.get(i);
						if(item != null)
						{
							m_TblMeetingUserInfo.put(item.m_strTextSockH
									, new ChannelInfo(Utility.parseInt(item.m_strTextSockH)
	        								, item.m_strUserID
	        								, item.m_strUserName
	        								, item.m_strUserPos
	        								, "General"
	        								, (short)0, (short)0
	        								, (short)Utility.parseInt(item.m_strUserTypeCode)
	        								, false));
						}
        			}
				}
				m_ArrMeetingUserInfoTmp.clear();
				m_ArrMeetingUserInfoTmp = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	public void SetMeetingUserInfoStart() 
	{
		// Allocates the user staging list only when no user batch is open and no commit is
		// pending.
		if(m_bRefreshMeetingUserInfo == true || m_ArrMeetingUserInfoTmp != null)
			return;
		m_ArrMeetingUserInfoTmp = new ArrayList<MeetingUserItem>();
	}
	/**
	 * An open chat dialog consumes the back press. Otherwise back behaves exactly like the close
	 * icon for the current mode.
	 */
	public void onBackPressed()
	{
		if(Global.g_pChatDialog != null && Global.g_pChatDialog.IsOpen() == true)
		{
			Global.g_pChatDialog.CloseDialog();
			return;
		}
		
    	if(m_nDisplayMode == DISPLAY_MODE_LOBBY_VIEWONLY)
    	{
    		CloseDialog();
    	}
    	else
    	{
	        if(m_bOpenQuitDialog == false)
	            showQuitDialog();
    	}
    }
	public void showQuitDialog()
	{		
		final ContextThemeWrapper wrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
		final AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		
		builder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
		// View-only mode puts an extra message before the common quit text.
		builder.setMessage((m_nDisplayMode == DISPLAY_MODE_LOBBY_VIEWONLY)
				? Utility.getString(R.string.MLMSG_631) + " " + Utility.getString(R.string.MLMSG_295)
				: Utility.getString(R.string.MLMSG_295));
		
		builder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Confirming clears the flag, sets the global want-close flag, shows the progress
				// dialog and cancels pending commits. It then asks the main activity to pre-finish
				// after 100, leaving the lobby popup itself undismissed.
				dialog.dismiss();
				m_bOpenQuitDialog = false;
				Global.g_bWantClose = true;
				if(Global.g_pCircleProgressDialog != null)
					Global.g_pCircleProgressDialog.Show();
				
				PreCloseDialog();
				Global.getMainActivity().m_hPreFinish.sendEmptyMessageDelayed(0, 100);
			}
		});
		builder.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				m_bOpenQuitDialog = false;
			}
		});
		final AlertDialog alert = builder.create();
		// Resetting the flag on cancel lets the close icon or back key open the confirmation
		// again.
		alert.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				alert.dismiss();
				m_bOpenQuitDialog = false;
			}
		});
		// Volume keys are routed the same way as in the lobby popup. Back on key down dismisses
		// the confirmation and resets the flag without quitting.
		alert.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				boolean bRet = false;
		   		
		   		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
		   				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		   		{
		   			if(Global.g_pAudioDeviceManager != null)
		   			{
			   			if(event.getAction() == KeyEvent.ACTION_DOWN)
			   				Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
		   			}
		   			bRet = true;
		   		}
		   		else
		   		{
		   			if(event.getAction() == KeyEvent.ACTION_DOWN)
		   			{
		   				if(keyCode == KeyEvent.KEYCODE_BACK)
		   	            {
		   					alert.dismiss();
		   					m_bOpenQuitDialog = false;
		   	            }
		   			}
		   		}
				return bRet;
			}
		});
        alert.setVolumeControlStream(Global.g_nOutputStreamType);
        alert.show();
        // The flag is set only after show, and every way of dismissing the dialog that is handled
        // above clears it again.
        m_bOpenQuitDialog = true;
	}
	
	/**
	 * Row taps in either list have no effect in this class, and entering a room goes through
	 * EnterMeeting.
	 */
	private class MeetingItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        }
    }
	private class MeetingUserItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        }
    }
	
}
