/*
 * Builds the CPCR record: the sender and receiver pairs of CPC followed by five further fields,
 * all joined by char 8 and ended by char 9, appended to the caller's buffer.
 */
package com.selvevo.VideoOffice.Network;

class PacketCPCR extends Packet
{
	/**
	 * Nine fields plus the command ID give ten tokens.
	 */
	public static final int PACKET_ITEM_COUNT = 10;

	String senderTSockH;
	String senderName;
	String rcverTSockH;
	String rcverName;
	String resultCode;
	String compIndex;
	String audioCount;
	String right;
	String videoMode;

	
	PacketCPCR()
	{
		super();

		this.senderTSockH = "";
		this.senderName = "";
		this.rcverTSockH = "";
		this.rcverName = "";
		this.resultCode = "";
		this.compIndex = "";
		this.audioCount = "";
		this.right = "";
		this.videoMode = "";
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CPCR";
		final char Delimiter = 8;
		final char EOT = 9;

		// These appends fix the field order; a value holding char 8 or 9 would shift or cut the
		// tokens for a reader that splits on char 8.
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.senderTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.senderName);
		sBuf.append(Delimiter);
		sBuf.append(this.rcverTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.rcverName);
		sBuf.append(Delimiter);
		sBuf.append(this.resultCode);
		sBuf.append(Delimiter);
		sBuf.append(this.compIndex);
		sBuf.append(Delimiter);
		sBuf.append(this.audioCount);
		sBuf.append(Delimiter);
		sBuf.append(this.right);
		sBuf.append(Delimiter);
		sBuf.append(this.videoMode);
		sBuf.append(EOT);
	}
}
