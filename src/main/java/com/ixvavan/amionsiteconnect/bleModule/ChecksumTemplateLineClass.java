/*
 * One checksum template line: a start address and the number of points from it. Copy duplicates
 * both fields.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class ChecksumTemplateLineClass
{
	int StartAddr;
	short NumPoints;

	public ChecksumTemplateLineClass Copy()
	{
		ChecksumTemplateLineClass ctlc=new ChecksumTemplateLineClass();
		ctlc.StartAddr = StartAddr;
		ctlc.NumPoints = NumPoints;
		return ctlc;
	}
}
