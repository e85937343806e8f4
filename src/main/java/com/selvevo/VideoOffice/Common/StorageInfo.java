package com.selvevo.VideoOffice.Common;

import android.content.Context;

import java.io.File;

/**
 * The app's working directories, all inside app-specific storage (no storage permission needed,
 * covered by the file provider's paths). Every Get* returns an absolute path ending with '/' and
 * never null; bCreate makes the directory if it is missing.
 */
public final class StorageInfo
{
	private static final String TEMP_DIR		= "temp";
	private static final String LOG_DIR			= "log";
	private static final String DOWNLOAD_DIR	= "download";
	private static final String RECORD_DIR		= "record";

	private StorageInfo()
	{
	}

	/**
	 * External app files directory when mounted, else the internal files directory.
	 */
	private static File getBaseDirectory()
	{
		Context ctx = Utility.getAppContext();
		File base = ctx.getExternalFilesDir(null);
		return (base != null) ? base : ctx.getFilesDir();
	}

	private static String getDirectory(String strName, boolean bCreate)
	{
		File dir = new File(getBaseDirectory(), strName);
		if(bCreate && !dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String GetTempDirectory(boolean bCreate)
	{
		return getDirectory(TEMP_DIR, bCreate);
	}

	public static String GetLogDirectory(boolean bCreate)
	{
		return getDirectory(LOG_DIR, bCreate);
	}

	public static String GetDownloadDirectory(boolean bCreate)
	{
		return getDirectory(DOWNLOAD_DIR, bCreate);
	}

	public static String GetRecordDirectory(boolean bCreate)
	{
		return getDirectory(RECORD_DIR, bCreate);
	}

	/**
	 * Deletes everything inside strDirectory (the directory itself stays). Never throws.
	 */
	public static void ClearApplicationData(String strDirectory)
	{
		if(strDirectory == null)
			return;
		try
		{
			File dir = new File(strDirectory);
			File[] children = dir.listFiles();
			if(children == null)
				return;
			for(File child : children)
				deleteRecursive(child);
		}
		catch(Exception e)
		{
			VOALogger.error("StorageInfo", "ClearApplicationData", e.toString());
		}
	}

	private static void deleteRecursive(File file)
	{
		if(file.isDirectory())
		{
			File[] children = file.listFiles();
			if(children != null)
			{
				for(File child : children)
					deleteRecursive(child);
			}
		}
		file.delete();
	}

	public static void DeleteFile(String strPath)
	{
		if(strPath == null)
			return;
		try
		{
			File file = new File(strPath);
			if(file.exists())
				file.delete();
		}
		catch(Exception e)
		{
			VOALogger.error("StorageInfo", "DeleteFile", e.toString());
		}
	}
}
