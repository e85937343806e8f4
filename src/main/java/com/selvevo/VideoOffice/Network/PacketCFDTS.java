/*
 * Builds a CFDTS message with four public fields appended in declaration order after the ID, each
 * preceded by \b, ending with \t.
 */
package com.selvevo.VideoOffice.Network;

class PacketCFDTS extends Packet
{
	public String RoomNum   	 = "";
	public String MyName     	 = "";
	public String FileName 	 	 = "";
	/**
	 * FileSize is a String, so it is written exactly as the caller formatted it.
	 */
	public String FileSize 	 	 = "";

	public void makePacket( Packet oPacket, StringBuffer arrayStrData ) {
		commandID = voCmdID_CFDTS;
		arrayStrData.append( voCmdID_CFDTS 	);
		arrayStrData.append( END_OF_FIELD_STR 	);
		arrayStrData.append( RoomNum 	        );
		arrayStrData.append( END_OF_FIELD_STR 	);
		arrayStrData.append( MyName			 	);
		arrayStrData.append( END_OF_FIELD_STR 	);
		arrayStrData.append( FileName			);
		arrayStrData.append( END_OF_FIELD_STR 	);
		arrayStrData.append( FileSize			);
		arrayStrData.append( END_OF_HEADER_STR 	);
	}
}
