/*
 * Accepts a WSOK reply without reading it.
 */
package com.selvevo.VideoOffice.Network;

//
// WSOK
//
class PacketWSOK extends Packet
{
	public boolean update(String syncStr)
	{
		// commandID is not set.
		return true;
	}
}
