package com.selvevo.VideoOffice.Whiteboard;

/**
 * Redo of one shape, received only. The shape is named by its number and, from product
 * version 5, by its drawer's TSockH.
 */
class PacketWREDO extends WBPacket {
    public String UserShapeNum = "";
    public String ShapeTSockH = "";

    public PacketWREDO()
    {

    }

    public boolean update(String Data)
    {
        try {
            String[] UpData = Data.split("\b");
            // WREDO(0) RoomID(1) TSocketH(2) UserID(3) UserShapeNum(4) ShapeTSockH(5)
            commandID = UpData[0];
            UserShapeNum = UpData[4];
            ShapeTSockH = UpData[5];
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }//update
}
