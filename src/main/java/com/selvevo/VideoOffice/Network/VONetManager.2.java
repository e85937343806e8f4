package com.selvevo.VideoOffice.Network;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Receives parsed user-info and view-change packets through two queues and applies them on the
 * looper of the thread that created this object, since Handler(Callback) binds to that thread's
 * looper.
 */
public class VONetManager
{
	// Debug Mode.
	public static boolean m_bShowDebugLog;
	
	public VideoOfficeActivity m_MainActivity = null;
	public String m_strLastCmd = "CCA";
	
	/**
	 * Every access in this file synchronizes on the queue object itself, and producers must hold
	 * the same lock.
	 */
	private Queue<Object> m_ChangeViewCmdQueue = new LinkedList<Object>();
	private Queue<Object> m_UserInfoCmdQueue = new LinkedList<Object>();
	
	/**
	 * Evaluated once at class load; later changes to either flag do not switch logging on or off.
	 */
	static
	{
		m_bShowDebugLog = Global.g_bShowFPS || StartupParam.m_bDebugMode;
	}
	
	public Handler m_hVOSUserInfoMsgHandler = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			// Returning early leaves the queue untouched and posts nothing, so queued entries wait
			// until some later message arrives.
			if( Global.g_pVideoMain == null || m_UserInfoCmdQueue == null )
			{
				return false;
			}
			
