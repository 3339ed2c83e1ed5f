/*
 * Holds a reading of local I/O: three input values, flow, accumulation and two relay states. Copy
 * gives the copy its own arrays.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class IOStatusClass
{
	char[] Input=new char[3];
	float Flow;
	int Accumulation;
	boolean[] Relay=new boolean[2]; 

	public IOStatusClass Copy()
	{
		IOStatusClass iosc=new IOStatusClass();
		iosc.Accumulation= Accumulation;
		iosc.Flow= Flow;
		System.arraycopy(Input, 0, iosc.Input, 0, Input.length);
		System.arraycopy(Relay, 0, iosc.Relay, 0, Relay.length);
		return iosc;
	}
}
