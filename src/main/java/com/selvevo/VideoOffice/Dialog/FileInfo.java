/*
 * Holds one file's name, size, progress value and whether to show progress, all set by the
 * constructor.
 */
package com.selvevo.VideoOffice.Dialog;

public class FileInfo {
	String fileName = "";
	long fileSize = 0;
	int progressValue = 0;
	boolean bProgress = false;
	
	public FileInfo(String strText, long nFileSize, int nProgress, boolean bShowProgress) {
		fileName = strText;
		progressValue = nProgress;
		bProgress = bShowProgress;
		fileSize = nFileSize;
	}
}
