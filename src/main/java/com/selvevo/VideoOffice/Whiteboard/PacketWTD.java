package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Text, received only. The text travels Base64 encoded, like the names in the MD packets, and is
 * decoded here.
 */
class PacketWTD extends WBPacket {
    public String TSockH = "";
    public String PosX = "";
    public String PosY = "";
    public String PenColor = "";
    public String FontSize = "";
    public String Text = "";
    public String TransMaskPen = "";
    public String ShapeNum = "";
    public String FillColor = "";

    public PacketWTD()
    {

    }

    public boolean update(String Data)
    {
        try {
            String[] UpData = Data.split("\b");
            // WTD(0) RoomID(1) TSocketH(2) UserID(3) PosX(4) PosY(5) PenColor(6) FontSize(7) Text(8) TransMaskPen(9) ShapeNum(10) FillColor(11)
            commandID = UpData[0];
            TSockH = UpData[2];
            PosX = UpData[4];
            PosY = UpData[5];
            PenColor = UpData[6];
            FontSize = UpData[7];
            Text = Utility.base64Decoding(UpData[8]);
            TransMaskPen = UpData[9];
            ShapeNum = UpData[10];
            FillColor = UpData[11];
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }//update
}
