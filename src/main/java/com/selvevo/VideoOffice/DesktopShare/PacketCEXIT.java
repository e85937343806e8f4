package com.selvevo.VideoOffice.DesktopShare;

/**
 * The sharer or the controller leaves the desktop share.
 */
class PacketCEXIT extends DSPacket {
	public String CEXIT = "CEXIT";
	public String ID = "";
	public String TSockH = "";

	public PacketCEXIT() {
		super();
	}

	/**
	 * Writes "CEXIT\b<ID>\b<TSockH>\t".
	 */
	@Override
	public void makePacket(StringBuffer buffer) {
		commandID = CEXIT;
		buffer.append(commandID);
		buffer.append('\b');
		buffer.append(ID);
		buffer.append('\b');
		buffer.append(TSockH);
		buffer.append('\t');
	}
}
