/*
 * Holds one user's full profile as an SUA message, covering identity, network addresses, rights,
 * device indexes, room and volume settings. update reads nineteen backspace-separated fields and
 * base64-decodes name, position and web ID. makePacket writes the same nineteen fields back in the
 * same order.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SUA <ID> <TSockH> <이름:base64> <직위:base64> <compIndex> <레벨> <내부IP> <subnetMask> <외부IP>
//     <right> <audioIndex> <videoIndex> <enterRoom> <micVolume> <spkVolume> <videoQty> <webID:base64> <userTypeCode>
//
class PacketSUA extends Packet
{
	public static final int PACKET_ITEM_COUNT = 19;

	String id;
	String textSockH;
	String name;
	String pos;
	String compIndex;
	String level;
	String intIP;
	String subnetMask;
	String extIP;
	String right;
	String audioIndex;
	String videoIndex;
	String enterRoom;
	String micVolume;
	String spkVolume;
	String videoQty;
	String userTypeCode;		//유저ID 사업자코드
	String webID;				//웹 유저 ID
	
	/**
	 * These two defaults persist only if update fails before reaching indexes 17 and 18; every
	 * other field stays null until parsed.
	 */
	public PacketSUA()
	{
		webID = "";
		userTypeCode = "0";
	}
	
	public boolean update(String syncStr)
	{
		// Parsing stops at the first failure, for example a message with eighteen fields throws at
		// index 18. The exception is printed, userTypeCode keeps "0", and update still returns
		// true.
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID		= aryPacket[0];
			id				= aryPacket[1];
			textSockH		= aryPacket[2];
			name			= Utility.base64Decoding(aryPacket[3]);
			pos				= Utility.base64Decoding(aryPacket[4]);

			compIndex		= aryPacket[5];
			level			= aryPacket[6];
			intIP			= aryPacket[7];
			subnetMask		= aryPacket[8];
			extIP			= aryPacket[9];
	
			right			= aryPacket[10];
			audioIndex		= aryPacket[11];
			videoIndex		= aryPacket[12];
	
			enterRoom		= aryPacket[13];
			micVolume		= aryPacket[14];
			spkVolume		= aryPacket[15];
			videoQty			= aryPacket[16];
			webID = Utility.base64Decoding(aryPacket[17]);
			userTypeCode = aryPacket[18];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Overwrites commandID with "SUA" and appends all fields with backspace separators and a
	 * closing tab. name, pos and webID are appended as held, although update base64-decodes them,
	 * so any field still null is written as the text "null" by StringBuffer.
	 */
	public void makePacket(Packet packet, StringBuffer sBuff)
	{
		commandID = "SUA";

		sBuff.append("SUA"); sBuff.append("\b");
		sBuff.append(id); sBuff.append("\b");
		sBuff.append(textSockH); sBuff.append("\b");
		sBuff.append(name); sBuff.append("\b");
		sBuff.append(pos); sBuff.append("\b");

		sBuff.append(compIndex); sBuff.append("\b");
		sBuff.append(level); sBuff.append("\b");
		sBuff.append(intIP); sBuff.append("\b");
		sBuff.append(subnetMask); sBuff.append("\b");
		sBuff.append(extIP); sBuff.append("\b");

		sBuff.append(right); sBuff.append("\b");
		sBuff.append(audioIndex); sBuff.append("\b");
		sBuff.append(videoIndex); sBuff.append("\b");

		sBuff.append(enterRoom); sBuff.append("\b");
		sBuff.append(micVolume); sBuff.append("\b");
		sBuff.append(spkVolume); sBuff.append("\b");
		sBuff.append(videoQty); sBuff.append("\b");

		sBuff.append(webID); sBuff.append("\b");
		sBuff.append(userTypeCode); sBuff.append("\t");
	}
}
