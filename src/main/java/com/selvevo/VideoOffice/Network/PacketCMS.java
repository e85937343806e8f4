/*
 * Builds a message whose ID is the literal "CMS", followed by roomNum, textSockH and command1 to
 * command3, each after a \b, and closed by \t.
 */
package com.selvevo.VideoOffice.Network;

class PacketCMS extends Packet
{
	/**
	 * Six items: the ID plus five fields. With the empty defaults the output is CMS\b\b\b\b\b\t.
	 */
	public static final int PACKET_ITEM_COUNT = 6;

	String roomNum        = "";
	String textSockH      = "";
	String command1  	 = "";
	String command2  	 = "";
	String command3   	 = "";

	public void makePacket( Packet opacket, StringBuffer arrayStrData )
	{
		commandID = "CMS";
		arrayStrData.append( "CMS"    );
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( roomNum   	);
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( textSockH  	  );
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( command1  	  );
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( command2  	  );
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( command3 	  );
		arrayStrData.append( END_OF_HEADER_STR );
	}
}
