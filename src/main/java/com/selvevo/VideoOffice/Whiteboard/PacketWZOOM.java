package com.selvevo.VideoOffice.Whiteboard;

/**
 * Zoom scale of the drawer's view in percent, received only.
 */
class PacketWZOOM extends WBPacket {
    public String ZoomScale = "";

    public PacketWZOOM()
    {

    }

    public boolean update(String Data)
    {
        try {
            String[] UpData = Data.split("\b");
            // WZOOM(0) RoomID(1) TSocketH(2) UserID(3) ZoomScale(4)
            commandID = UpData[0];
            ZoomScale = UpData[4];
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }//update
}
