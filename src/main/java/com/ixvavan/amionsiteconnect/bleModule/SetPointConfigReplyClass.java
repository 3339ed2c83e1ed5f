/*
 * Holds three reply bytes, err, startIndex and numPoints, and Copy returns a field-by-field
 * duplicate.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class SetPointConfigReplyClass
{
   	byte    err;
   	byte    startIndex;
   	byte    numPoints;

 SetPointConfigReplyClass()
       	{
       }    

 public SetPointConfigReplyClass Copy()
        {
          SetPointConfigReplyClass c=new SetPointConfigReplyClass();
          c.err=err;
          c.startIndex=startIndex;
          c.numPoints=numPoints;
          return c;
         }

};
