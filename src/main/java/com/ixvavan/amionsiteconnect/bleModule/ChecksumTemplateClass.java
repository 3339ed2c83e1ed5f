/*
 * Holds a checksum template of up to 64 lines, each an address range. Copy deep-copies the lines
 * that are set.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class ChecksumTemplateClass
{
	public static final short AQUA_CHKSM_MAX_LINES = 64;
	byte Index;
	byte err;
	ChecksumTemplateLineClass[] line = new ChecksumTemplateLineClass[AQUA_CHKSM_MAX_LINES];

	public ChecksumTemplateClass Copy()
	{
		ChecksumTemplateClass ctc=new ChecksumTemplateClass();
		ctc.err = err;
		ctc.Index = Index;
		// A byte counter works only while AQUA_CHKSM_MAX_LINES is at most 127. Slots that are null
		// stay null in the copy.
		for (byte i=0; i<line.length; i++)
		{
			if(line[i]!=null)
				ctc.line[i] = line[i].Copy();
		}
		return ctc;
	}
}
