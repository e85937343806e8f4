/*
 * Appends the fixed text "Garbage" and a tab to the given buffer.
 */
package com.selvevo.VideoOffice.Network;

class PacketPING 
{    
	private String commandID ="";    

	public void makePacket(Packet this_p, StringBuffer sb)
	{
		commandID = "Garbage";
		sb.append("Garbage");
		sb.append("\t");
	}        
	
}
