/*
 * Turns a stream of input levels for one channel into a falling level bar and a held peak marker,
 * and pushes both to a ChannelLayout. Each CalculateAudioVolume call moves the level and the peak
 * by fixed steps, so how fast the display changes depends on how often the method is called.
 */
package com.selvevo.VideoOffice.MediaEngine;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelLayout;

public class AudioVolumeMeter
{
	class VUMETER_INFO
	{
		public int nFrequncy = 0;
		public int nTick = 0;
		public void Init ()
		{
			nFrequncy = 0;
			nTick = 0;
		}
	}
	
	private VUMETER_INFO m_LeftMaxDownChan = null;
	private VUMETER_INFO m_LeftDownChannel = null;
	private int m_nLeftMaxChan				= 0;
	private int m_nLeftChannel				= 0;
	private int m_nCount					= 0;
	
	
	public AudioVolumeMeter ()
	{
		m_LeftMaxDownChan = new VUMETER_INFO();
		m_LeftDownChannel = new VUMETER_INFO();
	}
	
	public void CalculateAudioVolume(ChannelLayout pChannel, int nFrequncy)
	{
		if (Global.g_bWantClose == true)
			return;
		
		// A drop in level is not shown at once. The level falls 5 per call from the last maximum.
		// For example, with a last level of 50 and a new input of 30, the shown level goes 45, 40,
		// 35, 30, and equal input then holds it at 30.
		if (m_nLeftChannel != nFrequncy)
		{				
			m_nLeftChannel = nFrequncy;	
			if (nFrequncy >= m_nLeftMaxChan)
				m_nLeftMaxChan = nFrequncy;
			else 
			{
				m_nLeftMaxChan -= 5;
				m_nLeftChannel = Math.max(m_nLeftMaxChan, 0);
			}
		}
		else
		{
			m_nLeftMaxChan = m_nLeftChannel;
		}
		
		m_LeftMaxDownChan.nFrequncy = m_nLeftMaxChan;

		// peak level: the boost applies to the peak only, not to m_nLeftMaxChan
		int nLeftMax = m_nLeftMaxChan;
		// A new peak is set 10 above the level, capped at 100, unless the old peak was 5 or less.
		// For example, an old peak of 20 and a level of 40 give a new peak of 50.
		if (nLeftMax >= m_LeftDownChannel.nFrequncy)
		{
			if (m_LeftDownChannel.nFrequncy > 5)
			{
				nLeftMax += 10;
				nLeftMax = Math.min(nLeftMax, 100);
			}
			
			m_LeftDownChannel.nFrequncy = nLeftMax;
			m_LeftDownChannel.nTick = 0;
		}
		
		// The decay check runs on every second call. While the level is below the peak, the peak
		// holds for 20 checks and then drops 5 per check, never below 0.
		m_nCount++;
		if (m_nCount > 1)
		{
			if (	
					m_LeftMaxDownChan.nFrequncy < m_LeftDownChannel.nFrequncy
			   )
			{
				m_LeftDownChannel.nTick++;
				if (m_LeftDownChannel.nTick > 20)
				{
					m_LeftDownChannel.nFrequncy -= 5;
					m_LeftDownChannel.nFrequncy = Math.max(m_LeftDownChannel.nFrequncy, 0);
				}
			}
			
			m_nCount = 0;
		}
		
		if (pChannel != null)
			pChannel.SetVolume(m_nLeftChannel, m_LeftDownChannel.nFrequncy);
	}
	
	public void ClearAudioVolume(ChannelLayout pChannel)
	{
		m_LeftMaxDownChan.Init();
		m_LeftDownChannel.Init();
		
		m_nLeftMaxChan =
		m_nLeftChannel = 0;
		
		if (pChannel != null)
			pChannel.SetVolume(m_nLeftChannel, m_LeftDownChannel.nFrequncy);
	}
	
}
