/*
 * Keeps the conference's channels in a table keyed by text socket handle, along with a view cache
 * indexed by the same handle and a pool of free video indexes from 0 to 1023. When
 * Global.g_bAVPrcsOneThread is set, it also runs worker threads that drive each remote channel's
 * media processing. Channels enter through InsertChannel and leave through RemoveChannel, and
 * every lookup, sorted list and layout pass locks the same SparseArray. SetChannelView and
 * UpdateAllChannelView place views into Global.g_ChannelLayout slots by video index or by a forced
 * index. Workers split channels by ChannelView index modulo MAX_AVTHREAD, block when idle and are
 * woken by threadNotify. Close stops them before closing channels and dropping the tables, after
 * which most methods fail.
 */
package com.selvevo.VideoOffice.UI;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;

import java.util.ArrayList;
import java.util.Collections;

public class VideoConfMain  {
    /**
     * Number of worker threads; a channel whose view index is 5 is handled by thread 5 % 2 = 1.
     */
    public	final static int MAX_AVTHREAD = 2;
    /**
     * Size of the view cache; handles at or above this bypass the cache and are looked up in the
     * channel table instead.
     */
    public	final static int MAX_TEXTSOCKH = 65536;
    
    /**
     * Slots stay null if construction stops early or threads are disabled; threadNotify and Close
     * both check for null.
     */
    private AVPrcsThread[] 					m_AVPrcsThread = new AVPrcsThread[MAX_AVTHREAD];
    
    /**
     * Set by a worker as its run loop exits, so Close does not join a thread that has already
     * finished.
     */
    private boolean[] 						m_bThreadKilled = new boolean[MAX_AVTHREAD];
    /**
     * Loop condition for each worker; cleared by Close before the thread is woken.
     */
    private boolean[] 						m_bRunning = new boolean[MAX_AVTHREAD];
    /**
     * True while the worker is inside threadWait; a nested call to threadWait returns at once
     * instead of waiting again.
     */
    private boolean[] 						m_bThreadWait = new boolean[MAX_AVTHREAD];
    /**
     * Records a notify that arrived while the worker was not waiting, so its next threadWait
     * returns without blocking and the wakeup is not lost.
     */
    private boolean[] 						m_bNotifyPending = new boolean[MAX_AVTHREAD];
    
    /**
     * Channel table keyed by text socket handle, and also the lock object for all channel access;
     * it is null after Close, so methods that synchronize on it then throw.
     */
    private SparseArray<Object> 			m_tblChannelInfo = null;
    private Context 						m_Context = null;

    /**
     * Pool of free video indexes; GetIndex takes from the front and ReleaseIndex pushes to the
     * front, so the most recently released index is reused first.
     */
    private ArrayList<Integer> 				m_queueIndex = null;

    /**
     * Cache from text socket handle to the channel's video view, filled by InsertChannel and
     * cleared by RemoveChannel.
     */
    private View[] 							m_tblChannelView;

