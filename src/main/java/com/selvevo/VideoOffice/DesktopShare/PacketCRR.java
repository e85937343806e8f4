package com.selvevo.VideoOffice.DesktopShare;

/**
 * A viewer asks the sharer for control of the shared desktop. Not Network.PacketCRR, the main
 * socket's request of the same name.
 */
class PacketCRR extends DSPacket {
	public String CRR = "CRR";
	public String ID = "";
	public String TSockH = "";

	public PacketCRR() {
		super();
	}

	/**
	 * Writes "CRR\b<ID>\b<TSockH>\t".
	 */
	@Override
	public void makePacket(StringBuffer buffer) {
		commandID = CRR;
		buffer.append(commandID);
		buffer.append('\b');
		buffer.append(ID);
		buffer.append('\b');
		buffer.append(TSockH);
		buffer.append('\t');
	}
}
