/*
 * Holds a reply to a firmware-transfer request: the operation, running and next images, the
 * transfer window, and per-area address, size and checksum arrays. Copy returns an independent
 * copy with its own arrays.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class OTAPReplyClass
{
 byte   operation;
 byte   runningImage;
 byte   imageToRun;
 byte   trans_FlashArea;
 int    trans_FlashAddr;
 int    trans_FlashLen;
 /**
  * Sized by AQUAMODEM_OTAP_AREAS, one slot for each area index 0..3.
  */
 int [] flashAddr    =  new int [OTAPClass.AQUAMODEM_OTAP_AREAS];
 int [] flashSize    = new int [OTAPClass.AQUAMODEM_OTAP_AREAS];
 int [] flashChecksum = new int [OTAPClass.AQUAMODEM_OTAP_AREAS];

 public OTAPReplyClass()
 {
 }

 public OTAPReplyClass Copy()
 {
  OTAPReplyClass c=new OTAPReplyClass();
  c.trans_FlashAddr=trans_FlashAddr;
  c.trans_FlashLen=trans_FlashLen;
  c.trans_FlashArea=trans_FlashArea;
  c.runningImage=runningImage;
  c.imageToRun=imageToRun;
  c.operation=operation;
  System.arraycopy(flashAddr, 0, c.flashAddr, 0, flashAddr.length);
  System.arraycopy(flashSize, 0, c.flashSize, 0,  flashSize.length);
  System.arraycopy(flashChecksum, 0, c.flashChecksum, 0,  flashChecksum.length);
  return c;
 }




}
