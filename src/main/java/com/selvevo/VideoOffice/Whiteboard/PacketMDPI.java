/*
 * Describes one whiteboard page: its document and page ids, name, zoom, type, owner, download
 * flag, rotation and background index, sent as backspace-separated text ending in a tab. update
 * parses an incoming packet into these strings and derives numeric ids, a normalized angle and a
 * download flag. makePacket writes the strings back in the same order. Each page also owns draw
 * and undo lists, and sortDrawObject and clearDrawData lock each list while changing it.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class PacketMDPI extends WBPacket
{
	public String MDPI = "MDPI";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";
	public String PageName = "";
	public String ZoomScale = "";
	public String PageType = "";
	public String OwnerID = "";
	public String TransMode = "";
	public String CanDownload = "";
	public String Angle = "0";
	public String BGIndex = "";
	
	public String strFilePath = null;
	public short isHaveDrawData = -1;
	public int nAngle = 0;
	public float fZoomRatio = -1.0f;
	public boolean bCanDownload = false;
	public boolean bRequestPageData = false;
	public boolean bRequestDrawData = false;
	public ArrayList<WBData> drawDataList = null;
	public ArrayList<WBData> unDoDataList = null;
	
	public PacketMDPI()
	{
		drawDataList = new ArrayList<WBData>();
		unDoDataList = new ArrayList<WBData>();
	}
	
	// Orders pages by name
	public static Comparator<PacketMDPI> g_MDPIComperator = new Comparator<PacketMDPI>() 
	{  
        @Override 
        public int compare(PacketMDPI a_mdpiData1, PacketMDPI a_mdpiData2) 	
        {   
        	// A page with a null name compares equal to any other page. Names compare as strings,
        	// so "10" sorts before "2".
        	if(a_mdpiData1.PageName != null && a_mdpiData2.PageName != null)
        		return a_mdpiData1.PageName.compareTo(a_mdpiData2.PageName);
        	else 
        		return 0;
        }
	};
	
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDPI;
		a_packet.append(commandID);
		a_packet.append("\b");
		a_packet.append(RoomID);
		a_packet.append("\b");
		a_packet.append(TSockH);
		a_packet.append("\b");
		a_packet.append(DocID);
		a_packet.append("\b");
		a_packet.append(PageID);
		a_packet.append("\b");
		a_packet.append(PageName);
		a_packet.append("\b");
		a_packet.append(ZoomScale);
		a_packet.append("\b");
		a_packet.append(PageType);
		a_packet.append("\b");
		a_packet.append(OwnerID);
		a_packet.append("\b");
		a_packet.append(TransMode);
		a_packet.append("\b");
		a_packet.append(CanDownload);
		a_packet.append("\b");
		a_packet.append(Angle);
		a_packet.append("\b");
		a_packet.append(BGIndex);
		a_packet.append("\t");
	}
	
	public void sortDrawObject()
	{
		if(drawDataList != null)
		{
			// Sorting under the list's own lock keeps the sort from running alongside other blocks
			// synchronized on drawDataList.
			synchronized (drawDataList)
			{
				Collections.sort(drawDataList, WBGlobal.g_Comperator);
			}
		}
	}
	
	@Override
	public boolean update(String a_packet)
	{
		try
		{
			// A limit of -1 keeps trailing empty tokens, so an empty BGIndex still fills the 13th
			// field instead of making the read throw.
			String[] tokens = a_packet.split("\b", -1);
			int nIndex = 0;
			commandID = tokens[nIndex++];
			RoomID = tokens[nIndex++];
			TSockH = tokens[nIndex++];
			DocID = tokens[nIndex++];
			PageID = tokens[nIndex++];
			PageName = Utility.base64Decoding(tokens[nIndex++]);
			ZoomScale = tokens[nIndex++];
			PageType = tokens[nIndex++];
			OwnerID = tokens[nIndex++];
			TransMode = tokens[nIndex++];
			CanDownload = tokens[nIndex++];
			Angle = tokens[nIndex++];
			BGIndex = tokens[nIndex++];
			
			nDocID = Utility.parseLong(DocID);
			nPageID = Utility.parseLong(PageID);
			this.nAngle = Utility.parseInt(Angle);
			// 90 and 270 are swapped
			if(this.nAngle == 270)
				this.nAngle = 90;
			else if(this.nAngle == 90)
				this.nAngle = 270;
			
			// After the swap, any multiple of 360 becomes 0, and values above 360 lose one turn
			// only. So 450 becomes 90 and 810 becomes 450, while negative values are left as they
			// are.
			if(this.nAngle%360 == 0)
				this.nAngle = 0;
			
			if(this.nAngle > 360)
				this.nAngle -= 360;
			// Only the exact string "1" turns downloads on.
			this.bCanDownload = CanDownload.equals("1") == true ? true : false; 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		// Returns true even if parsing threw partway, and fields set before the failure keep their
		// new values.
		return true;
	}
	
	 public void clearDrawData()
	{
		if(drawDataList != null)
		{
			// Each list is cleared under its own lock, one after the other, so the two are not
			// emptied as a single step.
			synchronized (drawDataList) {
				drawDataList.clear();
			}
		}
		
		if(unDoDataList != null)
		{
			synchronized (unDoDataList) {
				unDoDataList.clear();
			}
		}
	}
}