			try
			{
				int nCount;
				// The count is taken once, so only entries queued before this message are handled
				// here; later arrivals are picked up by the re-post at the end.
				synchronized( m_UserInfoCmdQueue )
				{
					nCount = m_UserInfoCmdQueue.size();
				}
				
				for( int i = 0; i < nCount; i++ )
				{
					PacketSUA SUA = null;
					PacketSSCO SSCO = null;
					PacketSSCS SSCS = null;
					PacketSAU SAU = null;
					PacketSOU SOU = null;
					synchronized( m_UserInfoCmdQueue )
					{
						Object pBuffer = m_UserInfoCmdQueue.remove();
						// Matching uses the exact class, so subclasses, null entries and other
						// packet types are removed and dropped without effect.
						if( pBuffer != null && pBuffer.getClass() == PacketSUA.class )
						{
							SUA = (PacketSUA) pBuffer;
						}
						else if( pBuffer != null && pBuffer.getClass() == PacketSSCO.class )
						{
							SSCO = (PacketSSCO) pBuffer;
						}
						else if( pBuffer != null && pBuffer.getClass() == PacketSSCS.class )
						{
							SSCS = (PacketSSCS) pBuffer;
						}
						else if( pBuffer != null && pBuffer.getClass() == PacketSAU.class )
						{
							SAU = (PacketSAU) pBuffer;
						}
						else if( pBuffer != null && pBuffer.getClass() == PacketSOU.class )
						{
							SOU = (PacketSOU) pBuffer;
						}
					}
					
					if( SUA != null )
					{
						int nTextSockH = Utility.parseInt( SUA.textSockH );
						// Received indices start at 1; "3" becomes view index 2, and "0" becomes
						// -1.
						int nImageIndex = Utility.parseInt( SUA.videoIndex ) - 1;
						int nAudioIndex = Utility.parseInt( SUA.audioIndex ) - 1;
						int nUserType = Utility.parseInt( SUA.userTypeCode );
						
						String strRight = SUA.right;
						if( strRight != null && strRight.equalsIgnoreCase( "Captain" ) == true )
						{
							Global.g_nCaptainTSockH = nTextSockH;
						}
						
						ChannelInfo pChannelInfo = new ChannelInfo(
							nTextSockH,
							SUA.webID,
							SUA.name,
							SUA.pos,
							SUA.right,
							(short) nImageIndex,
							(short) nAudioIndex,
							(short) nUserType,
							true
						);
						
						// The view is created before the channel is inserted, so the inserted
						// ChannelInfo already carries its view.
						View pVideoView = Global.g_pVideoMain.SetChannelView(
							nTextSockH, (short) nImageIndex, (short) nAudioIndex,
							SUA.name, SUA.right, true, (short) -1
						);
						
						pChannelInfo.m_VideoView = pVideoView;
						if( pVideoView != null && pVideoView.getClass() == ChannelView.class )
						{
							((ChannelView) pChannelInfo.m_VideoView).SetChannelInfo( pChannelInfo );
						}
						
						Global.g_pVideoMain.InsertChannel( pChannelInfo );
						
						// Is it myself?
						if( nTextSockH == Global.g_nMySocketH )
						{
							// Set My Right.
							Global.SetMyRight( SUA.right );
							
							// Set Authority Button.
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage( 0 );
							}
							
							// Have I joined the conference?
							if( Global.g_bVOInitialized == false )
							{
								Global.g_bVOInitialized = true;
								
								// Is the message blocked?
								if( Global.g_bMessageBlock == true )
								{
									// Release.
									Send_CMP( !Global.g_bMessageBlock );
								}
								
								// Is My Audio Input Set?
								if( StartupParam.m_bAudioInputMute == true )
								{
									Send_CMICMUTE( true );
								}
								
								// Is My Audio Output Set?
								if( StartupParam.m_bAudioOutputMute == true )
								{
									Send_CSPKMUTE( true );
								}
								
								// Audio/Video Mode?
								if( Global.g_nViewMode == 2 )
								{
									if( Global.g_pWhiteboardMain != null )
									{
										Global.g_pWhiteboardMain.m_hOpenVideoDialog.sendEmptyMessage( 0 );
									}
								}
							}
							
							// Initialize & Change Audio Input
							if( Global.g_pAudioInput != null )
							{
								Global.g_pAudioInput.SetAudioIndex( Global.g_nMySocketH, (short) nAudioIndex );
							}
						}
						else
						{
							if( Global.g_bShowEntranceAlarm == true )
							{
								// The toast is shown only for other users, and only when entrance
								// alarms are on and enterRoom is "0".
								if( SUA.enterRoom.equals( "0" ) == true && SUA.name != null )
								{
									if( m_MainActivity != null )
									{
										String strMessage = SUA.name;
										strMessage += Utility.getString( R.string.entrance_message );
										m_MainActivity.toastMsg( strMessage, 3, false );
									}
								}
							}
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true )
						{
							Global.g_pUserInfoDialog.RefreshUserInfo();
						}
						if( Global.g_pConfInfoDialog != null && Global.g_pConfInfoDialog.IsOpen() == true )
						{
							Global.g_pConfInfoDialog.RefreshConfInfo();
						}
						
						if( Global.g_bVOInitialized == true && Global.g_nViewMode == 1 )
						{
							if( Global.g_pVideoMain != null )
							{
								// Removing the pending message first coalesces a burst of joins
								// into one refresh, 100 ms after the last.
								Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages( 0 );
								Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed( 0, 100 );
							}
						}
						
						if( m_bShowDebugLog == true )
						{
							VOALogger.info( "VONetManager", "VoCmdHandler_SUA",
								String.format(
									"Name:%s (%s), Level:%s, A_Index:%s, V_Index:%s, Right:%s, UserType:%s",
									SUA.name, SUA.textSockH, SUA.level,
									SUA.audioIndex, SUA.videoIndex, SUA.right, SUA.userTypeCode
								)
							);
						}
					}
					
					if( SSCO != null )
					{
						int nTextSockH = Utility.parseInt( SSCO.textSockH );
						// Index 0 after the shift means Captain, above 0 Speaker. For a negative
						// index our own right is left as it was, but the channel record is still
						// set to Speaker.
						short nIndex = (short) ( Utility.parseInt( SSCO.audioIndex ) - 1 );
						
						// Is it myself?
						if( nTextSockH == Global.g_nMySocketH )
						{
							// Have I joined the conference?
							if( Global.g_bVOInitialized == false )
							{
								Global.g_bVOInitialized = true;
								
								// Is the message blocked?
								if( Global.g_bMessageBlock == true )
								{
									// Release.
									Send_CMP( !Global.g_bMessageBlock );
								}
								
								if( Global.g_nViewMode == 1 )
								{
									if( Global.g_pVideoMain != null )
									{
										Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages( 0 );
										Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed( 0, 100 );
									}
								}
								else if( Global.g_nViewMode == 2 )
								{
									if( Global.g_pWhiteboardMain != null )
									{
										Global.g_pWhiteboardMain.m_hOpenVideoDialog.sendEmptyMessage( 0 );
									}
								}
							}
							else
							{
								// The offer toast is shown only when the conference was already
								// joined, not on the first grant.
								if( m_MainActivity != null )
								{
									String strMessage = Utility.getString( R.string.msg_authority_offer );
									m_MainActivity.toastMsg( strMessage, 3, false );
								}
							}
							
							Global.g_bAuthority = true;
							
							if( nIndex == 0 )
							{
								// Set My Right.
								Global.SetMyRight( "Captain" );
							}
							else if( nIndex > 0 )
							{
								// Set My Right.
								Global.SetMyRight( "Speaker" );
							}
							
							// Initialize & Change Audio Input
							if( Global.g_pAudioInput != null )
							{
								Global.g_pAudioInput.SetAudioIndex( Global.g_nMySocketH, (short) nIndex );
							}
							
							// Set Authority Button.
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage( 0 );
							}
						}
						
						if( Global.g_pVideoMain != null )
						{
							ChannelInfo pChannelInfo = Global.g_pVideoMain.GetChannel( nTextSockH );
							if( pChannelInfo != null )
							{
								pChannelInfo.ChangeRight( nIndex == 0 ? "Captain" : "Speaker", false );
								pChannelInfo.SetAudioIndex( nIndex );
							}
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true )
						{
							Global.g_pUserInfoDialog.RefreshUserInfo();
						}
						
						if( Global.g_pConfInfoDialog != null && Global.g_pConfInfoDialog.IsOpen() == true )
						{
							Global.g_pConfInfoDialog.RefreshConfInfo();
						}
						
						// Is Log Output Mode?
						if( m_bShowDebugLog == true )
						{
							VOALogger.debug( "VONetManager", "VoCmdHandler_SSCO",
								String.format(
									"textSockH:%s (My: %d), audioIndex:%s",
									SSCO.textSockH, Global.g_nMySocketH, SSCO.audioIndex
								)
							);
						}
					}
					
