/*
 * Writes CFUS, then RoomNum, MyName, SendFileName and FileSize, each after a \b, and a closing \t.
 */
package com.selvevo.VideoOffice.Network;

class PacketCFUS extends Packet
{
    public String RoomNum = "";

    public String MyName = "";

    public String SendFileName = "";

    /**
     * The size is held as text and appended unchanged. All four fields default to "", so an unset
     * one leaves an empty slot.
     */
    public String FileSize = "";

    public void makePacket(Packet oPacket, StringBuffer arrayStrData) {
        commandID = voCmdID_CFUS;
        arrayStrData.append(voCmdID_CFUS);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(RoomNum);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(MyName);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(SendFileName);
        arrayStrData.append(END_OF_FIELD_STR);
        arrayStrData.append(FileSize);
        arrayStrData.append(END_OF_HEADER_STR);
    }
}
