package com.selvevo.VideoOffice;

import android.os.PowerManager;

/**
 * Holder of the CPU wake lock kept while a push alert is shown.
 */
public final class PushWakeLock
{
	private static PowerManager.WakeLock m_CpuWakeLock = null;

	private PushWakeLock()
	{
	}

	/**
	 * Releases the lock if one is held; harmless otherwise, from any thread.
	 */
	public static synchronized void releaseCpuLock()
	{
		if(m_CpuWakeLock != null)
		{
			try
			{
				if(m_CpuWakeLock.isHeld())
					m_CpuWakeLock.release();
			}
			catch(RuntimeException e)
			{
				// already released by its timeout
			}
			m_CpuWakeLock = null;
		}
	}
}
