/*
 * Builds the CMICMUTE message from four public fields set by the caller, appended in declaration
 * order with \b separators and a \t terminator. This class declares no item count, so
 * PACKET_ITEM_COUNT read through it resolves to Packet's value of 1.
 */
package com.selvevo.VideoOffice.Network;

class PacketCMICMUTE extends Packet
{
	public String RoomNum      	  	= "";                      	//회의실 번호
	public String CommanderID    	= "";           			//명령 내린사람 ID(상담원)
	public String CFGUserID   	 	= "";                      	//AX동작 사용자 ID(본인)
	public String Mute  		 	= "";                      	//mic on/off 여부

	public void makePacket( Packet oPacket, StringBuffer arrayStrData )
	{
		commandID = voCmdID_CMICMUTE;
	  	arrayStrData.append( voCmdID_CMICMUTE );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( RoomNum	);
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( CommanderID );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( CFGUserID );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	// Mute is plain text and is appended as given; nothing here limits it to particular
	  	// values.
	  	arrayStrData.append( Mute );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}
}
