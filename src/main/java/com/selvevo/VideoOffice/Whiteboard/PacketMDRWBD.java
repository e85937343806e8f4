/*
 * Builds the outgoing MDRWBD message. It joins the command name, RoomID, TSockH, DocID and PageID
 * with backspace characters and ends the message with a tab.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketMDRWBD extends WBPacket {
    public String MDRWBD = "MDRWBD";
    public String RoomID = "";
    public String TSockH = "";
    public String DocID = "";
    public String PageID = "";
    
    public PacketMDRWBD()
    {

    }

    /**
     * Appends to buff without clearing it, so several packets can be written into one buffer.
     */
    public void makePacket(StringBuffer buff)
    {
		commandID = MDRWBD;
    	
		buff.append(commandID);
        buff.append("\b");

        buff.append(RoomID);
        buff.append("\b");

        buff.append(TSockH);
        buff.append("\b");

        buff.append(DocID);
        buff.append("\b");
        
        buff.append(PageID);
        
        buff.append("\t");
    }
}
