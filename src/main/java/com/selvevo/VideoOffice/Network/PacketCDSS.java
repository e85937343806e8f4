/*
 * Serializes CDSS as the ID and five fields written in declaration order, with \b before each
 * field and \t after the last. The Packet argument is unused.
 */
package com.selvevo.VideoOffice.Network;

class PacketCDSS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 6;
	
	/**
	 * No initializers here: an unset field is null, and StringBuffer.append writes it as "null".
	 */
	String roomNum;
	String textSockH;
	String userName;
	String mode;
	String remoteCtrl;
	
	public void makePacket( Packet oPacket, StringBuffer arrayStrData )
	{
		commandID = voCmdID_CDSS;
	  	arrayStrData.append( voCmdID_CDSS );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomNum	);
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( textSockH );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userName );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( mode );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( remoteCtrl );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}
}
