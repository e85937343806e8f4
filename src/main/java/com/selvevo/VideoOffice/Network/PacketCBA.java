/*
 * Serializes CBA as the ID followed by roomNum, kickOutSocketID and kickOutUserName, with \b
 * before each field and \t at the end.
 */
package com.selvevo.VideoOffice.Network;

class PacketCBA extends Packet {
    /**
     * Counts the command ID plus the three fields, matching the four items makePacket writes.
     */
    public static final int PACKET_ITEM_COUNT = 4;

    String roomNum;

    String kickOutSocketID;

    String kickOutUserName;

    public void makePacket(Packet oPacket, StringBuffer arrayStrData) {
        commandID = voCmdID_CBA;
        arrayStrData.append(voCmdID_CBA);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(roomNum);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(kickOutSocketID);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(kickOutUserName);
        arrayStrData.append(END_OF_HEADER_STR);
    }
}
