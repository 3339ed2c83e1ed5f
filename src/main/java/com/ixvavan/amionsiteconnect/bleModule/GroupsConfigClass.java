/*
 * Holds per-group register layouts: up to 16 start addresses and point counts for each of 8
 * groups, plus each group's slave address and bus. It also holds normal and alert log rates for 16
 * rate groups. Copy deep-copies all of it.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class GroupsConfigClass
{
	public final static byte AQUA_REG_GROUP_MAX_STARTADDRS=16;
	public final static byte POINT_ACT_REG_GROUPS=8;
	/**
	 * GroupStartAddr[g][k] and GroupNumOfPoints[g][k] form a pair describing one register range of
	 * group g.
	 */
	int[][] GroupStartAddr = new int[POINT_ACT_REG_GROUPS][AQUA_REG_GROUP_MAX_STARTADDRS];
	short[][] GroupNumOfPoints = new short[POINT_ACT_REG_GROUPS][AQUA_REG_GROUP_MAX_STARTADDRS];
	short[]   GroupSlaveAddr = new short[POINT_ACT_REG_GROUPS];
	byte[]    GroupBusID= new byte[POINT_ACT_REG_GROUPS];
	byte err;

	//One normal log rate and one alert log rate per log rate group
	public final static byte POINT_ACT_LOGRATE_GROUPS=16;
	int[] logNormal= new int[POINT_ACT_LOGRATE_GROUPS];
	int[] logAlert= new int[POINT_ACT_LOGRATE_GROUPS];
	
	public GroupsConfigClass Copy()
	{
		GroupsConfigClass gcc = new GroupsConfigClass();
		// Rows are copied one by one, because copying only the outer array would leave both
		// objects sharing the same inner arrays.
		for (int g = 0; g < POINT_ACT_REG_GROUPS; g++)
		{
			System.arraycopy(GroupStartAddr[g], 0, gcc.GroupStartAddr[g], 0, GroupStartAddr[g].length);
			System.arraycopy(GroupNumOfPoints[g], 0, gcc.GroupNumOfPoints[g], 0, GroupNumOfPoints[g].length);
		}
		System.arraycopy(GroupSlaveAddr, 0, gcc.GroupSlaveAddr, 0, GroupSlaveAddr.length);
		System.arraycopy(GroupBusID, 0, gcc.GroupBusID, 0, GroupBusID.length);
		System.arraycopy(logNormal, 0, gcc.logNormal, 0, logNormal.length);
		System.arraycopy(logAlert, 0, gcc.logAlert, 0, logAlert.length);
		gcc.err = err;
		return gcc;
	}
}
