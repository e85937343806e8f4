/*
 * Appends a CRRL command to the buffer as name, ID and TSockH separated by backspaces and ended by
 * a tab.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketCRRL extends DSPacket {
	public String CRRL = "CRRL";
	public String ID = "";
	public String TSockH = "";
	
	public PacketCRRL() {
		super();
	}

	@Override
	public void makePacket(StringBuffer buffer) {
		commandID = CRRL;
		buffer.append(commandID);
		buffer.append('\b');
		buffer.append(ID);
		buffer.append('\b');
		buffer.append(TSockH);
		buffer.append('\t');
	}
}
