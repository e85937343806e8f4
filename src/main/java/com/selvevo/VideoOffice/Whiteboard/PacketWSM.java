package com.selvevo.VideoOffice.Whiteboard;

/**
 * Scroll position of the drawer's view in page coordinates, received only.
 */
class PacketWSM extends WBPacket {
    public String PosX = "";
    public String PosY = "";

    public PacketWSM()
    {

    }

    public boolean update(String Data)
    {
        try {
            String[] UpData = Data.split("\b");
            // WSM(0) RoomID(1) TSocketH(2) UserID(3) PosX(4) PosY(5)
            commandID = UpData[0];
            PosX = UpData[4];
            PosY = UpData[5];
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }//update
}
