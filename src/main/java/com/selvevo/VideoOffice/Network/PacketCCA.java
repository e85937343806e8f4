/*
 * Packs a CCA message that carries thirteen user and client settings. The ID comes first, each
 * field follows a \b in declaration order, and a \t ends the message. Every field starts as "", so
 * unset values leave empty slots and later positions stay fixed.
 */
package com.selvevo.VideoOffice.Network;

class PacketCCA extends Packet
{
	/**
	 * Fourteen items: the CCA ID plus thirteen fields. This static hides Packet's value of 1 when
	 * read through PacketCCA.
	 */
	public static final int PACKET_ITEM_COUNT = 14;

	String userID 		  = "";						//사용자 ID
	String userName 	  	  = "";						//사용자 이름
	String userPos 	  	  = "";						//사용자 소속
	String compIndex       = "";             		//사용자 업체코드(showpool 번호)
	String userLevel 	  = "";						//사용자 등급
	String userIP 		  = "";						//ip
	String userSubnetMask  = "";						//서브넷 마스크
	String version  		  = "";						//프로그램 버젼
	String micVol  		  = "";						//마이크볼륨
	String spkVol  		  = "";						//스피커볼륨
	String videoQty  	  = "";						//비디오 퀄리티
	String webID  	 	  = "";						//웹접속 아이디
	String userTypeCode    = "";		//사용자 유형

	/**
	 * The append order fixes each field's position. Values are not escaped, so a \b or \t inside
	 * one would look the same as a delimiter in the output.
	 */
	public void makePacket( Packet oPacket, StringBuffer arrayStrData ) {
		commandID = voCmdID_CCA;
	  	arrayStrData.append( voCmdID_CCA	);
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userID	);
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userName );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userPos );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( compIndex );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userLevel );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userIP );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userSubnetMask );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( version );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( micVol );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( spkVol );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( videoQty );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( webID );
	  	arrayStrData.append( END_OF_FIELD_STR );
	  	arrayStrData.append( userTypeCode );
	  	arrayStrData.append( END_OF_HEADER_STR );
	}
}
