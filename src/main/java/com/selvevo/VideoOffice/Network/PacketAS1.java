/*
 * Serializes the AS1 command as the ID, a \b, textSockH, then a closing \t. A textSockH left unset
 * is null, so the text "null" is appended.
 */
package com.selvevo.VideoOffice.Network;

class PacketAS1 extends Packet {
    public static final int PACKET_ITEM_COUNT = 2;

    String textSockH;

    public void makePacket(Packet oPacket, StringBuffer arrayStrData) {
        commandID = voCmdID_AS1;
        arrayStrData.append(voCmdID_AS1);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(textSockH);
        arrayStrData.append(END_OF_HEADER_STR);
    }
}
