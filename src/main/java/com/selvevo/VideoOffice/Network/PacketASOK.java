package com.selvevo.VideoOffice.Network;

class PacketASOK extends Packet
{
	/**
	 * Returns true for any input, null or empty included, without reading it.
	 */
	public boolean update( String arrayStrData) {
		// 패킷에 따라 다름
		return true;
	}
}
