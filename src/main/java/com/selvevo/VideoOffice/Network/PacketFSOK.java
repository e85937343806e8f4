/*
 * Parsing FSOK reads nothing: update returns true for any buffer and leaves commandID unchanged.
 */
package com.selvevo.VideoOffice.Network;

class PacketFSOK extends Packet
{
	PacketFSOK()
	{
		super();
	}
	public boolean update(String _packetBuffer)
	{
		return true;
	}
}
