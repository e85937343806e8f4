/*
 * Splits an SWS message into room number, whiteboard state and two video mode fields, all raw
 * strings; fewer than five fields throws.
 */
package com.selvevo.VideoOffice.Network;

//
//SWS <방번호> <화이트보드상태> <videoMode> <videoModeM>
//
class PacketSWS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 5;

	String roomNum;
	String wbState;
	String videoMode;
	String videoModeM;

	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID		= aryPacket[0];
		roomNum			= aryPacket[1];
		wbState			= aryPacket[2];
		videoMode		= aryPacket[3];
		videoModeM    = aryPacket[4];

		return true;
	}
}
