package com.selvevo.VideoOffice.Common;

import android.util.Log;

import com.selvevo.VideoOffice.StartupParam;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logger. Every line goes to logcat; between startVOALogger and stopVOALogger of a debug
 * build it is also appended to a file in StorageInfo's log directory. Usable before start and
 * after stop, from any thread, and never throws.
 */
public final class VOALogger
{
	private static final String LOG_TAG = "VOA";

	private static final Object m_Lock = new Object();
	private static BufferedWriter m_Writer = null;
	private static SimpleDateFormat m_TimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

	private VOALogger()
	{
	}

	/**
	 * Opens VOALog_<time>.txt in the log directory when the build is debuggable. A failure (no
	 * storage) leaves logcat-only logging.
	 */
	public static void startVOALogger()
	{
		if(!StartupParam.m_bDebugMode)
			return;

		synchronized(m_Lock)
		{
			if(m_Writer != null)
				return;
			try
			{
				String strName = "VOALog_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
				m_Writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(StorageInfo.GetLogDirectory(true) + strName, true), "UTF-8"));
			}
			catch(Exception e)
			{
				m_Writer = null;
				Log.e(LOG_TAG, "startVOALogger: " + e);
			}
		}
	}

	public static void stopVOALogger()
	{
		synchronized(m_Lock)
		{
			if(m_Writer != null)
			{
				try
				{
					m_Writer.close();
				}
				catch(Exception e)
				{
					// nothing more to do
				}
				m_Writer = null;
			}
		}
	}

	public static void info(String strTag, String strMethod, String strMsg)
	{
		write(Log.INFO, "I", strTag, strMethod, strMsg);
	}

	public static void error(String strTag, String strMethod, String strMsg)
	{
		write(Log.ERROR, "E", strTag, strMethod, strMsg);
	}

	public static void debug(String strTag, String strMethod, String strMsg)
	{
		write(Log.DEBUG, "D", strTag, strMethod, strMsg);
	}

	private static void write(int nPriority, String strLevel, String strTag, String strMethod, String strMsg)
	{
		String strText = "[" + strMethod + "] " + strMsg;
		try
		{
			Log.println(nPriority, (strTag == null) ? LOG_TAG : strTag, strText);
		}
		catch(Throwable e)
		{
			// logcat unavailable
		}

		synchronized(m_Lock)
		{
			if(m_Writer == null)
				return;
			try
			{
				m_Writer.write(m_TimeFormat.format(new Date()) + " " + strLevel + "/" + strTag + " " + strText);
				m_Writer.newLine();
				m_Writer.flush();
			}
			catch(Exception e)
			{
				// a full or removed storage must not stop the caller
			}
		}
	}
}
