/*
 * Adds one trailing field to the CER message. The output is the same CER ID and the eighteen
 * inherited fields, then a \b and right before the closing \t. It reuses PacketCER's fields but
 * writes the whole sequence itself instead of calling the parent method.
 */
package com.selvevo.VideoOffice.Network;

class PacketCER2 extends PacketCER
{
	/**
	 * Twenty items, one more than PacketCER. The ID sent is the same CER, so the extra trailing
	 * field is the only difference in the output.
	 */
	public static final int PACKET_ITEM_COUNT = 20;

	String right		 	  = "";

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
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	// right is appended last, after audioCount. It starts as "", which gives an empty trailing
	  	// slot when it is left unset.
	  	arrayStrData.append( right );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}

}
