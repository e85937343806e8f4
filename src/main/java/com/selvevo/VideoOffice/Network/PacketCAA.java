/*
 * Builds a CAA message by appending the ID and then four fields, each preceded by \b, with a
 * single \t at the end. The Packet argument is never read.
 */
package com.selvevo.VideoOffice.Network;

class PacketCAA extends Packet {
    public static final int PACKET_ITEM_COUNT = 5;

    String roomNum = "";

    String newCapID = "";

    String newCapName = "";

    String compIndex = "";

    /**
     * All fields default to "", so an untouched packet still yields CAA\b\b\b\b\t with every slot
     * in place.
     */
    public void makePacket(Packet opacket, StringBuffer arrayStrData) {
        commandID = voCmdID_CAA;
        arrayStrData.append(voCmdID_CAA);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(roomNum);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(newCapID);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(newCapName);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(compIndex);
        arrayStrData.append(END_OF_HEADER_STR);
    }
}
