/*
 * Stores one sensor log entry: device and Modbus identifiers, timestamps, a register count with
 * its raw data, input voltage and temperature, behind getters and setters.
 */
package com.ixvavan.amionsiteconnect.bleModule;

import java.util.Arrays;

public class SensorLog 
{
	    private int DeviceID;
	    private short ModbusID;
	    private AquaDate TimeStamp;
	    private short NumOfRegs;
	    private int Offset;
	    private byte[] DataBIN;
	    private short Vin;
	    private AquaDate Time;
	    private short Temperature;
	    
	    
        public SensorLog(){}
	    
	    /**
	     * Allocates two bytes per register, e.g. 10 registers give a 20-byte DataBIN; a negative
	     * count throws NegativeArraySizeException. The no-argument constructor leaves DataBIN and
	     * both dates null.
	     */
	    public SensorLog(int id, short modbusID, short numOfRegs){
	    	this.DeviceID = id;
	    	this.ModbusID = modbusID;
	    	this.NumOfRegs = numOfRegs; 
	    	this.DataBIN = new byte[numOfRegs*2];
	    }
	      
	    public void setDeviceID(int deviceID){this.DeviceID = deviceID;}

	    public int getDeviceID(){ return this.DeviceID;}
	     
	    /**
	     * Stores the given AquaDate object itself, not a copy, as setTime does.
	     */
	    public void setTimeStamp(AquaDate timeStamp){this.TimeStamp = timeStamp; }
	    
	    public AquaDate getTimeStamp(){return this.TimeStamp;}
	    
	    public void setModbusID(final short modbusID)
	    {
	    	this.ModbusID = modbusID;
	    }
	    
	    public short getModbusID()
	    {
	    	return this.ModbusID;
	    }
	    
	    public void setOffset(final int offset)
	    {
	    	this.Offset= offset;
	    }
	    
	    public int getOffset()
	    {
	    	return this.Offset;
	    }
	    
	    /**
	     * Changes only the count; DataBIN keeps its old size.
	     */
	    public void setNumOfRegs(final short numOfRegs)
        {
     	this.NumOfRegs= numOfRegs;
    	}
    
        public short getNumOfRegs()
        {
    	return this.NumOfRegs;
        }
        
        /**
         * Stores a copy of bin, so later changes to the caller's array are not seen; a null bin
         * throws NullPointerException.
         */
        public void setDataBIN(byte[] bin)
        {
        	this.DataBIN= Arrays.copyOf(bin, bin.length); 
        }
       
        /**
         * Returns the stored array itself, so writes by the caller change this log.
         */
        public byte[] getDataBIN()
        {
    	return this.DataBIN;
        }
        
        public void setTime(AquaDate time)
        {
        	this.Time = time;
        }
        
        public AquaDate getTime()
        {
        	return this.Time;
        }
        
        
        public void setTemperature(final short temp)
        {
        	this.Temperature= temp;
        }
        
        public short getTemperature()
        {
        	return this.Temperature;
        }
        
        public void setVin(final short vin)
        {
        	this.Vin= vin;
        }

        public short getVin()
        {
        	return this.Vin;
        }
	  }
