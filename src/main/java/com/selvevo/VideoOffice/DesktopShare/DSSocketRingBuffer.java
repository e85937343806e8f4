/*
 * Queues desktop-share payloads in FIFO order between threads, each one a byte buffer plus a
 * copied DSPacket header and, for some overloads, a copied DSImagePacket image header. init fills
 * m_MemPool with reusable DSRingBufferItem buffers. Each add overload takes a buffer from
 * getEmptyBuffer or builds a new one, grows it to fit the payload, and copies bytes from a string,
 * an array or a file. It then copies the header fields, appends the item and may call
 * threadNotify. peek reads the head, del removes it, and clear moves every queued item back into
 * m_MemPool; the queue and the pool are each guarded by synchronizing on the list itself, and no
 * method holds both locks at once.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Network.SocketRingBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class DSSocketRingBuffer extends SocketRingBuffer {
 /**
  * Filled items waiting to be read, oldest first; the list object is also the monitor each method
  * locks before touching it, so threads adding and reading see a consistent queue.
  */
 private Queue<DSRingBufferItem> m_Queue;
	
///////////////////////////////////////////////////////////////////////////////
 //
 // DSSocketRingBuffer
 //
 ///////////////////////////////////////////////////////////////////////////////
 public DSSocketRingBuffer(int nItemSize, int nPoolCount, int nMaxCount) {
  // All setup lives in init, so building the object is the same as calling init on it.
  init(nItemSize, nPoolCount, nMaxCount);
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 //  public void init(int nItemSize, int nPoolCount, int nMaxCount)
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public void init(int nItemSize, int nPoolCount, int nMaxCount) {
  int i;

  // Both lists are replaced, so calling init again drops any queued items and pooled buffers; e.g.
  // nPoolCount 8 and nItemSize 65536 give eight 64 KB buffers ready for add to reuse.
  m_Queue   = new LinkedList<>();
  m_MemPool = new LinkedList<>();
  for (i = 0; i < nPoolCount; i++) {
   m_MemPool.add(new DSRingBufferItem(nItemSize));
  }
  // Only stored here; no method in this class reads m_nMaxCount.
  m_nMaxCount = nMaxCount;
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 //  public void clear()
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public void clear() {
  DSRingBufferItem clip_data;
	  
  // Each poll and each pool insert takes its own short lock, so add can keep enqueueing while
  // clear runs; the loop stops at the first poll that finds the queue empty, and items added after
  // that stay queued.
  while (true) {
   synchronized (m_Queue) {
    clip_data = m_Queue.poll();
   }
   if (clip_data == null) {
    break;
   }

   // Unlike del, clear returns the removed item object itself to the pool, since no caller is
   // handed it.
   synchronized (m_MemPool) {
    m_MemPool.add(clip_data); // memory poool Insert    
   }
  }
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 //  public int count()
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public int count(){
  int nSize;
  // The size is read under the queue lock but may change as soon as the lock is released.
  synchronized (m_Queue) {
   nSize = m_Queue.size();
  }
  return nSize;
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 //  public Object peek()
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public  Object peek(){
  DSRingBufferItem clip_data; 
  synchronized (m_Queue) {
   // Returns the head without removing it, or null when empty; the item stays queued, so another
   // thread's del or clear can remove it once the lock is released.
   clip_data = m_Queue.peek();
  }
  return clip_data;
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 //  public Object del(boolean bReturn)
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public  Object del(boolean bReturn){
   
  DSRingBufferItem clip_data;
  synchronized (m_Queue) {
   // Removes the oldest item; on an empty queue this is null and the pool is left unchanged.
   clip_data = m_Queue.poll();
  }
  // When bReturn is true a new item of the same size goes to the pool, as the caller still uses
  // the removed one.
  if (clip_data != null && bReturn) {
   synchronized (m_MemPool) {
    if (clip_data != null) {
     // The replacement has the removed item's capacity nBuffSize, not its payload size nSize, so a
     // buffer grown to 3001 bytes is replaced by another 3001-byte buffer.
     m_MemPool.add(new DSRingBufferItem(clip_data.nBuffSize)); // memory poool Insert
    }
   }
  }
  return clip_data;
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 //  public void add(String sData, Object header, boolean bNotify)
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public void add(String sData, Object header, boolean bNotify){
	
  try {  	  
	   
   byte[] Data;
   DSRingBufferItem item;
   int nSize = 0;
   // getEmptyBuffer is inherited; when it returns null a fresh item is built below instead.
   item = (DSRingBufferItem)getEmptyBuffer();
   DSPacket _header = (DSPacket)header;
	   
   if(sData != null) {
    // With US-ASCII each ASCII character becomes one byte, so the character count serves as the
    // byte count to copy.
    nSize = sData.length();
    try {
	     Data = sData.getBytes("US-ASCII");    
    }catch(UnsupportedEncodingException e){
     // If the charset is refused, the string is dropped without queueing or notifying.
     return;
    }
   } else {
    // A null string queues a header-only item with nSize 0.
    Data = null;
   }
	    
   if(item != null) {
    // A buffer smaller than the payload is replaced by one of nSize + 1 bytes, e.g. a 1024-byte
    // buffer and a 3000-byte payload give 3001 bytes; a larger buffer is kept, so nBuffSize is
    // capacity and nSize the used length.
    if(item.nBuffSize < nSize) {
     item.data   = null;
     item.nBuffSize = nSize + 1;
     item.data   = new byte[item.nBuffSize];
    }
   } else { 	  	  
    // A fresh item gets the same nSize + 1 capacity as a grown one.
    item = new DSRingBufferItem(nSize + 1);
   }
   if(item != null) {
    if(Data != null) {
     System.arraycopy(Data, 0, item.data, 0, nSize);   
    }
    // nSize, not nBuffSize, tells readers how many bytes of data are valid.
    item.nSize = nSize;		
    // Setting Header
    item.header.dwHdrDef1		     = _header.dwHdrDef1;
    item.header.btCommand 		    = _header.btCommand;
    item.header.btUserType  		   = _header.btUserType;
    item.header.btFrameType 		  = _header.btFrameType;  	
    item.header.btImgType 		    = _header.btImgType;
    item.header.nChannel  		    = _header.nChannel;
    item.header.dwDataSize       = _header.dwDataSize;
    item.header.nCursorX  		    = _header.nCursorX;
    item.header.nCursorY         = _header.nCursorY;
    item.header.btKbdMouseState  = _header.btKbdMouseState;
    item.header.btKbdMouseShift  = _header.btKbdMouseShift;
    item.header.btKbdMouseButton = _header.btKbdMouseButton;
    item.header.bReflesh         = _header.bReflesh;
	
    synchronized(m_Queue) {
     // The item is appended only after its data and header are filled, so a reader never takes a
     // half-filled item.
     m_Queue.offer(item);
    }
   }
   if(bNotify) {
    // threadNotify runs only after the item is queued; passing false enqueues without it.
    threadNotify();
   }
  } catch (Exception e) {
    // Any failure, such as a wrong argument type, is printed and swallowed; the caller gets no
    // signal.
    e.printStackTrace();
  }
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 //  public void add(Object Data, int nSize, Object header, boolean bNotify)
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public void add(Object Data,  int nSize, Object header, boolean bNotify){
  try { 
   DSRingBufferItem item;
   item = (DSRingBufferItem)getEmptyBuffer();
   // Data must be a byte[] and header a DSPacket; either wrong type throws ClassCastException,
   // which the catch prints, and nothing is queued.
   byte[] data = (byte[]) Data;
   DSPacket _header = (DSPacket)header;
  
   if(item != null) {
    if(item.nBuffSize < nSize) {
     item.data   = null;
     item.nBuffSize = nSize + 1;
     item.data   = new byte[item.nBuffSize];
    }
   } else { 	  	  
    item = new DSRingBufferItem(nSize + 1);
   }
   if(item != null) {
    if(data != null) {
     // Copies from index 0; if data holds fewer than nSize bytes, arraycopy throws
     // IndexOutOfBoundsException and the item is not queued, while a null data still records nSize
     // without copying.
     System.arraycopy(data, 0, item.data, 0, nSize);   
    }
    item.nSize = nSize;	
    // Setting Header
    item.header.dwHdrDef1		   = _header.dwHdrDef1;
    item.header.btCommand 		    = _header.btCommand;
    item.header.btUserType  		    = _header.btUserType;
    item.header.btFrameType 		  = _header.btFrameType;  	
    item.header.btImgType 		 = _header.btImgType;
    item.header.nChannel  		    = _header.nChannel;
    item.header.dwDataSize       = _header.dwDataSize;
    item.header.nCursorX  		    = _header.nCursorX;
    item.header.nCursorY         = _header.nCursorY;
    item.header.btKbdMouseState  = _header.btKbdMouseState;
    item.header.btKbdMouseShift  = _header.btKbdMouseShift;
    item.header.btKbdMouseButton = _header.btKbdMouseButton;
    item.header.bReflesh         = _header.bReflesh;
                        
    synchronized(m_Queue) {
     m_Queue.offer(item);
    }
   }
   if(bNotify) {
    threadNotify();
   }
  } catch (Exception e) {
	    e.printStackTrace();
  }
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 // public void add(Object Data, int nSize, Object header, Object imgheader, boolean bNotify)
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public void add(Object Data,  int nSize, Object header,  Object imgheader, boolean bNotify){
  try{
   DSRingBufferItem item;
   item = (DSRingBufferItem)getEmptyBuffer();
   byte[] data = (byte[]) Data;
   DSPacket _header = (DSPacket)header; 
   // imgheader may be null; only a non-null object of another type fails this cast.
   DSImagePacket _imgheader = (DSImagePacket)imgheader;
  
   if(item != null) {
    if(item.nBuffSize < nSize) {
     item.data   = null;
     item.nBuffSize = nSize + 1;
     item.data   = new byte[item.nBuffSize];
    }
    } else { 	  	  
     item = new DSRingBufferItem(nSize + 1);
    }
    if(item != null) {
     if(data != null) {
      System.arraycopy(data, 0, item.data, 0, nSize);   
     }
     item.nSize = nSize;
	     
     // Setting Header
     item.header.dwHdrDef1		     = _header.dwHdrDef1;	     
     item.header.btCommand 		    = _header.btCommand;
     item.header.btUserType  		= _header.btUserType;
	     item.header.btFrameType 		= _header.btFrameType;  	
	     item.header.btImgType 		     = _header.btImgType;
	     item.header.nChannel  		 = _header.nChannel;
	     item.header.dwDataSize       = _header.dwDataSize;
	     item.header.nCursorX  		  = _header.nCursorX;
	     item.header.nCursorY         = _header.nCursorY;
	     item.header.btKbdMouseState  = _header.btKbdMouseState;
	     item.header.btKbdMouseShift  = _header.btKbdMouseShift;
	     item.header.btKbdMouseButton = _header.btKbdMouseButton;
	     item.header.bReflesh         = _header.bReflesh;
	     
	     // Setting Image Header
	     if(_imgheader != null) {		     	   
	      // With a null imgheader, item.imgheader is left as it was; the DSPacket header is copied
	      // in every case.
	      item.imgheader.btXPos           	 = _imgheader.btXPos;
	      item.imgheader.btYPos              = _imgheader.btYPos;	
	      item.imgheader.usWidth      = _imgheader.usWidth;
	      item.imgheader.usHeight 		 = _imgheader.usHeight;  	
	      item.imgheader.btCompressionQty   = _imgheader.btCompressionQty;
	      // imgheader.nSize comes from the image header and is separate from item.nSize, which
	      // counts the payload bytes.
	      item.imgheader.nSize  			 = _imgheader.nSize;
	     }        
    
	     synchronized(m_Queue) {
	      m_Queue.offer(item);
	     }
	    }
	    if(bNotify) {
	     threadNotify();
 	    }
	   } catch (Exception e){
	    e.printStackTrace();
    }
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 // public void add(Object Data, int nSize, int nOffset, Object header, Object imgheader, boolean bNotify)
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 @Override
 public void add(Object Data,  int nSize, int nOffset, Object header,  Object imgheader, boolean bNotify){
  try{
   DSRingBufferItem item;
   item = (DSRingBufferItem)getEmptyBuffer();
   byte[] data = (byte[]) Data;
   DSPacket _header = (DSPacket)header; 
   DSImagePacket _imgheader = (DSImagePacket)imgheader;
  
   if(item != null) {
    // Capacity is checked against nSize alone, since only nSize bytes are copied whatever nOffset
    // is.
    if(item.nBuffSize < nSize) {
     item.data   = null;
     item.nBuffSize = nSize + 1;
     item.data   = new byte[item.nBuffSize];
    }
   } else { 	  	  
    item = new DSRingBufferItem(nSize + 1);
   }
   if(item != null) {
    // copy nSize bytes starting at nOffset of the source
    if(data != null) {
     System.arraycopy(data, nOffset, item.data, 0, nSize);   
    }
    // For a 100-byte array, nOffset 20 and nSize 50, bytes 20 to 69 land in item.data 0 to 49; an
    // nOffset + nSize past the array end throws and nothing is queued.
    item.nSize = nSize;
	     
    // Setting Header
    item.header.dwHdrDef1        = _header.dwHdrDef1;	     
    item.header.btCommand        = _header.btCommand;
    item.header.btUserType       = _header.btUserType;
    item.header.btFrameType      = _header.btFrameType;  	
    item.header.btImgType        = _header.btImgType;
    item.header.nChannel         = _header.nChannel;
    item.header.dwDataSize       = _header.dwDataSize;
    item.header.nCursorX         = _header.nCursorX;
    item.header.nCursorY         = _header.nCursorY;
    item.header.btKbdMouseState  = _header.btKbdMouseState;
    item.header.btKbdMouseShift  = _header.btKbdMouseShift;
    item.header.btKbdMouseButton = _header.btKbdMouseButton;
    item.header.bReflesh         = _header.bReflesh;
	     
    // Setting Image Header
    if(_imgheader != null) {		     	   
     item.imgheader.btXPos             = _imgheader.btXPos;
     item.imgheader.btYPos             = _imgheader.btYPos;	
     item.imgheader.usWidth            = _imgheader.usWidth;
     item.imgheader.usHeight           = _imgheader.usHeight;  	
     item.imgheader.btCompressionQty   = _imgheader.btCompressionQty;
     item.imgheader.nSize              = _imgheader.nSize;
    }        
    
    synchronized(m_Queue) {
     m_Queue.offer(item);
    }
   }
   if(bNotify) {
    threadNotify();
   }
  } catch (Exception e){
   e.printStackTrace();
  }
 }
 ///////////////////////////////////////////////////////////////////////////////
 //
 // public void add(File sFile_Path, Object header, boolean bNotify)
 //
 // 
 ///////////////////////////////////////////////////////////////////////////////
 /*==========================================================================
 	 
   파일 읽기
 	 
 	 ==========================================================================*/
 @Override
 public void add(File sFile_Path, Object header, boolean bNotify){
  FileInputStream fileInputStream = null;
  DSRingBufferItem item;
  int read_size = 0, rest_size;
  int nSize = 0;
  
  try{
   // A null path returns before a pool buffer is taken, so there is no item and no notification.
   if(sFile_Path == null) return ;   
   item = (DSRingBufferItem) getEmptyBuffer();
   DSPacket _header = (DSPacket)header; 
   // The payload size is the file length at this moment; an empty file queues an item with nSize 0
   // and the read loop never runs.
   nSize = (int)sFile_Path.length();
	   
   if(item != null) {  	
	    if(item.nBuffSize < nSize) {
	     item.data   = null;
	     item.nBuffSize = nSize + 1;
	     item.data   = new byte[item.nBuffSize];
	    }	   
   } else {      
    item = new DSRingBufferItem(nSize + 1);
   }
   if(item != null) {
    try{     
     fileInputStream = new FileInputStream(sFile_Path);
      
     // read may return fewer bytes than asked, so each pass asks for the remainder; e.g. a
     // 5000-byte file read as 4096 then 904 ends with read_size 5000.
     while( read_size < nSize ){
      rest_size = nSize - read_size;
      rest_size = fileInputStream.read(item.data, read_size, rest_size);
      // End of file before nSize bytes, as when the file shrank after its length was taken,
      // becomes an IOException instead of adding -1 to read_size.
      if (rest_size < 0) {
       throw new IOException("unexpected end of file");
      }
      read_size += rest_size;
     }   
      
    } catch ( Exception e ){
	     e.printStackTrace();
	     // a failed read is not queued
	     return;
	    } finally {
	     // finally runs on the normal path and on the early return above, so the stream is closed
	     // either way.
	     if(fileInputStream != null) {
	      try {
	       fileInputStream.close();
	      } catch (IOException e) {
	       e.printStackTrace();
	      }
	     }
    }
	    
    // Only a fully read buffer reaches this point, so nSize equals the bytes read.
    item.nSize = nSize;	
    // Setting Header
    item.header.dwHdrDef1		 = _header.dwHdrDef1;	     
    item.header.btCommand 		    = _header.btCommand;
    item.header.btUserType  		    = _header.btUserType;
    item.header.btFrameType 		    = _header.btFrameType;  	
    item.header.btImgType 		= _header.btImgType;
    item.header.nChannel  		    = _header.nChannel;
    item.header.dwDataSize       = _header.dwDataSize;
    item.header.nCursorX  		 = _header.nCursorX;
    item.header.nCursorY         = _header.nCursorY;
    item.header.btKbdMouseState  = _header.btKbdMouseState;
    item.header.btKbdMouseShift  = _header.btKbdMouseShift;
    item.header.btKbdMouseButton = _header.btKbdMouseButton;
    item.header.bReflesh         = _header.bReflesh;
              
    synchronized(m_Queue) {
     m_Queue.offer(item);
    }
	   }
	   if(bNotify) {
	    // As in the other overloads, notification follows the enqueue and is skipped after a
	    // failed read.
	    threadNotify();
	   }
  } catch (Exception e){
	   e.printStackTrace();
	  }
 }
}
