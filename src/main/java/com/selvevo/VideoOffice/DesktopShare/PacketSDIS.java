/*
 * Parses an SDIS packet split on backspaces into commandID and TSockH; update returns true even if
 * a field is missing.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketSDIS extends DSPacket {
	public String SDIS = "SDIS";
	public String TSockH = "";
	

	public PacketSDIS() {
		super();
	}


	@Override
	public boolean update(String data) {
		try {
			String[] arrCmd = data.split("\b");
			commandID = arrCmd[0];
			TSockH = arrCmd[1];
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
