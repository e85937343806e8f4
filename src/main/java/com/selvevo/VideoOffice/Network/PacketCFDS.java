/*
 * Serializes a CFDS message using the literal "CFDS" rather than a Packet constant, followed by
 * RoomNum, MyName and FileName separated by \b and ended by \t.
 */
package com.selvevo.VideoOffice.Network;

class PacketCFDS extends Packet
{
	public String RoomNum   	 = "";
	public String MyName     	 = "";
	public String FileName 	 	 = "";

	public void makePacket( Packet oPacket, StringBuffer arrayStrData ) {
		commandID = "CFDS";
		arrayStrData.append( "CFDS" 	);
		arrayStrData.append( END_OF_FIELD_STR 	);
		arrayStrData.append( RoomNum 	        );
		arrayStrData.append( END_OF_FIELD_STR 	);
		arrayStrData.append( MyName			 	);
		arrayStrData.append( END_OF_FIELD_STR 	);
		arrayStrData.append( FileName			);
		arrayStrData.append( END_OF_HEADER_STR 	);
	}
}
