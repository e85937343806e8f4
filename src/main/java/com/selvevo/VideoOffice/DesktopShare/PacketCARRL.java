package com.selvevo.VideoOffice.DesktopShare;

/**
 * The sharer takes control back from the controller.
 */
class PacketCARRL extends DSPacket {
	public String CARRL = "CARRL";
	public String ID = "";
	public String TSockH = "";

	public PacketCARRL() {
		super();
	}

	/**
	 * Writes "CARRL\b<ID>\b<TSockH>\t".
	 */
	@Override
	public void makePacket(StringBuffer buffer) {
		commandID = CARRL;
		buffer.append(commandID);
		buffer.append('\b');
		buffer.append(ID);
		buffer.append('\b');
		buffer.append(TSockH);
		buffer.append('\t');
	}
}