    /**
     * Lets other threads run UpdateAllChannelView on the Looper thread this handler was bound to
     * when the object was constructed; any message triggers a full refresh.
     */
    public Handler							m_hUpdateAllChannelView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			UpdateAllChannelView();
			return true;
		}
	});
    
    /**
     * When false, workers poll with a 1 ms sleep instead of the wait/notify handshake.
     */
    private boolean							m_bUseThreadWait = true;

    /**
     * Must run on a thread with a Looper, because the field Handler binds to the constructing
     * thread; the Activity is used only for its application context.
     */
    public VideoConfMain(Activity p_activity)
    {
    	//UI Activity 상에서 생성되여야 한다.
    	m_Context = p_activity.getApplicationContext();
    	
		m_tblChannelInfo = new SparseArray<Object>();

		// Always null at this point, so the pool is filled with 0 through 1023 in ascending order.
		if(m_queueIndex == null)
		{
			m_queueIndex = new ArrayList<Integer>();
			
			for(int i=0; i < 1024; i++)
			 {
				 m_queueIndex.add(i, i);
			 }
		}
		
		// Replaces any previous global view array with 1024 slots, matching the size of the index
		// pool.
		Global.g_ChannelView = new ChannelView[1024];
		
		if(Global.g_bAVPrcsOneThread)
		{
			for(int i=0; i< VideoConfMain.MAX_AVTHREAD; i++)
		    {
				try {
					m_AVPrcsThread[i] = new AVPrcsThread(i);
					m_bThreadKilled[i] = false;
					m_bThreadWait[i] = false;
					m_bRunning[i] = true;
					m_AVPrcsThread[i].start();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed thread start stops further creation; the remaining slots stay null
					// and their flags false.
					break;
				}
		    }
		}
		
		m_tblChannelView = new View[MAX_TEXTSOCKH];
		for(int i=0; i< MAX_TEXTSOCKH; i++)
		{
			m_tblChannelView[i] = null;
		}

    }

    /**
     * Wakes every worker without setting pending flags; Close calls it after clearing m_bRunning,
     * so a waiting worker re-checks its loop condition and exits.
     */
    private void threadNotifyAll()
    {
    	if(m_bUseThreadWait == false || m_AVPrcsThread == null) return;
    	
    	for(int i=0; i< VideoConfMain.MAX_AVTHREAD; i++)
        {
    		if(m_AVPrcsThread[i] != null)
    		{
    			synchronized (m_AVPrcsThread[i])
       		    {
                    m_AVPrcsThread[i].notifyAll();
       		    }
    		}
        }
    }
    
    /**
     * Sets the pending flag and notifies under the same monitor that threadWait uses, so a notify
     * arriving before the worker reaches wait still makes its next wait return at once; for
     * example, videoIndex 3 wakes thread 1.
     */
    public void threadNotify(int videoIndex)
    {
    	if(m_bUseThreadWait == false || m_AVPrcsThread == null) return;
    	int index = videoIndex % VideoConfMain.MAX_AVTHREAD;

    	if(m_AVPrcsThread[index] != null)
    	{
    		synchronized (m_AVPrcsThread[index])
   		    {
                m_bNotifyPending[index] = true;
                m_AVPrcsThread[index].notify();
   		    }
    	}
    }
    
    private void threadWait(int index)
    {
    	if(m_bUseThreadWait == false)
    	{
    		Utility.Sleep(1);
    		return;
    	}
   		try 
   		{
   			// Only the worker that owns this index calls threadWait with it, so the flag check and
   			// set need no lock.
   			if(m_bThreadWait[index] == false)
   			{
   				m_bThreadWait[index] = true;
   	    		
       	    	synchronized (m_AVPrcsThread[index]) 
       	    	{
       	    		// Waits only while running and with no pending notify; wait releases the
       	    		// monitor so threadNotify can enter. Clearing the flag afterwards consumes it,
       	    		// so one notify buys one extra processing pass.
       	    		if(m_bRunning[index] && !m_bNotifyPending[index]) m_AVPrcsThread[index].wait();
       	    		m_bNotifyPending[index] = false;
       			}
       	    	m_bThreadWait[index] = false;
   			}
   		} 
   		catch (Exception e) 
   		{
   			e.printStackTrace();
   			
   			m_bThreadWait[index] = false;
   		}
    }
    
    /**
     * Demotes every other channel whose right is Captain to Speaker, promotes the channel that
     * matches the new handle, records it globally and sets its audio index to 0. If the handle is
     * not in the table, no channel is promoted and the global is unchanged. An exception ends the
     * loop silently, keeping the changes made so far.
     */
    public void ChangeCaptain(int new_captain_tsockh)
    {
    	synchronized (m_tblChannelInfo)
    	{
    		try 
    		{
        		for (int i = 0; i < m_tblChannelInfo.size(); i++) 
            	{
        			ChannelInfo pChannelInfo = ((ChannelInfo)m_tblChannelInfo.valueAt(i));
        			
            		if(pChannelInfo != null) 
            		{
            			if(pChannelInfo.m_nTextSockH != new_captain_tsockh)
            			{
            				if(pChannelInfo.GetRight().equalsIgnoreCase("Captain"))
            				{
            					pChannelInfo.ChangeRight("Speaker", true);
            				}
            			}
            			else //change captain
            			{
                			Global.g_nCaptainTSockH = pChannelInfo.m_nTextSockH;
                			pChannelInfo.ChangeRight("Captain", true);
                			
                			pChannelInfo.SetAudioIndex((short)0);
            			}
            		}
            	}
            }
            catch(Exception ex)
            {
            	
            }
    	}
    }
    
    /**
     * Stops the workers first, so they no longer iterate channels that are about to be closed. It
     * then closes every channel, the shared media player and the index pool, and drops the view
     * tables. Errors are printed and end the remaining cleanup.
     */
    public void Close(boolean close_mediaplayer)
    {
    	if(StartupParam.m_bDebugMode) { VOALogger.info("VideoConfMain", "Close", "Close() called"); }
    	
    	try 
    	{
    		if(Global.g_bAVPrcsOneThread && m_AVPrcsThread != null)
    		{
		    	for(int i=0; i< VideoConfMain.MAX_AVTHREAD; i++)
		        {
		    		m_bRunning[i] = false;
		    		
		    		// Wakes all workers on each pass; threads whose running flag is still true
		    		// simply loop again.
		    		threadNotifyAll();
		    		
		    		if(m_bThreadKilled[i] == false)
		    		{
		    			try 
		    			{
		    				if(m_AVPrcsThread[i] != null)
		    				{
		            			// Waits at most 3 seconds per thread; Close continues even if the
		            			// thread is still alive.
		            			m_AVPrcsThread[i].join(3000);
		    				}
						} 
		    			catch (Exception e) {
							e.printStackTrace();
						}	
		    		}
		        }
    		}
	
	    	if (m_tblChannelInfo != null) 
	    	{
	    		synchronized (m_tblChannelInfo)
	    		{
	        		for(int i=0; i<m_tblChannelInfo.size(); i++)
	        		{
	        			ChannelInfo pChannelInfo = ((ChannelInfo)m_tblChannelInfo.valueAt(i));
	        			if(pChannelInfo != null) 
	        			{
	        				pChannelInfo.Close(false, close_mediaplayer);
	        			}
	        		}
	    		}
	    		m_tblChannelInfo.clear();
	    		m_tblChannelInfo = null;
	    	}

	    	
			ChannelView mediaplayer = Global.g_pMediaPlayer;
			if(mediaplayer != null)
			{
				mediaplayer.StopMediaShare();
				
				mediaplayer.Close(true);
				
				Global.g_pMediaPlayer = null;
			}

	    	if(m_queueIndex != null)
	    	{
				m_queueIndex.clear();
				m_queueIndex = null;
			}
	    	
	    	m_tblChannelView = null;
	    	
			Global.g_ChannelView = null;
			
		} catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	if(StartupParam.m_bDebugMode) { VOALogger.info("VideoConfMain", "Close", "Close() end"); }
    }
    
    /**
     * Returns null for a handle that is not in the table.
     */
    public ChannelInfo GetChannel(int textsockh)
	 {
    	synchronized (m_tblChannelInfo)
    	{
    		 return ((ChannelInfo)m_tblChannelInfo.get(textsockh));
    	}
	 }

	 /**
	  * Reads the size without the table lock.
	  */
	 public int GetChannelCount()
	 {
		 return m_tblChannelInfo.size();
	 }
	 
	 /**
	  * Returns the first channel whose name matches exactly, or null; a channel with a null name
	  * throws, which ends the scan and also yields null.
	  */
	 public ChannelInfo GetChannelFromName(String user_name)
	 {
	    	synchronized (m_tblChannelInfo)
	    	{
				try {
					for(int i = 0; i < m_tblChannelInfo.size(); i++)
					 {
						ChannelInfo pChannelInfo = (ChannelInfo)m_tblChannelInfo.valueAt(i);
						if(pChannelInfo != null)
						{
							if(pChannelInfo.m_strName.equals(user_name)) return pChannelInfo;
						}
					 }
				}
				catch(Exception ex)
				{
					
				}
		    	return null;
	    	}
	 }
	 
	 /**
	  * Returns the first channel in handle order with this video index; querying -1 returns the
	  * first channel that has no layout slot.
	  */
	 public ChannelInfo GetChannelFromVideoIndex(int video_index)
	 {
	    	synchronized (m_tblChannelInfo)
	    	{
				try {
					for(int i = 0; i < m_tblChannelInfo.size(); i++)
					 {
						ChannelInfo pChannelInfo = (ChannelInfo)m_tblChannelInfo.valueAt(i);
						if(pChannelInfo!= null)
						{
							if(pChannelInfo.m_nVideoIndex == video_index) return pChannelInfo;
						}
					 }
				} 
				catch (Exception ex) {
				}
		    	return null;
	    	}
	 }

	 /**
	  * Copies the table values in SparseArray order, which is ascending handle order; returns null
	  * if anything throws.
	  */
	 public ChannelInfo[] GetChannelInfoArray()
	 {
	    	ChannelInfo[] tblserver_channel_info = null;
	    	try {
	    		tblserver_channel_info = new ChannelInfo[m_tblChannelInfo.size()];
	    			
        		synchronized (m_tblChannelInfo)
            	{
		    		for(int i = 0; i < m_tblChannelInfo.size(); i++)
				    {
		    			tblserver_channel_info[i] = (ChannelInfo)m_tblChannelInfo.valueAt(i);     
				    }
            	}
	    		
			} catch (Exception e) {
				e.printStackTrace();
				tblserver_channel_info = null;
			}
			return tblserver_channel_info;
	 }

	 /**
	  * Orders the list as the captain first, when one is set and it is not this client, then the
	  * other channels sorted by g_Comperator, then this client last. GetChannel can return null,
	  * so a null entry is added when the captain or this client is not in the table.
	  */
	 public ArrayList<ChannelInfo> GetChannelInfoArrayList()
	 {
	    	ArrayList<ChannelInfo> tblserver_channel_info = null;

	    	try {
		    	tblserver_channel_info = new ArrayList<ChannelInfo>();
	    		//captain
		    	if(Global.g_nCaptainTSockH > 0 && Global.g_nCaptainTSockH != Global.g_nMySocketH)
		    	{
		    		tblserver_channel_info.add(GetChannel(Global.g_nCaptainTSockH));
		    	}
	    		
	    		//condidator
	    		ArrayList<ChannelInfo> tblserver_channel_info_temp = new ArrayList<ChannelInfo>();
    			
        		synchronized (m_tblChannelInfo)
            	{
		    		for(int i = 0; i < m_tblChannelInfo.size(); i++)
				    {
			        	ChannelInfo pChannelInfo = (ChannelInfo)m_tblChannelInfo.valueAt(i);
			        	if(pChannelInfo != null)
			        	{
			        		if(pChannelInfo.m_nTextSockH != Global.g_nCaptainTSockH && pChannelInfo.m_nTextSockH != Global.g_nMySocketH)
			        		{
			        			tblserver_channel_info_temp.add(pChannelInfo);     
			        		}
			        	}
				    }
		    		Collections.sort(tblserver_channel_info_temp, ChannelInfo.g_Comperator);
		    		for(int i=0; i< tblserver_channel_info_temp.size(); i++)
		    		{
		    			ChannelInfo pChannelInfo = tblserver_channel_info_temp.get(i);
		    			tblserver_channel_info.add(pChannelInfo);
		    		}
            	}	
    			
	    		//myself
            	tblserver_channel_info.add(GetChannel(Global.g_nMySocketH));
	    		
	    		
			} catch (Exception e) {
				e.printStackTrace();
				tblserver_channel_info = null;
			}
			return tblserver_channel_info;
	 }

	 
	 
	 /**
	  * Builds an optional placeholder entry first, then the other channels sorted by g_Comperator.
	  * The placeholder is a new ChannelInfo with handle 0 and the given name, and it is not added
	  * to the table. This client is included only with include_myself, and user types 1 and 4 only
	  * with include_spkuser. An empty table returns an empty list even when a placeholder name is
	  * given, and any exception returns null.
	  */
	 public ArrayList<ChannelInfo> GetChannelInfoArrayList(String exception_name, boolean include_myself, boolean include_spkuser)
	 {
		 ArrayList<ChannelInfo> tblserver_channel_info = null;
		 ArrayList<ChannelInfo> tblserver_channel_info_temp = null;

		 try {
			 tblserver_channel_info = new ArrayList<ChannelInfo>();
			 tblserver_channel_info_temp = new ArrayList<ChannelInfo>();
			 
    		 synchronized (m_tblChannelInfo) {
    			 
	    		 if(m_tblChannelInfo.size() > 0) {
    			
		    		 if(exception_name != null) 
		    		 {
		    			 ChannelInfo one_channel_info = new ChannelInfo(0,  null, exception_name, null, null,
		    					 			(short)-1, (short)-1, (short)0, false);
		    			 
		    			 tblserver_channel_info.add(one_channel_info);
		    		 }
	    		 
		    		 for(int i = 0; i < m_tblChannelInfo.size(); i++) {
				    	ChannelInfo one_channel_info = (ChannelInfo)m_tblChannelInfo.valueAt(i);
				    	if(one_channel_info != null) {
				    	    if(one_channel_info.m_nTextSockH == Global.g_nMySocketH) {
				    		   if(include_myself){
				    			   tblserver_channel_info_temp.add(one_channel_info);
				    		   }
				    	    }
				    	    else {
				    	    	if(one_channel_info.m_nUserType == 1 || one_channel_info.m_nUserType == 4) {
				    	    		if(include_spkuser){
						    			tblserver_channel_info_temp.add(one_channel_info);
						    		}
				    	    	}
				    	    	else {
				    	    		tblserver_channel_info_temp.add(one_channel_info);
				    	    	}              
				    	    }
				    	}
				     }
		    		 Collections.sort(tblserver_channel_info_temp, ChannelInfo.g_Comperator);
		    		 for(int i=0; i< tblserver_channel_info_temp.size(); i++)
		    		 {
		    			 ChannelInfo one_channel_info = tblserver_channel_info_temp.get(i);
		    			 tblserver_channel_info.add(one_channel_info);
			    	 }
    		 	}
    		 }
		} catch (Exception e) {
			e.printStackTrace();
			tblserver_channel_info = null;
		}
		return tblserver_channel_info;
	 }

	 
     /**
      * Parses the handle from text; a handle that is not positive, an unknown handle or a parse
      * failure all return an empty string.
      */
     public String GetChannelName(String textsock_h)
     {
        String new_name_str = ""; 
        synchronized (m_tblChannelInfo)
        {
	    	try {
	    		//textsock_handle
				int textsockhandle = Utility.parseInt(textsock_h);
				if(textsockhandle > 0)
				{
					ChannelInfo channel_info = ((ChannelInfo)m_tblChannelInfo.get(textsockhandle));
					if(channel_info != null)
					{
						new_name_str = channel_info.m_strName;
			   	    } 
				}
	    	} catch (Exception e) {
	    	}
		}

	   	return new_name_str;
       }  

 	 /**
 	  * Looks in the handle-indexed cache first and falls back to the channel's m_VideoView from
 	  * the table; a handle of 70000, for example, skips the cache.
 	  */
 	 public View GetChannelView(int textsockh)
	 {
		 View chennelView = null;
		 
		 synchronized (m_tblChannelView)
         {
	    	 try{
	    		 
	    		 if(textsockh < MAX_TEXTSOCKH)
	    		 {
	    			 chennelView = m_tblChannelView[textsockh];
	    		 }
	    	 }catch(Exception ex)
	    	 {    		 
	    	 }
         }
		 if(chennelView != null)
		 {
			 return chennelView;
		 }
		 else
		 {
			synchronized (m_tblChannelInfo)
		    {
	        	try
	        	{        		  			
					ChannelInfo pChannelInfo = ((ChannelInfo)m_tblChannelInfo.get(textsockh));
					if(pChannelInfo != null)
					{
						chennelView = pChannelInfo.m_VideoView;
			   	    } 
				}catch(Exception c_ex)
				{
				}
		    }
			
			return chennelView;
		 }
	 }

 	 /**
 	  * Returns -1 when the pool is empty; otherwise the front index, which is removed from the
 	  * pool until ReleaseIndex returns it.
 	  */
 	 public int GetIndex()
	 {
		 int index = -1;
		 
	        synchronized (m_queueIndex)
	        {
		    	if(m_queueIndex.size() > 0)
				{
	            	index = m_queueIndex.remove(0);
				}
	        }
	        
	        return index;
	 }
 	 
	 /**
	  * A duplicate handle is rejected with false and the existing entry is kept; on success the
	  * global channel count and the view cache are updated.
	  */
	 public boolean InsertChannel(ChannelInfo channel_info)
	 {
    	synchronized (m_tblChannelInfo)
        {			    	
	    	try {
	    		if(m_tblChannelInfo.indexOfKey(channel_info.m_nTextSockH) < 0)
	    		{
	    			m_tblChannelInfo.put(channel_info.m_nTextSockH, channel_info);
	    			Global.g_nCurrChannelNum = m_tblChannelInfo.size();

	    			synchronized (m_tblChannelView)
	    	        {
	    	    		if(channel_info.m_nTextSockH < MAX_TEXTSOCKH)
	    				{
	    					m_tblChannelView[channel_info.m_nTextSockH] = channel_info.m_VideoView;
	    				}
	    	    		return true;
	    	        }
	    		}
	    		else
	    		{
	    			return false;
	    		}
	    	}catch(Exception e){
	    		return false;
	    	}
        }
 	 }
	 
 	/**
 	 * @Description Moves the video of a channel to a new video index.
 	 * @param textSockH
 	 * @param new_video_index
 	 * @return boolean
 	 */
	public boolean  MoveChannelView(int textSockH, short new_video_index){
		try {
			// Reads the table without its lock; the occupant of the target index is found before
			// the index changes, so it is the channel already shown there.
			ChannelInfo pChannelInfo = ((ChannelInfo)m_tblChannelInfo.get(textSockH));
			ChannelInfo pChannelInfoNewIndex = GetChannelFromVideoIndex(new_video_index);
			
			if(pChannelInfo != null){
			
				int old_index = pChannelInfo.m_nVideoIndex;
				pChannelInfo.m_nVideoIndex = new_video_index;
				
				// Chooses one of three cases. An unplaced channel (index below 0) clears the
				// target slot and evicts its occupant to -1. An index at or above the maximum
				// needs no removal. Otherwise the view is removed from the old slot, and the
				// second argument tells RemoveVideoView whether the occupant has a view. For
				// example, moving A from -1 to 2 where B sits clears slot 2, sets B to -1, and the
				// refresh below places A.
				if(old_index < 0){
					//clear new index
					if(new_video_index >= 0 && new_video_index < Global.g_nMaxVideoCount){
						if( Global.g_ChannelLayout[new_video_index] != null){
							Global.g_ChannelLayout[new_video_index].RemoveVideoView(true, false);
						}
					}
					
					if(pChannelInfoNewIndex != null){
						pChannelInfoNewIndex.m_nVideoIndex = -1;
					}
					
				}else if(old_index >= Global.g_nMaxVideoCount){
				
				} else {
					if(Global.g_ChannelLayout[old_index] != null){
						Global.g_ChannelLayout[old_index].RemoveVideoView(true, pChannelInfoNewIndex != null && pChannelInfoNewIndex.m_VideoView != null);
					}
				}

				VOALogger.error("VideoConfMain", "MoveChannelView", String.format("index: %d -> %d", old_index, new_video_index));
				
				// An exact class match identifies the local camera view, whose index is set on the
				// global capture object; the floating dialog is refreshed in the view modes where
				// it shows the camera.
				if(pChannelInfo.m_VideoView != null && pChannelInfo.m_VideoView.getClass() == CameraCapture.class) {
					Global.g_pCameraCapture.SetVideoIndex(new_video_index);
					
					if(Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD || 
							Global.g_nViewMode == Define.VIEW_MODE_WEBSHARE || 
							Global.g_nViewMode == Define.VIEW_MODE_MEDIAPLAYER) {
						
						if(Global.g_pFloatingVideoDialog != null)
							Global.g_pFloatingVideoDialog.UpdateChannelView();
					}
				}
				else {
					if(pChannelInfo.m_VideoView != null) ((ChannelView)pChannelInfo.m_VideoView).SetVideoIndex(new_video_index);
				}
				// Rebuilds every layout slot from the updated indexes.
				UpdateAllChannelView();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	
	/**
	 * @Description Returns an index to the front of the free index queue.
	 * @return void
	 */
	public void  ReleaseIndex(int index)
	{
		if(index < 0 || index >= 1024)
		{
			return;
		}
		
        synchronized (m_queueIndex)
        {
	    	if(m_queueIndex.contains(index) == false)
	    	{
	    		m_queueIndex.add(0, index); 
	    	}
        }
    }
	
	/**
	 * @Description This function deletes a channel in the current manager by specifying a unique text socket handler ID.
	 * @return boolean
	 */
	public boolean RemoveChannel(int textsockh)
	{
	    synchronized (m_tblChannelInfo)
	    {
		    try {   	
		    	if(m_tblChannelInfo.indexOfKey(textsockh) >= 0)
		    	{
		    		ChannelInfo channel_info = ((ChannelInfo)m_tblChannelInfo.get(textsockh));
		    		if(channel_info != null)
		    		{
			    		String captain = "Captain";
						if(channel_info.GetRight().equalsIgnoreCase(captain))
						{
							Global.g_nCaptainTSockH = 0;
						}

						channel_info.Close(true, false);
		    		}
		            m_tblChannelInfo.remove(textsockh);
		            Global.g_nCurrChannelNum = m_tblChannelInfo.size();

		            synchronized (m_tblChannelView)
		    	    {
		    	    	if(textsockh < MAX_TEXTSOCKH)
		    			{
		    	    		m_tblChannelView[textsockh] = null;
		    			}
		    			return true;
		    	    }
		    	}
		    	else
		    	{
		    		return false;
		    	}
		    } catch(Exception e){
		    	return false;
		    }
	    }
	}

	/**
	 * @Description This function removes the video view of a channel from its layout.
	 * @param textsockh
	 * @return boolean
	 */
	public boolean RemoveChannelView(int textsockh)
	{
		try 
		{
			ChannelInfo channel_info = ((ChannelInfo)m_tblChannelInfo.get(textsockh));
			if(channel_info != null)
			{
				for(int i=0; i<16; i++)
				{
					if(Global.g_ChannelLayout[i] != null && 
							Global.g_ChannelLayout[i].m_nTextSockH == textsockh)
					{
						Global.g_ChannelLayout[i].RemoveVideoView(true, false);
						break;
					}
				}
				channel_info.m_nVideoIndex = -1;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
 	 * @Description Creates or reuses the video view of a channel and places it into its layout.
 	 * @param in_audioHandle text socket handle of the channel
 	 * @param videoIndex
 	 * @param audioIndex
 	 * @param in_username
 	 * @param in_userright
 	 * @param dialog if true, the view is not placed into a layout
 	 * @param forceIndex layout index to use instead of videoIndex when not negative
 	 * @return View
 	 */
 	public View SetChannelView(int in_audioHandle, short videoIndex, short audioIndex, String in_username, String in_userright, boolean dialog, short forceIndex) {
 		
 		if(in_audioHandle <= 0) return null;
 		
 		ChannelInfo channel_info;		
 		ChannelView videoView = null;
 		View pVideoView = null;
 		try {
 			 
 			 //make channel view 			 
 			 channel_info = GetChannel(in_audioHandle);
 			 
 			 if(in_audioHandle == Global.g_nMySocketH){
 				 //MyCamera
 				pVideoView = Global.g_pCameraCapture;
                 if(pVideoView != null) {
                	 Global.g_pCameraCapture.makeKeyFrame();
                	 Global.g_pCameraCapture.SetVideoIndex(videoIndex);
                 }
 			 }
 			 else {
 	 			 if(channel_info == null || (channel_info != null && channel_info.m_VideoView == null)) {
 	 				videoView = new ChannelView(m_Context, channel_info, false);
 					// When Init fails, pVideoView stays null, so nothing is placed and null is
 					// returned.
 					boolean ret = videoView.Init(in_audioHandle, videoIndex, audioIndex);
 					
 					if(ret) {
 						pVideoView = videoView;
 					}
 	 			 }
 	 			 else {
 	 				 // Reusing an existing view only updates the stored index; the view itself is
 	 				 // returned unchanged.
 	 				 channel_info.m_nVideoIndex = videoIndex;
 	 				pVideoView = channel_info.m_VideoView;
 	 			 }

 	 			 if(channel_info != null) {
 	 				 // Stores the forced slot on the channel; the own-camera branch does not set
 	 				 // it.
 	 				 channel_info.m_nForceVideoIndex = forceIndex;
 	 			 }
 			 }
 			 
 		 }catch(Exception ex) {
 			ex.printStackTrace();
 			 // a newly created view is returned even if its initialization failed
			 return (videoView != null) ? videoView : pVideoView;
 		 }
 		 	
 		 		 
 		 //Place the view into its channel layout
 		 if(dialog == false)
 		 {
 			 try {
 				if(Global.g_ChannelLayout != null && pVideoView != null) {
 					// A non-negative forceIndex chooses the slot instead of videoIndex; in PIP
 					// mode this is how two views swap slots.
 					if(forceIndex >= 0) {
 						if(Global.g_ChannelLayout[forceIndex] != null) {
 							 Global.g_ChannelLayout[forceIndex].SetVideoView(pVideoView, in_username, in_userright, in_audioHandle, channel_info != null && channel_info.m_bIsReporter);
 						}
 					}
 					else {
                        if(videoIndex >= 0 && Global.g_ChannelLayout[videoIndex] != null) {
                       	 Global.g_ChannelLayout[videoIndex].SetVideoView(pVideoView, in_username, in_userright, in_audioHandle, channel_info != null && channel_info.m_bIsReporter);
                        }
 					}
 					
 					if(Global.g_bVOInitialized && Global.g_pCameraCapture != null)
 					{
 						// Requests a key frame from the local camera after each placement.
 						Global.g_pCameraCapture.makeKeyFrame();
 					}
                }
 			 }catch(Exception ex) {
 				ex.printStackTrace();
 			 }
 		 }

 		return pVideoView;
 	}
 	
 	// Update old screen matched channel info to the current screen show view.
 	public void UpdateAllChannelView(){
 		try {
 			synchronized (m_tblChannelInfo) {
 		
		    	if((m_tblChannelInfo != null) && (m_tblChannelInfo.size() > 0)) 	{
		    			
		    	    if(Global.g_bVideoPIPMode) {
		    	    	//여기서 Main Index, SubIndex를 얻어낸다.
		    	    	ChannelInfo mainChannel = GetChannelFromVideoIndex(0);
		    	    	ChannelInfo subchannel = GetChannelFromVideoIndex(1);
		    	    	
		    	    	if(mainChannel != null && Global.g_ChannelLayout[0] != null) {
		    	    		Global.g_ChannelLayout[0].RemoveVideoView(true, false);
		    	    	}
		    	    	
		    	    	if(subchannel != null && Global.g_ChannelLayout[1] != null) {
		    	    		Global.g_ChannelLayout[1].RemoveVideoView(true, false);
		    	    	}
		    			
		    	    	if(mainChannel != null && mainChannel.m_nTextSockH == Global.g_nMySocketH) {
		    	    		SetChannelView(mainChannel.m_nTextSockH, mainChannel.m_nVideoIndex, mainChannel.m_nAudioIndex,  mainChannel.m_strName, mainChannel.GetRight(), false, (short)1);
		    	    		
		    	    		if(subchannel != null) {
		    	    			SetChannelView(subchannel.m_nTextSockH, subchannel.m_nVideoIndex, subchannel.m_nAudioIndex, subchannel.m_strName, subchannel.GetRight(), false, (short)0);
		    	    		}  	    		
		    	    	}
		    	    	else {
		    	    		// Walks the indexes from the highest down to 0 and places only the
		    	    		// first channel found at each index.
		    	    		for(int index=Global.g_nMaxVideoCount-1; index >=0; index--) {
			    	    	 	for(int i = 0; i < m_tblChannelInfo.size(); i++) {
			    	    			ChannelInfo channel_info = (ChannelInfo)m_tblChannelInfo.valueAt(i);
									if(channel_info != null) {
				    		   			 if(index == channel_info.m_nVideoIndex) {
				    		   				SetChannelView(channel_info.m_nTextSockH, channel_info.m_nVideoIndex, channel_info.m_nAudioIndex,  channel_info.m_strName, channel_info.GetRight(), false, (short)-1);
				    		   				break;
				    		   			 }
				    		   		 }
		    	    			 } 
		    	    		}
		    	    	}
		    	    }
		    	    else {
		    	    	for(int i = 0; i < m_tblChannelInfo.size(); i++) {
		    				ChannelInfo channel_info = (ChannelInfo)m_tblChannelInfo.valueAt(i);
								
		    				if(channel_info != null) {
								// Channels with index -1 or an index beyond the layout count are
								// left unplaced.
								if(channel_info.m_nVideoIndex >= 0 && channel_info.m_nVideoIndex < Global.g_nMaxVideoCount) {
									SetChannelView(channel_info.m_nTextSockH, channel_info.m_nVideoIndex, channel_info.m_nAudioIndex,  channel_info.m_strName, channel_info.GetRight(), false, (short)-1);
								}
							}
		    	    	}
		    	    }
		    	}
			}
		} 
 		catch (Exception e) {
			e.printStackTrace();
	 	}
 	}

	//////////////////////////////////////AVThread Function///////////////////////////////////////////////////////

     /**
      * @Description Processes the received media data of the channels assigned to this thread.
      */
 private class AVPrcsThread extends Thread {
         
     private int 	m_nPrcsIndex = 0;
          
	 public AVPrcsThread(int prcs_index)
	 {	
		 super();
		 
		 m_nPrcsIndex = prcs_index;
	 }

     /**
  	   * @Description The main method of thread 
  	   * @return void
  	   */
	 public void run()
	 {
		 if(Global.g_bChangeThreadPrioty)
			 android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		 
		 // Runs until Close clears this thread's flag or the global close flag is raised.
		 while(m_bRunning[m_nPrcsIndex] && !Global.g_bWantClose) 
		 {
			 int videoCnt = 0;
			 
			 long curr_time = Global.GetTickCount();
			 
			 boolean exception = false;
			 
			 int size = 0;
			 ChannelInfo[] channels = null;
			 
			 // Copies the entries under the lock so that AVProcess runs without holding it;
			 // inserts and removals are not blocked, but a channel removed mid-pass is still
			 // processed once.
			 synchronized (m_tblChannelInfo) {
				 // The table size and entries are read once per pass under the lock.
				 size = m_tblChannelInfo.size();
				 channels = new ChannelInfo[size];
				 for(int i = 0; i < size; ++i) {
					 channels[i] = (ChannelInfo)m_tblChannelInfo.valueAt(i);
				 }
			 }
			 
			 if(size > 0) {
				 for(int i = 0; i < size; ++i) {
					
					 try {
						 ChannelInfo pChannelInfo = channels[i];

						 if(pChannelInfo != null) {
						 	// Skips this client's own channel, whose view is the camera. Any
						 	// exception, such as one from a channel without a view, ends the rest
						 	// of this pass.
						 	if(pChannelInfo.m_nTextSockH != Global.g_nMySocketH) {
								 ChannelView channel_view = ((ChannelView)pChannelInfo.m_VideoView);
								 // Handles only the channels whose view index maps to this thread.
								 if(channel_view.m_nIndex % MAX_AVTHREAD == m_nPrcsIndex) {
								 	if(channel_view.AVProcess(curr_time)) {
								 		videoCnt++;
								 	}
								 }
						 	}
						 }
					 } 
					 catch (Exception e) 
					 {
						 exception = true;

						 if(StartupParam.m_bDebugMode)
						 {
							 e.printStackTrace();
						 }
					 }
					
					 if(exception) break;
				 }
			 }

			 // Blocks only when no channel reported work in this pass; otherwise it starts the
			 // next pass at once.
			 if(videoCnt==0 ){
				threadWait(m_nPrcsIndex);
			 }
		 }
		 // Marks the thread finished so that Close skips its join.
		 m_bThreadKilled[m_nPrcsIndex] = true;
	 }
 }
 
 /////////////////////////////////////////////////////////////Thread////////////////////////////////////////////////
         
}
