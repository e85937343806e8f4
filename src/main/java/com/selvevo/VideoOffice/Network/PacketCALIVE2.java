/*
 * Builds a CALIVE2 message from four public string fields that callers set before calling
 * makePacket. The ID and fields are appended with \b separators and a closing \t.
 */
package com.selvevo.VideoOffice.Network;

class PacketCALIVE2 extends Packet
{
	public String TSockH     = "";        	//소켓핸들값
	public String RandomNum  = "";          // 임의의 숫자
	public String SendTime   = "";			// 클라이언트 전송시간
	public String DelayTime  = "";          // 클라이언트  로칼  딜레이

	/**
	 * The buffer is only appended to, so anything already in it stays ahead of this message.
	 */
	public void makePacket( Packet oPacket, StringBuffer arrayStrData ) {
		commandID = voCmdID_CALIVE2;
		arrayStrData.append( voCmdID_CALIVE2 );
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( TSockH 	 );
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( RandomNum	 );
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( SendTime 	 );
		arrayStrData.append( END_OF_FIELD_STR  );
		arrayStrData.append( DelayTime 	 );
		arrayStrData.append( END_OF_HEADER_STR );
	}
}
