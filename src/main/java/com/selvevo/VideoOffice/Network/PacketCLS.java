/*
 * Serializes CLS as the ID followed by textSockH, userName, roomNumber and compIndex, with \b
 * before each field and \t after the last.
 */
package com.selvevo.VideoOffice.Network;

class PacketCLS extends Packet
{
	/**
	 * Five items: the ID plus the four fields. With every field left at "", the output is
	 * CLS\b\b\b\b\t.
	 */
	public static final int PACKET_ITEM_COUNT = 5;

	String textSockH       = "";
	String userName        = "";
	String roomNumber      = "";
	String compIndex       = "";

	public void makePacket( Packet oPacket, StringBuffer arrayStrData )
	{
		commandID = voCmdID_CLS;
	  	arrayStrData.append( voCmdID_CLS );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( textSockH	);
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userName );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomNumber );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( compIndex );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}
}
