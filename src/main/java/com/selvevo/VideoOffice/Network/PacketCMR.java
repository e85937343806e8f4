/*
 * Produces the CMR message: the ID followed by seventeen fields describing the requested room, in
 * the order the appends below fix. Each field is preceded by \b and one \t closes the message. The
 * method only appends, so several messages can be built back to back in one buffer.
 */
package com.selvevo.VideoOffice.Network;

class PacketCMR extends Packet
{
	/**
	 * Eighteen items: the CMR ID plus seventeen fields, one per append between delimiters.
	 */
	public static final int PACKET_ITEM_COUNT = 18;

	/**
	 * All fields start as "", so an unset one leaves an empty slot and later fields keep their
	 * positions.
	 */
	String textSockH      = "";
	String userName       = "";
	String maxPerson      = "";
	String passward		 = "";
	String roomTitle  	 = "";
	String compIndex  	 = "";
	String autoRight		 = "";
	String videoMode      = "";
	String videoQuality   = "";
	String videoFPS       = "";
	String audioCodec     = "";
	String audioVBR       = "";
	String maxAudioCount  = "";
	String rightState     = "";
	String roomID         = "";
	String endTime        = "";
	String alertEndTime   = "";

	/**
	 * Values are not escaped, so a \b or \t inside a field would be indistinguishable from the
	 * delimiters around it.
	 */
	public void makePacket( Packet opacket, StringBuffer arrayStrData ) {
		commandID = voCmdID_CMR;
	  	arrayStrData.append( voCmdID_CMR    );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( textSockH      );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userName      );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( maxPerson     );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( passward      );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomTitle     );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( compIndex     );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( autoRight     );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( videoMode     );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( videoQuality  );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( videoFPS      );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( audioCodec    );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( audioVBR      );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( maxAudioCount );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( rightState    );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( roomID        );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( endTime       );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( alertEndTime  );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}

}
