/*
 * Parses an SRR packet split on backspaces: command, then ID decoded by Utility.base64Decoding,
 * then TSockH; fields set before an exception keep their new values.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRR extends DSPacket {
	public String SRR = "SRR";
	public String ID = "";
	public String TSockH = "";
	

	public PacketSRR() {
		super();
	}


	@Override
	public boolean update(String data) {
		try {
			String[] arrCmd = data.split("\b");
			commandID = arrCmd[0];
			ID = Utility.base64Decoding(arrCmd[1]);
			TSockH = arrCmd[2];
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