					if( SSCS != null )
					{
						int nTextSockH = Utility.parseInt( SSCS.textSockH );
						
						// Is it myself?
						if( nTextSockH == Global.g_nMySocketH )
						{
							// Release Authority.
							Global.g_bAuthority = false;
							
							// Set My Right.
							Global.SetMyRight( "General" );
							
							// Set Authority Button.
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage( 0 );
							}
							
							// Initialize & Change Audio Input
							if( Global.g_pAudioInput != null )
							{
								Global.g_pAudioInput.SetAudioIndex( Global.g_nMySocketH, (short) -1 );
							}
							
							// No release toast when the last command we sent was "CAA".
							if( m_strLastCmd.equals( "CAA" ) == false )
							{
								if( m_MainActivity != null )
								{
									String strMessage = Utility.getString( R.string.msg_authority_release );
									m_MainActivity.toastMsg( strMessage, 1, false );
								}
							}
						}
						
						ChannelInfo pChannelInfo = Global.g_pVideoMain.GetChannel( nTextSockH );
						if( pChannelInfo != null )
						{
							// Is Captain?
							if( pChannelInfo.GetRight().equalsIgnoreCase( "Captain" ) == false )
							{
								pChannelInfo.ChangeRight( "General", false );
							}
							pChannelInfo.SetAudioIndex( (short) -1 );
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true )
						{
							Global.g_pUserInfoDialog.RefreshUserInfo();
						}
						
						if( Global.g_pConfInfoDialog != null && Global.g_pConfInfoDialog.IsOpen() == true )
						{
							Global.g_pConfInfoDialog.RefreshConfInfo();
						}
						
