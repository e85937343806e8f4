/*
 * Writes CAFS, then roomNum and textSockH, each after a \b, and ends with \t. Both fields start as
 * null, so an unset one is appended as "null".
 */
package com.selvevo.VideoOffice.Network;

class PacketCAFS extends Packet {
    public static final int PACKET_ITEM_COUNT = 3;

    String roomNum;

    String textSockH;

    public void makePacket(Packet oPacket, StringBuffer arrayStrData) {
        commandID = voCmdID_CAFS;
        arrayStrData.append(voCmdID_CAFS);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(roomNum);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(textSockH);
        arrayStrData.append(END_OF_HEADER_STR);
    }
}
