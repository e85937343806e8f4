/*
 * Appends a CRRR command as name, ID, TSockH and Return, each pair separated by a backspace
 * character, with a tab closing the packet.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketCRRR extends DSPacket {
	public String CRRR = "CRRR";
	public String ID = "";
	public String TSockH = "";
	public String Return = "";

	public PacketCRRR() {
		super();
	}

	@Override
	public void makePacket(StringBuffer buffer) {
		commandID = CRRR;
		buffer.append(commandID);
		buffer.append('\b');
		buffer.append(ID);
		buffer.append('\b');
		buffer.append(TSockH);
		buffer.append('\b');
		buffer.append(Return);
		buffer.append('\t');
	}
}
