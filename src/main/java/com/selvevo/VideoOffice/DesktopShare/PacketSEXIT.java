/*
 * Reads an SEXIT packet of backspace-separated command and TSockH fields; too few fields are only
 * logged, and update still returns true.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketSEXIT extends DSPacket {
	public String SEXIT = "SEXIT";
	public String TSockH = "";
	

	public PacketSEXIT() {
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
