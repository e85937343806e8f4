/*
 * Splits a backspace-separated command into four string fields plus their numeric forms for the
 * handler to read.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSALIVE2 extends Packet {	
	
	public String TSockH = "";
	public String AnswerNum = "";
	public String SendTime = "";
	
	public int nAnswerNum = 0;
	public long nSendTime = 0;
	
	@Override
	public boolean update(String strcommand) 
	{
		try {
			String[] tmp = strcommand.split("\b");
			this.commandID = tmp[0];
			this.TSockH = tmp[1];
			this.AnswerNum = tmp[2];
			this.SendTime = tmp[3];
			
			nAnswerNum = Utility.parseInt(AnswerNum);
			nSendTime = Utility.parseLong(SendTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Returns true even if parsing threw, so fields set before the failure still reach the
		// handler.
		return true;
	}

}
