/*
 * Parses an SNEWUSER packet by splitting on backspaces: field 0 sets commandID, field 1 sets
 * TSockH, and update returns true even when parsing fails.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketSNEWUSER extends DSPacket {
	public String SNEWUSER = "SNEWUSER";
	public String TSockH = "";
	

	public PacketSNEWUSER() {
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
