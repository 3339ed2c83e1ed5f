/*
 * Holds a date and time as small byte fields and turns it into a Calendar, epoch milliseconds, or
 * a formatted "hh:mm:ss dd/mm/yyyy" string. Copy duplicates all seven fields.
 */
package com.ixvavan.amionsiteconnect.bleModule;

import java.util.Calendar;

class AquaDate
{
	public byte year;	
	public byte month;
	public byte date;
	public byte wday;
	public byte minutes;
	public byte seconds;
	public byte hours;
	
	Calendar GetCalendar()
	{
		// getInstance starts from the current time in the default time zone. Milliseconds are
		// never set, so they keep the current value, and two calls on the same date can differ by
		// under a second.
		Calendar cal = Calendar.getInstance();
		// year is an offset from 2000 and month is 1-based, so year 7 and month 3 become YEAR 2007
		// and Calendar.MONTH 2. wday is not used.
		cal.set(Calendar.YEAR, year +2000);		
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.DATE, date);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, seconds);		
		cal.set(Calendar.HOUR_OF_DAY,hours);
		return cal;
	}


	long GetTimeInMillis()
	{
		return GetCalendar().getTime().getTime();
	}


	String TimeStamp()
	{
		return String.format("%02d:%02d:%02d %02d/%02d/%04d",hours,minutes,seconds,
				date,month,year +2000);
	}


	public AquaDate Copy()
	{
		AquaDate ad=new AquaDate();
		ad.year = year;
		ad.month = month;
		ad.date = date;
		ad.wday = wday;
		ad.minutes = minutes;
		ad.seconds = seconds;
		ad.hours = hours;
		return ad;
	}
}
