/*
 * Builds the CTS text-message record: identity fields, three formatting fields and the message,
 * written in declared order between char 8 separators and ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCTS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 9;

	String compIndex;
	String roomNum;
	String textSockH;
	String myName;
	String textColor;
	String textBold;
	String textItalic;
	String msg;

	PacketCTS()
	{
		super();
		this.compIndex = "";
		this.roomNum = "";
		this.textSockH = "";
		this.myName = "";
		// Unless changed, the record carries colour 000000 and bold and italic flags of 0, so a
		// message built without formatting writes those values rather than empty fields.
		this.textColor = "000000";
		this.textBold = "0";
		this.textItalic = "0";
		this.msg = "";
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CTS";

		final char Delimiter = 8;
		final char EOT = 9;

		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.compIndex);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.myName);
		sBuf.append(Delimiter);
		sBuf.append(this.textColor);
		sBuf.append(Delimiter);
		sBuf.append(this.textBold);
		sBuf.append(Delimiter);
		sBuf.append(this.textItalic);
		sBuf.append(Delimiter);
		sBuf.append(this.msg);
		sBuf.append(EOT);
	}
}
