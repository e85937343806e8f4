/*
 * Parses an SOK packet from backspace-separated text, taking commandID from field 0 and TSockH
 * from field 1; failures are printed, not reported.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketSOK extends DSPacket {
	public String SOK = "SOK";
	public String TSockH = "";
	

	public PacketSOK() {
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
