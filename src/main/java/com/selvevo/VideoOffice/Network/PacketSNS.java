/*
 * Carries a one-to-one chat message between two users. update reads six backspace-separated fields
 * and base64-decodes only the message text. makePacket writes the same fields back in the same
 * order, ending with a tab.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SNS aTSockH aName bTSockH bName <base64:귓속말> //1대1 Chat
//
class PacketSNS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 6;

	String fromUserTSockH;
	String fromUserName;
	String toUserTSockH;
	String toUserName;
	String privateMsg;

	public PacketSNS()
	{
		fromUserTSockH = "";
		fromUserName = "";
		toUserTSockH = "";
		toUserName = "";
		privateMsg = "";
	}
	
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID		= aryPacket[0];
		fromUserTSockH	= aryPacket[1];
		fromUserName	= aryPacket[2];
		toUserTSockH	= aryPacket[3];
		toUserName		= aryPacket[4];
		privateMsg		= Utility.base64Decoding(aryPacket[5]);

		return true;
	}
	
	/**
	 * Overwrites commandID with "SNS" and appends each field as it is held, so privateMsg goes out
	 * in whatever form the caller stored it, while update decodes that field.
	 */
	public void makePacket(Packet packet, StringBuffer sBuff)
	{
		commandID = "SNS";

		sBuff.append("SNS"); sBuff.append("\b");
		sBuff.append(fromUserTSockH); sBuff.append("\b");
		sBuff.append(fromUserName); sBuff.append("\b");
		sBuff.append(toUserTSockH); sBuff.append("\b");
		sBuff.append(toUserName); sBuff.append("\b");
		sBuff.append(privateMsg); sBuff.append("\t");
	}
}
