/*
 * Pairs a bus point with a value and a value mask; Copy deep-copies all three through each
 * member's own Copy, so no object is shared.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class PointClass
 {
 BusPointClass b                   = new BusPointClass();
 AquaDataClass val                 = new AquaDataClass();
 AquaDataClass val_mask= new AquaDataClass();

  PointClass()
       {
       }

     public PointClass Copy()
        {
          PointClass c=new PointClass();
          c.b             = b.Copy();
          c.val           = val.Copy();
          c.val_mask      = val_mask.Copy();
          return c;
       }


 }
