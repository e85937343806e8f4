/*
 * Builds the CER message: the command ID followed by eighteen string fields, each preceded by a
 * \b, closed by a single \t. PacketCER2 inherits these fields and repeats the same append sequence
 * with one extra field, so a change to the order here has to be made in both classes.
 */
package com.selvevo.VideoOffice.Network;

class PacketCER extends Packet
{
	/**
	 * Nineteen items: the ID plus eighteen fields, one per append between the delimiters.
	 */
	public static final int PACKET_ITEM_COUNT = 19;

	/**
	 * Every field starts as "", so an unset value produces an empty slot rather than the text
	 * "null", and positions stay stable.
	 */
	String textSockH       = "";
	String roomNumber      = "";
	String roomTitle       = "";
	String userName        = "";
	String userPos         = "";
	String roomPass        = "";
	String compIndex       = "";             //사용자ShowPoolIndex
	String userLevel       = "";
	String maxPerson       = "";
	String videoMode       = "";
	String roomID	      = "";
	String endTime	      = "";
	String alertEndTime    = "";
	String autoRight       = "";
	String requirePW       = "";
	String videoQuality    = "";
	String videoFPS        = "";
	String audioCount      = "";

	/**
	 * The oPacket argument is ignored and output is appended after whatever the buffer holds. For
	 * example, an empty buffer with only textSockH set to "5" becomes CER\b5, then seventeen \b
	 * with nothing between them, then a final \t.
	 */
	public void makePacket( Packet oPacket, StringBuffer arrayStrData )
	{
		commandID = voCmdID_CER;
	  	arrayStrData.append( voCmdID_CER );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( textSockH	);
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomNumber );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomTitle );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userName );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userPos );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomPass );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( compIndex );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userLevel );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( maxPerson );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( videoMode );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomID );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( endTime );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( alertEndTime );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( autoRight );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( requirePW );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( videoQuality );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( videoFPS );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( audioCount );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}

}
