/*
 * Describes how one point is polled and judged: bus point, sample and log rates, an action
 * bitfield, a stable cycle count, four comparison operators with their compare values, and the
 * latest value with a not-yet-consumed flag. The constructor fills compare_vals so that Copy can
 * call Copy on every element. Copy then returns a deep copy.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class PointConfigClass
{
public final static byte AQUA_NUM_OF_POINTS_8_16_OPS        =4;
public final static byte AQUA_NUM_OF_POINTS_32_OPS          =2;

/**
 * The low nibble of action holds the four send bits below, bits 4..6 (0x70) form a group field and
 * bit 7 the auto-clear flag. For action 0x35, 0x35 & 0x0F = 0x05 sets alert and continuous log,
 * and 0x35 & 0x70 = 0x30.
 */
public final static byte POINT_ACT_SEND_MASK                = (byte)0x0F;
public final static byte POINT_ACT_SEND_ALERT_MASK          = (byte)0x01;
public final static byte POINT_ACT_SEND_LOG_ONCE_MASK       = (byte)0x02;
public final static byte POINT_ACT_SEND_LOG_CONTINUOUS_MASK = (byte)0x04;
public final static byte POINT_ACT_SEND_LOG_GROUP_MASK      =  (byte)0x08;
public final static byte POINT_ACT_SEND_GROUP_MASK          = (byte)0x70;
/**
 * This byte is negative in Java, so test (action & mask) != 0; comparing the result with 0x80
 * never matches.
 */
public final static byte POINT_ACT_SEND_AUTO_CLR_ALERT      = (byte)0x80;
public final static byte POINT_COMPARE_NOT_USED             = (byte)0x00;
public final static byte POINT_COMPARE_NOT_EQUALS           = (byte)0x01;
public final static byte POINT_COMPARE_EQUALS               = (byte)0x02;
public final static byte POINT_COMPARE_GREATER_EQUAL        = (byte)0x03;
public final static byte POINT_COMPARE_GREATER              = (byte)0x04;
public final static byte POINT_COMPARE_LESS_EQUAL           = (byte)0x05;
public final static byte POINT_COMPARE_LESS                 = (byte)0x06;
public final static byte POINT_COMPARE_BITS_AND             = (byte)0x07;
public final static byte POINT_COMPARE_BITS_OR              = (byte)0x08;
public final static byte POINT_COMPARE_BITS_CLEARED         = (byte)0x09;
public final static byte POINT_COMPARE_BITS_CHANGED         = (byte)0x0A;
public final static byte POINT_COMPARE_POINT_INDEX          = (byte)0x0B;

BusPointClass b                      = new BusPointClass();
int samplerate;
int lograte;
byte action;
short stable_cycles;
/**
 * oper and compare_vals share length 4 (AQUA_NUM_OF_POINTS_8_16_OPS), giving four operator and
 * value pairs by index.
 */
byte[] oper                          = new byte[AQUA_NUM_OF_POINTS_8_16_OPS];
AquaDataClass[] compare_vals         = new AquaDataClass[AQUA_NUM_OF_POINTS_8_16_OPS];
boolean newVal;                      // If TRUE then a new point has been polled or written...but not yet "handled/consumed"
AquaDataClass curVal                 = new AquaDataClass();

PointConfigClass()
       	{
        	for(byte i=0;i<compare_vals.length;i++)compare_vals[i]=new AquaDataClass();
        }

public PointConfigClass Copy()
        {
          PointConfigClass c=new PointConfigClass();

          c.b = b.Copy();
          c.samplerate  = samplerate;
          c.lograte     = lograte;
          c.action      = action;
          c.stable_cycles = stable_cycles;
          System.arraycopy(oper, 0, c.oper, 0, oper.length);
          for(byte i=0;i<compare_vals.length;i++)
        	  {
        	         c.compare_vals[i] = compare_vals[i].Copy();
        	  }
          c.newVal      = newVal;
          c.curVal      = curVal.Copy();
          return c;
         }


};
