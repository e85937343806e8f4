/*
 * Builds a CCRS message in which roomNum is written before textSockH, the reverse of their
 * declaration order, followed by right and a closing \t.
 */
package com.selvevo.VideoOffice.Network;

class PacketCCRS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	/**
	 * These fields have no initializer, so any left unset is appended as the text "null".
	 */
	String textSockH;
	String roomNum;
	String right;

	public void makePacket( Packet oPacket, StringBuffer arrayStrData )
	{
		commandID = voCmdID_CCRS;
	  	arrayStrData.append( voCmdID_CCRS );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomNum	);
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( textSockH );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( right );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}
}
