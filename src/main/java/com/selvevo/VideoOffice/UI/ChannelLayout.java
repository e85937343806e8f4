/*
 * Manages one video slot on screen: a container layout, a user-name label, a volume meter, a
 * volume indicator and a reporter image, plus whichever video view is currently shown in the
 * container. SetVideoView attaches a remote ChannelView or the local CameraCapture only when the
 * container is empty, links that view back to this object, and wires long-press toggles for the
 * FPS overlay and the oscilloscope. RemoveVideoView detaches the view and, on request, blanks the
 * labels. Close calls it and then releases the volume widgets. SetUserInfo and SetVolume refresh
 * the label and the meter while a view is shown.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.Network.ChannelView;

public class ChannelLayout
{
	/**
	 * Socket handle of the user whose view is attached: the ChannelView's own handle, or
	 * Global.g_nMySocketH for the camera; reset to 0 by RemoveVideoView.
	 */
	public int m_nTextSockH =0;
	public short m_nVideoIndex =0;
	public TextView m_UserName =null;
	public RelativeLayout m_VideoLayout =null;
	public VolumeMeter m_VolumeCtrl =null;
	public VolumeIndicator m_VolumeIndicator =null;
	public View m_ChannelView =null;
	public ImageView m_ReporterImage =null;

	/**
	 * True from a successful attach in SetVideoView until the next RemoveVideoView.
	 */
	public boolean m_bIsSetVideoView =false;
	public boolean m_bIsDragging =false;
	
	/**
	 * Given to each view attached by SetVideoView and taken off again in RemoveVideoView; with the
	 * no-argument constructor both stay null and attached views get no listeners.
	 */
	private View.OnTouchListener m_TouchListener =null;   
	private View.OnLongClickListener m_LongClickListener =null;
	
    public ChannelLayout() 
    {
    	m_TouchListener =null;   
		m_LongClickListener =null;
    }
	
	public ChannelLayout(View.OnTouchListener listener, View.OnLongClickListener click)
	{
		m_TouchListener =listener;
		m_LongClickListener =click;
	}
	
	/**
	 * RemoveVideoView runs first, while m_VideoLayout is still set, so the view is really
	 * detached. Once m_VideoLayout is null, SetVideoView can no longer attach anything.
	 */
	public void Close()
	{
		RemoveVideoView(false, false);
		if(m_VolumeCtrl!=null)
		{
			m_VolumeCtrl.Close();
			m_VolumeCtrl =null;
		}
		if(m_VolumeIndicator!=null)
		{
			m_VolumeIndicator.Close();
			m_VolumeIndicator =null;
		}
		m_UserName =null;
		m_VideoLayout =null;
		
	}
	
	/**
	 * Detaches the current view and resets the socket handle and the attach flag. With bClearInfo
	 * it also blanks the name and hides the meter, the indicator and the reporter image. Each of
	 * the two phases has its own try, so a failure while removing views still lets the state be
	 * reset.
	 */
	public void RemoveVideoView(boolean bClearInfo, boolean bReserved)
	{	
		try
		{
			if(m_ChannelView!=null)
			{
				m_ChannelView.setOnLongClickListener(null);
				m_ChannelView.setOnTouchListener(null);
				
				// Exact class match, so the audio input's back-link is dropped only when the local
				// camera view is leaving.
				if(m_ChannelView.getClass()==CameraCapture.class)
				{
					if(Global.g_pAudioInput!=null)
						Global.g_pAudioInput.m_ChannelLayout =null;
				}
			}
			
			if(m_VideoLayout!=null)
			{
				// Without bClearInfo only the channel view is removed, through removeViewInLayout,
				// and any other children stay; with no channel view, or with bClearInfo, the
				// container is emptied.
				if(bClearInfo==false)
				{
					if(m_ChannelView!=null)
						m_VideoLayout.removeViewInLayout(m_ChannelView);
					else
						m_VideoLayout.removeAllViews();
				}
				else
				{
					m_VideoLayout.removeAllViews();
				}
				
			}
		}
		catch(Exception e){e.printStackTrace();}
		
		try
		{
			m_nTextSockH =0;
			m_bIsSetVideoView =false;
			if(bClearInfo)
			{
				if(m_UserName!=null)
				{
					m_UserName.setTextColor(Color.WHITE);   
					m_UserName.setText("");
				}
				if(m_VolumeCtrl!=null)
					m_VolumeCtrl.setVisibility(View.GONE);
				if(m_VolumeIndicator!=null)
					m_VolumeIndicator.setVisibility(View.GONE);
				if(m_ReporterImage!=null)
					m_ReporterImage.setVisibility(View.GONE);				
			}
			
			m_ChannelView =null;
		}
		catch(Exception e){e.printStackTrace();}
	}
		
	/**
	 * Refreshes the label and the meter for the attached user; the name is touched only while the
	 * container holds a view.
	 */
	public void SetUserInfo(String strUserName, String strUserType, int nTextSockH)
	{
		try
		{
			if(m_VideoLayout!=null && m_VideoLayout.getChildCount()>0)
			{
				if(m_UserName!=null && strUserName!=null)
				{
					m_UserName.setText(strUserName);
					m_UserName.setTextColor(Color.WHITE);  
					if(strUserType!=null)
					{
						boolean bCaptain =false;
						// The name turns green only when a user type is given and nTextSockH
						// matches the captain's handle. A matching ChannelView gets its captain
						// flag set the same way, and it is cleared otherwise.
						if(Global.g_nCaptainTSockH == nTextSockH)
						{
							m_UserName.setTextColor(Color.GREEN);
							bCaptain =true;
						}
						if(m_ChannelView!=null && m_ChannelView.getClass()==ChannelView.class)
							((ChannelView)m_ChannelView).m_bCaptain =bCaptain;
					}
					else
					{
						m_UserName.setTextColor(Color.WHITE);  
					}
				}
			}
			if(m_VolumeCtrl!=null && strUserType!=null)
			{
				// The meter shows only for the types "Captain" or "Speaker", ignoring case, and
				// hides for any other type; a null type leaves it unchanged.
				if(strUserType.equalsIgnoreCase("Captain") || strUserType.equalsIgnoreCase("Speaker"))
				{
					m_VolumeCtrl.setVisibility(View.VISIBLE);
				}
				else
					m_VolumeCtrl.setVisibility(View.GONE);
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	@SuppressLint("NewApi")
	public void SetVideoView(View view, String strUserName, String strUserType, int nTextSockH, boolean bDisplayReporterImage)
	{
		try
		{
			// Attaches only into an empty container. If a view is already there, the new view is
			// ignored, but the name, the listeners and the visibility steps below still run.
			if(m_VideoLayout!=null && m_VideoLayout.getChildCount()<=0)
			{
				m_ChannelView =view;
				m_bIsSetVideoView =true;
				try
				{
					if(m_VideoLayout.getBackground()!=null)
					{
						// setBackground exists only from API 16, so older devices clear the
						// background with setBackgroundDrawable.
						if(Build.VERSION.SDK_INT < 16)
							m_VideoLayout.setBackgroundDrawable(null);
						else
							m_VideoLayout.setBackground(null);
					}
					m_VideoLayout.addView(m_ChannelView);
				}
				catch(Exception e){e.printStackTrace();}
				if(m_LongClickListener!=null)
					m_ChannelView.setOnLongClickListener(m_LongClickListener);
				if(m_TouchListener!=null)
					m_ChannelView.setOnTouchListener(m_TouchListener);
				// Exact class equality: a subclass of either type gets no back-link and keeps the
				// socket handle at 0.
				if(view.getClass()==ChannelView.class)
				{
					ChannelView cv =(ChannelView)view;
					cv.RecycleBitmapDrawable();
					m_nTextSockH =cv.m_nTextSockH;
					cv.m_ChannelLayout =this;
				}
				else if(view.getClass()==CameraCapture.class)
				{
					CameraCapture cc =(CameraCapture)view;
					cc.RecycleBitmapDrawable();
					cc.m_ChannelLayout =this;
					m_nTextSockH =Global.g_nMySocketH;
					if(Global.g_pAudioInput!=null)
						Global.g_pAudioInput.m_ChannelLayout =this;
				}
			}
		}
		catch(Exception e){e.printStackTrace();}
		
		try
		{
			if(m_UserName!=null && strUserName!=null)
			{
				m_UserName.setText(strUserName);
				m_UserName.setTextColor(Color.WHITE);  
				if(Global.g_nCaptainTSockH == nTextSockH)
					m_UserName.setTextColor(Color.GREEN);
				// Long-pressing the name toggles the FPS overlay on the attached view and, for the
				// camera, mirrors it to the audio input; it vibrates for 35 ms.
				m_UserName.setOnLongClickListener(new View.OnLongClickListener() 
				{
		   			 @Override
		   			 public boolean onLongClick(View v) 
		   			 { 
		   				// The shared FPS paint is built on first use and then reused by every
		   				// slot.
		   				if(Global.g_FPSPaint==null)
		   				{
		   					Global.g_FPSPaint =new Paint();
			   				Global.g_FPSPaint.setDither(true);
			   				Global.g_FPSPaint.setColor(Color.WHITE);
			   				Global.g_FPSPaint.setStyle(Paint.Style.FILL);
			   				Global.g_FPSPaint.setTextSize(Utility.dipToPixels(10));
			   				Global.g_FPSPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			   				Global.g_FPSPaint.setShadowLayer(2, 2, 2, Color.BLACK);
		   				}
		   				
		   				if(Global.g_Vibrator!=null)
		   					Global.g_Vibrator.vibrate(35);
		   				if(m_ChannelView!=null && m_ChannelView.getClass()==ChannelView.class)
		   					((ChannelView)m_ChannelView).m_bShowFPS =(((ChannelView)m_ChannelView).m_bShowFPS==true ? false :true);
		   				else if(m_ChannelView!=null)
		   				{
		   					((CameraCapture)m_ChannelView).m_bShowFPS =(((CameraCapture)m_ChannelView).m_bShowFPS==true ? false :true);
		   					if(Global.g_pAudioInput!=null)
		   						Global.g_pAudioInput.m_bShowFPS =((CameraCapture)m_ChannelView).m_bShowFPS;
		   				}
		   				return true;
		   			 }
		         });
			}
			
			if(m_VolumeCtrl!=null && strUserType!=null)
			{
				if(strUserType.equalsIgnoreCase("Captain") || strUserType.equalsIgnoreCase("Speaker"))
				{
					m_VolumeCtrl.setVisibility(View.VISIBLE);
					// Long-pressing the meter toggles the oscilloscope display.
					m_VolumeCtrl.setOnLongClickListener(new View.OnLongClickListener() 
					{
			   			 @Override
			   			 public boolean onLongClick(View v) 
			   			 {
			   				if(Global.g_Vibrator!=null)
			   					Global.g_Vibrator.vibrate(35);
			   				if(m_ChannelView!=null && m_ChannelView.getClass()==ChannelView.class)
			   					((ChannelView)m_ChannelView).m_bOscDisplay =(((ChannelView)m_ChannelView).m_bOscDisplay==true ? false :true);
			   				else if(m_ChannelView!=null)
			   				{
			   					// The audio input gets the negation of the camera flag before the
			   					// camera flips it, so both end with the same value.
			   					if(Global.g_pAudioInput!=null)
			   						Global.g_pAudioInput.SetOscDisplay(((CameraCapture)m_ChannelView).m_bOscDisplay==true ? false :true);
			   					((CameraCapture)m_ChannelView).m_bOscDisplay =(((CameraCapture)m_ChannelView).m_bOscDisplay==true ? false :true);			   					
			   				}
			   				return true;
			   			 }
			         });
				}
			}
			if(m_ReporterImage!=null)
			{
				// Only shown here; it is hidden again by RemoveVideoView with bClearInfo.
				if(bDisplayReporterImage==true)
					m_ReporterImage.setVisibility(View.VISIBLE);
			}
			if(m_VolumeIndicator!=null)
			{
				m_VolumeIndicator.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Divides level and peak by 10 with rounding, e.g. level 55 becomes 6 and peak 95 becomes 10.
	 * A level of 4 rounds to 0 but is raised to 1 because the input was above zero.
	 */
	public void SetVolume(int nLevel, int nPeak)
   	{
   		int nInputLevel =nLevel;
   		nLevel =Math.round((float)nLevel / 10);
   		nPeak =Math.round((float)nPeak / 10);
   		if(m_VolumeCtrl!=null)
   		{
   			// a non-zero input that rounds down still shows the lowest level
   			if(nLevel==0 && nInputLevel>0)
   				nLevel =1;
   			m_VolumeCtrl.SetVolume(nLevel, nPeak);
   		}
   			
   	}
}
