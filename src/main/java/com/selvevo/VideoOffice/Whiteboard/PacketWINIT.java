/*
 * Builds and parses a four-field WINIT message of command, room, TSockH and user. The fields are
 * separated by backspaces and closed by a tab.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWINIT extends WBPacket {
	public String RoomID = "";
	public String TSockH = "";
	public String UserID = "";

	public PacketWINIT()
	{

	}

	public void makePacket(StringBuffer buff)
	{
		commandID = "WINIT";

		buff.append(commandID);
		buff.append("\b");

		buff.append(RoomID);
		buff.append("\b");

		buff.append(TSockH);
		buff.append("\b");

		buff.append(UserID);
		buff.append("\t");
	}

	public boolean update(String Data)
	{
		try {
			// The -1 limit keeps an empty trailing UserID, so a packet with three separators
			// yields four elements. Fewer fields make update return false.
			String[] UpData = Data.split("\b", -1);
			//WINIT(0), RoomID(1), TSocketH(2), UserID(3)
			commandID = UpData[0];
			RoomID	= UpData[1];
			TSockH	= UpData[2];
			UserID	= UpData[3];
			return true;
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}//update

}