						// Is Log Output Mode?
						if( m_bShowDebugLog == true )
						{
							VOALogger.debug( "VONetManager", "VoCmdHandler_SSCS",
								String.format(
									"textSockH:%s (My: %d), Name:%s",
									SSCS.textSockH, Global.g_nMySocketH, SSCS.userName
								)
							);
						}
					}
					
					if( SAU != null )
					{
						// Change Captain.
						int nNewCapID = Utility.parseInt( SAU.newCapID );
						// The captain change is applied to the channel list for everyone before
						// our own authority is updated.
						Global.g_pVideoMain.ChangeCaptain( nNewCapID );
						
						if( nNewCapID == Global.g_nMySocketH )
						{
							// Grant Authority.
							Global.g_bAuthority = true;
							
							// Initialize & Change Audio Input
							if( Global.g_pAudioInput != null )
							{
								Global.g_pAudioInput.SetAudioIndex( Global.g_nMySocketH, (short) 0 );
							}
							
							// Set My Right.
							Global.SetMyRight( "Captain" );
							
							// Set Authority Button.
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage( 0 );
							}
						}
						
						// A failure while decoding the name or formatting the text only skips the
						// toast; the authority change above stays in effect.
						try
						{
							if( m_MainActivity != null )
							{
								String strOld = Utility.getString( R.string.msg_captain_change );
								String strNew = String.format( strOld, Utility.base64Decoding( SAU.newCapName ) );
								m_MainActivity.toastMsg( strNew, 3, true );
							}
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
						
						// Is Log Output Mode?
						if( m_bShowDebugLog == true )
						{
							VOALogger.debug( "VONetManager", "VoCmdHandler_SAU",
								String.format(
									"textSockH:%s (My: %d), Name:%s",
									SAU.newCapID, Global.g_nMySocketH, Utility.base64Decoding( SAU.newCapName )
								)
							);
						}
					}
					
					if( SOU != null )
					{
						// Remove the user corresponding to textSockH.
						int nTextSockH = Utility.parseInt( SOU.textSockH );
						// Handles of 0 or below are not passed to RemoveChannel; the dialogs are
						// still refreshed.
						if( nTextSockH > 0 )
						{
							Global.g_pVideoMain.RemoveChannel( nTextSockH );
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true )
						{
							Global.g_pUserInfoDialog.RefreshUserInfo();
						}
						
						if( Global.g_pConfInfoDialog != null && Global.g_pConfInfoDialog.IsOpen() == true )
						{
							Global.g_pConfInfoDialog.RefreshConfInfo();
						}
						
						if( m_bShowDebugLog == true )
						{
							VOALogger.info( "VONetManager", "VoCmdHandler_SOU",
								String.format( "Name:%s (%s)", SOU.userName, SOU.textSockH )
							);
						}
					}
				}
				
				// Entries added during processing get another message rather than a loop here,
				// which lets other looper messages run between batches.
				synchronized( m_UserInfoCmdQueue )
				{
					nCount = m_UserInfoCmdQueue.size();
				}
				if( nCount > 0 )
				{
					m_hVOSUserInfoMsgHandler.sendEmptyMessage( 0 );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			// Returns true even after an exception. An entry that was removed before the failure
			// is lost, and no re-post happens in that case.
			return true;
		}
	} );
	
	public Handler m_hVOSChangeViewMsgHandler = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			if( Global.g_pVideoMain == null || m_ChangeViewCmdQueue == null )
			{
				return false;
			}
			
			try
			{
				int nCount;
				synchronized( m_ChangeViewCmdQueue )
				{
					nCount = m_ChangeViewCmdQueue.size();
				}
				
				if( nCount > 0 )
				{
					// Wait while the camera or the whiteboard is busy.
					boolean bCameraWorking = Global.g_pCameraCapture != null && Global.g_pCameraCapture.IsBusy() == true;
					boolean bWhiteboardWorking = Global.g_pSocketWBThread != null && Global.g_pSocketWBThread.IsBusy() == true;
					if( bCameraWorking == false && bWhiteboardWorking == false)
					{
						PacketSVA2 SVA2 = null;
						PacketSVR2 SVR2 = null;
						PacketSWS pPacketSWS = null;
						
						// Collect view states up to the first channel move or removal.
						for( int i = 0; i < nCount; i++ )
						{
							Object pBuffer;
							synchronized( m_ChangeViewCmdQueue )
							{
								pBuffer = m_ChangeViewCmdQueue.remove();
							}
							if( pBuffer != null && pBuffer.getClass() == PacketSWS.class )
							{
								pPacketSWS = (PacketSWS) pBuffer;
							}
							else if( pBuffer != null && pBuffer.getClass() == PacketSVA2.class )
							{
								SVA2 = (PacketSVA2) pBuffer;
								break;
							}
							else if( pBuffer != null && pBuffer.getClass() == PacketSVR2.class )
							{
								SVR2 = (PacketSVR2) pBuffer;
								break;
							}
							
							// Stops mid-batch once the camera or whiteboard turns busy. A view
							// state already dequeued is still applied below, since it was removed
							// from the queue.
							bCameraWorking = Global.g_pCameraCapture != null && Global.g_pCameraCapture.IsBusy() == true;
							bWhiteboardWorking = Global.g_pSocketWBThread != null && Global.g_pSocketWBThread.IsBusy() == true;
							if( bCameraWorking == true || bWhiteboardWorking == true )
							{
								break;
							}
						}
						
						// The view state is applied before the move or removal because every
						// collected SWS was queued ahead of it.
						if( pPacketSWS != null )
						{
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.ChangeView(
									pPacketSWS.wbState, pPacketSWS.videoMode, pPacketSWS.videoModeM, false
								);
							}
							
							if( m_bShowDebugLog == true )
							{
								VOALogger.debug( "VONetManager", "VoCmdHandler_SWS",
									String.format(
										"wbState:%s, videoMode:%s, videoModeM:%s",
										pPacketSWS.wbState, pPacketSWS.videoMode, pPacketSWS.videoModeM
									)
								);
							}
						}
						
						if( SVA2 != null )
						{
							int nTextSockH = Utility.parseInt( SVA2.textSockH );
							int nVideoIndex = Utility.parseInt( SVA2.videoIndex ) - 1;
							
							// The received video index starts at 1, the view index at 0.
							if( nTextSockH > 0 && nVideoIndex >= 0 )
							{
								Global.g_pVideoMain.MoveChannelView( nTextSockH, (short) nVideoIndex );
							}
							
							// Is Log Output Mode?
							if( m_bShowDebugLog == true )
							{
								VOALogger.debug( "VONetManager", "VoCmdHandler_SVA2",
									String.format(
										"%s (%s), videoIndex:%d",
										Global.g_pVideoMain != null?
											Global.g_pVideoMain.GetChannelName( SVA2.textSockH ):
											SVA2.textSockH,
										SVA2.textSockH, Utility.parseInt( SVA2.videoIndex ) - 1
									)
								);
							}
						}
						
						if( SVR2 != null )
						{
							// Unlike SVA2, no video index check applies here; any positive handle
							// removes that channel's view.
							int nTextSockH = Utility.parseInt( SVR2.textSockH );
							if( nTextSockH > 0 )
							{
								Global.g_pVideoMain.RemoveChannelView( nTextSockH );
							}
							
							// Is Log Output Mode?
							if( m_bShowDebugLog == true )
							{
								VOALogger.debug( "VONetManager", "VoCmdHandler_SVA2",
									String.format(
										"%s (%s), videoIndex:%d",
										Global.g_pVideoMain != null?
											Global.g_pVideoMain.GetChannelName( SVR2.textSockH ):
											SVR2.textSockH,
										SVR2.textSockH, Utility.parseInt( SVR2.videoIndex ) - 1
									)
								);
							}
						}
					}
				}
				
				synchronized( m_ChangeViewCmdQueue )
				{
					nCount = m_ChangeViewCmdQueue.size();
				}
				if( nCount > 0 )
				{
					m_hVOSChangeViewMsgHandler.sendEmptyMessage( 0 );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			return true;
		}
	} );
}
