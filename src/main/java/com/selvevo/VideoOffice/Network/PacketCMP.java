/*
 * Serializes CMP as the ID followed by textSockH, myName and msgPerm, with \b before each field
 * and \t at the end.
 */
package com.selvevo.VideoOffice.Network;

class PacketCMP extends Packet
{
	/**
	 * Four items: the ID plus three fields.
	 */
	public static final int PACKET_ITEM_COUNT = 4;

	String textSockH       = "";
	String myName          = "";
	String msgPerm         = "";

	public void makePacket( Packet oPacket, StringBuffer arrayStrData )
	{
		commandID = voCmdID_CMP;
	  	arrayStrData.append( voCmdID_CMP );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( textSockH	);
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( myName );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( msgPerm );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}
}
