package com.selvevo.VideoOffice.Whiteboard;

/**
 * Rounded rectangle, received only. Same 14-field layout as WRTG and WCCL.
 */
class PacketWRRTG extends WBPacket {
    public String TSockH = "";
    public String StartPosX = "";
    public String StartPosY = "";
    public String PosX = "";
    public String PosY = "";
    public String PenWidth = "";
    public String PenColor = "";
    public String TransMaskPen = "";
    public String UserShapeNum = "";
    public String FillColor = "";
    public String FillMode = "";

    public PacketWRRTG()
    {

    }

    public boolean update(String Data)
    {
        try {
            String[] UpData = Data.split("\b", -1);
            // WRRTG(0) RoomID(1) TSocketH(2) UserID(3) ps x(4) ps y(5) pe x(6) pe y(7) PenWidth(8) PenColor(9) TransMaskPen(10) ShapeNum(11) FillColor(12) FillMode(13)
            commandID = UpData[0];
            TSockH = UpData[2];
            StartPosX = UpData[4];
            StartPosY = UpData[5];
            PosX = UpData[6];
            PosY = UpData[7];
            PenWidth = UpData[8];
            PenColor = UpData[9];
            TransMaskPen = UpData[10];
            UserShapeNum = UpData[11];
            FillColor = UpData[12];
            FillMode = UpData[13];
            return true;
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }//update
}
