/*
 * Parses an SRRR packet with four backspace-separated fields: command, ID decoded by
 * Utility.base64Decoding, TSockH and Return; a short packet leaves the later fields unchanged and
 * still returns true.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRRR extends DSPacket {
	public String SRRR = "SRRR";
	public String ID = "";
	public String TSockH = "";
	public String Return = "";
	
	public PacketSRRR() {
		super();
	}
	
	@Override
	public boolean update(String data) {
		try {
			String[] arrCmd = data.split("\b");
			commandID = arrCmd[0];
			ID = Utility.base64Decoding(arrCmd[1]);
			TSockH = arrCmd[2];
			Return = arrCmd[3];
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
