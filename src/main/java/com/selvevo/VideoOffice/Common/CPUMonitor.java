package com.selvevo.VideoOffice.Common;

import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Samples CPU use once a second on its own thread: m_cPUVOA is this process's share of all cores
 * in percent, m_cPUTotalP the whole device's (from /proc/stat, which Android 8 and later do not
 * let apps read; it then stays 0).
 */
public class CPUMonitor
{
	private static final int SAMPLE_PERIOD = 1000;

	public static volatile float m_cPUVOA = 0;
	public static volatile float m_cPUTotalP = 0;

	private volatile boolean m_bRunning = false;
	private Thread m_Thread = null;

	public CPUMonitor()
	{
	}

	public void Start()
	{
		if(m_bRunning)
			return;
		m_bRunning = true;
		m_Thread = new Thread(new Runnable() {
			@Override
			public void run() {
				sampleLoop();
			}
		}, "CPUMonitor");
		m_Thread.start();
	}

	public void Stop()
	{
		m_bRunning = false;
		if(m_Thread != null)
		{
			m_Thread.interrupt();
			m_Thread = null;
		}
	}

	private void sampleLoop()
	{
		int nCores = Math.max(Runtime.getRuntime().availableProcessors(), 1);
		long lPrevCpu = Process.getElapsedCpuTime();
		long lPrevWall = SystemClock.elapsedRealtime();
		long[] prevTotal = readTotalCpu();

		while(m_bRunning)
		{
			try
			{
				Thread.sleep(SAMPLE_PERIOD);
			}
			catch(InterruptedException e)
			{
				break;
			}

			long lCpu = Process.getElapsedCpuTime();
			long lWall = SystemClock.elapsedRealtime();
			long lWallDiff = lWall - lPrevWall;
			if(lWallDiff > 0)
				m_cPUVOA = Math.min(100f, (lCpu - lPrevCpu) * 100f / (lWallDiff * nCores));
			lPrevCpu = lCpu;
			lPrevWall = lWall;

			long[] total = readTotalCpu();
			if(total != null && prevTotal != null)
			{
				long lAll = total[0] - prevTotal[0];
				long lIdle = total[1] - prevTotal[1];
				if(lAll > 0)
					m_cPUTotalP = (lAll - lIdle) * 100f / lAll;
			}
			prevTotal = total;
		}
	}

	/**
	 * {all jiffies, idle jiffies} from the "cpu" line of /proc/stat, or null when unreadable.
	 */
	private static long[] readTotalCpu()
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader("/proc/stat"));
			String strLine = reader.readLine();
			if(strLine == null || !strLine.startsWith("cpu "))
				return null;
			String[] fields = strLine.trim().split("\\s+");
			long lAll = 0;
			for(int i = 1; i < fields.length; i++)
				lAll += Long.parseLong(fields[i]);
			long lIdle = Long.parseLong(fields[4]) + ((fields.length > 5) ? Long.parseLong(fields[5]) : 0);
			return new long[] { lAll, lIdle };
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(reader != null)
			{
				try { reader.close(); } catch(Exception e) { }
			}
		}
	}
}
