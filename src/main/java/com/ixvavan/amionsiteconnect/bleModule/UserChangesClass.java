/*
 * Holds a bitmap of 160 change flags in 20 bytes, with constants that name the flag indices. Copy
 * returns an instance with its own copy of the bytes.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class UserChangesClass     {
/**
 * Indices 0..127 cover 128 points and 128..143 the named configuration flags; 144..159 are unnamed
 * but still fit below AQUA_USER_CHANGES_MAX.
 */
public final static short AQUA_USER_CHANGE_POINT1               = 0;
public final static short AQUA_USER_CHANGE_POINT128             	= 127;
public final static short AQUA_USER_CHANGE_BUS_CONFIG1          = 128;
public final static short AQUA_USER_CHANGE_BUS_CONFIG2          = 129;
public final static short AQUA_USER_CHANGE_IO_CONFIG            = 130;
public final static short AQUA_USER_CHANGE_COM_CONFIG           = 131;
public final static short AQUA_USER_CHANGE_ALERT_CONFIG         = 132;
public final static short AQUA_USER_CHANGE_GROUPS_CONFIG        = 133;
public final static short AQUA_USER_CHANGE_APN_CONFIG           = 134;
public final static short AQUA_USER_CHANGE_CHK_CONFIG           		= 135;
public final static short AQUA_USER_CHANGE_CHK_TEMP_CONFIG1     	= 136;
public final static short AQUA_USER_CHANGE_CHK_TEMP_CONFIG2     	= 137;
public final static short AQUA_USER_CHANGE_CHK_TEMP_CONFIG3     	= 138;
public final static short AQUA_USER_CHANGE_CHK_TEMP_CONFIG4     	= 139;
public final static short AQUA_USER_CHANGE_CHK_TEMP_CONFIG5     	= 140;
public final static short AQUA_USER_CHANGE_CHK_TEMP_CONFIG6     	= 141;
public final static short AQUA_USER_CHANGE_CHK_TEMP_CONFIG7     	= 142;
public final static short AQUA_USER_CHANGE_CHK_TEMP_CONFIG8     	= 143;
public final static short AQUA_USER_CHANGES_MAX                  = 160;
/**
 * 160 / 8 = 20 bytes, exactly one bit for each index below 160. Integer division would drop the
 * remainder bits if the maximum were changed to a value not divisible by 8.
 */
byte[] UserChange                =   new byte[(AQUA_USER_CHANGES_MAX/8)];

 UserChangesClass()
       	{
       }

 public UserChangesClass Copy()
        {
          UserChangesClass c=new UserChangesClass();
          System.arraycopy(UserChange, 0, c.UserChange, 0, UserChange.length);
          return c;
         }
};
